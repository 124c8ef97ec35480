/*
 * Lombok data holder pairing a candle period's numeric value with its candle type string.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class CandlePeriodDto {
    private double candlePeriodValue;
    private String candleType;
}
