/*
 * Holds a 64-entry byte table that VoiceBuilder.encodeBytes passes, with its input bytes, to
 * DataUtils.permuteBits.
 */
package com.weibo.tqt.service.tts;

public final class ScrambleTable {
    public static byte[] scrambleTable =
        {34, 49, 44, 17, 52, 37, 31, 58, 22, 28,
         15, 63, 30, 48, 14, 10, 16, 3, 18, 19,
         20, 21, 8, 23, 24, 25, 26, 27, 9, 29,
         12, 6, 32, 33, 0, 35, 36, 5, 38, 39,
         40, 41, 42, 43, 2, 45, 46, 47, 13, 1,
         50, 51, 4, 53, 54, 55, 56, 57, 7, 59,
         60, 61, 62, 11};
}
