/*
 * Extends chart data with trade groups and keeps a price-sorted list of the masters from groups
 * whose symbol matches the chart. The list is rebuilt whenever groups are set or reset and
 * whenever the base model fires an instrument event. Each rebuild that fills or clears the list
 * notifies the trading listener. setGroups compares group keys with the previous collection, so
 * the event can tell whether new groups arrived.
 */
package com.fenvetro.dxchartpro.trading.model;

import com.fenvetro.dxchartpro.ChartInstrument;
import com.fenvetro.dxchartpro.api.chart.ChartSpecification;
import com.fenvetro.dxchartpro.api.trading.dataModel.AbstractTradingAction;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartGroupKey;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradeGroup;
import com.fenvetro.dxchartpro.api.trading.dataModel.Trading;
import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.event.ChartRuntimeEvent;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandleImpl;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.trading.event.TradingChartRuntimeEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class TradingChartData<C> extends ChartData<C> {
    /**
     * Shared empty sentinel marking the reset state; wereGroupsAdded checks for it, so the first
     * groups after a reset are not reported as added.
     */
    private static final Collection<ChartTradeGroup> RESETED_GROUPS = Collections.emptyList();


    private ModelListener<TradingChartRuntimeEvent> listener;
    private Collection<ChartTradeGroup> groups;

    private final List<AbstractTradingAction> masters = new ArrayList<>();

    public void setTradingDataListener(ModelListener<TradingChartRuntimeEvent> listener) {
        this.listener = listener;
    }

    public TradingChartData(ChartSpecification spec, ChartConfiguration chartConfiguration) {
        super(spec, chartConfiguration);
        // An instrument change can change the symbol, so masters are refiltered; these rebuilds
        // never report added groups.
        addModelListener(e -> {
            if (e.getType() == ChartRuntimeEvent.Type.INSTRUMENT) {
                prepareMasters(false);
            }
        });
    }

    public void setGroups(Collection<ChartTradeGroup> groups) {
        // The comparison needs the previous collection, so it must run before the field is
        // overwritten.
        boolean wereGroupsAdded = wereGroupsAdded(this.groups, groups);
        this.groups = groups;
        prepareMasters(wereGroupsAdded);
    }

    public void resetGroups() {
        this.groups = RESETED_GROUPS;
        prepareMasters(false);
    }

    private void prepareMasters(boolean wereGroupsAdded) {
        // With no groups, a notification is sent only if there were masters to clear; if both are
        // empty, nothing fires.
        if (groups != null && !groups.isEmpty()) {
            masters.clear();
            groups.stream()
                .filter(g -> Objects.equals(getSymbol(), g.getGroupKey().getSymbol()))
                .forEach(g -> masters.addAll(g.getMasters()));
            // Null entries go last, and the rest follow the ascending natural order of price.
            masters.sort(Comparator.nullsLast(Comparator.comparing(Trading::getPrice)));
            notifyListener(wereGroupsAdded);
        } else if (!masters.isEmpty()){
            masters.clear();
            notifyListener(wereGroupsAdded);
        }
    }

    /**
     * Falls back from the instrument symbol to the base symbol of the first real candle, then to
     * the configured symbol.
     */
    private String getSymbol() {
        ChartInstrument instrument = getInstrument();
        if (instrument != null) {
            return instrument.getSymbol();
        }
        List<ChartCandleImpl> candles = getRealCandles();
        if (!candles.isEmpty()) {
            return candles.get(0).getOhlc().getEventSymbol().getBaseSymbol();
        }
        return getChartConfiguration().getSymbol();
    }

    private void notifyListener(boolean wereGroupsAdded) {
        if (listener != null) {
            listener.onModelChange(new TradingChartRuntimeEvent(wereGroupsAdded
                    ? TradingChartRuntimeEvent.Type.GROUPS_ADDED_AND_UDATED
                    : TradingChartRuntimeEvent.Type.GROUPS_UPDATED));
        }
    }

    /**
     * Returns true if some groups were added to trading chart data
     */
    private static boolean wereGroupsAdded(Collection<ChartTradeGroup> oldGroups, Collection<ChartTradeGroup> newGroups) {
        boolean result = false;
        // Null on either side, or a previous reset state, counts as no addition. Example: old keys
        // {A, B} and new keys {B, C} leave {C} after removal, giving true; new keys {A} leave
        // nothing, giving false.
        if (oldGroups != null && newGroups != null && !oldGroups.equals(RESETED_GROUPS)) {
            Set<ChartGroupKey> oldSet = oldGroups.stream().map(ChartTradeGroup::getGroupKey).collect(Collectors.toSet());
            Set<ChartGroupKey> newSet = newGroups.stream().map(ChartTradeGroup::getGroupKey).collect(Collectors.toSet());
            newSet.removeAll(oldSet);
            result = !newSet.isEmpty();
        }
        return result;
    }


    public List<AbstractTradingAction> getMasters() {
        return masters;
    }
}
