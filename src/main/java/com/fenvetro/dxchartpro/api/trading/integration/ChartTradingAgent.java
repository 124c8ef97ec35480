package com.fenvetro.dxchartpro.api.trading.integration;

import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradeGroup;

import java.util.Collection;

/**
 * Given to the host for a chart; the host passes the current trade groups through it.
 */
public interface ChartTradingAgent {

    /**
     * Shows the given groups on the chart in place of the earlier ones.
     */
    void process(Collection<ChartTradeGroup> groups);

    /**
     * Drops the groups, so the next process call counts none of its groups as added.
     */
    void resetGroups();

    /**
     * The update type declares no methods, so the agent has to test its concrete class.
     */
    void runtimeModification(ChartRuntimeModificationUpdate update);
}
