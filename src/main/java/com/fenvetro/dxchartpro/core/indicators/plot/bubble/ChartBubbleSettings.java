/*
 * Holds the chart-bubble defaults (color, placement, style, alignment) and the font size read by
 * the bubble painter, and sends a REPAINT event whenever either one changes. Lombok @Data supplies
 * the getters, equals, hashCode and toString. The explicit setters replace the generated ones so
 * that every assignment notifies listeners.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.bubble;

import com.fenvetro.dxchartpro.base.SimpleModel;
import com.fenvetro.dxchartpro.core.indicators.plot.Assignable;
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
public class ChartBubbleSettings extends SimpleModel<IndicatorEvent> implements Assignable<ChartBubbleSettings> {

    // Default indicator settings
    private ChartBubbleStyle style = new ChartBubbleStyle(
            ChartColor.valueOf(ChartBubbleUtils.getDefaultColor()),
            IndicatorChartBubblePlacement.valueOf(ChartBubbleUtils.getDefaultPlacement()),
            IndicatorChartBubbleStyle.valueOf(ChartBubbleUtils.getDefaultStyle()),
            IndicatorBarAlignment.BAR_MEDIAN,
            true,
            true,
            true);

    /**
     * The font size default comes from the theme style parser when the instance is created.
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

    @Override
    public void assignFrom(ChartBubbleSettings src) {
        // Copies by calling both setters, so listeners receive two REPAINT events. The source's
        // style object is shared by reference, not copied.
        setStyle(src.getStyle());
        setFontSize(src.getFontSize());
    }
}
