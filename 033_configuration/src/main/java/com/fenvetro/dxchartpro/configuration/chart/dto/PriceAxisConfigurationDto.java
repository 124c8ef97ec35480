/*
 * Holds the price-axis settings as a Lombok data bean, with getters, setters, equality and both
 * constructors generated.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class PriceAxisConfigurationDto {

    private String logic;

    private String valueTransformer;

    /**
     * These defaults leave minimum above maximum until set; the all-args constructor overwrites
     * them.
     */
    private double maximum = Double.NEGATIVE_INFINITY;

    private double minimum = Double.POSITIVE_INFINITY;

    private String priceAxisIncrements;

    private boolean priceAxisUseFractionalPrices;
}
