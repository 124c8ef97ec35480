/*
 * Holds Fibonacci-extension settings on top of a two-point drawing: a background highlighter,
 * percent and data label texts, an array of segments with their orientation, and two extension
 * flags. Lombok generates accessors, constructors and toString.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base;

import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.HighlighterModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.SegmentModelDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
@ToString
public abstract class BaseFibonacciExtensionsModelDto extends TwoPointModelDto {

    private HighlighterModelDto background;
    private String percentLabel;
    private String dataLabel;
    private SegmentModelDto[] segments;
    private String segmentsOrientation;
    private boolean startExtension;
    private boolean endExtension;
}
