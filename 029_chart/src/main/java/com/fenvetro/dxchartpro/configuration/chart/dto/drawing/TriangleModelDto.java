package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartColorDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.LineStyleDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.TwoPointModelDto;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class TriangleModelDto extends TwoPointModelDto {
    public static final String CLASS_NAME = "TriangleModelDto";
    private DrawingPointDto thirdPoint;
    private HighlighterModelDto highlighter;

    public TriangleModelDto() {
        className = CLASS_NAME;
    }

    public TriangleModelDto(
        LineStyleDto lineStyleDto,
        ChartColorDto color,
        DrawingPointDto firstPoint,
        DrawingPointDto secondPoint,
        DrawingPointDto thirdPoint,
        HighlighterModelDto highlighter
    ) {
        // The parent handles only two points, so thirdPoint must be assigned here or it stays
        // null.
        super(lineStyleDto, color, firstPoint, secondPoint);
        this.thirdPoint = thirdPoint;
        this.highlighter = highlighter;
        className = CLASS_NAME;
    }
}
