/*
 * Turns indicator data events for one candle symbol into Alert objects, keeping an AlertState per
 * included alert description keyed by its id. Each state remembers its last trigger time, restored
 * from and written back into the shared alertsSettings map. It uses that time with the
 * description's trigger strategy to decide whether a new trigger fires. handle looks only at the
 * newest candle with triggered alerts and returns the alerts that fired, or an empty list when
 * none did.
 */
package com.fenvetro.dxchartpro.indicator.service;

import com.fenvetro.dxchartpro.core.indicators.alert.AlertSettings;
import com.fenvetro.dxchartpro.dxfeed.CandleUtils;
import com.fenvetro.dxchartpro.indicator.api.Alert;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDataEvent;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDataSnapshot;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorMetadata;
import com.fenvetro.dxchartpro.indicator.api.alerts.AlertDescription;
import com.fenvetro.dxchartpro.indicator.api.alerts.AlertTriggerStrategy;
import com.dxfeed.event.candle.CandleSymbol;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class IndicatorAlertTracker {
    private final CandleSymbol candleSymbol;
    private final Object indicatorInfo;
    private final Map<String, AlertState> alertStates;
    private final Map<AlertDescription, AlertSettings> alertsSettings;

    IndicatorAlertTracker(
            CandleSymbol candleSymbol,
            Object indicatorInfo,
            @NotNull IndicatorDescription indicatorDescription,
            Predicate<? super AlertDescription> shouldInclude,
            Map<AlertDescription, AlertSettings> alertsSettings
    ) {
        this.candleSymbol = candleSymbol;
        this.indicatorInfo = indicatorInfo;
        this.alertsSettings = alertsSettings;
        // Collectors.toMap throws IllegalStateException if two included descriptions share an id.
        alertStates = indicatorDescription.getAlerts().stream()
                .filter(shouldInclude)
                .collect(Collectors.toMap(
                        IndicatorMetadata::getId,
                        desc -> {
                            AlertSettings settings = alertsSettings.getOrDefault(desc,
                                    new AlertSettings());
                            return new AlertState(desc,
                                    settings.getLastTriggerTime() != 0 ? Instant.ofEpochMilli(settings.getLastTriggerTime()) : null);
                        }
                ));
    }

    @NotNull
    Collection<Alert> handle(IndicatorDataEvent event) {
        IndicatorDataSnapshot snapshot = event.getIndicatorDataSnapshot();
        Instant now = Instant.now();
        Set<Integer> alertCandles = snapshot.getTriggeredAlertCandles();
        if (alertCandles.isEmpty()) {
            return Collections.emptyList();
        }
        // Only the highest candle index with triggered alerts is used; the set is non-empty here,
        // so the fallback is never chosen.
        int candleIndex = alertCandles.stream().max(Integer::compareTo).orElse(alertCandles.iterator().next());
        Collection<Alert> result = new ArrayList<>();
        Set<String> triggeredAlerts = snapshot.getTriggeredAlerts(candleIndex);
        // The snapshot's key for that candle, time-based or not depending on the period type, is
        // read as epoch milliseconds.
        Instant alertCandleTime =
                Instant.ofEpochMilli(
                        snapshot.getCandleIndex(candleIndex,
                                CandleUtils.isNonTimeBasedChartType(
                                        snapshot.getCandleSymbol().getPeriod().getType())
                        )
                );
        triggeredAlerts
                .stream()
                .map(alertStates::get)
                .filter(Objects::nonNull)
                .map(alertState -> alertState.triggerAlert(alertCandleTime, now))
                .filter(Objects::nonNull)
                .forEach(result::add);
        return result;
    }

    /**
     * A non-static inner class, so each state reaches the tracker's symbol, indicatorInfo and
     * settings map.
     */
    class AlertState {
        private final AlertDescription alertDescription;
        private Instant lastCandleTriggerTime;

        public AlertState(AlertDescription desc, Instant lastTriggerTime) {
            this.alertDescription = desc;
            this.lastCandleTriggerTime = lastTriggerTime;
        }

        /**
         * Leaves the last trigger time null, so the first event fires.
         */
        public AlertState(AlertDescription alertDescription) {
            this.alertDescription = alertDescription;
        }

        private boolean shouldTrigger(@NotNull Instant alertCandleTime) {
            if (lastCandleTriggerTime == null) {
                return true;
            }
            // After a first trigger, ONCE never fires again, TICK fires on every event, and BAR
            // fires only for a later candle: with a last time of 10:00, another event on the 10:00
            // candle is dropped and one on 10:05 fires.
            switch (alertDescription.getAlertTriggerStrategy()) {
                case ONCE:
                    return false;
                case TICK:
                    return true;
                case BAR:
                    return alertCandleTime.isAfter(lastCandleTriggerTime);
                default:
                    // Any other strategy fails with its name.
                    throw new UnsupportedOperationException(alertDescription.getAlertTriggerStrategy().name());
            }
        }

        @Nullable
        Alert triggerAlert(@NotNull Instant alertCandleTime, @NotNull Instant alertTriggerTime) {
            return shouldTrigger(alertCandleTime) ?
                    doTrigger(alertCandleTime, alertTriggerTime) : null;
        }

        private Alert doTrigger(@NotNull Instant alertCandleTime, @NotNull Instant alertTriggerTime) {
            // In memory, the candle time is kept for every strategy.
            lastCandleTriggerTime = alertCandleTime;
            // TICK persists the wall-clock trigger time while the others persist the candle time,
            // so a restored BAR state keeps suppressing the same candle.
            if (alertDescription.getAlertTriggerStrategy() == AlertTriggerStrategy.TICK) {
                // getOrDefault writes into the stored settings only when the map holds this
                // description; otherwise the time goes to a new object that is not put into the
                // map.
                alertsSettings.getOrDefault(alertDescription, new AlertSettings())
                        .setLastTriggerTime(alertTriggerTime.toEpochMilli());
            } else {
                alertsSettings.getOrDefault(alertDescription, new AlertSettings())
                        .setLastTriggerTime(lastCandleTriggerTime.toEpochMilli());
            }
            return new AlertImpl(
                    candleSymbol,
                    new AlertSource(indicatorInfo, alertDescription.getId()),
                    alertCandleTime,
                    alertTriggerTime,
                    alertDescription.getText(),
                    alertDescription.isSoundOn()
            );
        }
    }
}
