package com.pritetec.registersdk_l1;

/** A 32-bit value of a scanner frame and its four bytes. */
class FrameHeader {
    int value;
    byte lowByte, lowerMidByte, upperMidByte, highByte;
}
