/*
 * Holds a price label drawing: a background highlighter, line style, anchor point, integer size
 * and color. Lombok supplies accessors, a string form and equality that includes the parent's
 * state.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartColorDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.LineStyleDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.DrawingModelDto;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
public class PriceLabelModelDto extends DrawingModelDto {
    public final static String CLASS_NAME = "PriceLabelModelDto";

    public PriceLabelModelDto() {
        this.className = CLASS_NAME;
    }

    private HighlighterModelDto background;
    private LineStyleDto lineStyle;
    private DrawingPointDto point;
    private int size;
    private ChartColorDto color;
}
