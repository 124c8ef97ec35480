/*
 * Paints a PrimitiveBox on an off-screen image through PrimitiveBoxPainter, using chart data, a
 * time-axis converter and a price-axis converter all built by hand. The box's two prices nearly
 * coincide, leaving almost no height for its text label. The test only requires that painting
 * finishes without an exception; no pixel is checked.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.primitives;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import com.dxfeed.event.candle.Candle;
import com.dxfeed.event.candle.CandleSymbol;
import com.fenvetro.dxchartpro.api.chart.ChartSpecification;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConfiguration;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.swing.tools.SwingCanvas;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * 100 one-minute candles shown 10 pixels a bar; the price axis shows 90..110 at 10 pixels a price
 * unit.
 */
class PrimitiveBoxPainterTest {
    /**
     * A start time on a whole minute, since 1700000040000 / 60000 = 28333334; candle times and
     * indexes step from it by one minute.
     */
    static final long T0 = 1_700_000_040_000L;
    static final long MINUTE = 60_000;

    @Test
    void boxWithTextOnlyAPixelHighIsPaintedWithoutError() {
        ChartSettings settings = new ChartSettings();
        ChartConfiguration configuration = new ChartConfiguration(settings);
        // An anonymous specification with volume and the price axis multiplier turned off.
        ChartSpecification specification = new ChartSpecification() {
            public boolean isVolumeEnabled() { return false; }
            public boolean usePriceAxisMultiplier() { return false; }
        };
        ChartData<Object> data = new ChartData<>(specification, configuration);
        // A dxFeed candle symbol with a one-minute period, matching the candle spacing.
        CandleSymbol symbol = CandleSymbol.valueOf("AAPL{=m}");
        List<Candle> candles = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            Candle candle = new Candle();
            candle.setEventSymbol(symbol);
            candle.setTime(T0 + i * MINUTE);
            // The index is set equal to the time, so each candle's index is distinct and
            // increasing.
            candle.setIndex(T0 + i * MINUTE);
            candle.setOpen(100);
            candle.setHigh(101);
            candle.setLow(99);
            candle.setClose(100);
            candles.add(candle);
        }
        data.addCandles(candles, symbol);
        // All 100 candles are in view across 1000 pixels.
        data.setViewport(0, 100);
        data.setPixelWidth(1000);
        PriceAxisConverter price = new PriceAxisConverter(new PriceAxisConfiguration(), false);
        // The price axis is 220 pixels tall, the same as the image.
        price.getModel().setPixelsAmount(220);
        price.getModel().setExtremums(110, 90, 110, 90);
        TimeAxisConverter time = new TimeAxisConverter(new ChartModel<>(data, configuration, specification));

        // Two close prices: the box is 10 bars wide but only about one pixel high.
        PrimitiveBox box = new PrimitiveBox(10, T0 + 10 * MINUTE, 100, 20, T0 + 20 * MINUTE, 100.05,
            PrimitiveLineExtension.NONE, ChartColor.valueOf(0, 0, 255), ChartColor.valueOf(0, 0, 255, 64),
            IndicatorPlotLineStyle.SOLID, 1, "Box", PrimitiveTextSettings.builder().color(ChartColor.valueOf(0, 0, 0)).build());
        // The image and canvas share the 1000 by 220 size given to the data and price axis, so
        // converted coordinates land on the image.
        BufferedImage image = new BufferedImage(1000, 220, BufferedImage.TYPE_INT_ARGB);
        SwingCanvas canvas = new SwingCanvas(image.createGraphics(), 1000, 220);

        // The last argument supplies 100 through a lambda; the assertion is about finishing paint,
        // not about what is drawn.
        assertDoesNotThrow(() -> new PrimitiveBoxPainter().paint(box, canvas, time, price, () -> 100));
    }
}
