/*
 * Maps between bar indexes and pixel positions on the time axis; cleanup does nothing unless
 * overridden.
 */
package com.fenvetro.dxchartpro.subgraph.timeaxis;

public interface TimeConversionStrategy {
    double convertBarStartToPixels(int startIdx);
    int convertPixelToBarIndex(int pixel);
    int convertPixelToBarIndexWithOffset(int pixel);
    double getConversionStartPixel(int bar);
    double getPixelToTimeRatio(double barWidth, int preferredDuration);
    default void cleanup() {}
}
