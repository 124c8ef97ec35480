/*
 * Carries a candle plot's color, wick color and border color as a Lombok data class with accessors
 * and both constructors, used for Gson serialization.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class PlotCandleSettingsDto {
    private ChartColorDto color;
    private ChartColorDto wickColor;
    private ChartColorDto borderColor;
}
