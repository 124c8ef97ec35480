/*
 * Stand-in for the dxScript engine's function context (outside code that can't be had here): the
 * environment object given to the process and the tick being computed.
 */
package com.fenvetro.dxsp.ji;

public interface FunContext {
    Object getEnv();

    int getCurrentTick();
}
