/*
 * Bundles one subgraph's indicators, an IndicatorModelDto array that can hold StudyModelDto
 * instances, with its price-axis and height settings.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class SubgraphModelDto {

    private IndicatorModelDto[] indicatorModels;

    private PriceAxisConfigurationDto priceAxisConfiguration;

    private SubgraphConfigurationDto subgraphConfiguration;
}
