/*
 * Holds one drawing anchor as a price and a time, plus a marker style and an extended flag, with
 * Lombok accessors and constructors.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DrawingPointDto {

    private double price;

    private long time;

    private String markerStyle;

    private boolean extended;

}
