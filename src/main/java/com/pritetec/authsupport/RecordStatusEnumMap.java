/*
 * Converts a wire enum number into an AuthProto.Ms constant for protobuf decoding, by delegating
 * to Ms.valueOf.
 */
package com.pritetec.authsupport;

import com.google.protobuf.Internal;

class RecordStatusEnumMap implements Internal.EnumLiteMap<AuthProto.Ms> {
    @Override
    public AuthProto.Ms findValueByNumber(int value) {
        return AuthProto.Ms.valueOf(value);
    }
}
