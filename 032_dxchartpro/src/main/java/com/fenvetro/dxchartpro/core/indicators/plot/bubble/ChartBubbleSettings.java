/*
 * Holds the bubble plot's style (color, placement and drawing style) and its font size as an
 * observable model; each change made through the setters or assignFrom fires a REPAINT event to
 * listeners.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.bubble;

import com.fenvetro.dxchartpro.base.SimpleModel;
import com.fenvetro.dxchartpro.core.indicators.plot.Assignable;
import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.chartbubbles.ChartBubbleStyle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorChartBubblePlacement;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorChartBubbleStyle;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.theme.styles.BaseStylesParser;
import com.fenvetro.dxchartpro.util.ChartBubbleUtils;
import lombok.Data;

@Data
public class ChartBubbleSettings extends SimpleModel<IndicatorEvent> implements Assignable<ChartBubbleSettings> {
    /**
     * Defaults to the utility's default color, ABOVE placement and BUBBLE style, with the enum
     * values looked up by name.
     */
    private ChartBubbleStyle style = new ChartBubbleStyle(ChartColor.valueOf(ChartBubbleUtils.DEFAULT_COLOR),
            IndicatorChartBubblePlacement.valueOf("ABOVE"),
            IndicatorChartBubbleStyle.valueOf("BUBBLE"));
    private int fontSize = BaseStylesParser.instantiate().CHART_BUBBLE_SETTINGS_FONT_SIZE;

    /**
     * Lombok does not generate a setter where one is written, so these setters stand in for the
     * generated ones and add the repaint event.
     */
    public void setStyle(ChartBubbleStyle style) {
        this.style = style;
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    @Override
    public void assignFrom(ChartBubbleSettings src) {
        // Shares the source's style object rather than copying it, and fires two REPAINT events,
        // one per setter.
        setStyle(src.getStyle());
        setFontSize(src.getFontSize());
    }
}
