/*
 * Holds the background and foreground colors of a text note's tooltip. Lombok's @Data adds equals,
 * hashCode and toString next to the hand-written accessors.
 */
package com.fenvetro.dxchartpro.theme.model;

import com.fenvetro.dxchartpro.theme.color.ChartColor;

import lombok.Data;

@Data
public class TextNote {

    private ChartColor tooltipBackground;

    private ChartColor tooltipForeground;

    public ChartColor getTooltipBackground() {
        return tooltipBackground;
    }

    public ChartColor getTooltipForeground() {
        return tooltipForeground;
    }

    /**
     * Stores the given reference as is, and null is accepted.
     */
    public void setTooltipBackground(ChartColor tooltipBackground) {
        this.tooltipBackground = tooltipBackground;
    }

    public void setTooltipForeground(ChartColor tooltipForeground) {
        this.tooltipForeground = tooltipForeground;
    }
}
