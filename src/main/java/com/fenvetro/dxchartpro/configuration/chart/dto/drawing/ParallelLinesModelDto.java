/*
 * Models parallel lines as a channel model plus a third point; the full constructor builds the
 * parent first, then fills the inherited fields through their setters.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartColorDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.LineStyleDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.BaseChannelModelDto;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ParallelLinesModelDto extends BaseChannelModelDto {

    public static final String CLASS_NAME = "ParallelLinesModelDto";
    /**
     * Declared in this class rather than inherited, and null unless it is set.
     */
    private DrawingPointDto thirdPoint;

    public ParallelLinesModelDto() {
        className = CLASS_NAME;
    }

    public ParallelLinesModelDto(
        LineStyleDto lineStyleDto,
        ChartColorDto color,
        DrawingPointDto firstPoint,
        DrawingPointDto secondPoint,
        DrawingPointDto thirdPoint,
        HighlighterModelDto highlighter
    ) {
        // The parent's numeric argument is always 0.0 here, and the highlighter is passed straight
        // through.
        super(0.0, highlighter);
        className = CLASS_NAME;
        setLineStyleDto(lineStyleDto);
        setColor(color);
        setFirstPoint(firstPoint);
        setSecondPoint(secondPoint);
        setThirdPoint(thirdPoint);
    }
}
