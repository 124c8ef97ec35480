/*
 * Holds a price level drawing: one price value with its line style, color and label, kept as plain
 * fields on a DrawingModelDto subtype instead of drawing points. Both constructors end with
 * className equal to CLASS_NAME.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartColorDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.LineStyleDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.DrawingModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.PriceLevelLabelDto;
import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class PriceLevelModelDto extends DrawingModelDto {
    public static final String CLASS_NAME = "PriceLevelModelDto";

    public PriceLevelModelDto() {
        this.className = CLASS_NAME;
    }

    public PriceLevelModelDto(LineStyleDto lineStyleDto, double price, ChartColorDto color, PriceLevelLabelDto priceLevelLabelDto) {
        // Runs the no-argument constructor first so className is set before the fields are filled.
        this();
        this.lineStyleDto = lineStyleDto;
        this.price = price;
        this.color = color;
        this.priceLevelLabelDto = priceLevelLabelDto;
    }

    private LineStyleDto lineStyleDto;

    /**
     * A primitive double, so an instance built with the no-argument constructor holds 0.0 rather
     * than null.
     */
    private double price;

    private ChartColorDto color;

    private PriceLevelLabelDto priceLevelLabelDto;
}
