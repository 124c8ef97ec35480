/*
 * Stand-in for the dxScript engine's result series (outside code that can't be had here): the value
 * of an output at the current tick.
 */
package com.fenvetro.dxsp;

public interface ResultSeries {
    Object getCurrentValue();

    double getCurrentValueAsDouble();

    boolean getCurrentValueAsBoolean();
}
