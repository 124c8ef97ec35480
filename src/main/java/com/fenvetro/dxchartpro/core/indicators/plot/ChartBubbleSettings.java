/*
 * Holds the bubble style and font size that ChartBubblePainter reads when painting, and fires a
 * REPAINT event to listeners whenever either value is set.
 */
package com.fenvetro.dxchartpro.core.indicators.plot;

import com.fenvetro.dxchartpro.base.SimpleModel;
import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.chartbubbles.ChartBubbleStyle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorBarAlignment;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorChartBubblePlacement;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorChartBubbleStyle;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.theme.styles.BaseStylesParser;
import com.fenvetro.dxchartpro.util.ChartBubbleUtils;
import lombok.Data;

@Data
public class ChartBubbleSettings extends SimpleModel<IndicatorEvent> {

    /**
     * The default style uses the utility's default color and style, ABOVE placement and bar-median
     * alignment.
     */
    private ChartBubbleStyle style = new ChartBubbleStyle(
            ChartColor.valueOf(ChartBubbleUtils.DEFAULT_COLOR),
            IndicatorChartBubblePlacement.valueOf("ABOVE"),
            IndicatorChartBubbleStyle.valueOf(ChartBubbleUtils.getDefaultStyle()),
            IndicatorBarAlignment.BAR_MEDIAN,
            true,
            true,
            true
    );

    /**
     * The font size is read from the theme's styles once, when the settings object is created, and
     * is not looked up again at paint time.
     */
    private int fontSize = BaseStylesParser.instantiate().CHART_BUBBLE_SETTINGS_FONT_SIZE;

    public void setStyle(ChartBubbleStyle style) {
        this.style = style;
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        fireModelChanged(IndicatorEvent.REPAINT);
    }
}
