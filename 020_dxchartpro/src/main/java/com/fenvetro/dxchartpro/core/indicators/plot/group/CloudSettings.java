/*
 * Holds the two fill colors and the opacity of a cloud. Each setter stores its value and fires a
 * REPAINT event, and the cloud painter reads the getters on every paint.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.group;

import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.IndicatorCloudStyle;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

public class CloudSettings extends PlotGroupSettings {
    private ChartColor bullishColor;
    private ChartColor bearishColor;

    /**
     * Passed with the chosen color to ChartCanvas.setColor; both constructors leave it at 100.
     */
    private int alpha = 100;

    public CloudSettings() {
    }

    /**
     * Copies the style's two colors without firing any event. The no-arg constructor instead
     * leaves both colors null until they are set.
     */
    public CloudSettings(IndicatorCloudStyle cloudStyle) {
         this.bullishColor = cloudStyle.getBullishColor();
         this.bearishColor = cloudStyle.getBearishColor();
    }

    public ChartColor getBullishColor() {
        return bullishColor;
    }

    public void setBullishColor(ChartColor bullishColor) {
        this.bullishColor = bullishColor;
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    public ChartColor getBearishColor() {
        return bearishColor;
    }

    public void setBearishColor(ChartColor bearishColor) {
        this.bearishColor = bearishColor;
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
        fireModelChanged(IndicatorEvent.REPAINT);
    }
}
