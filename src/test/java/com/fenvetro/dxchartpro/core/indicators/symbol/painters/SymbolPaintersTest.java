/*
 * Builds one chart with its time and price converters once for the whole class, then gives each
 * painter a hand-made list of bars and a proxy canvas and compares the recorded draw calls with
 * pixels from the same converters. Gaps are bars with a NaN close, and the tests check how
 * painters skip them: a line or area segment joins only two neighbouring bars that both have
 * values, and a scatter dot appears only where a close exists. The vertical line test records the
 * colours passed to setColor instead of shapes. Since expected pixels come from the converters
 * themselves, the assertions hold whatever scale those converters compute.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.painters;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dxfeed.event.candle.Candle;
import com.dxfeed.event.candle.CandleSymbol;
import com.fenvetro.dxchartpro.api.chart.ChartSpecification;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.plot.VerticalLinePainter;
import com.fenvetro.dxchartpro.core.indicators.plot.VerticalLineSettings;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.AreaSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.LineSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.ScatterSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.VerticalLineData;
import com.fenvetro.dxchartpro.indicator.api.ohlc.AreaStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.LineStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.ScatterStyle;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.localization.dxl10n.messageProvider.DxL10NMessageProvider;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConfiguration;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import java.awt.Color;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 100 one-minute candles shown 10 pixels a bar; the price axis shows 90..110 on 220 pixels. The
 * painters draw on a canvas that records the shapes asked of it.
 */
class SymbolPaintersTest {
    /**
     * Shared by every test; the scatter test sets its scatter size to 10, and that value stays for
     * any test run after it.
     */
    static final ChartSettings SETTINGS = new ChartSettings();
    static TimeAxisConverter time;
    static PriceAxisConverter price;

    /**
     * Runs once before any test, and fills the static converters that the median and y helpers
     * read.
     */
    @BeforeAll
    static void chart() {
        L10N.setMessageProvider(new DxL10NMessageProvider("en"));
        ChartConfiguration configuration = new ChartConfiguration(SETTINGS);
        ChartSpecification specification = new ChartSpecification() {
            public boolean isVolumeEnabled() { return false; }
            public boolean usePriceAxisMultiplier() { return false; }
        };
        ChartData<Object> data = new ChartData<>(specification, configuration);
        CandleSymbol symbol = CandleSymbol.valueOf("AAPL{=m}");
        List<Candle> candles = new ArrayList<>();
        // Candles are 60,000 ms apart with the index equal to the time; all share the same prices,
        // because painters only draw the closes given to them.
        for (int i = 0; i < 100; i++) {
            Candle candle = new Candle();
            candle.setEventSymbol(symbol);
            candle.setTime(1_700_000_040_000L + i * 60_000L);
            candle.setIndex(candle.getTime());
            candle.setOpen(100);
            candle.setHigh(101);
            candle.setLow(99);
            candle.setClose(100);
            candles.add(candle);
        }
        data.addCandles(candles, symbol);
        // A viewport of 100 bars over 1000 pixels gives the 10 pixels per bar that median() relies
        // on.
        data.setViewport(0, 100);
        data.setPixelWidth(1000);
        time = new TimeAxisConverter(new ChartModel<>(data, configuration, specification));
        price = new PriceAxisConverter(new PriceAxisConfiguration(), false);
        price.getModel().setPixelsAmount(220);
        // 20 price units over 220 pixels is 11 pixels per unit, so closes 102 and 104 land 22
        // pixels apart.
        price.getModel().setExtremums(110, 90, 110, 90);
    }

    /** Bars with these closes (NaN for a gap); nothing before or after them. */
    static ValueList<Ohlc> closes(double... closes) {
        return new ValueList<>() {
            // The count is the number of closes, and getElement returns null outside it, so a
            // painter looking at a neighbour past either end finds no bar.
            public int getCount() {
                return closes.length;
            }

            public Ohlc getElement(int i) {
                if (i < 0 || i >= closes.length) {
                    return null;
                }
                // Every price of the bar returns the close, so a NaN close makes a bar whose
                // prices are all NaN.
                double close = closes[i];
                return new Ohlc() {
                    public double getOpen() { return close; }
                    public double getHigh() { return close; }
                    public double getLow() { return close; }
                    public double getClose() { return close; }
                };
            }
        };
    }

    /** A canvas that records each call of the given method as its int arguments. */
    static ChartCanvas recording(String method, List<int[]> calls) {
        return (ChartCanvas) Proxy.newProxyInstance(ChartCanvas.class.getClassLoader(), new Class<?>[] {ChartCanvas.class},
            (proxy, m, args) -> {
                // Only four-argument calls whose first argument is an Integer are recorded, so
                // overloads taking other types are not captured.
                if (m.getName().equals(method) && args.length == 4 && args[0] instanceof Integer) {
                    calls.add(new int[] {(int) args[0], (int) args[1], (int) args[2], (int) args[3]});
                }
                // A proxy returning null where a primitive is expected throws NullPointerException
                // on unboxing, so boolean, int and double calls get false or zero.
                Class<?> type = m.getReturnType();
                return type == boolean.class ? (Object) false : type == int.class ? (Object) 0
                    : type == double.class ? (Object) 0.0 : null;
            });
    }

    int median(int bar) {
        // Truncated to int to match the int arguments the painters pass to the canvas.
        return (int) time.convertBarMedianToPixels(bar);
    }

    int y(double value) {
        return (int) price.convertPriceToPixels(value);
    }

    @Test
    void lineAfterAGapRunsBetweenItsOwnBars() {
        List<int[]> lines = new ArrayList<>();
        // Bar 0 has a value but bar 1 is a gap, so exactly one segment is expected, from bar 2 to
        // bar 3; a second line would mean the gap was bridged.
        new DefaultLinePainter().paint(recording("drawLine", lines), closes(100, Double.NaN, 102, 104), time, price,
            new LineSettingsModel(new LineStyle()), () -> Double.NaN);
        assertEquals(1, lines.size());
        assertEquals(List.of(median(2), y(102), median(3), y(104)), List.of(lines.get(0)[0], lines.get(0)[1],
            lines.get(0)[2], lines.get(0)[3]));
    }

    @Test
    void areaAfterAnEmptyFirstBarStartsAtItsFirstClose() {
        List<int[]> lines = new ArrayList<>();
        // The empty first bar gives no segment, so the single line starts at bar 1.
        new DefaultAreaPainter().paint(recording("drawLine", lines), closes(Double.NaN, 102, 104), time, price,
            new AreaSettingsModel(new AreaStyle()), () -> Double.NaN);
        assertEquals(1, lines.size());
        assertEquals(List.of(median(1), y(102), median(2), y(104)), List.of(lines.get(0)[0], lines.get(0)[1],
            lines.get(0)[2], lines.get(0)[3]));
    }

    @Test
    void scatterDotIsCentredOnTheClose() {
        // With size 10 the oval is 10 by 10 and its corner sits 5 pixels left of and above the
        // centre.
        SETTINGS.setScatterSize(10);
        List<int[]> ovals = new ArrayList<>();
        new DefaultScatterPainter(SETTINGS).paint(recording("fillOval", ovals), closes(Double.NaN, 100), time, price,
            new ScatterSettingsModel(new ScatterStyle()), () -> Double.NaN);
        assertEquals(1, ovals.size());
        assertEquals(List.of(median(1) - 5, y(100) - 5, 10, 10), List.of(ovals.get(0)[0], ovals.get(0)[1],
            ovals.get(0)[2], ovals.get(0)[3]));
    }

    @Test
    void verticalLineKeepsTheCustomColourOfItsScriptWhateverItsLabel() {
        List<Object> colours = new ArrayList<>();
        ChartCanvas canvas = (ChartCanvas) Proxy.newProxyInstance(ChartCanvas.class.getClassLoader(),
            new Class<?>[] {ChartCanvas.class}, (proxy, m, args) -> {
                if (m.getName().equals("setColor")) {
                    colours.add(args[0]);
                }
                // Only int results need a value here; every other call returns null.
                return m.getReturnType() == int.class ? (Object) 0 : null;
            });
        ChartColor red = ChartColor.valueOf(Color.RED);
        ValueList<VerticalLineData> lines = new ValueList<>() {
            public int getCount() { return 1; }
            // The label ends in #41, which the painter's label rule would map to the alternate
            // colour, yet exactly one setColor call with red is expected.
            public VerticalLineData getElement(int i) { return new VerticalLineData("Bar #41", red, false); }
        };
        new VerticalLinePainter().paint(canvas, lines, time, price, new VerticalLineSettings(), () -> Double.NaN);
        assertEquals(List.of(red), colours);
    }
}
