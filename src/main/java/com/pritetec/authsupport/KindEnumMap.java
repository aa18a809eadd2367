/*
 * Converts a wire enum number into a CommonEnums.Dobt constant for protobuf decoding, by
 * delegating to Dobt.valueOf.
 */
package com.pritetec.authsupport;

import com.google.protobuf.Internal;

class KindEnumMap implements Internal.EnumLiteMap<CommonEnums.Dobt> {
    @Override
    public CommonEnums.Dobt findValueByNumber(int value) {
        return CommonEnums.Dobt.valueOf(value);
    }
}
