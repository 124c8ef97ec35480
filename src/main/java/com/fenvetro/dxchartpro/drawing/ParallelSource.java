/*
 * Marks a slope-angle provider that a ParallelTarget can align itself to.
 */
package com.fenvetro.dxchartpro.drawing;

public interface ParallelSource extends LineSlopeAngleProvider {
}
