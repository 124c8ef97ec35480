package com.fenvetro.dxchartpro.model;

import com.fenvetro.dxchartpro.indicator.api.util.ChartCandleImpl;

import java.util.Collections;
import java.util.List;

/**
 * CandleUpdateApplier is a utility class designed for merging two
 * sorted candle lists efficiently: the base list L1 and the update list L2.
 *
 * If the size of L2 is less than or equal to one-third of the size of L1,
 * a binary search is performed on L1 to locate the appropriate
 * position for each candle from L2.
 *
 * Since incremental updates often result in only a small number of
 * changes, a single pass through L1 is sufficient to merge
 * the changes with L2.
 *
 * In the case where L2 is larger than one-third of L1, we employ a merge technique
 * that involves using two pointers as we iterate through L1 to accommodate
 * the changes.
 */
public final class CandleUpdateApplier {

    /**
     * Merges two lists of candles, returning the index of the first changed element.
     * After the operation, {@code candles} includes each candle from {@code updates}.
     *
     * @param candles target candles to modify, must be sorted
     * @param updates candles to apply to {@code candles}; this list gets sorted
     * @param overwrite whether to overwrite matching elements
     * @return The index of the first changed element in {@code candles}
     */
    public static int applyChanges(List<ChartCandleImpl> candles, List<ChartCandleImpl> updates, boolean overwrite) {
        // We should never be calling this method if we don't expect changes
        assert !updates.isEmpty();

        // Sort the incoming list.
        Collections.sort(updates);

        // If the base list is empty, we simply add all the candles.
        if (candles.isEmpty()) {
            candles.addAll(updates);
            // Full recalculation is necessary; first candle made changes
            return 0;
        }

        int n = candles.size();
        int m = updates.size();

        // If the incoming list is smaller, binary search is effective, performing L2 log(L1).
        // If it's bigger, a merge of two pointers takes linear time, L1 + L2.
        if (m <= n / 3) {
            return mergeListsWhenL2SmallerWithBinarySearch(candles, updates, overwrite);
        } else {
            return mergeListsWithTwoPointers(candles, updates, overwrite);
        }
    }

    /**
     * Merges both sorted lists in a single pass, used when the incoming list
     * is larger than one-third of the base list.
     *
     * @return The index of the first changed element
     */
    private static int mergeListsWithTwoPointers(List<ChartCandleImpl> candles,
                                                 List<ChartCandleImpl> updates,
                                                 boolean overwrite) {
        int from = -1;
        int i = 0, j = 0;

        // Both lists must be sorted by the same compareTo, or matches are missed and inserts land
        // out of order.
        while (i < candles.size() && j < updates.size()) {
            ChartCandleImpl obj1 = candles.get(i);
            ChartCandleImpl obj2 = updates.get(j);
            int comparation = obj1.compareTo(obj2);

            if (comparation == 0) {
                if (overwrite) {
                    // Equal candles match even without overwrite, and the match still counts as a
                    // change for the returned index.
                    candles.set(i, obj2);
                }
                if (from == -1) {
                    from = i;
                }
                i++;
                j++;
            } else if (comparation < 0) {
                i++;
            } else {
                // A smaller update is inserted before candles[i]; i then moves past it so the same
                // base candle is compared with the next update.
                candles.add(i, obj2);
                if (from == -1) {
                    from = i;
                }
                i++;
                j++;
            }
        }

        // Remaining updates are past the end of the base list and get appended.
        while (j < updates.size()) {
            candles.add(updates.get(j));
            if (from == -1) {
                // Reached only when every update matched no earlier position, so the first change
                // is the first appended candle.
                from = candles.size() - 1;
            }
            j++;
        }

        // Stays -1 only when both loops find nothing, which cannot happen when updates is
        // non-empty.
        return from;
    }

    /**
     * Optimized for the case when L2 is smaller than L1.
     * Instead of using a merging of two pointers technique
     * we can sequentially add elements from L2 to L1.
     *
     * @return The index of the first changed element
     */
    private static int mergeListsWhenL2SmallerWithBinarySearch(List<ChartCandleImpl> candles,
                                                               List<ChartCandleImpl> updates,
                                                               boolean overwrite) {
        int from = -1;
        int startIndex = 0;

        for (int i = 0; i < updates.size(); i++) {
            ChartCandleImpl candleToBeMerged = updates.get(i);
            int pos = binarySearchWithStartIndex(candles, candleToBeMerged, startIndex);

            if (pos >= 0) {
                if (overwrite) {
                    candles.set(pos, candleToBeMerged);
                }
            } else {
                // Decodes the insertion point from -(insertion + 1), e.g. -4 gives index 3.
                pos = (-(pos) - 1);
                //No further indexes in the base list -> the rest are appends.
                if (pos == candles.size()) {
                    // Once one update sorts past the end, every later update does too, so the tail
                    // is appended in one call.
                    candles.addAll(updates.subList(i, updates.size()));
                    if (from == -1) {
                        from = pos;
                    }
                    break;
                }
                candles.add(pos, candleToBeMerged);
            }
            //`if` block can be executed exactly once.
            if (from == -1) {
                from = pos;
            }
            // Updates are sorted, so the next element cannot be placed before the current `pos`.
            startIndex = pos;
        }

        return from;
    }

    /**
     * Modified binary search algorithm where we can provide
     * the starting index from which we need to start the search instead
     * of using the hard-coded zero.
     *
     * @param l the list to be searched.
     * @param key the value to be searched for.
     * @param fromIndex the start index (should be less than list's last element index)
     */
    private static <T> int binarySearchWithStartIndex(List<? extends Comparable<? super T>> l,
                                                      T key, int fromIndex) {
        int low = fromIndex;
        int high = l.size() - 1;

        while (low <= high) {
            // An unsigned shift keeps the midpoint correct even if low + high overflows int.
            int mid = (low + high) >>> 1;
            Comparable<? super T> midVal = l.get(mid);
            int cmp = midVal.compareTo(key);

            if (cmp < 0)
                low = mid + 1;
            else if (cmp > 0)
                high = mid - 1;
            else
                return mid; // key found
        }
        // Uses the same encoding as Collections.binarySearch, so any miss is negative, including
        // insertion at fromIndex 0.
        return -(low + 1);  // key not found.
    }

    private CandleUpdateApplier() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
