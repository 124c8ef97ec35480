/*
 * Abstract channel drawing base that adds a height to the two-point-with-background fields. Lombok
 * equality ignores superclass fields, so two channels with the same height compare equal.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base;

import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.HighlighterModelDto;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = false)
public abstract class BaseChannelModelDto extends TwoPointsWithBackgroundModelDto {

    private double height;

    /**
     * Stores the highlighter through the inherited setter; points, style and color are not set
     * here.
     */
    public BaseChannelModelDto(double height, HighlighterModelDto highlighter) {
        this.height = height;
        setHighlighter(highlighter);
    }
}
