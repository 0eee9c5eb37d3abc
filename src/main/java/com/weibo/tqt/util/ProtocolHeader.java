/*
 * Holds header bytes and a flag as package-private fields. They start at -1 or false until code in
 * the same package sets them, and only the lunar month and day have public getters.
 */
package com.weibo.tqt.util;

public final class ProtocolHeader {
    byte code = (byte) -1;
    byte lunarMonth = (byte) -1;
    byte lunarDay = (byte) -1;
    boolean enabled = false;
    byte mode = (byte) -1;
    byte flags = (byte) -1;

    public byte getLunarMonth() {
        return lunarMonth;
    }

    public byte getLunarDay() {
        return lunarDay;
    }

}
