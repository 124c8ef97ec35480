/*
 * Checks how the alert tracker turns repeated alert events into fired alerts under each trigger
 * strategy. A list of candles grows across calls, and each event comes from a fresh calculator
 * output sized to those candles, with alert "up" set on the last one. The tracker receives three
 * events (new candle, same candle again, new candle), and the number of alerts returned for each
 * is compared per strategy.
 */
package com.fenvetro.dxchartpro.indicator.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dxfeed.event.candle.Candle;
import com.dxfeed.event.candle.CandleSymbol;
import com.fenvetro.dxchartpro.indicator.api.Alert;
import com.fenvetro.dxchartpro.indicator.api.IndicatorBuilder;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription;
import com.fenvetro.dxchartpro.indicator.api.alerts.AlertDescriptionBuilder;
import com.fenvetro.dxchartpro.indicator.api.alerts.AlertTriggerStrategy;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import org.junit.jupiter.api.Test;

class IndicatorAlertTrackerTest {
    /**
     * A daily symbol, although the candle times built below are one minute apart.
     */
    private static final CandleSymbol SYMBOL = CandleSymbol.valueOf("AAPL{=d}");
    /**
     * Shared by alertOnNewCandle and triggers and kept across calls, so the test clears it between
     * strategies.
     */
    private final List<Candle> candles = new ArrayList<>();

    /**
     * Builds an indicator with one alert "up" using the given strategy; the tracker receives its
     * strategy through this description.
     */
    private static IndicatorDescription indicator(AlertTriggerStrategy strategy) {
        return new IndicatorBuilder("CROSS", "Cross", "Cross", "", "")
            .addAlerts(new AlertDescriptionBuilder("up", "Up", "Up", "").setText("crossed up")
                .setAlertTriggerStrategy(strategy).toAlertDescription())
            .toIndicator();
    }

    /** An event over the candles so far whose alert "up" is set on the last candle. */
    private IndicatorDataEventImpl alertOnNewCandle(boolean addCandle) {
        if (addCandle) {
            Candle candle = new Candle();
            // Times start at one minute and step by one minute: the first candle is at 60000 ms,
            // the second at 120000 ms.
            candle.setTime((candles.size() + 1) * 60_000L);
            candles.add(candle);
        }
        // The output is always built from the BAR description; the strategy under test reaches
        // only the tracker.
        IndicatorCalculatorOutputImpl output = new IndicatorCalculatorOutputImpl(indicator(AlertTriggerStrategy.BAR), 0);
        // Sizing to all candles keeps the alert index, size - 1, inside the output.
        output.resize(0, candles.size());
        output.addTriggeredAlert("up", candles.size() - 1);
        return new IndicatorDataEventImpl(output.captureSnapshot(SYMBOL, Instant.EPOCH,
            CandleListInfo.fromCandles(candles), null, UUID.randomUUID()));
    }

    private List<Integer> triggers(AlertTriggerStrategy strategy) {
        // The filter accepts every alert, so only the strategy decides what is returned.
        IndicatorAlertTracker tracker = new IndicatorAlertTracker(SYMBOL, "info", indicator(strategy), alert -> true, new HashMap<>());
        List<Integer> counts = new ArrayList<>();
        // true adds a candle; false repeats the event on the same last candle.
        for (boolean newCandle : new boolean[] {true, false, true}) {
            Collection<Alert> alerts = tracker.handle(alertOnNewCandle(newCandle));
            // Each fired alert must carry the last candle's time, size times one minute; after the
            // third event that is 120000 ms.
            alerts.forEach(alert -> assertEquals(Instant.ofEpochMilli(candles.size() * 60_000L), alert.getCandleTime()));
            counts.add(alerts.size());
        }
        return counts;
    }

    @Test
    void triggersAsStrategySays() {
        // Events: a candle with the alert, the same candle again, a new candle with the alert.
        assertEquals(List.of(1, 0, 1), triggers(AlertTriggerStrategy.BAR));
        // Without clearing, the next run would start with the two candles left from this one.
        candles.clear();
        // ONCE fires on the first event only, even when a later candle carries the alert again;
        // TICK below fires on every event, including the repeat.
        assertEquals(List.of(1, 0, 0), triggers(AlertTriggerStrategy.ONCE));
        candles.clear();
        assertEquals(List.of(1, 1, 1), triggers(AlertTriggerStrategy.TICK));
    }
}
