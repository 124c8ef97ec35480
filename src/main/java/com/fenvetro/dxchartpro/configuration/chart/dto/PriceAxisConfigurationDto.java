package com.fenvetro.dxchartpro.configuration.chart.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Data Transfer Object with price axis configuration attributes.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PriceAxisConfigurationDto {

    /** Price axis scale logic used for logarithm scale. logarithmic value or linear */
    private String logic;

    /** Price axis scale value transformer logic. percent value or points.
     * Defines what value will be displayed on price axis scale
     */
    private String valueTransformer;

    /** Maximum visible price, negative infinity by default */
    private double maximum = Double.NEGATIVE_INFINITY;

    /** Minimum visible price, positive infinity by default */
    private double minimum = Double.POSITIVE_INFINITY;

    /** General increments on the price axis when moving the crosshair or scaling price scale */
    private String priceAxisIncrements;


    /** Defines that prices should be displayed as fractional */
    private boolean priceAxisUseFractionalPrices;

    /** True if the dragging of the price chart is adjusted to the pointer. */
    private boolean absolutePrices;

    /** Defines that boundary prices should be fitted to extension drawing */
    private boolean fitDrawings;

    /** True means that manual scaling will not lead to manual dragging. */
    private boolean retainManualScale;

}
