/*
 * Describes a text note drawing anchored at one point, combining a background highlighter, line
 * style, color and a TextModelDto with the text and its dimensions. The full constructor calls
 * this() so className is CLASS_NAME before the parts are assigned.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartColorDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.LineStyleDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.DrawingModelDto;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality compares only the five fields declared here, not className or other inherited fields.
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class TextNoteModelDto extends DrawingModelDto {
    public static final String CLASS_NAME = "TextNoteModelDto";

    public TextNoteModelDto() {
        this.className = CLASS_NAME;
    }

    public TextNoteModelDto(HighlighterModelDto background, LineStyleDto lineStyle, DrawingPointDto point, TextModelDto textModel, ChartColorDto color) {
        this();
        this.background = background;
        this.lineStyle = lineStyle;
        this.point = point;
        this.textModel = textModel;
        this.color = color;
    }

    private HighlighterModelDto background;
    private LineStyleDto lineStyle;
    private DrawingPointDto point;
    /**
     * TextModelDto's own Lombok equality is used when two notes are compared.
     */
    private TextModelDto textModel;
    private ChartColorDto color;
}
