/*
 * Holds the bullish and bearish colors and an alpha value for a cloud plot group. Each setter
 * stores its value and then fires a REPAINT model change so listeners redraw.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.group;

import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.IndicatorCloudStyle;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

public class CloudSettings extends PlotGroupSettings {
    private ChartColor bullishColor;
    private ChartColor bearishColor;
    private int alpha = 100;

    public CloudSettings() {
        // Default empty constructor.
    }

    /**
     * Takes both colors from the style, while alpha keeps its default of 100. The no-argument
     * constructor leaves both colors null.
     */
    public CloudSettings(IndicatorCloudStyle style) {
        this.bullishColor = style.getBullishColor();
        this.bearishColor = style.getBearishColor();
    }

    public void setBullishColor(ChartColor bullishColor) {
        this.bullishColor = bullishColor;
        fireModelChanged(IndicatorEvent.REPAINT);
    }
    public void setBearishColor(ChartColor bearishColor) {
        this.bearishColor = bearishColor;
        fireModelChanged(IndicatorEvent.REPAINT);
    }
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    @Override
    public void assignFrom(PlotGroupSettings src) {
        // A source of any other settings type is ignored. Values copied here fire no REPAINT
        // event, unlike values set through the setters.
        if (src instanceof CloudSettings) {
            CloudSettings srcSettings = (CloudSettings) src;
            bearishColor = ChartColor.copyOf(srcSettings.getBearishColor());
            bullishColor = ChartColor.copyOf(srcSettings.getBullishColor());
            alpha = srcSettings.getAlpha();
        }
    }

    public ChartColor getBullishColor() {
        return bullishColor;
    }
    public ChartColor getBearishColor() {
        return bearishColor;
    }
    public int getAlpha() {
        return alpha;
    }
}
