package com.fenvetro.dxchartpro.indicator.service;

import com.fenvetro.dxchartpro.dxfeed.CandleUtils;
import com.fenvetro.dxchartpro.utils.HeikinAshiUtils;
import com.dxfeed.event.candle.Candle;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Applies a batch of incoming candles to the candle list and to its parallel Heikin-Ashi list, one
 * step per update() call. Both lists must stay the same length and in the same order.
 */
class CandleListUpdater {
    private final List<Candle> updates;
    private List<Candle> list;
    private List<Candle> haList;
    private int currentUpdateHeadIndex;

    public CandleListUpdater(@Nullable List<Candle> list,
                             @NotNull List<Candle> updates,
                             @Nullable List<Candle> haList) {
        this.list = list;
        this.haList = haList;
        this.updates = updates;
    }

    @NotNull
    public List<Candle> getList() {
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
        if (currentUpdateHeadIndex < updates.size()) {
            return updates.get(currentUpdateHeadIndex);
        }

        return null;
    }

    @Nullable
    public CandleListUpdate update() {
        // Each doUpdate() call must advance the head index; steps that need no UI change return
        // null, and the loop keeps going until one of them produces a result.
        while (currentUpdateHeadIndex < updates.size()) {
            int previousCurrentUpdateHeadIndex = currentUpdateHeadIndex;
            CandleListUpdate result = doUpdate();
            Preconditions.checkState(previousCurrentUpdateHeadIndex < currentUpdateHeadIndex, "Infinite loop detected");

            if (result != null) {
                return result;
            }
        }
        return null;
    }

    @Nullable
    private CandleListUpdate result(@Nullable CandleListUpdateType updateType, int currentUpdateHeadIndex,
                                    int newCandleCount) {
        this.currentUpdateHeadIndex = currentUpdateHeadIndex;
        // If update of the existing head is performed, no UI update is required.
        // We just update `currentUpdateHead` variable and proceed to the next iteration.
        if (updateType == null) return null;
        return CandleListUpdate.of(updateType, newCandleCount);
    }

    private static int compare(Candle candle, long indexOrTime) {
        return Long.compare(CandleUtils.getCandleUniqueValue(candle), indexOrTime);
    }

    @Nullable
    private CandleListUpdate doUpdate() {
        if (list == null) {
            // Both lists are created lazily and together, so that list and haList are either both
            // null or both non-null.
            list = new ArrayList<>(updates.size() + 20);
            haList = new ArrayList<>(updates.size() + 20);
        }
        Candle currentUpdateHead = updates.get(currentUpdateHeadIndex);
        long currentUpdateHeadValue = CandleUtils.getCandleUniqueValue(currentUpdateHead);
        Candle currentTail = list.isEmpty() ? null : list.get(list.size() - 1);
        // If we have incoming update that exactly matches the tail of the list, it means that we need to update
        // the tail item. If an update has greater count, then we just substitute list tail with an update.
        // Otherwise, it is the update for the past event (count is less than list tail count), so we do not do
        // anything and just proceed to the next update item.
        if (currentTail != null && compare(currentTail, currentUpdateHeadValue) == 0) {
            // This is update at the end of candle list. Full recalculation is not needed in this case.
            // Take next update item in advance
            int nextCurrentUpdateIndex = currentUpdateHeadIndex + 1;
            // If update's count is greater than list's tail count, then the tail is the update we got.
            // In that case we just substitute the tail candle with the update.
            if (currentUpdateHead.getCount() > currentTail.getCount()) {
                // The tail is replaced in both lists before its Heikin-Ashi candle is rebuilt, so
                // the rebuild works from the preceding HA candle rather than the stale tail.
                list.remove(list.size() - 1);
                haList.remove(haList.size() - 1);
                list.add(currentUpdateHead);
                Candle haCurrentUpdateHead = HeikinAshiUtils.buildSingleHaCandle(currentUpdateHead, currentUpdateHeadIndex, getHaList());
                haList.add(haCurrentUpdateHead);
                return result(CandleListUpdateType.HEAD_UPDATE, nextCurrentUpdateIndex, 0);
            } else {
                // Otherwise it is the update for the past event, because we have already got an item with bigger count.
                // Hence, we don't need to do anything
                return result(null, nextCurrentUpdateIndex, -1);
            }
        } else if (currentTail != null && compare(currentTail, currentUpdateHeadValue) >= 0) {
            // This is update somewhere in the middle of list. We have to recalculate the whole list that follows
            // the update. We have to track the point of insertion or update.

            // We need to know the time where we already have some candle data in the very beginning of the
            // current history. We can request history after this point, as the initial history has enough candles.
            long currentStartHistoryValue = CandleUtils.getCandleUniqueValue(getList().get(0));
            // If the update time is less than the current history start time, then we can insert candles
            // at the beginning of the list. No full recalculation is needed
            boolean isCurrentUpdateBeforeHistoryStart = currentUpdateHeadValue < currentStartHistoryValue;

            if (isCurrentUpdateBeforeHistoryStart) {
                // Here we just insert several candles at the beginning of the list.
                int previousUpdateHeadIndex = currentUpdateHeadIndex;
                long previousUpdateHeadValue = currentUpdateHeadValue;
                int nextUpdateHeadIndex = previousUpdateHeadIndex + 1;

                // Collects a run of updates with strictly changing values that all lie before the
                // current history start; the run stops at a duplicate value or at the history
                // start.
                for (; nextUpdateHeadIndex < updates.size(); nextUpdateHeadIndex++) {
                    Candle nextUpdateHead = updates.get(nextUpdateHeadIndex);
                    long nextUpdateHeadValue = CandleUtils.getCandleUniqueValue(nextUpdateHead);
                    // We need to take elements until we get two elements with the same time or until
                    // the next update time reaches the start of the current price history
                    if (nextUpdateHeadValue == previousUpdateHeadValue) {
                        break;
                    }

                    if (nextUpdateHeadValue >= currentStartHistoryValue) {
                        break;
                    }

                    previousUpdateHeadValue = nextUpdateHeadValue;
                }

                int updateCount = nextUpdateHeadIndex - previousUpdateHeadIndex;
                List<Candle> updatesSubList = updates.subList(previousUpdateHeadIndex, nextUpdateHeadIndex);
                list.addAll(0, updatesSubList);

                List<Candle> haNewList = new ArrayList<>(list.size() + 20);
                for (int i = 0; i < list.size(); i++) {
                    Candle candle = list.get(i);
                    Candle haCandle = HeikinAshiUtils.buildSingleHaCandle(candle, i, haNewList);
                    // HA candles are rebuilt in list order, since each one depends on the
                    // candle before it.
                    haNewList.add(haCandle);
                }
                haList = haNewList;

                return result(CandleListUpdateType.GROW_BACKWARD, nextUpdateHeadIndex, updateCount);
            } else {
                // Here we update candle somewhere in the middle of our collection. We recalculate everything from the
                // point corresponding to the current update.
                List<Candle> remainingUpdates = currentUpdateHeadIndex == 0 ? updates
                        : updates.subList(currentUpdateHeadIndex, updates.size());

                // We have a corner case when we need to only UPDATE existing candle and add new one
                // Small optimization index
                int startIndex = findIndexByUniqueValue(currentUpdateHeadValue);
                // If the updates from this point on match the existing candles by both value and
                // count, they are skipped without rebuilding the list.
                if (startIndex != -1) {
                    int skipCount = getMatchedCandlesCount(getList(), remainingUpdates, startIndex);
                    if (skipCount > 0) {
                        return result(null, currentUpdateHeadIndex + skipCount, 0);
                    }
                }

                List<Candle> newList = new ArrayList<>(list.size() + 20);
                List<Candle> haNewList = new ArrayList<>(list.size() + 20);
                List<Candle> currentCandleList = getList();
                // Here we can simply have a requested points before the given candle, but we don't have them in the current history.
                // We should be able to process them

                int existingCandlesIndex = 0;
                int updatedCandlesIndex = 0;
                int resultIndex = 0;

                // Two-way merge of the existing and incoming candles in CandleUtils order; on a
                // tie the incoming candle replaces the existing one. HA candles are rebuilt in
                // sequence, since each one depends on the candle before it.
                while (existingCandlesIndex < currentCandleList.size() && updatedCandlesIndex < remainingUpdates.size()) {
                    Candle existingCandle = currentCandleList.get(existingCandlesIndex);
                    Candle updatingCandle = remainingUpdates.get(updatedCandlesIndex);
                    int compareResult = CandleUtils.compare(existingCandle, updatingCandle);

                    if (compareResult < 0) {
                        // Candle in current list has less time than candle in update - in this case only candles in current list
                        // increment
                        newList.add(existingCandle);
                        haNewList.add(HeikinAshiUtils.buildSingleHaCandle(existingCandle, resultIndex, haNewList));
                        existingCandlesIndex++;
                    } else {
                        newList.add(updatingCandle);
                        haNewList.add(HeikinAshiUtils.buildSingleHaCandle(updatingCandle, resultIndex, haNewList));
                        updatedCandlesIndex++;

                        if (compareResult == 0) {
                            existingCandlesIndex++;
                        }
                    }

                    resultIndex++;
                }

                while (existingCandlesIndex < currentCandleList.size()) {
                    Candle existingCandle = currentCandleList.get(existingCandlesIndex);
                    newList.add(existingCandle);
                    haNewList.add(HeikinAshiUtils.buildSingleHaCandle(existingCandle, resultIndex, haNewList));
                    existingCandlesIndex++;
                    resultIndex++;
                }

                while (updatedCandlesIndex < remainingUpdates.size()) {
                    Candle updatingCandle = remainingUpdates.get(updatedCandlesIndex);
                    newList.add(updatingCandle);
                    haNewList.add(HeikinAshiUtils.buildSingleHaCandle(updatingCandle, resultIndex, haNewList));
                    updatedCandlesIndex++;
                    resultIndex++;
                }

                // Here we've processed all of the updates until we reach the end
                list = newList;
                haList = haNewList;
                // Update the head of the update queue
                return result(CandleListUpdateType.RESET, updates.size(), 0);
            }

        } else {
            // It is either first update coming for chart in this case just build it fully as whole
            // Or Tail Add - just sequential update.
            int updateIndex;
            // The whole batch is taken as-is only on the first call and only when no two adjacent
            // candles share a unique value; otherwise the candles are appended one at a time.
            if (currentUpdateHeadIndex == 0 && hasUniqueValues(updates)) {
                // First update call. We initialize array from the whole incoming update list,
                // which is expected to contain no duplicate unique values
                list.addAll(updates);
                for (int i = 0; i < updates.size(); i++) {
                    Candle updateCandle = updates.get(i);
                    Candle haCandle = HeikinAshiUtils.buildSingleHaCandle(updateCandle, i, haList);
                    haList.add(haCandle);
                }
                updateIndex = updates.size();
            } else {
                // Related to candle update as we're just updating tail
                updateIndex = currentUpdateHeadIndex;
                long previousCandleValue = currentUpdateHeadValue;

                for (; updateIndex < updates.size(); updateIndex++) {
                    Candle candle = updates.get(updateIndex);
                    Candle haCandle = HeikinAshiUtils.buildSingleHaCandle(candle, updateIndex, getHaList());

                    if (candle == currentUpdateHead) {
                        list.add(candle);
                        haList.add(haCandle);
                    } else if (compare(candle, previousCandleValue) > 0) {
                        list.add(candle);
                        haList.add(haCandle);
                        previousCandleValue = CandleUtils.getCandleUniqueValue(candle);
                    } else {
                        // It is Sequence Error - we stop processing
                        break;
                    }
                }

            }

            int updateCount = updateIndex - currentUpdateHeadIndex;
            // Update head of the update queue
            return result(CandleListUpdateType.GROW_FORWARD, updateIndex, updateCount);
        }
        // for the rare case when incoming update has sequence error, list contains only part of incoming updates,
        // so we need ignore rest
    }

    private int findIndexByUniqueValue(long candleVal) {
        int index = 0;
        for (; index < list.size(); index++) {
            if (CandleUtils.getCandleUniqueValue(list.get(index)) == candleVal) {
                return index;
            }
        }
        return -1;
    }

    private static int getMatchedCandlesCount(@NotNull List<Candle> snapshot,
                                              @NotNull List<Candle> updates,
                                              int entryIndex) {
        int index = 0;
        // Compares at most as many candles as remain in both the list and the updates; the result
        // is the length of the matching prefix.
        final int checkSize = Math.min(snapshot.size() - entryIndex, updates.size());
        for (; index < checkSize; ++index) {
            Candle oldCandle = snapshot.get(entryIndex + index);
            Candle newCandle = updates.get(index);

            if (CandleUtils.compare(oldCandle, newCandle) != 0 || oldCandle.getCount() != newCandle.getCount()) {
                return index;
            }
        }
        return index;
    }

    private static boolean hasUniqueValues(@NotNull List<Candle> updates) {
        // Throws if updates is empty. Only adjacent duplicates are detected.
        long previousCandleUniqueValue = CandleUtils.getCandleUniqueValue(updates.get(0));
        for (int index = 1; index < updates.size(); index++) {
            long candleUniqueValue = CandleUtils.getCandleUniqueValue(updates.get(index));
            if (candleUniqueValue == previousCandleUniqueValue) {
                // collapse operation is required
                return false;
            } else {
                previousCandleUniqueValue = candleUniqueValue;
            }
        }
        return true;
    }
}
