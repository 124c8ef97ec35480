/*
 * Holds a chart bubble's color, placement, style and alignment, with flags telling whether color,
 * placement and alignment may be customized. Lombok @Data generates getters, equals, hashCode,
 * toString and a constructor taking every final field.
 */
package com.fenvetro.dxchartpro.indicator.api.chartbubbles;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorBarAlignment;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorChartBubblePlacement;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorChartBubbleStyle;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import lombok.Data;

@Data
public class ChartBubbleStyle {

    private final ChartColor color;
    private final IndicatorChartBubblePlacement placement;
    private final IndicatorChartBubbleStyle style;
    private final IndicatorBarAlignment alignment;

    private final boolean colorCustomizable;
    private final boolean placementCustomizable;
    private final boolean alignmentCustomizable;

}
