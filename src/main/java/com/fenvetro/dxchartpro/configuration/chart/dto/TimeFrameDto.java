/*
 * Mutable Lombok data pair combining a candle period with a time period; either may be null.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class TimeFrameDto {
    private CandlePeriodDto candlePeriodDto;
    private TimePeriodDto timePeriodDto;
}
