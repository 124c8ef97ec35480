/*
 * Holds the trade groups shown on a chart and flattens them into one price-sorted list of master
 * actions, then tells an optional listener what changed. setGroups compares group keys against the
 * previous groups to decide whether any group was added, stores the new groups and rebuilds the
 * masters. resetGroups swaps in a shared empty sentinel, so the next setGroups reports only an
 * update. The listener receives events only once it has been set.
 */
package com.fenvetro.dxchartpro.trading.model;

import com.fenvetro.dxchartpro.api.trading.dataModel.AbstractTradingAction;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartGroupKey;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradeGroup;
import com.fenvetro.dxchartpro.api.trading.dataModel.Trading;
import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.chart.ChartSpecification;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.trading.event.TradingChartRuntimeEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class TradingChartData<C> extends ChartData<C> {

    /**
     * Compared by identity in wereGroupsAdded: after a reset, the next groups are never counted as
     * additions.
     */
    private static final Collection<ChartTradeGroup> RESETED_GROUPS = Collections.emptyList();
    private ModelListener<TradingChartRuntimeEvent> listener;
    private Collection<ChartTradeGroup> groups;
    /**
     * getMasters hands out this live list, which is cleared and refilled in place, so callers
     * holding it see each rebuild.
     */
    private List<AbstractTradingAction> masters = new ArrayList<>();

    public void setTradingDataListener(ModelListener<TradingChartRuntimeEvent> listener) {
        this.listener = listener;
    }

    public TradingChartData(ChartSpecification chartSpecification, ChartConfiguration chartConfiguration) {
        super(chartSpecification, chartConfiguration);
    }

    public void setGroups(Collection<ChartTradeGroup> groups) {
        // Must run before this.groups is overwritten, since it needs the previous groups.
        boolean wereGroupsAdded = wereGroupsAdded(this.groups, groups);
        this.groups = groups;
        prepareMasters(wereGroupsAdded);
    }

    public void resetGroups() {
        this.groups = RESETED_GROUPS;
        prepareMasters(false);
    }

    public List<AbstractTradingAction> getMasters() {
        return masters;
    }

    private void prepareMasters(boolean wereGroupsAdded) {
        if (groups == null || groups.isEmpty()) {
            // With no groups, an event fires only when there were masters to clear, so repeated
            // empty updates stay silent.
            if (!masters.isEmpty()) {
                masters.clear();
                notifyListener(wereGroupsAdded);
            }
        } else {
            masters.clear();
            groups.stream().forEach(g -> masters.addAll(g.getMasters()));
            // Sorts ascending by price; nullsLast puts null actions at the end.
            Collections.sort(masters, Comparator.nullsLast(Comparator.comparing(Trading::getPrice)));
            notifyListener(wereGroupsAdded);
        }
    }

    private void notifyListener(boolean wereGroupsAdded) {
        if (listener != null) {
            listener.onModelChange(new TradingChartRuntimeEvent(wereGroupsAdded ?
                    TradingChartRuntimeEvent.Type.GROUPS_ADDED_AND_UDATED :
                    TradingChartRuntimeEvent.Type.GROUPS_UPDATED));
        }

    }

    /**
     * Checks whether at least one new group was added
     */
    private static boolean wereGroupsAdded(Collection<ChartTradeGroup> oldGroups,
                                           Collection<ChartTradeGroup> newGroups) {
        boolean result = false;
        // Old keys {A,B} and new keys {B,C} leave {C}, giving true; new keys {A} leave nothing, so
        // a removal alone gives false. A null old value also gives false.
        if (oldGroups != null && newGroups != null && oldGroups != RESETED_GROUPS) {
            Set<ChartGroupKey> oldGroupKeys = oldGroups.stream()
                    .map(ChartTradeGroup::getGroupKey)
                    .collect(Collectors.toSet());
            Set<ChartGroupKey> newGroupKeys = newGroups.stream()
                    .map(ChartTradeGroup::getGroupKey)
                    .collect(Collectors.toSet());
            newGroupKeys.removeAll(oldGroupKeys);
            result = !newGroupKeys.isEmpty();
        }
        return result;
    }
}
