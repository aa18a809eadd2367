/*
 * Converts a wire enum number into a CommonEnums.Gender constant for protobuf decoding, by
 * delegating to Gender.valueOf.
 */
package com.pritetec.authsupport;

import com.google.protobuf.Internal;

class GenderEnumMap implements Internal.EnumLiteMap<CommonEnums.Gender> {
    @Override
    public CommonEnums.Gender findValueByNumber(int value) {
        return CommonEnums.Gender.valueOf(value);
    }
}
