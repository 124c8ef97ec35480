/*
 * Abstract base for channel-style drawings that adds a height and a highlighter model to the
 * inherited two points, line style and color; Lombok generates accessors, equality and
 * constructors.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base;

import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.HighlighterModelDto;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
public abstract class BaseChannelModelDto extends TwoPointModelDto {

    private static final boolean DEFAULT_IS_HIGHLIGHTER_ENABLED = true;
    private static final int DEFAULT_HIGHLIGHTER_ALPHA = 100;

    private double height;
    private HighlighterModelDto highlighter;
}
