/*
 * Settings of one segment: a float value, an enabled flag, a color and a line style, with Lombok
 * accessors and equality.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartColorDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.LineStyleDto;
import lombok.Data;

@Data
public class SegmentModelDto {

    private float value;
    private boolean enabled;
    private ChartColorDto color;
    private LineStyleDto lineStyle;
}
