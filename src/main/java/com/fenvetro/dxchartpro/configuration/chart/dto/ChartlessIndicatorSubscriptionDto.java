/*
 * Mutable holder for one indicator subscription, keyed by pack name and indicator id, with
 * Lombok-generated constructors, accessors, equality and toString.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto;

import java.util.Map;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@AllArgsConstructor
@NoArgsConstructor
@Setter
@Getter
@EqualsAndHashCode
@ToString
public class ChartlessIndicatorSubscriptionDto {

    /**
     * -1 is the value left when built with the no-argument constructor.
     */
    private int order = -1;

    private String packName;
    private String indicatorId;

    /**
     * Values are typed by wildcard, so callers read them only as Object.
     */
    private Map<String, ?> inputValues;

    private Set<String> plots;
}
