/*
 * Turns triggered-alert markers in indicator data snapshots into Alert objects for one candle
 * symbol and indicator. The constructor keeps state only for alert descriptions that pass the
 * filter. handle reads each snapshot's triggered candles and lets each alert's state decide, by
 * its trigger strategy, whether to fire. It records handled candles in a map shared with the
 * caller, so a candle is processed only once. Only an alert whose trigger time falls inside its
 * own candle's interval is returned.
 */
package com.fenvetro.dxchartpro.indicator.service;

import com.fenvetro.dxchartpro.indicator.api.Alert;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDataEvent;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDataSnapshot;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorMetadata;
import com.fenvetro.dxchartpro.indicator.api.alerts.AlertDescription;
import com.dxfeed.event.candle.CandleSymbol;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class IndicatorAlertTracker {

    private final CandleSymbol candleSymbol;
    private final Object indicatorInfo;

    /**
     * Keyed by alert id; Collectors.toMap throws IllegalStateException if two kept descriptions
     * share an id.
     */
    private Map<String, AlertState> alertStates;
    /**
     * Maps candle index to a handled flag. The caller's map is stored rather than copied, so
     * entries added here are visible to the caller and persist across handle calls.
     */
    private Map<Integer, Boolean> alertsOnCandle;

    IndicatorAlertTracker(
        CandleSymbol candleSymbol,
        Object indicatorInfo,
        @NotNull IndicatorDescription indicatorDescription,
        Predicate<? super AlertDescription> filter,
        Map<Integer, Boolean> alertsOnCandle
    ) {
        this.candleSymbol = candleSymbol;
        this.indicatorInfo = indicatorInfo;
        this.alertStates = indicatorDescription.getAlerts().stream()
                .filter( filter )
                .collect( Collectors.toMap( IndicatorMetadata::getId, description -> new AlertState( description ) ) );
        this.alertsOnCandle = alertsOnCandle;
    }

    @NotNull
    Collection<Alert> handle( IndicatorDataEvent event ) {
        IndicatorDataSnapshot snapshot = event.getIndicatorDataSnapshot();
        Instant now = Instant.now();

        // A snapshot with no triggered candles returns an empty list and leaves all state
        // unchanged.
        Set<Integer> alertCandles = snapshot.getTriggeredAlertCandles();
        if ( alertCandles.isEmpty() ) {
            return Collections.emptyList();
        }

        List<Alert> result = new ArrayList<>();

        for ( Integer candleIndex : alertCandles ) {
            Set<String> triggeredAlerts = snapshot.getTriggeredAlerts( candleIndex );
            Instant alertCandleTime = snapshot.getCandleTime( candleIndex );

            // The stream is sequential and lazy, so the put in forEach for the first alert state
            // found hides this candle from the containsKey filter for every later id. The candle
            // is marked even when triggerAlert returns null.
            triggeredAlerts.stream()
                // Only one alert could trigger on a single candle
                .filter( triggeredAlert -> !alertsOnCandle.containsKey( candleIndex ) )
                .map( triggeredAlert -> alertStates.get( triggeredAlert ) )
                .filter( alertState -> alertState != null )
                .map( alertState -> alertState.triggerAlert( alertCandleTime, now ) )
                .forEach( alert -> {
                    alertsOnCandle.put( candleIndex, true );
                    if ( alert != null ) {
                        result.add( alert );
                    }
                } );
        }
        
        // Filter all alerts except newest coming from realtime
        if ( !result.isEmpty() ) {

            // Only the last alert collected, in the iteration order of the triggered candles, can
            // be returned. Earlier ones are dropped even though their state has already advanced.
            Alert lastAlert = result.get( result.size() - 1 );

            Instant triggerTime = lastAlert.getTriggerTime();
            Instant candleTime = lastAlert.getCandleTime();

            long period = lastAlert.getCandleSymbol().getPeriod().getPeriodIntervalMillis();

            Instant candleEndTime = candleTime.plusMillis( period );

            // Kept only when the trigger time lies strictly inside the candle interval. Example:
            // for a candle at 0 ms with a 60000 ms period, a trigger at 30000 ms is returned,
            // while a trigger at 90000 ms yields an empty list.
            if ( triggerTime.isAfter( candleTime ) 
                    && triggerTime.isBefore( candleEndTime ) ) {
                return List.of( lastAlert );
            } else {
                return new ArrayList<>();
            }

        }

        return result;
    }

    /**
     * Inner class, so each alert it creates carries the tracker's symbol and indicator; it
     * remembers the candle time of its last firing.
     */
    class AlertState {

        private final AlertDescription alertDescription;

        /**
         * Time of candle when this alert was triggered last time
         */
        private Instant lastCandleTriggerTime;

        public AlertState( AlertDescription alertDescription ) {
            this.alertDescription = alertDescription;
        }

        @Nullable
        Alert triggerAlert( @NotNull Instant alertCandleTime, @NotNull Instant alertTriggerTime ) {
            if ( shouldTrigger( alertCandleTime ) ) {
                return doTrigger( alertCandleTime, alertTriggerTime );
            }

            return null;
        }

        private Alert doTrigger( @NotNull Instant alertCandleTime, @NotNull Instant alertTriggerTime ) {
            // Recorded before the alert is built, so the next shouldTrigger compares against this
            // candle.
            lastCandleTriggerTime = alertCandleTime;
            return new AlertImpl(
                candleSymbol,
                new AlertSource( indicatorInfo, alertDescription.getId() ),
                alertCandleTime,
                alertTriggerTime,
                alertDescription.getText(),
                alertDescription.isSoundOn()
            );
        }

        private boolean shouldTrigger( @NotNull Instant alertCandleTime ) {
            // The first trigger always fires, whatever the strategy.
            if ( lastCandleTriggerTime == null ) {
                return true;
            }

            // ONCE never fires again and TICK fires every time. BAR fires only for a strictly
            // later candle time, so a second trigger on the same candle is ignored. Any other
            // strategy throws.
            switch ( alertDescription.getAlertTriggerStrategy() ) {
                case ONCE:
                    return false;
                case TICK:
                    return true;
                case BAR:
                    return alertCandleTime.isAfter( lastCandleTriggerTime );
                default:
                    throw new UnsupportedOperationException( alertDescription.getAlertTriggerStrategy().name() );
            }
        }
    }
}
