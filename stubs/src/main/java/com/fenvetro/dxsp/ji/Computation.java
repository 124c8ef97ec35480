/*
 * Stand-in for the dxScript engine's computation step (outside code that can't be had here).
 */
package com.fenvetro.dxsp.ji;

public interface Computation {
    void compute();

    /** A copy bound to the series and context of the forked process. */
    Computation fork(ForkContext ctx);
}
