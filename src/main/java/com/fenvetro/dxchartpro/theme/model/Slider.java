/*
 * Lombok data holder for a slider's thumb and track colors.
 */
package com.fenvetro.dxchartpro.theme.model;

import com.fenvetro.dxchartpro.theme.color.ChartColor;
import lombok.Data;

@Data
public class Slider {
    private ChartColor thumb;
    private ChartColor track;
}
