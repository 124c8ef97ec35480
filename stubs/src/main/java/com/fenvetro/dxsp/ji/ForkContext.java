/*
 * Stand-in for the dxScript engine's fork context (outside code that can't be had here).
 */
package com.fenvetro.dxsp.ji;

public interface ForkContext {
    FunContext getFunContext();
}
