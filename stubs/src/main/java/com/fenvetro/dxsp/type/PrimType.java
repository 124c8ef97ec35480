/*
 * Stand-in for the dxScript engine's primitive value types (outside code that can't be had here).
 */
package com.fenvetro.dxsp.type;

public enum PrimType implements ValueType {
    NUM,
    STR;

    @Override
    public boolean isNum() {
        return this == NUM;
    }

    @Override
    public boolean isBool() {
        return false;
    }

    @Override
    public boolean isStr() {
        return this == STR;
    }

    @Override
    public boolean isEnum() {
        return false;
    }

    @Override
    public boolean isRec() {
        return false;
    }
}
