/*
 * Folds an ordered list of incoming candles into a raw candle list and keeps a parallel
 * Heikin-Ashi list in step with it. Each update() call consumes updates from
 * currentUpdateHeadIndex onward through doUpdate. doUpdate picks one of four cases by comparing
 * the next update's unique value with the current tail and the first candle: replace the tail,
 * append, prepend, or merge. The call stops at the first case that reports a result, rebuilds the
 * Heikin-Ashi candles from firstChangedIndex and returns, so later updates wait for the next call,
 * and null means all updates are consumed.
 */
package com.fenvetro.dxchartpro.indicator.service;

import com.fenvetro.dxchartpro.dxfeed.CandleUtils;
import com.fenvetro.dxchartpro.utils.HeikinAshiUtils;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandleImpl;
import com.dxfeed.event.candle.Candle;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.fenvetro.dxchartpro.dxfeed.CandleUtils.getCandleUniqueValue;
import static com.fenvetro.dxchartpro.indicator.service.CandleListUpdateType.GROW_BACKWARD;
import static com.fenvetro.dxchartpro.indicator.service.CandleListUpdateType.GROW_FORWARD;
import static com.fenvetro.dxchartpro.indicator.service.CandleListUpdateType.HEAD_UPDATE;
import static com.fenvetro.dxchartpro.indicator.service.CandleListUpdateType.RESET;

/**
 * It's mutable processor for {@link #list} & {@link #haList} candle lists using {@link #updates} candle list.
 * Supports only 4 update scenario ({@link CandleListUpdateType}).
 * Aware about {@link #firstChangedIndex} for raw and HA lists that was changed during candle lists updates.
 *
 * @apiNote does not have synchronization.
 */
class CandleListUpdater {

    /**
     * Source raw candles list, it's updated during calling {@link #update()}
     */
    private List<Candle> list;

    /**
     * Source Heikin-Ashi candles list, it's updated during calling {@link #update()}
     */
    private List<Candle> haList;

    /**
     * List that used for updating {@link #list} parameter
     */
    private final List<Candle> updates;

    /**
     * Current update head, see {@link #doUpdate()} for details
     */
    private int currentUpdateHeadIndex;

    /**
     * Smallest index that was changed {@link #list} or {@link #haList} candles during {@link #update()} call.
     */
    private int firstChangedIndex;

    /**
     * A null list makes the first update() create both lists empty, replacing any haList passed
     * in; until then getList fails.
     */
    public CandleListUpdater(@Nullable List<Candle> list,
                             @NotNull List<Candle> updates,
                             @Nullable List<Candle> haList) {
        this.list = list;
        this.haList = haList;
        this.updates = updates;
    }

    @NotNull
    public List<Candle> getList() {
        // Throws IllegalStateException while the raw list is still unset, that is, before the
        // first update() when constructed with null.
        Preconditions.checkState(list != null);
        return list;
    }

    @NotNull
    public List<Candle> getHaList() {
        Preconditions.checkState(haList != null);
        return haList;
    }

    @Nullable
    Candle getCurrentUpdateHead() {
        // Returns the next unconsumed update, or null once every update has been consumed.
        if (currentUpdateHeadIndex < updates.size()) {
            return updates.get(currentUpdateHeadIndex);
        }
        return null;
    }

    @Nullable
    public CandleListUpdate update() {
        // -1 marks that nothing has changed yet in this call; a step records an index only when
        // none is set, so getFirstChangedIndex reports -1 when the call changed nothing.
        firstChangedIndex = -1;
        while (currentUpdateHeadIndex < updates.size()) {
            int previousCurrentUpdateHeadIndex = currentUpdateHeadIndex;
            CandleListUpdate result = doUpdate();
            // Every step must advance the head index; a step that left it unchanged would repeat
            // forever, so this fails fast.
            Preconditions.checkState(previousCurrentUpdateHeadIndex < currentUpdateHeadIndex,
                    "Infinite loop detected");
            // Steps that only skip updates return null, and the loop goes on with the next update.
            if (result != null) {
                updateHaCandlesByRawCandles(list, haList, firstChangedIndex);
                return result;
            }
        }
        return null;
    }

    /**
     * Rebuilds the Heikin-Ashi candles from updateIndex to the end with HeikinAshiUtils, which
     * reads the previous Heikin-Ashi candles as chart candles.
     */
    private static void updateHaCandlesByRawCandles(List<Candle> candles, List<Candle> haCandles, int updateIndex) {
        // -1 means no raw candle changed, so the Heikin-Ashi list is left as is.
        if (updateIndex >= 0) {
            // Lists.transform is a lazy view, so when candle i is built it sees the Heikin-Ashi
            // candles already rewritten earlier in this loop rather than stale ones.
            List<ChartCandleImpl> chartHaCandles =
                    Lists.transform(haCandles, haCandle -> haCandle == null ? null : new ChartCandleImpl(haCandle));
            for (int i = updateIndex; i < candles.size(); i++) {
                ChartCandleImpl haCandle = HeikinAshiUtils.buildSingleHaCandle(candles.get(i), i, chartHaCandles);
                Candle candle = haCandle == null ? null : haCandle.getOhlc();
                // The Heikin-Ashi list grows by appending when the raw list has become longer than
                // it.
                if (i < haCandles.size()) {
                    haCandles.set(i, candle);
                } else {
                    haCandles.add(candle);
                }
            }
        }
    }

    @Nullable
    private CandleListUpdate doUpdate() {
        // The lists are created on the first step when none was supplied.
        if (list == null) {
            initializeLists();
        }

        Candle currentUpdateHead = updates.get(currentUpdateHeadIndex);
        long currentUpdateHeadValue = getCandleUniqueValue(currentUpdateHead);
        // A null tail for an empty list always sends the step down the grow-forward path.
        Candle currentTail = list.isEmpty() ? null : list.get(list.size() - 1);

        if (isUpdatingCurrentTail(currentTail, currentUpdateHeadValue)) {
            return handleCurrentTailUpdate(currentUpdateHead, currentTail);
        }

        if (shouldGrowForward(currentTail, currentUpdateHeadValue)) {
            return handleGrowForwardUpdate(currentUpdateHead, currentUpdateHeadValue);
        }

        // Reached only with a non-empty list, since an empty list always takes the grow-forward
        // path.
        long currentStartHistoryValue = getCandleUniqueValue(getList().get(0));
        if (currentUpdateHeadValue < currentStartHistoryValue) {
            return handleGrowBackwardUpdate(currentStartHistoryValue, currentUpdateHeadValue);
        }

        // The head lies within the current history but differs from the tail, e.g. history 10..50
        // and head 30.
        return handleResetListWithUpdates(currentUpdateHeadValue);
    }

    private void initializeLists() {
        list = new ArrayList<>(updates.size());
        haList = new ArrayList<>(updates.size());
    }

    @Nullable
    private CandleListUpdate result(@Nullable CandleListUpdateType updateType,
                                    int currentUpdateHeadIndex, int newCandleCount) {
        // The head index always moves, even when no result is reported.
        this.currentUpdateHeadIndex = currentUpdateHeadIndex;
        if (updateType == null) {
            return null;
        }
        return CandleListUpdate.of(updateType, newCandleCount);
    }

    private static int compare(Candle candle, long indexOrTime) {
        return Long.compare(CandleUtils.getCandleUniqueValue(candle), indexOrTime);
    }

    private static boolean isUpdatingCurrentTail(Candle currentTail, long currentUpdateHeadValue) {
        return currentTail != null && compare(currentTail, currentUpdateHeadValue) == 0;
    }

    private CandleListUpdate handleCurrentTailUpdate(Candle currentUpdateHead, Candle currentTail) {
        int nextCurrentUpdateIndex = currentUpdateHeadIndex + 1;
        // The tail is replaced only when the update has a larger count: with tail count 10, an
        // update of count 12 gives HEAD_UPDATE with no new candles, while count 10 or 8 is skipped
        // with a null result.
        if (currentUpdateHead.getCount() > currentTail.getCount()) {
            updateLastCandle(currentUpdateHead);
            return result(HEAD_UPDATE, nextCurrentUpdateIndex, 0);
        }
        return result(null, nextCurrentUpdateIndex, -1);
    }

    private void setFirstChangedIndexIfNeeded(int index) {
        if (firstChangedIndex == -1) {
            firstChangedIndex = index;
        }
    }

    private void updateLastCandle(Candle currentUpdateHead) {
        list.remove(list.size() - 1);
        list.add(currentUpdateHead);
        setFirstChangedIndexIfNeeded(list.size() - 1);
    }

    private static boolean shouldGrowForward(Candle currentTail, long currentUpdateHeadValue) {
        return currentTail == null || compare(currentTail, currentUpdateHeadValue) < 0;
    }

    /**
     * Appends candles from the head onward while each value is strictly above the last appended
     * one, and returns the index of the first update that breaks the order, or the end. E.g. tail
     * 100 and updates 101, 102, 102, 103 add 101 and 102 and return 2; the next step then sees 102
     * as a tail update.
     */
    private int addNewCandles(Candle currentUpdateHead, long currentUpdateHeadValue) {
        int updateIndex = currentUpdateHeadIndex;
        long previousCandleValue = currentUpdateHeadValue;
        for (; updateIndex < updates.size(); updateIndex++) {
            Candle candle = updates.get(updateIndex);

            // The head itself goes in without the order check, since the caller already found it
            // above the tail.
            if (Objects.equals(candle, currentUpdateHead)) {
                list.add(candle);
                setFirstChangedIndexIfNeeded(list.size() - 1);
                continue;
            }

            if (compare(candle, previousCandleValue) > 0) {
                list.add(candle);
                setFirstChangedIndexIfNeeded(list.size() - 1);
                previousCandleValue = getCandleUniqueValue(candle);
            } else {
                return updateIndex;
            }
        }
        return updateIndex;
    }

    private void addCompleteUpdates() {
        setFirstChangedIndexIfNeeded(list.isEmpty() ? 0 : list.size());
        // All updates are appended with no per-candle order check; only the first value is known
        // to lie above the tail and adjacent values to differ.
        list.addAll(updates);
    }

    private boolean isInitialUpdateWithUniqueValues() {
        // Bulk appending applies only when nothing has been consumed yet and no two adjacent
        // updates share a value.
        return currentUpdateHeadIndex == 0 && hasUniqueValues(updates);
    }

    private CandleListUpdate handleGrowForwardUpdate(Candle currentUpdateHead,
                                                     long currentUpdateHeadValue) {
        int updateIndex;

        if (isInitialUpdateWithUniqueValues()) {
            addCompleteUpdates();
            updateIndex = updates.size();
        } else {
            updateIndex = addNewCandles(currentUpdateHead, currentUpdateHeadValue);
        }

        // The number of appended candles, which equals how far the head index moves.
        int updateCount = updateIndex - currentUpdateHeadIndex;
        return result(GROW_FORWARD, updateIndex, updateCount);
    }

    private CandleListUpdate handleGrowBackwardUpdate(long currentStartHistoryValue,
                                                      long currentUpdateHeadValue) {
        // Prepends the run of updates lying before the current first candle; firstChangedIndex 0
        // makes the whole Heikin-Ashi list rebuild, since every index shifts.
        int previousUpdateHeadIndex = currentUpdateHeadIndex;
        int nextUpdateHeadIndex = findNextUpdateHeadIndex(currentStartHistoryValue,
                previousUpdateHeadIndex,
                currentUpdateHeadValue);
        int updateCount = nextUpdateHeadIndex - previousUpdateHeadIndex;
        List<Candle> updatesSubList = updates.subList(previousUpdateHeadIndex, nextUpdateHeadIndex);
        list.addAll(0, updatesSubList);
        setFirstChangedIndexIfNeeded(0);
        return result(GROW_BACKWARD, nextUpdateHeadIndex, updateCount);
    }

    private int findNextUpdateHeadIndex(long currentStartHistoryValue,
                                        int previousUpdateHeadIndex, long currentUpdateHeadValue) {
        long previousUpdateHeadValue = currentUpdateHeadValue;
        int nextUpdateHeadIndex;
        for (nextUpdateHeadIndex = previousUpdateHeadIndex + 1; nextUpdateHeadIndex < updates.size(); nextUpdateHeadIndex++) {
            Candle nextUpdateHead = updates.get(nextUpdateHeadIndex);
            long nextUpdateHeadValue = getCandleUniqueValue(nextUpdateHead);
            // The run ends at an update whose value repeats the previous one or reaches the first
            // candle's value. E.g. first candle 50 and updates 10, 20, 20, 60 from head 0 stop at
            // index 2, so 10 and 20 are prepended with count 2.
            if (nextUpdateHeadValue == previousUpdateHeadValue || nextUpdateHeadValue >= currentStartHistoryValue) {
                break;
            }
            previousUpdateHeadValue = nextUpdateHeadValue;
        }
        return nextUpdateHeadIndex;
    }

    private CandleListUpdate handleResetListWithUpdates(long currentUpdateHeadValue) {
        // A sublist view avoids copying when the head is past 0.
        List<Candle> remainingUpdates = currentUpdateHeadIndex == 0 ?
                updates : updates.subList(currentUpdateHeadIndex, updates.size());
        // If the head value already exists and the following candles match by value and count,
        // those updates bring nothing new and are skipped with a null result.
        int startIndex = findIndexByUniqueValue(currentUpdateHeadValue);
        if (startIndex != -1) {
            int skipCount = getMatchedCandlesCount(getList(), remainingUpdates, startIndex);
            if (skipCount > 0) {
                return result(null, currentUpdateHeadIndex + skipCount, 0);
            }
        }

        // Otherwise every remaining update is merged in, which consumes all updates. list becomes
        // a new object, so a list obtained earlier from getList no longer reflects changes.
        list = mergeCandles(remainingUpdates);
        return result(RESET, updates.size(), 0);
    }

    /**
     * Merges two lists assumed ordered by CandleUtils.compare; on equal candles the update is kept
     * and the existing one dropped. E.g. existing 1, 2, 3 with updates 2', 4 gives 1, 2', 3, 4.
     */
    private List<Candle> mergeCandles(List<Candle> remainingUpdates) {
        List<Candle> currentCandleList = getList();
        List<Candle> newList = new ArrayList<>(currentCandleList.size() +
                remainingUpdates.size());

        int existingCandlesIndex = 0;
        int updatedCandlesIndex = 0;

        while (existingCandlesIndex < currentCandleList.size() && updatedCandlesIndex < remainingUpdates.size()) {

            Candle existingCandle = currentCandleList.get(existingCandlesIndex);
            Candle updatingCandle = remainingUpdates.get(updatedCandlesIndex);

            int compareResult = CandleUtils.compare(existingCandle, updatingCandle);
            if (compareResult < 0) {
                addCandleToList(existingCandle, newList);
                existingCandlesIndex++;
            } else {
                addCandleToList(updatingCandle, newList);
                updatedCandlesIndex++;
                if (compareResult == 0) {
                    existingCandlesIndex++;
                }
            }
        }

        addRemainingCandles(currentCandleList, newList, existingCandlesIndex);
        addRemainingCandles(remainingUpdates, newList, updatedCandlesIndex);

        return newList;
    }

    private void addRemainingCandles(List<Candle> sourceList, Collection<Candle> targetList, int startIndex) {
        while (startIndex < sourceList.size()) {
            Candle candle = sourceList.get(startIndex++);
            addCandleToList(candle, targetList);
        }
    }

    private void addCandleToList(Candle candle, Collection<Candle> list) {
        // Used only while merging. The first candle merged sets firstChangedIndex to 0 when it is
        // still unset, so after a merge the whole Heikin-Ashi list is rebuilt.
        setFirstChangedIndexIfNeeded(list.size());
        list.add(candle);
    }

    /**
     * Returns index of candle that has candleVal as value
     * Returns -1 if such candle is missing.
     */
    private int findIndexByUniqueValue(long candleVal) {
        for (int index = 0; index < list.size(); index++) {
            if (CandleUtils.getCandleUniqueValue(list.get(index)) == candleVal) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Returns count of consecutive candles from snapshot starting with entryIndex that match
     * (by unique value and count) the candles at the beginning of the updates list.
     */
    private static int getMatchedCandlesCount(@NotNull List<Candle> snapshot, @NotNull List<Candle> updates,
                                              int entryIndex) {
        // Compares at most as many candles as remain on both sides.
        int checkSize = Math.min(snapshot.size() - entryIndex, updates.size());
        int index;
        for (index = 0; index < checkSize; index++) {
            Candle oldCandle = snapshot.get(entryIndex + index);
            Candle newCandle = updates.get(index);
            boolean isOldCandleDifferentThanNewCandle = CandleUtils.compare(oldCandle, newCandle) != 0;
            // A count difference also ends the match, so a candle with new ticks is not skipped.
            boolean candleVolumeDiffer = oldCandle.getCount() != newCandle.getCount();
            if (isOldCandleDifferentThanNewCandle || candleVolumeDiffer) {
                break;
            }
        }
        return index;
    }

    /**
     * Checks that no two adjacent candles in the updates list share the same unique value.
     */
    private static boolean hasUniqueValues(@NotNull List<Candle> updates) {
        // Expects a non-empty list; update() only reaches here while an update remains.
        long previousCandleUniqueValue = getCandleUniqueValue(updates.get(0));
        for (int index = 1; index < updates.size(); index++) {
            long candleUniqueValue = getCandleUniqueValue(updates.get(index));
            if (candleUniqueValue == previousCandleUniqueValue) {
                return false;
            }
            previousCandleUniqueValue = candleUniqueValue;
        }
        return true;
    }

    /**
     * Gives -1 after an update() call that changed nothing, and 0 before any call.
     */
    public int getFirstChangedIndex() {
        return firstChangedIndex;
    }
}
