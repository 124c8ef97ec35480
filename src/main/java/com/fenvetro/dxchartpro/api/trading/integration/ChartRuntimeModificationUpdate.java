package com.fenvetro.dxchartpro.api.trading.integration;

/**
 * An update that the host sends to a trading agent while the chart runs.
 */
public interface ChartRuntimeModificationUpdate {
}
