package com.fenvetro.dxchartpro.indicator.service;

import com.fenvetro.dxchartpro.dxfeed.CandleUtils;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandleImpl;
import com.fenvetro.dxchartpro.utils.HeikinAshiUtils;
import com.dxfeed.event.candle.Candle;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Updates list of candles and HA candles based on updates.
 * See {@link #update()}.
 */
class CandleListUpdater {
    private List<Candle> list;
    private List<Candle> haList;

    // list of new candles that remains to be consumed
    // consumed is everything before currentUpdateHeadIndex, not including it
    private final List<Candle> updates;
    private int currentUpdateHeadIndex;

    /**
     * @param list - list object that is used by update to append new candles.
     */
    public CandleListUpdater(@Nullable List<Candle> list, @NotNull List<Candle> updates, @Nullable List<Candle> haList) {
        this.list = list;
        this.haList = haList;
        this.updates = updates;
    }

    @NotNull
    public List<Candle> getList() {
        Preconditions.checkState(list != null);
        return list;
    }

    /**
     * Return HA candles list
     *
     * @return ha list, never null
     */
    @NotNull
    public List<Candle> getHaList() {
        Preconditions.checkState(haList != null);
        return haList;
    }

    @Nullable
    Candle getCurrentUpdateHead() {
        if (currentUpdateHeadIndex < updates.size())
            return updates.get(currentUpdateHeadIndex);
        else
            return null;
    }

    /**
     * Consumes candles from pending update events and add them to subscription list.
     * Returns null if update was not applied (all what was consumed - existing candle with the same time and series),
     * otherwise returns update information showing how its subscription list were updated.
     * <p/>
     * Postcondition: getCurrentUpdateHead() returns null or new candle
     */
    @Nullable
    public CandleListUpdate update() {
        while (currentUpdateHeadIndex < updates.size()) {
            // Kept to prove that doUpdate advanced the head; without the check a doUpdate that
            // consumed nothing would spin here forever.
            int pCurrentUpdateHeadIndex = currentUpdateHeadIndex; // value before doUpdate
            CandleListUpdate result = doUpdate();

            // infinite loop? That's a bug
            Preconditions.checkState(pCurrentUpdateHeadIndex < currentUpdateHeadIndex, "Infinite loop detected");

            if (result != null)
                return result;
        }

        // Reached only when updates is empty or fully consumed; every loop pass must move the head
        // forward, so this loop always ends.
        return null;
    }

    /**
     * Updates subscription and update head based on parameters.
     *
     * @param updateType type of update, if null this means that update was ignored
     *                   (all what was consumed - existing candle with the same time and series)
     */
    @Nullable
    private CandleListUpdate result(@Nullable CandleListUpdateType updateType, int currentUpdateHeadIndex,
                                    int newCandleCount) {
        // The head index is moved even when the update is ignored, so skipped candles count as
        // consumed and are not seen again.
        this.currentUpdateHeadIndex = currentUpdateHeadIndex;
        if (updateType == null)
            return null;
        return CandleListUpdate.of(updateType, newCandleCount);
    }

    /**
     * Compares the unique value of the candle with the given index or time.
     */
    private static int compare(Candle candle, long indexOrTime) {
        // Compares by unique value alone, not by count, so two revisions of the same candle
        // compare as equal.
        return Long.compare(CandleUtils.getCandleUniqueValue(candle), indexOrTime);
    }

    /**
     * Implementation of update logic.
     * See {@link #update()} for documentation.
     */
    @Nullable
    private CandleListUpdate doUpdate() {
        // A null list means no snapshot yet; both lists are created together so getHaList never
        // fails after the first update.
        if (list == null) {
            list = new ArrayList<>(updates.size() + 20);
            haList = new ArrayList<>(updates.size() + 20);
        }

        Candle currentUpdateHead = updates.get(currentUpdateHeadIndex);
        long currentUpdateHeadValue = CandleUtils.getCandleUniqueValue(currentUpdateHead);
        Candle currentTail = list.isEmpty() ? null : list.get(list.size() - 1);

        // case 1. sequential update
        if (currentTail != null && compare(currentTail, currentUpdateHeadValue) == 0) {
            int nextCurrentUpdateIndex = currentUpdateHeadIndex + 1;

            // A higher count replaces the tail; an equal or lower count is consumed without any
            // change to the lists.
            if (currentUpdateHead.getCount() > currentTail.getCount()) {

                // remove last candle and last HA candle
                list.remove(list.size() - 1);
                // The HA tail is removed before the new HA candle is built so that the rebuild
                // uses the previous HA candle, not the stale tail.
                haList.remove(haList.size() - 1);
                // add new head update candle
                list.add(currentUpdateHead);
                // rebuild existing HA candle + insert new
                ChartCandleImpl haCandle = HeikinAshiUtils.buildSingleHaCandle(currentUpdateHead,
                        currentUpdateHeadIndex,
                        getHaList());
                // add new HA
                haList.add(haCandle);

                return result(CandleListUpdateType.HEAD_UPDATE, nextCurrentUpdateIndex, 0);
            } else {
                return result(null, nextCurrentUpdateIndex, -1);
            }
        }
        // case 2. historical update
        else if (currentTail != null && compare(currentTail, currentUpdateHeadValue) >= 0) {
            // Here the update head is at or before the tail value, so the list is non-empty and
            // element 0 exists.
            long currentStartHistoryValue = CandleUtils.getCandleUniqueValue(getList().get(0));
            boolean isCurrentUpdateBeforeHistoryStart = currentUpdateHeadValue < currentStartHistoryValue;
            // historical candle was added before current trade history range
            if (isCurrentUpdateBeforeHistoryStart) {
                // collect consecutive update candles with distinct values
                // that lie before the current start of history
                int previousUpdateHeadIndex = currentUpdateHeadIndex;
                long previousUpdateHeadValue = currentUpdateHeadValue;
                int nextUpdateHeadIndex = previousUpdateHeadIndex + 1;
                // Stops at a repeated value or at the first value reaching the current history
                // start; for example, with history starting at 100, updates 10, 20, 20 take only
                // 10 and 20 and leave the second 20 for the next pass.
                while (nextUpdateHeadIndex < updates.size()) {
                    Candle nextUpdateHead = updates.get(nextUpdateHeadIndex);
                    long nextUpdateHeadValue = CandleUtils.getCandleUniqueValue(nextUpdateHead);
                    // current check is violated or new history range started
                    if (nextUpdateHeadValue == previousUpdateHeadValue ||
                            nextUpdateHeadValue >= currentStartHistoryValue)
                        break;
                    previousUpdateHeadValue = nextUpdateHeadValue;
                    nextUpdateHeadIndex++;
                }
                // Always at least 1, because the head itself lies before the history start.
                int updateCount = nextUpdateHeadIndex - previousUpdateHeadIndex;

                // create new sub list that include all history range update candles
                List<Candle> updatesSubList = updates.subList(previousUpdateHeadIndex, nextUpdateHeadIndex);
                // insert all this updates to the beginning of historical candle list
                list.addAll(0, updatesSubList);

                // rebuild HA candles for the whole list, since existing ones depend on the new front candles
                List<Candle> haNewList = new ArrayList<>(list.size() + 20);
                for (int i = 0; i < list.size(); i++) {
                    Candle candle = list.get(i);
                    ChartCandleImpl haCandle = HeikinAshiUtils.buildSingleHaCandle(candle,
                            i, haNewList);
                    // add new HA candle to list
                    haNewList.add(haCandle);
                }
                haList = haNewList;

                return result(CandleListUpdateType.GROW_BACKWARD, nextUpdateHeadIndex, updateCount);
            } else {

                // here updates candle list can include previous candles which start before current chart history start
                // we don't need here update candles that have time before current chart list tail
                List<Candle> remainingUpdates = (currentUpdateHeadIndex == 0) ? updates :
                        updates.subList(currentUpdateHeadIndex, updates.size());

                // it's possible that update series have the same startTime as our current subscription series. There are 2 options:
                // 1. same series version. We are just updating current series when history download is finished.
                // 2. different series version. That can happen when for example we've switched chart period before history download is finished.
                int startIndex = findIndexByUniqueValue(currentUpdateHeadValue);
                // If the update head matches a candle already in the list, any leading run with
                // equal value and count is consumed without a rebuild.
                if (startIndex != -1) {
                    // Comparison starts at the first list candle with the same unique value and
                    // stops at the first value or count mismatch.
                    int skipCount = getMatchedCandlesCount(getList(), remainingUpdates, startIndex);
                    if (skipCount > 0)
                        return result(null, currentUpdateHeadIndex + skipCount, 0);
                }

                // create new arrays to keep old state of client in case we throw exception before assignment
                List<Candle> newList = new ArrayList<>(list.size() + 20);
                // Results are built in new lists and assigned only at the end, so an exception
                // leaves list and haList unchanged.
                List<Candle> haNewList = new ArrayList<>(list.size() + 20);
                // 3. combine 2 series using merge sort technique and assign to subscription
                List<Candle> currentCandleList = getList();
                int existingCandlesIndex = 0;
                int updatedCandlesIndex = 0;
                int resultIndex = 0;
                while (existingCandlesIndex < currentCandleList.size()
                        && updatedCandlesIndex < remainingUpdates.size()) {
                    Candle existingCandle = currentCandleList.get(existingCandlesIndex);
                    Candle updatingCandle = remainingUpdates.get(updatedCandlesIndex);
                    // On equal values the update candle wins and the existing one is skipped, so
                    // the merged list keeps a single candle for each value.
                    int compareResult = CandleUtils.compare(existingCandle, updatingCandle);
                    if (compareResult < 0) {
                        newList.add(existingCandle);
                        // Each HA candle is built from haNewList, so it depends on the HA candle
                        // just merged before it; merge order must match list order.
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
                list = newList;
                haList = haNewList;
                // A merge consumes every remaining update at once, so the head jumps to the end of
                // updates.
                return result(CandleListUpdateType.RESET, updates.size(), 0);
            }
        }
        // case 3 - growing forward (and heads are not equal)
        else {
            int updateIndex;
            // special optimized case when all updates have distinct adjacent values. Now we insert collection at once
            if (currentUpdateHeadIndex == 0 && hasUniqueValues(updates)) {
                list.addAll(updates);
                // build HA candles for every appended candle
                for (int i = 0; i < updates.size(); i++) {
                    Candle updateCandle = updates.get(i);
                    ChartCandleImpl haCandle = HeikinAshiUtils.buildSingleHaCandle(updateCandle,
                            i, haList);
                    haList.add(haCandle);
                }
                updateIndex = updates.size();
            } else {
                updateIndex = currentUpdateHeadIndex;
                long previousCandleValue = currentUpdateHeadValue;
                // Appends while unique values strictly increase; a value at or below the previous
                // one stops here and is left for the next pass.
                while (updateIndex < updates.size()) {
                    Candle candle = updates.get(updateIndex);
                    ChartCandleImpl haCandle = HeikinAshiUtils.buildSingleHaCandle(candle,
                            updateIndex, getHaList());

                    // The head is always appended without a check, because case 3 is reached only
                    // when it is past the tail or the list is empty.
                    if (candle == currentUpdateHead) {
                        list.add(candle);
                        // add converted HA candle to list
                        haList.add(haCandle);
                    } else {
                        if (compare(candle, previousCandleValue) <= 0) {
                            break;
                        }
                        list.add(candle);
                        previousCandleValue = CandleUtils.getCandleUniqueValue(candle);
                        // add converted HA candle to list
                        haList.add(haCandle);
                    }
                    updateIndex++;
                }
            }

            // Counts only the candles appended in this pass, for example head 3 and stop at 7
            // gives 4.
            int updateCount = updateIndex - currentUpdateHeadIndex;

            return result(CandleListUpdateType.GROW_FORWARD, updateIndex, updateCount);
        }
    }

    private int findIndexByUniqueValue(long candleVal) {
        for (int i = 0; i < list.size(); i++) {
            if (CandleUtils.getCandleUniqueValue(list.get(i)) == candleVal) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the number of candles from the updates series, starting at its beginning, that match
     * the snapshot candles starting at entryIndex (same candle and same count) and can therefore be skipped.
     */
    private static int getMatchedCandlesCount(@NotNull List<Candle> snapshot, @NotNull List<Candle> updates,
                                              int entryIndex) {
        // snapshot - old state of subscribed list of candles
        // updates - updates candle series.
        // entryIndex - index in snapshot where the comparison starts
        int checkSize = Math.min(snapshot.size() - entryIndex, updates.size());
        int index = 0;
        for (; index < checkSize; index++) {
            Candle oldCandle = snapshot.get(entryIndex + index);
            Candle newCandle = updates.get(index);
            boolean isOldCandleDifferentThanNewCandle = CandleUtils.compare(oldCandle, newCandle) != 0;
            boolean isHaveSameCount = oldCandle.getCount() == newCandle.getCount();
            if (isOldCandleDifferentThanNewCandle || !isHaveSameCount) {
                break;
            }
        }
        return index;
    }

    /**
     * Checks that no two adjacent candles in updates have the same unique value.
     */
    private static boolean hasUniqueValues(@NotNull List<Candle> updates) {
        // Expects a non-empty list; only adjacent pairs are compared, so repeated values that are
        // not next to each other still pass.
        long previousCandleUniqueValue = CandleUtils.getCandleUniqueValue(updates.get(0));
        for (int i = 1; i < updates.size(); i++) {
            long candleUniqueValue = CandleUtils.getCandleUniqueValue(updates.get(i));
            if (candleUniqueValue == previousCandleUniqueValue) {
                return false;
            }
            previousCandleUniqueValue = candleUniqueValue;
        }
        return true;
    }

}
