package com.fenvetro.dxchartpro.indicator.api.chartbubbles;

import com.fenvetro.dxchartpro.indicator.api.IndicatorMetadata;

import lombok.Builder;
import lombok.Getter;

/**
 * Describes the chart bubbles (text balloons at a candle and price) of an indicator.
 */
@Getter
public final class IndicatorChartBubbleDescription extends IndicatorMetadata {
    private final ChartBubbleStyle style;

    /**
     * Lombok builds a builder from these parameters; any that are not set stay null.
     */
    @Builder
    public IndicatorChartBubbleDescription(String id, String name, String description, String url, String relateTo,
                                           ChartBubbleStyle style) {
        super(id, name, description, url, relateTo);
        this.style = style;
    }
}
