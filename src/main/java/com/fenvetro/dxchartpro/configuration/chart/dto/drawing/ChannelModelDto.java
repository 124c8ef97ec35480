/*
 * Describes a plain channel drawing whose height and highlighter live in BaseChannelModelDto; both
 * constructors only pass them up and tag the instance through className.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.BaseChannelModelDto;

public class ChannelModelDto extends BaseChannelModelDto {

    public static final String CLASS_NAME = "ChannelModelDto";

    public ChannelModelDto() {
        className = CLASS_NAME;
    }

    public ChannelModelDto(
            final double height,
            final HighlighterModelDto highlight
    ) {
        super(height, highlight);
        className = CLASS_NAME;
    }

}
