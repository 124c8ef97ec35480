/*
 * Describes a flat top/bottom channel drawing with no fields of its own. Height and highlighter
 * are kept by BaseChannelModelDto, and className is set after the super call so that this class's
 * name wins.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.BaseChannelModelDto;

public class FlatTopBottomChannelModelDto extends BaseChannelModelDto {

    public static final String CLASS_NAME = "FlatTopBottomChannelModelDto";

    public FlatTopBottomChannelModelDto() {
        className = CLASS_NAME;
    }

    public FlatTopBottomChannelModelDto(
            final double height,
            final HighlighterModelDto highlighter
    ) {
        super(height, highlighter);
        className = CLASS_NAME;
    }

}
