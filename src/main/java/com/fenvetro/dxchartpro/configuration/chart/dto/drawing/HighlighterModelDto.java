/*
 * Highlighter settings: an enabled flag, an alpha value and a color, with Lombok accessors.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartColorDto;
import lombok.Data;

@Data
public class HighlighterModelDto {

    private boolean enabled;
    private int alpha;
    private ChartColorDto color;
}
