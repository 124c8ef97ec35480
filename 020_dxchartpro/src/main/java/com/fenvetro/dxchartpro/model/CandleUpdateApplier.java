package com.fenvetro.dxchartpro.model;

import com.fenvetro.dxchartpro.indicator.api.util.ChartCandleImpl;

import java.util.Collections;
import java.util.List;

final class CandleUpdateApplier {

    /**
     * Merges the candles from {@code update} into the list {@code candles}, which is assumed to be
     * sorted in ascending order by time and strictly monotonic in time.
     * <p>
     * {@code update} is sorted before the merge.
     * <p>
     * If candles in both lists have the same time, the existing candle is replaced with the new one
     * only when {@code replaceExisting} is {@code true}; otherwise the existing candle is kept.
     *
     * @param candles         list of candles to update
     * @param update          list of new candles
     * @param replaceExisting flag indicating whether matching existing elements should be replaced
     * @return index of the first changed candle in resulting {@code candles}; 0 if {@code candles} was empty,
     * -1 if nothing changed
     */
    public static int applyChanges(List<ChartCandleImpl> candles, List<ChartCandleImpl> update, boolean replaceExisting) {
        // An empty update has no defined result; callers must pass at least one candle.
        assert !update.isEmpty();

        // Make sure update candles are sorted
        Collections.sort(update);

        // Corner case
        if (candles.isEmpty()) {
            candles.addAll(update);
            return 0;
        }

        // Only the last existing candle is compared directly; older positions are located by
        // binary search, which relies on candles being sorted and unique in time.
        int greekIndex = 0;
        int greekTotal = update.size();
        int listIndex = candles.size() - 1;
        ChartCandleImpl lastListItem = candles.get(listIndex);
        int indexInList1Changed = -1;

        while (greekIndex < greekTotal) {
            ChartCandleImpl greekItem = update.get(greekIndex);
            int compareResult = greekItem.compareTo(lastListItem);
            // Once an update candle is newer than the last existing one, every later update candle
            // is too, because update was sorted.
            if (compareResult > 0) {
                // New item is 'newer' than last item in the list - just add all remaining items to the end of the list
                candles.addAll(update.subList(greekIndex, greekTotal));
                // Update index to first changed list item, if necessary
                if (indexInList1Changed < 0) {
                    // The first appended candle lands just after the old last one, e.g. size 10
                    // gives index 10.
                    indexInList1Changed = listIndex + 1;
                }
                break;
            } else if (compareResult == 0) {
                // New item time is equal to the time of last item in the list - implement replacement logic.
                if (replaceExisting) {
                    // Remove the last item and add all remaining new items
                    candles.remove(candles.size() - 1);
                    // Replacing the last candle keeps it at the same index, so listIndex stays the
                    // first changed position.
                    candles.addAll(update.subList(greekIndex, greekTotal));
                } else {
                    // Keep the last item and add the items after the matching one
                    candles.addAll(update.subList(greekIndex + 1, greekTotal));
                }

                if (indexInList1Changed < 0) {
                    indexInList1Changed = listIndex;
                }
                // Every later update candle is newer than the matched last one, so nothing is left
                // to merge.
                break;
            } else { // (compareResult < 0), items differ and new item time is lower than last item
                // The match and the insertion point are always below the last index here, since
                // greekItem is older than the last candle.
                int pointFound = Collections.binarySearch(candles, greekItem);
                if (pointFound >= 0) { // timestamps are equal, replace existing with new only if requested
                    // The first recorded index is the earliest one, because update is processed in
                    // ascending time.
                    if (indexInList1Changed < 0) {
                        // Without replaceExisting nothing changes at this position, but it is
                        // still reported as changed.
                        indexInList1Changed = pointFound;
                    }
                    if (replaceExisting) {
                        candles.set(pointFound, greekItem);
                    }
                    ++greekIndex;
                } else {
                    // New item time not found, and will be inserted before found insertion point at list
                    int insertionPoint = -(pointFound + 1);
                    if (indexInList1Changed < 0) {
                        indexInList1Changed = insertionPoint;
                    }
                    // Take all new items that precede the item at the insertion point
                    int indexInGreek2 = greekIndex + 1;
                    // Valid because the insertion point is below the last index, so this candle
                    // exists.
                    ChartCandleImpl insertionPointItem = candles.get(insertionPoint);
                    // Collects the run of update candles older than the candle at the insertion
                    // point, so one block insert keeps the list sorted; the run stops before an
                    // equal-time candle, which the next pass replaces or keeps.
                    while (indexInGreek2 < greekTotal && update.get(indexInGreek2).compareTo(insertionPointItem) < 0) {
                        indexInGreek2++;
                    }
                    candles.addAll(insertionPoint, update.subList(greekIndex, indexInGreek2));
                    greekIndex = indexInGreek2;
                }
            }
        }
        return indexInList1Changed;
    }

    private CandleUpdateApplier() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
