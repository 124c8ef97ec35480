/*
 * Stand-in for the dxScript engine's value type (outside code that can't be had here).
 */
package com.fenvetro.dxsp.type;

public interface ValueType {
    boolean isNum();

    boolean isBool();

    boolean isStr();

    boolean isEnum();

    boolean isRec();
}
