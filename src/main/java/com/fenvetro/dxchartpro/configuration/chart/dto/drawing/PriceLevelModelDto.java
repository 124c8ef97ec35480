/*
 * Describes a horizontal price level: a line style and color, the price it sits at and an optional
 * label object. The no-arg constructor leaves the price at 0.0 and the label null.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartColorDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.LineStyleDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.InternalDrawingModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.PriceLevelLabelDto;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class PriceLevelModelDto extends InternalDrawingModelDto {

    public final static String CLASS_NAME = "PriceLevelModelDto";

    private double price;
    private PriceLevelLabelDto priceLevelLabelDto;

    public PriceLevelModelDto() {
        this.className = CLASS_NAME;
    }

    public PriceLevelModelDto(LineStyleDto lineStyleDto,
                              double price,
                              ChartColorDto color,
                              PriceLevelLabelDto priceLevelLabelDto) {
        // Chaining to the no-arg constructor sets className before anything else. Line style and
        // color then pass through the inherited setters, while the price and label are assigned
        // directly.
        this();
        setLineStyleDto(lineStyleDto);
        setColor(color);
        this.price = price;
        this.priceLevelLabelDto = priceLevelLabelDto;
    }
}
