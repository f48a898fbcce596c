package com.codbking.widget.bean;

/**
 * The sexes a SexPicker offers. The type is the stored value plus one (the server keeps "0" for
 * a man, "1" for a woman); the name is what the screen shows and reads back.
 */
public enum SexType {
    TYPE_MAN(1, "男"),
    TYPE_WOMAN(2, "女"),
    TYPE_UNKNOWN(0, "未知");

    private final int type;
    private final String name;

    SexType(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
