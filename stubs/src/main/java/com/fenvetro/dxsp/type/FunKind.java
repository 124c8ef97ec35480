/*
 * Stand-in for the dxScript engine's function kinds (outside code that can't be had here): how a
 * JVM function bound to scripts behaves from tick to tick.
 */
package com.fenvetro.dxsp.type;

public enum FunKind {
    PURE,
    LIGHT,
    TICKER
}
