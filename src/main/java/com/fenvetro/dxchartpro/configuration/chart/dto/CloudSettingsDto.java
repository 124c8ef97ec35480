/*
 * Carries the bullish and bearish colors of a cloud plot group; both constructors stamp the
 * inherited className with CLASS_NAME.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto;

import com.fenvetro.dxchartpro.configuration.chart.dto.base.PlotGroupSettingsDto;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public class CloudSettingsDto extends PlotGroupSettingsDto {

    /**
     * Tag written into the inherited className field by each constructor of this class.
     */
    public static final String CLASS_NAME = "CloudSettingsDto";

    private ChartColorDto bullishColor;
    private ChartColorDto bearishColor;

    public CloudSettingsDto() {
        this.className = CLASS_NAME;
    }

    /**
     * Calls this() first so the className tag is set before the colors are stored; Lombok's equals
     * and hashCode compare only these two colors.
     */
    public CloudSettingsDto(ChartColorDto bullishColor, ChartColorDto bearishColor) {
        this();
        this.bullishColor = bullishColor;
        this.bearishColor = bearishColor;
    }

    public ChartColorDto getBullishColor() {
        return bullishColor;
    }

    public ChartColorDto getBearishColor() {
        return bearishColor;
    }

    public void setBullishColor(ChartColorDto bullishColor) {
        this.bullishColor = bullishColor;
    }

    public void setBearishColor(ChartColorDto bearishColor) {
        this.bearishColor = bearishColor;
    }
}
