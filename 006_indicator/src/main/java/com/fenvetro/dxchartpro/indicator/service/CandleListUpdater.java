/*
 * Merges a batch of candle updates into a raw candle list and a matching Heikin-Ashi list, one
 * step at a time. The constructor makes sure the batch is in time order. Each update call then
 * consumes one run of the batch from an internal cursor and reports how the list changed: a tail
 * replacement, an append, a prepend or a reset. Callers call update repeatedly until it returns
 * null, then read getList and getHaList. Every branch changes the raw and Heikin-Ashi lists
 * together.
 */
package com.fenvetro.dxchartpro.indicator.service;

import com.fenvetro.dxchartpro.utils.HeikinAshiUtils;
import com.dxfeed.event.candle.Candle;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Updates raw candles and the Heikin-Ashi candles built from them.
 */

class CandleListUpdater {

    /**
     * Orders by time, then by ascending count. Among candles with the same time, the highest count
     * comes last, and that is the one the tail-replacement rule in doUpdate keeps.
     */
    private static final Comparator<? super Candle> CANDLE_COMPARATOR =
        Comparator.comparing( Candle::getTime )
                .thenComparing( candle -> candle.getCount() );

    /**
     * The batch being merged, in non-decreasing time order; it is the caller's own list when that
     * is already ordered, otherwise a sorted copy.
     */
    private final List<Candle> updates;
    /**
     * Both list fields are reassigned on GROW_BACKWARD and RESET, so lists returned earlier by the
     * getters may no longer be the current ones.
     */
    private List<Candle> list;
    private List<Candle> haList;

    /**
     * Index of the first update not yet merged; each doUpdate moves it forward, and update checks
     * that it did.
     */
    private int currentUpdateHeadIndex;

    public CandleListUpdater(@Nullable List<Candle> list, @NotNull List<Candle> updates, @Nullable List<Candle> haList) {
        this.list = list;
        this.haList = haList;
        this.updates = instantiateUpdates( updates );
    }

    /**
     * invoked only after valid call to update method
     */
    public @NotNull List<Candle> getList() {
        // Throws IllegalStateException while the list is still null, for example before the first
        // update when the constructor was given null.
        Preconditions.checkState( list != null );
        return list;
    }

    /**
     * invoked only after valid call to update method
     */
    public @NotNull List<Candle> getHaList() {
        Preconditions.checkState( haList != null );
        return haList;
    }

    @Nullable
    Candle getCurrentUpdateHead() {
        // Returns the next unmerged update, or null once the cursor has passed the end of the
        // batch.
        if ( currentUpdateHeadIndex < updates.size() ) {
            return updates.get( currentUpdateHeadIndex );
        } else {
            return null;
        }
    }

    /**
     * handle update changes, and store relevant data. If there are no changes then return null.
     * Based on what data was changed return update type and count of new candles.
     */
    @Nullable
    public CandleListUpdate update() {
        // Runs steps until one reports a change, because steps that only skip updates return null.
        // Returns null once the batch is consumed, which includes an empty batch.
        while( currentUpdateHeadIndex < updates.size() ) {
            int previousCurrentUpdateHeadIndex = currentUpdateHeadIndex;
            CandleListUpdate result = doUpdate();
            // A step that did not advance the cursor would make this loop run forever, so it fails
            // fast with IllegalStateException.
            Preconditions.checkState( previousCurrentUpdateHeadIndex < currentUpdateHeadIndex, "Infinite loop detected" );
            if ( result != null ) {
                return result;
            }
        }

        return null;
    }

    @Nullable
    private CandleListUpdate result( @Nullable CandleListUpdateType updateType, int currentUpdateHeadIndex, int newCandleCount ) {
        // Always moves the cursor, even when the result is null, so skip-only steps still make
        // progress.
        this.currentUpdateHeadIndex = currentUpdateHeadIndex;
        if ( updateType == null ) {
            return null;
        } else {
            return CandleListUpdate.of( updateType, newCandleCount );
        }
    }

    // adjust list according to updates and return total changes in the list (in invariant, it does change currentUpdateHeadIndex)
    @Nullable
    private CandleListUpdate doUpdate() {
        // On the first step without an initial list, both lists are created; any haList passed to
        // the constructor is then dropped.
        if ( list == null ) {
            list = new ArrayList<>( updates.size() + 20 );
            haList = new ArrayList<>( updates.size() + 20 );
        }

        Candle currentUpdateHead = updates.get( currentUpdateHeadIndex );
        // Built against the current haList before any branch changes it; branches that do not
        // append it just ignore it.
        Candle haCurrentUpdateHead = HeikinAshiUtils.buildSingleHaCandle( currentUpdateHead, currentUpdateHeadIndex, haList );
        long currentUpdateHeadTime = currentUpdateHead.getTime();

        Candle currentHead = list.isEmpty() ? null : list.get( list.size() - 1 );

        // if same candle - override tail:
        if ( currentHead != null && currentUpdateHeadTime == currentHead.getTime() ) {
            int nextCurrentUpdateIndex = currentUpdateHeadIndex + 1;
            // replace with new value, if realtime
            if ( currentUpdateHead.getCount() > currentHead.getCount() ) {
                // A higher count means a newer version of the tail candle, so both tails are
                // replaced and HEAD_UPDATE reports zero new candles.
                list.remove( list.size() - 1 );
                haList.remove( haList.size() - 1 );
                list.add( currentUpdateHead );
                haList.add( haCurrentUpdateHead );
                return result( CandleListUpdateType.HEAD_UPDATE, nextCurrentUpdateIndex, 0 );
            } else {
                // An equal or lower count is an older or repeated version, so the update is
                // skipped and the loop in update moves on.
                return result( null, nextCurrentUpdateIndex, -1 );
            }

        } else if ( currentHead != null && currentUpdateHeadTime <= currentHead.getTime() ) {
            // data came with strange order
            // merge old data:

            long currentStartHistoryTime = list.get( 0 ).getTime();
            // The update predates the whole history, so a run of older candles is prepended.
            if ( currentUpdateHeadTime < currentStartHistoryTime ) {
                int newNextCurrentUpdate = currentUpdateHeadIndex;
                long newCurrentUpdateTime = currentUpdateHeadTime;
                newNextCurrentUpdate++; // skip current update

                // Extends the run while times stay before the first history candle and differ from
                // the previous one; a repeated time ends it. Example: with history starting at 100
                // and updates 50, 60, 60, 120 from index 0, the code prepends 50 and 60 and leaves
                // the cursor on the second 60.
                while ( newNextCurrentUpdate < updates.size() ) {
                    Candle nextTentative = updates.get( newNextCurrentUpdate );
                    long tentativeTime = nextTentative.getTime();
                    if ( tentativeTime != newCurrentUpdateTime &&
                         tentativeTime < currentStartHistoryTime ) {
                        newCurrentUpdateTime = tentativeTime;
                        newNextCurrentUpdate++;
                    } else {
                        break;
                    }
                }

                // only insert, do not transform
                List<Candle> subList = new ArrayList<>(
                    updates.subList( currentUpdateHeadIndex, newNextCurrentUpdate ) );

                int updateCount = newNextCurrentUpdate - currentUpdateHeadIndex;
                list.addAll( 0, subList );

                List<Candle> newHaList = new ArrayList<>( list.size() + 20 );
                for ( int i = 0; i < list.size(); i++ ) {
                    Candle candle = list.get( i );
                    // HA candles are rebuilt from the whole raw list so both lists stay aligned.
                    Candle haCandle = HeikinAshiUtils.buildSingleHaCandle( candle, i, newHaList );
                    newHaList.add( haCandle );
                }
                haList = newHaList;

                return result( CandleListUpdateType.GROW_BACKWARD, newNextCurrentUpdate, updateCount );
            } else {
                List<Candle> fullPlayData;
                // The update falls inside the existing history, so the replay range is the rest of
                // the batch, from the cursor to the end.
                List<Candle> wholeUpdateRange = currentUpdateHeadIndex == 0 ? updates : updates.subList( currentUpdateHeadIndex, updates.size() );

                int startIndex = findByTime( currentUpdateHeadTime );
                if( startIndex != -1 ) {
                    // If the history already holds a run of candles with the same time and count
                    // starting at this time, those updates are skipped and the lists stay as they
                    // are.
                    int skipCount = getMatchedCandlesCount( list, wholeUpdateRange, startIndex );
                    if ( skipCount > 0 ) {
                        return result( null, currentUpdateHeadIndex + skipCount, 0 );
                    }
                }

                // Otherwise, history candles strictly before the update time are kept, and
                // everything after them is replaced by the whole replay range, with Heikin-Ashi
                // rebuilt for both parts.
                fullPlayData = new ArrayList<>( list.size() + 20 );
                List<Candle> haFullPlayData = new ArrayList<>( list.size() + 20 );
                for ( int i = 0; i < list.size(); i++ ) {
                    Candle candle = list.get( i );
                    if ( candle.getTime() >= currentUpdateHeadTime ) {
                        break;
                    }
                    fullPlayData.add( candle );
                    Candle haCandle = HeikinAshiUtils.buildSingleHaCandle( candle, i, haFullPlayData );
                    haFullPlayData.add( haCandle );
                }

                fullPlayData.addAll( wholeUpdateRange );

                for ( int i = 0; i < wholeUpdateRange.size(); i++ ) {
                    Candle candle = wholeUpdateRange.get( i );
                    Candle haCandle = HeikinAshiUtils.buildSingleHaCandle( candle, i + currentUpdateHeadIndex, haFullPlayData );
                    haFullPlayData.add( haCandle );
                }

                list = fullPlayData;
                haList = haFullPlayData;
                // RESET consumes all remaining updates in one step.
                return result( CandleListUpdateType.RESET, updates.size(), -1 );
            }
        } else {
            int newNextCurrentUpdate;
            // Fast path for a first step over a batch with no repeated times: the whole batch is
            // appended. Comparing only neighbours finds every duplicate because the batch is
            // sorted.
            if ( currentUpdateHeadIndex == 0 && hasUniqueTimesOnly( updates ) ) {
                list.addAll( updates );
                for ( int i = 0; i < updates.size(); i++ ) {
                    Candle updateCandle = updates.get( i );
                    Candle haCandle = HeikinAshiUtils.buildSingleHaCandle( updateCandle, i, haList );
                    haList.add( haCandle );
                }
                newNextCurrentUpdate = updates.size();
            } else {
                // add new:
                newNextCurrentUpdate = currentUpdateHeadIndex;
                // Appends the head, then each following update whose time is strictly later than
                // the last one appended. Example: for updates 110, 120, 120 at cursor 0, the fast
                // path fails, so 110 and 120 are appended and the cursor stops at index 2. The
                // next step then sees the second 120 equal to the tail and applies the count rule.
                long newCurrentUpdateTime = currentUpdateHeadTime;

                while ( newNextCurrentUpdate < updates.size() ) {
                    Candle candle = updates.get( newNextCurrentUpdate );
                    Candle haCandle = HeikinAshiUtils.buildSingleHaCandle( candle, newNextCurrentUpdate, haList );
                    if ( candle == currentUpdateHead ) {
                        list.add( candle );
                        haList.add( haCandle );
                    } else {
                        if ( candle.getTime() <= newCurrentUpdateTime ) {
                            break;
                        }
                        newCurrentUpdateTime = candle.getTime();
                        list.add( candle );
                        haList.add( haCandle );
                    }
                    newNextCurrentUpdate++;
                }
            }
            // The number of new candles is the distance the cursor moved.
            int updateCount = newNextCurrentUpdate - currentUpdateHeadIndex;
            return result( CandleListUpdateType.GROW_FORWARD, newNextCurrentUpdate, updateCount );
        }
    }

    /**
     * Linear scan for the first history candle with exactly this time; returns -1 when there is
     * none.
     */
    private int findByTime( long candleTime ) {
        for ( int index = 0; index < list.size(); index++ ) {
            Candle candle = list.get( index );
            if ( candle.getTime() == candleTime ) {
                return index;
            }
        }

        return -1;
    }

    /**
     * Counts leading pairs that agree on both time and count, comparing snapshot from entryIndex
     * with updates from 0, up to the shorter remaining length. Example: snapshot times 10, 20, 30
     * with entryIndex 1 and updates 20, 30, 40 with equal counts give 2.
     */
    private static int getMatchedCandlesCount( @NotNull List<Candle> snapshot, @NotNull List<Candle> updates, int entryIndex ) {
        int checkSize = Math.min( snapshot.size() - entryIndex, updates.size() );
        int index = 0;
        for ( ; index < checkSize; index++ ) {
            Candle oldCandle = snapshot.get( entryIndex + index );
            Candle newCandle = updates.get( index );
            if ( oldCandle.getTime() != newCandle.getTime() ||
                 oldCandle.getCount() != newCandle.getCount() ) {
                break;
            }
        }

        return index;
    }

    /**
     * An empty list counts as sorted.
     */
    private static boolean isSorted( @NotNull List<Candle> updates ) {
        if ( updates.isEmpty() ) {
            return true;
        }
        long previousCandleTime = updates.get( 0 ).getTime();
        // Checks time only, and equal times pass, so a batch in time order with unordered counts
        // is kept as given.
        for ( int index = 1; index < updates.size(); index++ ) {
            long candleTime = updates.get( index ).getTime();
            if ( candleTime < previousCandleTime ) {
                return false;
            }
            previousCandleTime = candleTime;
        }

        return true;
    }

    private static boolean hasUniqueTimesOnly( @NotNull List<Candle> updates ) {
        // Reads index 0, so the list must not be empty; only adjacent times are compared.
        long previousCandleTime = updates.get( 0 ).getTime();
        for ( int index = 1; index < updates.size(); index++ ) {
            long candleTime = updates.get( index ).getTime();
            if ( candleTime == previousCandleTime ) {
                return false;
            }
            previousCandleTime = candleTime;
        }

        return true;
    }

    // sort input to use invariant for method update
    private List<Candle> instantiateUpdates( List<Candle> updates ) {
        // Returns the given list itself when it is already in time order; otherwise it sorts a
        // copy and leaves the caller's list untouched.
        if ( isSorted( updates ) ) {
            return updates;
        } else {
            List<Candle> sortedUpdates = new ArrayList<>( updates );
            sortedUpdates.sort( CANDLE_COMPARATOR );
            return sortedUpdates;
        }
    }
}
