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
        // Floor keeps negative pixels in the bar to their left rather than rounding toward zero.
        return (int) Math.floor(pixel / data.getPixelPerBarRatio());
    }

    @Override
    public double getPixelToTimeRatio(double pixel, int bar) {
        // Result is in bars relative to the given bar, after shifting by the start index.
        return pixel / data.getPixelPerBarRatio() - bar + data.getStartIndex();
    }
}
