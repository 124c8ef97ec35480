/*
 * Publishes candles into a DXFeed and reads them through the live streams of two loader factories.
 * Each stream first emits the stored candles for one symbol as a list, then emits further lists as
 * new candles arrive.
 */
package com.fenvetro.dxchartpro.dxfeed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dxfeed.api.DXFeed;
import com.dxfeed.event.candle.Candle;
import com.dxfeed.event.candle.CandleSymbol;
import io.reactivex.rxjava3.observers.TestObserver;
import java.time.Instant;
import java.util.List;
import org.junit.jupiter.api.Test;

class CandleLoadersTest {
    private final DXFeed feed = new DXFeed();

    /**
     * Every price equals the index, so the index alone identifies a candle in the assertions.
     */
    private static Candle candle(String symbol, long time, long index) {
        Candle candle = new Candle();
        candle.setEventSymbol(CandleSymbol.valueOf(symbol));
        candle.setTime(time);
        candle.setIndex(index);
        candle.setOpen(index);
        candle.setHigh(index);
        candle.setLow(index);
        candle.setClose(index);
        return candle;
    }

    private static List<Long> indexes(List<Candle> candles) {
        return candles.stream().map(Candle::getIndex).toList();
    }

    @Test
    void defaultLoaderStreamsAskedSymbolFromTimeThenNewCandles() {
        // AAPL gets indexes 1 to 4 and MSFT gets 11 to 14, at minutes 1 to 4.
        for (long t = 1; t <= 4; t++)
            feed.publish(candle("AAPL{=m}", t * 60_000, t), candle("MSFT{=m}", t * 60_000, 10 + t));
        // The stream starts at 120 000 ms, which is minute 2, so the first list must hold AAPL
        // indexes 2, 3 and 4.
        TestObserver<List<Candle>> observer = new DefaultCandleLoaderFactory<CandleSymbol>().createCandleLoader()
                .getLiveStream(feed, CandleSymbol.valueOf("AAPL{=m}"), Instant.ofEpochMilli(120_000)).test();

        observer.awaitCount(1);
        // These are published only after the first list has arrived, and the MSFT candle must be
        // filtered out of the second list.
        feed.publish(candle("MSFT{=m}", 300_000, 15), candle("AAPL{=m}", 300_000, 5));
        observer.awaitCount(2);

        assertEquals(List.of(2L, 3L, 4L), indexes(observer.values().get(0)));
        assertEquals(List.of(5L), indexes(observer.values().get(1)));
        observer.dispose();
    }

    @Test
    void snapshotMergeKeepsLaterIndexPerTime() {
        // Two candles share the time 60 000; the one with index 2 must win over index 1, even
        // though index 1 was published later.
        feed.publish(candle("AAPL{=m}", 60_000, 2), candle("AAPL{=m}", 60_000, 1), candle("AAPL{=m}", 120_000, 3));
        TestObserver<List<Candle>> observer = new DxCoreServerCandleLoaderFactory().createCandleLoader()
                .getLiveStream(feed, CandleSymbol.valueOf("AAPL{=m}"), Instant.EPOCH).test();

        observer.awaitCount(1);

        assertEquals(List.of(2L, 3L), indexes(observer.values().get(0)));
        observer.dispose();
    }
}
