/*
 * Checks that ViewportController.resizeCandles, when it trims candles while the view sits far back
 * in history, leaves the viewport start on the oldest kept candle. The chart data holds one-minute
 * candles for a single symbol, built by hand with times one period apart.
 */
package com.fenvetro.dxchartpro.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dxfeed.event.candle.Candle;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleSymbol;
import com.dxfeed.event.candle.CandleType;
import com.fenvetro.dxchartpro.api.chart.ChartSpecification;
import com.fenvetro.dxchartpro.data.TimeFrame;
import com.fenvetro.dxchartpro.data.TimePeriod;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class ViewportControllerTest {

    @Test
    void trimmingWhileScrolledFarBackKeepsTheStartAtTheOldestKeptCandle() {
        CandlePeriod period = CandlePeriod.valueOf(1, CandleType.MINUTE);
        CandleSymbol symbol = CandleSymbol.valueOf("AAPL");
        ChartConfiguration configuration = new ChartConfiguration();
        // The time frame uses the same one-minute period as the candles.
        configuration.setTimeFrame(new TimeFrame(period, new TimePeriod()));
        ChartData<Object> data = new ChartData<>(ChartSpecification.DEFAULT, configuration);
        List<Candle> candles = new ArrayList<>();
        // 16021 candles, a count the test expects resizeCandles to trim; each time steps by one
        // period interval, 60000 ms.
        for (int i = 0; i < 16021; i++) {
            Candle candle = new Candle();
            candle.setEventSymbol(symbol);
            candle.setTime(1_700_000_000_000L + i * period.getPeriodIntervalMillis());
            candle.setOpen(10);
            candle.setHigh(11);
            candle.setLow(9);
            candle.setClose(10);
            candles.add(candle);
        }
        data.addCandles(candles, symbol);
        // Candles 100 to 200 sit near the oldest end, which is the part trimming removes.
        data.setViewport(100, 200);

        new ViewportController(data).resizeCandles();

        // After trimming, the start must point at index 0, the oldest candle still kept.
        assertEquals(0, data.getStartIndex());
    }
}
