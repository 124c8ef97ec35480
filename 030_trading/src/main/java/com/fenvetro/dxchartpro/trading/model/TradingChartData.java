/*
 * Extends chart data with trade groups and keeps a flattened, price-sorted list of the master
 * actions of all current groups. Setting or resetting groups rebuilds that list in place and
 * notifies an optional listener. The event type tells whether the new groups bring any group key
 * absent from the previous set.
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

/**
 * Chart data storage that also keeps trade groups and their master actions.
 */
public class TradingChartData<C> extends ChartData<C> {

    /**
     * Sentinel for reset groups; wereGroupsAdded treats old groups equal to it as having nothing
     * to compare against.
     */
    private static final Collection<ChartTradeGroup> RESETED_GROUPS = Collections.emptyList();
    /**
     * Optional; while null, rebuilds happen without any event.
     */
    private ModelListener<TradingChartRuntimeEvent> listener;

    public void setTradingDataListener(ModelListener<TradingChartRuntimeEvent> listener) {
        this.listener = listener;
    }

    private Collection<ChartTradeGroup> groups;
    /**
     * One list reused for every rebuild, so the list returned by getMasters changes whenever
     * groups are set or reset.
     */
    private final List<AbstractTradingAction> masters = new ArrayList<>();

    /**
     * Builds new data storage.
     *
     * @param spec  the storage specification
     * @param config  the storage configuration
     */
    public TradingChartData(ChartSpecification spec, ChartConfiguration config) {
        super(spec, config);
    }

    /**
     * Sets new trade groups
     *
     * @param groups new trade groups
     */
    public void setGroups(Collection<ChartTradeGroup> groups) {
        // Must run before the field is replaced, since it compares the previous groups with the
        // new ones.
        boolean wereGroupsAdded = wereGroupsAdded(this.groups, groups);
        this.groups = groups;
        prepareMasters(wereGroupsAdded);
    }


    /**
     * Reset trade groups
     */
    public void resetGroups() {
        // Passing false means a reset never reports added groups; an event fires only if masters
        // held entries.
        groups = RESETED_GROUPS;
        prepareMasters(false);
    }

    /**
     * Returns master actions of the current trade groups, sorted by price
     *
     * @return master actions of the current trade groups
     */
    public List<AbstractTradingAction> getMasters() {
        return masters;
    }

    private void prepareMasters(boolean wereGroupsAdded) {
        // With no groups, an event is sent only when entries were actually cleared, so repeated
        // resets stay silent.
        if (groups == null || groups.isEmpty()) {
            if (!masters.isEmpty()) {
                masters.clear();
                notifyListener(wereGroupsAdded);
            }
            return;
        }
        masters.clear();
        groups.forEach(g -> masters.addAll(g.getMasters()));
        // Ascending by price, so masters at 10.5 and 9.0 end up as 9.0 then 10.5; nullsLast moves
        // null entries to the end.
        masters.sort( Comparator.nullsLast(Comparator.comparing(Trading::getPrice)));
        // With non-empty groups an event always fires, even if the masters turn out unchanged.
        notifyListener(wereGroupsAdded);
    }

    private void notifyListener(boolean wereGroupsAdded) {
        if (listener != null) {
            listener.onModelChange(new TradingChartRuntimeEvent(wereGroupsAdded ?
                    TradingChartRuntimeEvent.Type.GROUPS_ADDED_AND_UDATED
                    : TradingChartRuntimeEvent.Type.GROUPS_UPDATED));
        }
    }

    /**
     * True only when the new groups hold a key missing from the old ones: old {A, B} and new {B,
     * C} leave {C}, giving true; new {A} leaves nothing, giving false, so removals never count. A
     * null side, such as the first call, gives false.
     */
    private static boolean wereGroupsAdded(Collection<ChartTradeGroup> oldGroups, Collection<ChartTradeGroup> newGroups) {
        boolean result = false;
        if (oldGroups != null && newGroups != null && !oldGroups.equals(RESETED_GROUPS)) {
            Set<ChartGroupKey> oldGroupKeys = oldGroups.stream().map(ChartTradeGroup::getGroupKey).collect(Collectors.toSet());
            Set<ChartGroupKey> newGroupKeys = newGroups.stream().map(ChartTradeGroup::getGroupKey).collect(Collectors.toSet());
            newGroupKeys.removeAll(oldGroupKeys);
            result = !newGroupKeys.isEmpty();
        }
        return result;
    }
}
