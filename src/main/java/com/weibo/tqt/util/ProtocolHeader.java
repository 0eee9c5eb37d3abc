package com.weibo.tqt.util;

public final class ProtocolHeader {
    byte code = (byte) -1;
    byte level = (byte) -1;
    byte type = (byte) -1;
    boolean enabled = false;
    byte mode = (byte) -1;
    byte flags = (byte) -1;

    public byte getLevel() {
        return level;
    }

    public byte getType() {
        return type;
    }

}
