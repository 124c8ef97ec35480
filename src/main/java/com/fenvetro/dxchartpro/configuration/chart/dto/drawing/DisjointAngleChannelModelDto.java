/*
 * Describes a disjoint angle channel with no state of its own. Height and highlighter go to
 * BaseChannelModelDto, and each constructor then writes CLASS_NAME into className.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.BaseChannelModelDto;

public class DisjointAngleChannelModelDto extends BaseChannelModelDto {

    public static final String CLASS_NAME = "DisjointAngleChannelModelDto";

    public DisjointAngleChannelModelDto() {
        className = CLASS_NAME;
    }

    public DisjointAngleChannelModelDto(
            final double height,
            final HighlighterModelDto highlighter
    ) {
        super(height, highlighter);
        className = CLASS_NAME;
    }

}
