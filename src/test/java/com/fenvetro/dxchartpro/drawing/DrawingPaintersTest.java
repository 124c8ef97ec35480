/*
 * Builds one shared chart in @BeforeAll, a 100-bar dataset plus price and time converters wrapped
 * as DrawingInfo, and runs drawing models against it. Every drawing mode is created through the
 * painters that DrawingPaintersFactory registers, then given points, painted into an image and
 * described. The other tests check point placement, Fibonacci levels, regression fits and
 * pitchfork angles against numbers derived from the dataset. The static data and info are written
 * once and only read afterwards, so tests must not change them.
 */
package com.fenvetro.dxchartpro.drawing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dxfeed.event.candle.Candle;
import com.dxfeed.event.candle.CandleSymbol;
import com.fenvetro.dxchartpro.api.chart.ChartSpecification;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.data.FundamentalType;
import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.drawing.impl.DefaultDrawingManager;
import com.fenvetro.dxchartpro.drawing.impl.DrawingPaintersFactory;
import com.fenvetro.dxchartpro.drawing.impl.FibRetracementPainter;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandleImpl;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.drawing.impl.PitchforkType;
import com.fenvetro.dxchartpro.drawing.impl.RegressionCalculator;
import com.fenvetro.dxchartpro.drawing.impl.RegressionChannelPainter;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.localization.dxl10n.messageProvider.DxL10NMessageProvider;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.subgraph.AxisConvertersAndModels;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConfiguration;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.swing.tools.SwingCanvas;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 100 one-minute candles closing at 100 + i / 10, shown 10 pixels a bar; the price axis shows
 * 90..110 at 10 pixels a price unit, 110 at pixel 10.
 */
class DrawingPaintersTest {
    /**
     * A whole number of minutes since the epoch, so every candle time T0 + i * MINUTE falls on a
     * minute boundary.
     */
    static final long T0 = 1_700_000_040_000L;
    static final long MINUTE = 60_000;
    /**
     * Shared by the chart configuration and by every drawing model built here.
     */
    static final ChartSettings SETTINGS = new ChartSettings();
    static ChartData<?> data;
    static DrawingInfo info;

    @BeforeAll
    static void chart() {
        // English messages are set before anything reads a title, because the first test requires
        // descriptions to be English text rather than message keys.
        L10N.setMessageProvider(new DxL10NMessageProvider("en"));
        ChartConfiguration configuration = new ChartConfiguration(SETTINGS);
        // Only these two methods are overridden: volume is off and no price axis multiplier is
        // applied.
        ChartSpecification specification = new ChartSpecification() {
            public boolean isVolumeEnabled() { return false; }
            public boolean usePriceAxisMultiplier() { return false; }
        };
        ChartData<Object> chartData = new ChartData<>(specification, configuration);
        CandleSymbol symbol = CandleSymbol.valueOf("AAPL{=m}");
        List<Candle> candles = new ArrayList<>();
        // Candle i closes at 100 + i / 10, so bar 20 closes at 102 and bar 60 at 106, with the
        // high one above and the low one below the close; the regression tests rely on these
        // values.
        for (int i = 0; i < 100; i++) {
            Candle candle = new Candle();
            candle.setEventSymbol(symbol);
            candle.setTime(T0 + i * MINUTE);
            // The index equals the time, so each candle has a distinct index.
            candle.setIndex(T0 + i * MINUTE);
            double close = 100 + i / 10.0;
            candle.setOpen(close);
            candle.setHigh(close + 1);
            candle.setLow(close - 1);
            candle.setClose(close);
            candles.add(candle);
        }
        chartData.addCandles(candles, symbol);
        // The pitchfork test's 200 pixels for 20 bars depend on this viewport of 100 bars over
        // 1000 pixels.
        chartData.setViewport(0, 100);
        chartData.setPixelWidth(1000);
        data = chartData;
        PriceAxisConverter price = new PriceAxisConverter(new PriceAxisConfiguration(), false);
        price.getModel().setPixelsAmount(220);
        price.getModel().setExtremums(110, 90, 110, 90);
        // The time converter reads the same chartData through a new ChartModel, so time and price
        // conversions in every test refer to the dataset built above.
        info = new AxisConvertersAndModels(price, new PriceAxisConfiguration(),
            new TimeAxisConverter(new ChartModel<>(chartData, configuration, specification)), null);
    }

    /**
     * Time of the candle at the given bar; time(10) is T0 + 600_000.
     */
    static long time(int bar) {
        return T0 + bar * MINUTE;
    }

    /**
     * One model for each drawing mode; the first test requires the modes of these models to cover
     * every DrawingMode except NO, so a new mode needs its model added here.
     */
    static List<DrawingModel> modelOfEveryMode() {
        return List.of(new PriceLevelModel(SETTINGS), new TimeLevelModel(SETTINGS), new TrendLineModel(SETTINGS),
            new ExtendedLineModel(SETTINGS), new ArrowModel(SETTINGS), new RayModel(SETTINGS),
            new HorizontalRayModel(SETTINGS), new ChannelModel(SETTINGS), new FlatTopBottomModel(SETTINGS),
            new DisjointAngleModel(SETTINGS), new ParallelLinesModel(SETTINGS), new RegressionChannelModel(SETTINGS),
            new RegressionTrendModel(SETTINGS), new OvalModel(SETTINGS), new InscribedOvalModel(SETTINGS),
            new RectangleModel(SETTINGS), new TriangleModel(SETTINGS), new ArcModel(SETTINGS), new CurveModel(SETTINGS),
            new TextNoteModel(SETTINGS), new PriceLabelModel(SETTINGS),
            new PitchforkModel.PitchforkOriginalModel(SETTINGS), new PitchforkModel.PitchforkSchiffModel(SETTINGS),
            new PitchforkModel.PitchforkModifiedSchiffModel(SETTINGS), new FibonacciCirclesModel(SETTINGS),
            new FibRetracementModel(SETTINGS), new FibRaysModel(SETTINGS), new FibExtensionsModel(SETTINGS),
            new FibonacciSpiralModel(SETTINGS), new FibTimeExtensionsModel(SETTINGS), new FibTimeRatiosModel(SETTINGS),
            new FibTimeSeriesModel(SETTINGS), new CycleBracketsModel(SETTINGS), new GainLossLineModel(SETTINGS),
            new DateRangeModel(SETTINGS), new PriceRangeModel(SETTINGS), new DatePriceRangeModel(SETTINGS),
            new RangeVolumeProfileModel(SETTINGS), new UpArrowModel(SETTINGS), new DownArrowModel(SETTINGS));
    }

    /**
     * A new TYPE_INT_ARGB image starts with every pixel at 0, so any non-zero pixel means
     * something was drawn; the scan stops at the first one it finds.
     */
    static boolean painted(BufferedImage image) {
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                if (image.getRGB(x, y) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    void everyDrawingModeIsCreatedFromPointsThroughTheRegisterAndPainted() {
        // A fresh manager, filled by the factory's registerDrawings, so that createDrawing has
        // painters to build from.
        DefaultDrawingManager manager = new DefaultDrawingManager();
        new DrawingPaintersFactory().registerDrawings(manager);
        Set<DrawingMode> modes = EnumSet.noneOf(DrawingMode.class);
        for (DrawingModel model : modelOfEveryMode()) {
            Drawing<?> drawing = manager.createDrawing(model);
            // The drawing must wrap the very model it was created from, not a copy.
            assertSame(model, drawing.getModel());
            for (int i = 0; i < drawing.getVertexCount(); i++) {
                // Vertex i goes to bar 10 + 20 * i at price 100 + i, except vertex 1, which goes
                // to 104; for three vertices that gives (bar 10, 100), (bar 30, 104), (bar 50,
                // 102), so no two points share a time or a price.
                drawing.setPoint(i, time(10 + 20 * i), i == 1 ? 104 : 100 + i);
            }
            if (model instanceof TextNoteModel note) {
                note.getText().setText("Note"); // placing the point clears the text
            }
            // A fresh transparent image per model, sized like the canvas, so painted sees only
            // this model's output.
            BufferedImage image = new BufferedImage(1000, 220, BufferedImage.TYPE_INT_ARGB);
            SwingCanvas canvas = new SwingCanvas(image.createGraphics(), 1000, 220);
            // not yet: core sets no price formatter on the price axis, which these two print with
            if (!(model instanceof PriceLabelModel || model instanceof FibExtensionsModel)) {
                // Highlight and normal painting draw into the same image, and the assertion needs
                // only one pixel from either.
                drawing.paintHighlight(canvas, data, info);
                drawing.paint(canvas, data, info);
                assertTrue(painted(image), model.getClass().getSimpleName());
            }
            // Every model, including the two left unpainted, must still produce a description.
            String description = drawing.getDescription(false, info.getPriceFormatter(), "HH:mm");
            assertFalse(description.matches("[A-Z_]+"), description); // English text, not the key
            // The cast requires every model here to report an InternalDrawingType.
            modes.add(((InternalDrawingType) model.getType()).getMode());
        }
        // EnumSet drops repeats, so this proves that every mode except NO is covered, not that
        // each appears exactly once.
        assertEquals(EnumSet.complementOf(EnumSet.of(DrawingMode.NO)), modes);
    }

    @Test
    void placingPointsMovesTheModelAsThePainterSays() {
        DefaultDrawingManager manager = new DefaultDrawingManager();
        new DrawingPaintersFactory().registerDrawings(manager);
        ChannelModel channel = new ChannelModel(SETTINGS);
        Drawing<?> drawing = manager.createDrawing(channel);
        drawing.setPoint(0, time(10), 100);
        drawing.setPoint(1, time(10), 102);
        drawing.setPoint(2, time(50), 105);
        assertEquals(time(10) + 1, channel.getSecondPoint().getTime()); // kept apart from the first
        assertEquals(3, channel.getHeight(), 1e-9); // the third point only sets the height
    }

    @Test
    void fibonacciLevelsRegressionAndPitchforkLieWhereTheirCodePutsThem() {
        FibRetracementModel fib = new FibRetracementModel(SETTINGS);
        // The default segments must include a 0.5 level; orElseThrow fails the test otherwise.
        SegmentModel half = FibRetracementPainter.getSegments(fib).stream()
            .filter(s -> s.getValue() == 0.5).findFirst().orElseThrow();
        PriceAxisConverter price = info.getPriceAxisConverter();
        // Between 110 and 100, the 0.5 level is 105, which lies 5 units below 110; at 10 pixels a
        // unit starting from pixel 10, that is 10 + 5 * 10 = 60.
        assertEquals(60, FibRetracementPainter.getSegmentLevel(110, 100, half, price, info.getReferencePriceProvider(), false));
        // With the last flag true, the expected level is the geometric mean sqrt(110 * 100) =
        // sqrt(1.1) * 100, about 104.88, mapped on the same axis: 10 + 5.12 * 10 = 61.2, rounded
        // to 61.
        assertEquals(Math.round(10 + (110 - Math.sqrt(1.1) * 100) * 10),
            FibRetracementPainter.getSegmentLevel(110, 100, half, price, info.getReferencePriceProvider(), true));

        RegressionChannelModel regression = new RegressionChannelModel(SETTINGS);
        regression.getFirstPoint().setTime(time(20));
        regression.getSecondPoint().setTime(time(60));
        // No prices were given to the points; the assertions below expect updateCalculator to set
        // them from the fit over the closes between the two times.
        regression.updateCalculator(data);
        assertEquals(102, regression.getFirstPoint().getPrice(), 1e-9); // the closes lie on a line
        assertEquals(106, regression.getSecondPoint().getPrice(), 1e-9);
        // the deviation is taken of the 41 closes themselves: 0.1 * sqrt((41 * 41 - 1) / 12)
        assertEquals(0.1 * Math.sqrt((41 * 41 - 1) / 12.0), regression.getActualDeviation(1), 1e-9);
        // Only a count above one is checked; the painter's second argument is null.
        assertTrue(new RegressionChannelPainter(regression, null).getLines(regression, info.getTimeAxisConverter(),
            price, info.getReferencePriceProvider()).size() > 1);

        PitchforkModel pitchfork = new PitchforkModel(SETTINGS, PitchforkType.ORIGINAL);
        pitchfork.getPoint1().setTime(time(10));
        pitchfork.getPoint1().setPrice(100);
        pitchfork.getPoint2().setTime(time(30));
        pitchfork.getPoint2().setPrice(104);
        // Points 2 and 3 share bar 30 at prices 104 and 96, so their middle is at price 100, level
        // with point 1.
        pitchfork.getPoint3().setTime(time(30));
        pitchfork.getPoint3().setPrice(96);
        // the median runs from the first point to the middle of the other two: 200 px right, level
        assertEquals(Math.PI / 2, pitchfork.getLineSlopeAngle(info), 1e-9);
    }

    @Test
    void regressionChannelFollowsAChangedPriceType() {
        RegressionChannelModel regression = new RegressionChannelModel(SETTINGS);
        regression.getFirstPoint().setTime(time(20));
        regression.getSecondPoint().setTime(time(60));
        regression.updateCalculator(data);
        regression.setPrice(DrawingPriceType.HIGH);
        // This second updateCalculator call is the one that must apply HIGH; the first call had
        // placed the first point on the close of 102 at bar 20.
        regression.updateCalculator(data);
        assertEquals(103, regression.getFirstPoint().getPrice(), 1e-9); // the highs lie 1 above the closes
    }

    @Test
    void regressionOverLateCandleIndicesKeepsItsSlope() {
        // Candles are built on request from the index, with close = index / 10, so the closes rise
        // 0.1 per index without holding 60 001 objects.
        ValueList<ChartCandle> candles = new ValueList<>() {
            public int getCount() { return 60_001; }
            public ChartCandle getElement(int index) {
                Candle candle = new Candle();
                candle.setClose(index / 10.0);
                return new ChartCandleImpl(candle);
            }
        };
        RegressionCalculator calculator = new RegressionCalculator(candles, FundamentalType.CLOSE);
        // A window of late indexes, from 50 000 to 50 100, far from zero; the fitted slope must
        // still be 0.1 to within 1e-6.
        calculator.calculateParameters(50_000, 50_100);
        assertEquals(0.1, calculator.getBeta(), 1e-6);
    }
}
