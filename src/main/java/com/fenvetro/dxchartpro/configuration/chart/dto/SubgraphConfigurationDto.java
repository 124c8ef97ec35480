/*
 * Holds a subgraph's height; the no-args constructor leaves it at zero.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class SubgraphConfigurationDto {

    private int subgraphHeight;
}
