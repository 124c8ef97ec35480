/*
 * Maps bar indices to pixels and back on a time axis where every bar is equally wide, using the
 * chart data's pixel-per-bar ratio, which is read again on each call.
 */
package com.fenvetro.dxchartpro.subgraph.timeaxis;

import com.fenvetro.dxchartpro.model.ChartData;

public class FixedStepConversionStrategy implements TimeConversionStrategy {

    protected final ChartData<?> data;

    public FixedStepConversionStrategy(ChartData<?> data) {
        this.data = data;
    }

    @Override
    public double convertBarStartToPixels(int bar) {
        return data.getPixelPerBarRatio() * bar;
    }

    @Override
    public int convertPixelToBarIndex(int pixel) {
        return (int) Math.floor(pixel / data.getPixelPerBarRatio());
    }

    @Override
    public double getConversionStartPixel(int bar) {
        return data.getPixelPerBarRatio() * (bar + 0.5);
    }

    @Override
    public int convertPixelToBarIndexWithOffset(int pixel) {
        // Rounds to the nearest bar boundary and then steps back one bar: with a ratio of 10,
        // pixel 25 gives round(2.5) = 3, so the result is bar 2.
        return (int) Math.round(pixel / data.getPixelPerBarRatio()) - 1;
    }

    @Override
    public double getPixelToTimeRatio(double pixel, int bar) {
        return pixel / data.getPixelPerBarRatio() - bar - 0.5 + data.getStartIndex();
    }
}
