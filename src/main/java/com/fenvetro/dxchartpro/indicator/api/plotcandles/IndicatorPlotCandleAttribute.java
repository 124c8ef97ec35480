/*
 * Each constant forbids customizing one plot candle color: body, wick or border.
 */
package com.fenvetro.dxchartpro.indicator.api.plotcandles;

public enum IndicatorPlotCandleAttribute {
    
    COLOR_CUSTOMIZATION_FORBIDDEN,
    
    WICK_COLOR_CUSTOMIZATION_FORBIDDEN,
    
    BORDER_COLOR_CUSTOMIZATION_FORBIDDEN
}
