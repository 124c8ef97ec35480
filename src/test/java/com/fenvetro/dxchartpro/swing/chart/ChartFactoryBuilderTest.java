/*
 * Builds real charts through the factory builder on the Swing event thread, feeds them synthetic
 * five-minute candles, and drives them with dispatched mouse, key and control events. Helpers
 * publish candles, create and lay out charts, paint them into images, search component trees and
 * wait for candle data. Each test then checks the visible range, axes, toolbar controls, linking
 * or menus, and closes its charts on the event thread. All charts share one host specification
 * installed once per JVM.
 */
package com.fenvetro.dxchartpro.swing.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dxfeed.api.DXFeed;
import com.dxfeed.event.candle.Candle;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandlePrice;
import com.dxfeed.event.candle.CandleSymbol;
import com.dxfeed.event.candle.CandleType;
import com.google.common.base.CaseFormat;
import com.fenvetro.dxchartpro.instrument.ChartInstrumentService;
import com.fenvetro.dxchartpro.instrument.DefaultChartInstrumentFactory;
import com.fenvetro.dxchartpro.instrument.DefaultChartInstrumentServiceBuilder;
import com.fenvetro.dxchartpro.instrument.InstrumentProfileUtils;
import com.fenvetro.dxchartpro.instrument.StaticInstrumentProfileProvider;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.CrosshairMode;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.LinkMode;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.SymbolSettingsModel;
import com.fenvetro.dxchartpro.api.data.Aggregation;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.statemodel.CoreChartStateKeys;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverterLogic;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisValueTransformer;
import com.fenvetro.dxchartpro.swing.HostSpecificationReference;
import com.fenvetro.dxchartpro.swing.TestHostSpecification;
import com.fenvetro.dxchartpro.swing.subgraph.IndicatorsComponent;
import com.fenvetro.dxchartpro.swing.subgraph.PriceAxisTuningPanel;
import com.fenvetro.dxchartpro.swing.subgraph.SwingPriceAxis;
import com.fenvetro.dxchartpro.swing.subgraph.SwingSubgraphController;
import com.fenvetro.dxchartpro.swing.subgraph.SwingTimeAxis;
import com.fenvetro.dxchartpro.swing.ui.Tunable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

class ChartFactoryBuilderTest {
    /**
     * Five minutes in milliseconds, 300,000; candle times are aligned to it.
     */
    static final long MINUTES_5 = 5 * 60_000;

    /**
     * Publishes 60 five-minute candles of EUR/USD ending now, rising in a saw-tooth, under the
     * symbols of time, price range, Renko and tick bars.
     */
    static DXFeed feedWithCandles() {
        DXFeed feed = new DXFeed();
        for (String symbol : new String[] {"EUR/USD{=5m}", "EUR/USD{=0.1pr}", "EUR/USD{=0.1p}", "EUR/USD{=2000t}"}) {
            publish(feed, symbol, 1.1);
        }
        return feed;
    }

    static void publish(DXFeed feed, String symbol, double base) {
        // Floors the current time to a five-minute boundary, for example 10:07:30 becomes
        // 10:05:00, so the last of the 60 candles starts there and the first 295 minutes earlier.
        long last = System.currentTimeMillis() / MINUTES_5 * MINUTES_5;
        for (int i = 0; i < 60; i++) {
            long time = last - (59 - i) * MINUTES_5;
            Candle candle = new Candle();
            candle.setEventSymbol(CandleSymbol.valueOf(symbol));
            candle.setTime(time);
            candle.setIndex(time << 32);
            // Open climbs 0.001 per candle and resets every ten, a saw-tooth from base to base +
            // 0.009; even candles close 0.0006 above the open, odd ones 0.0006 below.
            double open = base + i % 10 * 0.001;
            candle.setOpen(open);
            candle.setClose(i % 2 == 0 ? open + 0.0006 : open - 0.0006);
            // High and low sit 0.0008 around the open, so across all candles prices range from
            // base - 0.0008 to base + 0.0098.
            candle.setHigh(open + 0.0008);
            candle.setLow(open - 0.0008);
            candle.setVolume(1000);
            feed.publish(candle);
        }
    }

    static Chart createChart(DXFeed feed) throws Exception {
        return createChart(feed, Set.of(CandlePrice.LAST));
    }

    static Chart createChart(DXFeed feed, Set<CandlePrice> priceTypes) throws Exception {
        // The host specification must be in place before the factory is built, since the builder
        // reads it back from the reference.
        TestHostSpecification.install();
        // Instrument profiles come from the profiles.txt resource next to this class, each given
        // the requested price types.
        ChartInstrumentService instruments = new DefaultChartInstrumentServiceBuilder()
            .setInstrumentProfileProvider(new StaticInstrumentProfileProvider(InstrumentProfileUtils.loadInstrumentProfiles(
                ChartFactoryBuilderTest.class.getResource("profiles.txt"))))
            .setChartInstrumentFactory(new DefaultChartInstrumentFactory(profile -> priceTypes))
            .build();
        // A one-element array carries the chart out of the lambda, which cannot assign a local
        // variable.
        Chart[] chart = new Chart[1];
        // Swing components are created on the event thread; invokeAndWait blocks until the chart
        // exists.
        SwingUtilities.invokeAndWait(() -> {
            ChartFactory factory = new ChartFactoryBuilder()
                .setFeed(feed)
                .setChartSpecification(new DxChartSpecification())
                .setHostSpecification(HostSpecificationReference.getSpecification())
                .setChartInstrumentService(instruments)
                .build();
            ChartConfiguration configuration = new ChartConfiguration();
            // Starts with an empty shortcut map; the shortcut test binds its key through the chart
            // later.
            configuration.setShortcuts(new HashMap<>());
            chart[0] = factory.createChart(configuration);
            chart[0].setSymbol("EUR/USD");
            // The view gets the same 900 by 600 size that paint draws into.
            chart[0].getView().setSize(900, 600);
        });
        return chart[0];
    }

    static void layout(Component component) {
        // The view is sized but, without a showing window, not validated, so each container lays
        // out its children here, depth first, before painting.
        component.doLayout();
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                layout(child);
            }
        }
    }

    static BufferedImage paint(Chart chart) throws Exception {
        BufferedImage image = new BufferedImage(900, 600, BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> {
            layout(chart.getView());
            Graphics2D g = image.createGraphics();
            chart.getView().paint(g);
            g.dispose();
        });
        return image;
    }

    /** Paints until the candles show, at most 10 s. */
    static BufferedImage paintCandles(Chart chart) throws Exception {
        BufferedImage image = null;
        // Up to 50 tries 200 ms apart, since candles may not have arrived for the first paints;
        // returns the last image even when the threshold is never reached, leaving the check to
        // the caller.
        for (int attempt = 0; attempt < 50; attempt++) {
            Thread.sleep(200);
            image = paint(chart);
            // More than 200 green or red pixels counts as candles showing.
            if (countCandlePixels(image) > 200) {
                return image;
            }
        }
        return image;
    }

    @SuppressWarnings("unchecked")
    static <T extends Component> T find(Component root, Class<T> type) {
        // Depth-first search that also matches the root itself; returns the first match in
        // component order, or null.
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static DefaultChartControls controls(Chart chart) {
        // Throws ClassCastException if the chart or its controls are not these implementations.
        return (DefaultChartControls) ((ChartController) chart).getView().getChartControls();
    }

    @Test
    void builtChartShowsTheCandlesOfItsSymbol() throws Exception {
        Chart chart = createChart(feedWithCandles());
        BufferedImage image = paintCandles(chart);
        ImageIO.write(image, "png", new File("/tmp/chart.png"));
        assertTrue(countCandlePixels(image) > 200, "no candles painted");
        // Charts are closed on the event thread, like every other Swing change here.
        SwingUtilities.invokeAndWait(chart::close);
    }

    @Test
    void everyChartTypeOfTheToolbarSwitchesThePaintedType() throws Exception {
        ChartController chart = (ChartController) createChart(feedWithCandles());
        paintCandles(chart);
        // The chart-type control is searched for its combo box, whose items are tunables wrapping
        // symbol settings models.
        JComboBox<?> types = find(controls(chart).getChartTypeControl(), JComboBox.class);
        for (int i = 0; i < types.getItemCount(); i++) {
            int index = i;
            // Each selection must switch both the chart type in the state model and the painter of
            // the main subgraph.
            SwingUtilities.invokeAndWait(() -> types.setSelectedIndex(index));
            OhlcRepresentation type = ((SymbolSettingsModel) ((Tunable<?, ?>) types.getItemAt(i)).getModel()).getRepresentation();
            assertEquals(type, chart.getStateModel().getProperty(CoreChartStateKeys.CHART_TYPE_KEY));
            // Turns the representation's constant name into the painter class name, so a constant
            // like HEIKIN_ASHI would have to be painted by SwingHeikinAshiSymbolIndicator.
            String painter = CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.UPPER_CAMEL, type.name());
            assertEquals("Swing" + painter + "SymbolIndicator",
                chart.getMainSubgraphController().getSubgraphOwner().getClass().getSimpleName());
        }
        SwingUtilities.invokeAndWait(chart::close);
    }

    /** Pixels of the theme's bullish or bearish candle colours (strong green or red). */
    static int countCandlePixels(BufferedImage image) {
        int count = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int rgb = image.getRGB(x, y);
                // Splits the packed RGB into channels; a pixel of 40, 180, 90 counts as green
                // since 180 exceeds 120, 40 + 60 and 90 + 30, while white never counts because no
                // channel dominates.
                int r = rgb >> 16 & 0xff, g = rgb >> 8 & 0xff, b = rgb & 0xff;
                if (g > 120 && g > r + 60 && g > b + 30 || r > 150 && r > g + 80 && r > b + 60) {
                    count++;
                }
            }
        }
        return count;
    }

    static double lastClose(ChartController chart) throws Exception {
        double[] close = new double[1];
        SwingUtilities.invokeAndWait(() -> {
            ValueList<ChartCandle> candles = chart.getModel().getData().getAllCandles();
            // NaN when no candles have arrived yet.
            close[0] = candles.getCount() == 0 ? Double.NaN : candles.getElement(candles.getCount() - 1).getClose();
        });
        return close[0];
    }

    static void awaitLastClose(ChartController chart, double expected) throws Exception {
        // Polls up to 50 times, 100 ms apart; the condition is a negated <= so a NaN close, which
        // fails every comparison, keeps the loop waiting.
        for (int attempt = 0; attempt < 50 && !(Math.abs(lastClose(chart) - expected) <= 1e-9); attempt++) {
            Thread.sleep(100);
        }
        // Final check after at most about five seconds of waiting.
        assertEquals(expected, lastClose(chart), 1e-9);
    }

    @Test
    void symbolAndTimeFrameChangedInTheToolbarsReloadTheCandles() throws Exception {
        DXFeed feed = feedWithCandles();
        publish(feed, "GBP/USD{=5m}", 1.3);
        publish(feed, "GBP/USD{=m}", 1.5);
        ChartController chart = (ChartController) createChart(feed);
        // The last candle, index 59, opens at base + 0.009 and, being odd, closes 0.0006 lower:
        // 1.1084 for EUR/USD.
        awaitLastClose(chart, 1.1 + 0.009 - 0.0006);

        JTextField symbol = find(controls(chart).getSymbolControl(), JTextField.class);
        SwingUtilities.invokeAndWait(() -> {
            // Lower-case input; the chart must report the symbol in upper case.
            symbol.setText("gbp/usd");
            symbol.postActionEvent();
        });
        assertEquals("GBP/USD", chart.getSymbol());
        awaitLastClose(chart, 1.3 + 0.009 - 0.0006);

        JComboBox<?> aggregations = find(controls(chart).getTimeFrameControl(), JComboBox.class);
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < aggregations.getItemCount(); i++) {
                // Selects the one-minute aggregation, whose candles were published under
                // GBP/USD{=m} with base 1.5; if several items matched, the last would stay
                // selected.
                if (((Aggregation) aggregations.getItemAt(i)).getCandlePeriod().equals(CandlePeriod.valueOf(1, CandleType.MINUTE))) {
                    aggregations.setSelectedIndex(i);
                }
            }
        });
        awaitLastClose(chart, 1.5 + 0.009 - 0.0006);
        SwingUtilities.invokeAndWait(chart::close);
    }

    static void wheel(ChartController chart, int modifiers, int rotation) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Component view = chart.getView();
            // One wheel event at 300, 300 with scroll amount 1; here negative rotation zooms in
            // or, with Shift, scrolls back, and positive rotation zooms out.
            view.dispatchEvent(new MouseWheelEvent(view, MouseWheelEvent.MOUSE_WHEEL, System.currentTimeMillis(), modifiers,
                300, 300, 1, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, rotation));
        });
    }

    @Test
    void wheelZoomsAndShiftWheelScrolls() throws Exception {
        ChartController chart = (ChartController) createChart(feedWithCandles());
        paintCandles(chart);
        ChartData<?> data = chart.getModel().getData();
        int visible = data.getVisibleIndexesCount();
        wheel(chart, 0, -1);
        int zoomed = data.getVisibleIndexesCount();
        // One notch in must leave fewer candles visible.
        assertTrue(zoomed < visible, zoomed + " of " + visible + " candles visible after zooming in");
        int start = data.getStartIndex();
        wheel(chart, InputEvent.SHIFT_DOWN_MASK, -5);
        assertTrue(data.getStartIndex() < start, "start " + data.getStartIndex() + " after scrolling back from " + start);
        // Scrolling with Shift must move the range without changing how many candles are visible.
        assertEquals(zoomed, data.getVisibleIndexesCount());
        wheel(chart, 0, 1);
        assertTrue(data.getVisibleIndexesCount() > zoomed);
        SwingUtilities.invokeAndWait(chart::close);
    }

    /** Clicks the price axis and finds the settings panel in the popup that opens. */
    static PriceAxisTuningPanel openSettings(SwingPriceAxis axis) throws Exception {
        SwingUtilities.invokeAndWait(() -> axis.dispatchEvent(
            new MouseEvent(axis, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
        PriceAxisTuningPanel panel = null;
        for (Window window : Window.getWindows()) {
            // Keeps the first panel found in a showing window, skipping hidden windows; the result
            // stays null if none is found.
            panel = panel != null || !window.isShowing() ? panel : find(window, PriceAxisTuningPanel.class);
        }
        return panel;
    }

    @Test
    void priceAxisSwitchesBetweenNormalLogarithmicAndPercentAndAutoScales() throws Exception {
        ChartController chart = (ChartController) createChart(feedWithCandles());
        paintCandles(chart);
        SwingSubgraphController<?> main = chart.getMainSubgraphController();
        SwingPriceAxis axis = main.getView().getPriceAxis();
        PriceAxisConverter converter = axis.getPriceAxisConverter();
        // auto-scaled to the candles: lows 1.0992, highs up to 1.1098
        assertEquals(1.1098, converter.getModel().getVisibleMaximum(), 1e-9);
        assertEquals(1.0992, converter.getModel().getVisibleMinimum(), 1e-9);

        PriceAxisTuningPanel settings = openSettings(axis);
        // On a linear axis the middle price lies halfway between the pixels of maximum and
        // minimum, so this offset is about zero.
        double linear = middleOffset(converter);
        SwingUtilities.invokeAndWait(() -> settings.getLogarithmicCheckBox().doClick());
        assertEquals(PriceAxisConverterLogic.LOGARITHMIC, converter.getModel().getConfiguration().getLogic());
        // Logarithmic scaling curves the mapping and moves the middle price off the pixel
        // midpoint; toggling back must restore the linear offset.
        assertNotEquals(linear, middleOffset(converter), 1e-6);
        SwingUtilities.invokeAndWait(() -> settings.getLogarithmicCheckBox().doClick());
        assertEquals(linear, middleOffset(converter), 1e-6);

        SwingUtilities.invokeAndWait(() -> settings.getPercentCheckBox().doClick());
        assertEquals(PriceAxisValueTransformer.RELATIVE_MAIN, converter.getModel().getConfiguration().getValueTransformer());
        // the axis now runs in fractions of the first close and labels them as percents
        assertTrue(converter.getModel().getVisibleMaximum() < 0.1, "" + converter.getModel().getVisibleMaximum());
        String label = main.getConvertersAndModels().getPriceAxisModel().getMarks()[0].getText();
        assertTrue(label.endsWith("%"), label);
        SwingUtilities.invokeAndWait(chart::close);
    }

    @Test
    void priceAxisSettingsLeaveNoListenerOnTheirCheckBoxesOnceClosed() throws Exception {
        ChartController chart = (ChartController) createChart(feedWithCandles());
        paintCandles(chart);
        SwingPriceAxis axis = chart.getMainSubgraphController().getView().getPriceAxis();
        PriceAxisTuningPanel settings = openSettings(axis);
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(settings).setVisible(false));
        // the hidden popup's check box still fires its listeners, as on a mouse exit
        SwingUtilities.invokeAndWait(() -> settings.getPercentCheckBox().doClick());
        // The click after closing must leave the value transformer at DIRECT.
        assertEquals(PriceAxisValueTransformer.DIRECT, axis.getPriceAxisConverter().getModel().getConfiguration().getValueTransformer());
        SwingUtilities.invokeAndWait(chart::close);
    }

    /** Pixel of the middle price, relative to the middle of the highest and lowest price's pixels. */
    static double middleOffset(PriceAxisConverter converter) {
        double max = converter.getModel().getVisibleMaximum();
        double min = converter.getModel().getVisibleMinimum();
        // Zero for a straight-line mapping between price and pixel, nonzero once the mapping is
        // curved.
        return converter.convertPriceToPixels((max + min) / 2)
            - (converter.convertPriceToPixels(max) + converter.convertPriceToPixels(min)) / 2;
    }

    @Test
    void timeAxisPaintsItsMarks() throws Exception {
        ChartController chart = (ChartController) createChart(feedWithCandles());
        JFrame frame = new JFrame();
        SwingUtilities.invokeAndWait(() -> {
            // A showing frame gives the view real bounds and screen locations for the later pixel
            // and mouse checks.
            frame.add(chart.getView());
            frame.setSize(900, 600);
            frame.setVisible(true);
        });
        paintCandles(chart);
        BufferedImage image = paint(chart);
        SwingTimeAxis axis = chart.getView().getSubgraphsPanel().getTimeAxis();
        // The image is painted from the view's origin, so the axis origin is translated into view
        // coordinates before scanning.
        java.awt.Point at = SwingUtilities.convertPoint(axis, 0, 0, chart.getView());
        assertTrue(axis.getHeight() > 0);
        int text = 0;
        for (int x = at.x; x < at.x + axis.getWidth(); x++) {
            for (int y = at.y; y < at.y + axis.getHeight(); y++) {
                int rgb = image.getRGB(x, y);
                // Counts pixels with all three channels above 120, light enough to be mark text;
                // more than 50 means marks were drawn.
                text += (rgb >> 16 & 0xff) > 120 && (rgb >> 8 & 0xff) > 120 && (rgb & 0xff) > 120 ? 1 : 0;
            }
        }
        assertTrue(text > 50, text + " light pixels on the time axis");
        SwingUtilities.invokeAndWait(() -> {
            chart.close();
            frame.dispose();
        });
    }

    static void link(ChartController chart, LinkMode mode) throws Exception {
        JComboBox<?> links = find(controls(chart).getLinkControl(), JComboBox.class);
        SwingUtilities.invokeAndWait(() -> links.setSelectedItem(mode));
    }

    @Test
    void twoChartsOfOneLinkGroupShareASymbolChangeAndAnUnlinkedChartKeepsItsOwn() throws Exception {
        DXFeed feed = feedWithCandles();
        ChartController first = (ChartController) createChart(feed);
        ChartController second = (ChartController) createChart(feed);
        // All three charts share one feed, so each can load either symbol.
        ChartController unlinked = (ChartController) createChart(feed);
        link(first, LinkMode.GROUP2);
        link(second, LinkMode.GROUP2);
        link(unlinked, LinkMode.UNLINKED);

        JTextField symbol = find(controls(first).getSymbolControl(), JTextField.class);
        SwingUtilities.invokeAndWait(() -> {
            symbol.setText("GBP/USD");
            symbol.postActionEvent();
        });
        // An empty invokeAndWait returns only after every event queued before it has run, so the
        // symbol change passed on to the linked chart is applied before the checks.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals("GBP/USD", first.getSymbol());
        assertEquals("GBP/USD", second.getSymbol());
        assertEquals("EUR/USD", unlinked.getSymbol());
        SwingUtilities.invokeAndWait(() -> {
            first.close();
            second.close();
            unlinked.close();
        });
    }

    /** Prices shown by visible labels inside the component. */
    static List<Double> shownPrices(Component root) {
        List<Double> prices = new ArrayList<>();
        // Only labels on screen count; text that is not a number, or null, raises a
        // RuntimeException and the label is skipped.
        if (root instanceof JLabel && root.isShowing()) {
            try {
                prices.add(Double.parseDouble(((JLabel) root).getText()));
            } catch (RuntimeException notAPrice) {
                // other labels
            }
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                prices.addAll(shownPrices(child));
            }
        }
        return prices;
    }

    @Test
    void crosshairWithDataBoxShowsTheValuesUnderTheMouse() throws Exception {
        ChartController chart = (ChartController) createChart(feedWithCandles());
        JFrame frame = new JFrame();
        SwingUtilities.invokeAndWait(() -> {
            frame.add(chart.getView());
            frame.setSize(900, 600);
            frame.setVisible(true);
        });
        paintCandles(chart);
        JComboBox<?> modes = find(controls(chart).getCrosshairControl(), JComboBox.class);
        SwingUtilities.invokeAndWait(() -> modes.setSelectedItem(CrosshairMode.WITH_DATABOX));
        IndicatorsComponent candles = chart.getMainSubgraphController().getView().getIndicatorsComponent();
        // Moves the mouse, with no button held, to the centre of the candles area.
        SwingUtilities.invokeAndWait(() -> candles.dispatchEvent(new MouseEvent(candles, MouseEvent.MOUSE_MOVED,
            System.currentTimeMillis(), 0, candles.getWidth() / 2, candles.getHeight() / 2, 0, false)));
        // Sleeps, then flushes the event queue, giving the crosshair and data box time to update.
        Thread.sleep(300);
        SwingUtilities.invokeAndWait(() -> { });
        // The chart's cursor data must hold the mouse x exactly as dispatched.
        assertEquals(candles.getWidth() / 2, chart.getModel().getData().getCursorData().getX());
        List<Double> prices = shownPrices(candles);
        // Every candle price lies between 1.0992 and 1.1098, so a shown value in 1.099 to 1.11
        // comes from the candles.
        assertTrue(prices.stream().anyMatch(price -> price > 1.099 && price < 1.11), "data box shows " + prices);
        SwingUtilities.invokeAndWait(() -> {
            chart.close();
            frame.dispose();
        });
    }

    static void mouse(Component target, int id, int modifiers, int x, int clicks) throws Exception {
        // Events land at mid-height and report button 1, whatever modifiers are given; the popup
        // trigger is always false.
        SwingUtilities.invokeAndWait(() -> target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(),
            modifiers, x, target.getHeight() / 2, clicks, false, MouseEvent.BUTTON1)));
    }

    @Test
    void zoomSliderClickZoomFrameZoomScrollBarAndEdgeScrollChangeTheVisibleRange() throws Exception {
        ChartController chart = (ChartController) createChart(feedWithCandles());
        JFrame frame = new JFrame();
        SwingUtilities.invokeAndWait(() -> {
            frame.add(chart.getView());
            frame.setSize(900, 600);
            frame.setVisible(true);
        });
        paintCandles(chart);
        ChartData<?> data = chart.getModel().getData();
        int all = data.getVisibleIndexesCount();
        // Slider value 50 must narrow the visible range below the full count.
        SwingUtilities.invokeAndWait(() -> controls(chart).getZoomController().setZoom(50));
        int zoomed = data.getVisibleIndexesCount();
        assertTrue(zoomed < all, zoomed + " of " + all + " after the slider");

        IndicatorsComponent candles = chart.getMainSubgraphController().getView().getIndicatorsComponent();
        // Press and release with click count 2 form a double click, which must widen the range
        // again.
        mouse(candles, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_DOWN_MASK, 300, 2);
        mouse(candles, MouseEvent.MOUSE_RELEASED, 0, 300, 2);
        all = data.getVisibleIndexesCount();
        assertTrue(all > zoomed, "double click resets the zoom to " + all);

        int shift = InputEvent.SHIFT_DOWN_MASK | InputEvent.BUTTON1_DOWN_MASK;
        // Shift-drag from a quarter to half of the width frames a quarter of the area.
        mouse(candles, MouseEvent.MOUSE_PRESSED, shift, candles.getWidth() / 4, 1);
        mouse(candles, MouseEvent.MOUSE_RELEASED, InputEvent.SHIFT_DOWN_MASK, candles.getWidth() / 2, 1);
        int framed = data.getVisibleIndexesCount();
        // Loose bounds around a quarter: with all at 60, any count from 14 to 31 passes.
        assertTrue(framed < all / 2 + 2 && framed > all / 4 - 2, framed + " of " + all + " after framing a quarter");

        int start = data.getStartIndex();
        // The scrollbar value tracks the start index, so setting it moves the range exactly five
        // candles back.
        SwingUtilities.invokeAndWait(() -> controls(chart).getScrollbar().setValue(start - 5));
        assertEquals(start - 5, data.getStartIndex());

        java.awt.Point screen = candles.getLocationOnScreen();
        java.util.function.Supplier<java.awt.Point> mouse = com.fenvetro.dxchartpro.utils.UIUtils.mouseLocationProvider;
        // Pins the static pointer-location supplier to a point 100 pixels inside the candles area;
        // the finally block restores it because the field is static and outlives this test.
        com.fenvetro.dxchartpro.utils.UIUtils.mouseLocationProvider = () -> new java.awt.Point(screen.x + 100, screen.y + 100);
        try {
            mouse(candles, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_DOWN_MASK, 400, 1);
            // Dragging 200 pixels to the right must bring earlier candles into view, lowering the
            // start index below start - 5.
            mouse(candles, MouseEvent.MOUSE_DRAGGED, InputEvent.BUTTON1_DOWN_MASK, 600, 1);
        } finally {
            com.fenvetro.dxchartpro.utils.UIUtils.mouseLocationProvider = mouse;
        }
        assertTrue(data.getStartIndex() < start - 5, "start " + data.getStartIndex() + " after dragging right");
        SwingUtilities.invokeAndWait(() -> {
            chart.close();
            frame.dispose();
        });
    }

    static javax.swing.JMenuItem menuItem(Component[] items, Object text) {
        for (Component item : items) {
            if (item instanceof javax.swing.JMenuItem && text.equals(((javax.swing.JMenuItem) item).getText())) {
                return (javax.swing.JMenuItem) item;
            }
        }
        return null;
    }

    static void key(Component target, int modifiers, int code) throws Exception {
        SwingUtilities.invokeAndWait(() -> target.dispatchEvent(new java.awt.event.KeyEvent(target,
            java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, java.awt.event.KeyEvent.CHAR_UNDEFINED)));
    }

    @Test
    void contextMenuActionsAndKeyboardShortcutsDoWhatTheirHandlersSay() throws Exception {
        ChartController chart = (ChartController) createChart(feedWithCandles());
        JFrame frame = new JFrame();
        SwingUtilities.invokeAndWait(() -> {
            frame.add(chart.getView());
            frame.setSize(900, 600);
            frame.setVisible(true);
        });
        paintCandles(chart);
        com.fenvetro.dxchartpro.chart.settings.ChartSettings settings = chart.getChartConfiguration().getChartSettings();
        IndicatorsComponent candles = chart.getMainSubgraphController().getView().getIndicatorsComponent();
        // The press carries the right-button mask, but mouse() always reports button 1 and no
        // popup trigger, so the release is built by hand with button 3 and the trigger flag set.
        mouse(candles, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON3_DOWN_MASK, 300, 1);
        SwingUtilities.invokeAndWait(() -> candles.dispatchEvent(new MouseEvent(candles, MouseEvent.MOUSE_RELEASED,
            System.currentTimeMillis(), 0, 300, candles.getHeight() / 2, 1, true, MouseEvent.BUTTON3)));
        javax.swing.JPopupMenu popup = null;
        for (Window window : Window.getWindows()) {
            // Takes the first popup menu found in any window, showing or not.
            popup = popup != null ? popup : find(window, javax.swing.JPopupMenu.class);
        }
        // Menu items are matched by their localized text, so the lookup follows the current
        // message bundle.
        javax.swing.JMenu hide = (javax.swing.JMenu) menuItem(popup.getComponents(),
            com.fenvetro.dxchartpro.localization.dxl10n.model.L10N.getMessage(com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ChartContextMenuMessageBundle.HIDE));
        javax.swing.JMenuItem studies = menuItem(hide.getMenuComponents(),
            com.fenvetro.dxchartpro.localization.dxl10n.model.L10N.getMessage(com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ChartContextMenuMessageBundle.INDICATORS));
        SwingUtilities.invokeAndWait(studies::doClick);
        assertTrue(settings.getHideAllStudies());

        // Binds a temporary shortcut, presses Ctrl+H, then clears the binding again; the toggle
        // already happened on the key press, as the next check shows.
        chart.setActionShortcut("ToggleDrawingsVisibility", "Ctrl + H");
        key(candles, InputEvent.CTRL_DOWN_MASK, java.awt.event.KeyEvent.VK_H);
        chart.setActionShortcut("ToggleDrawingsVisibility", "");
        assertTrue(settings.getHideAllDrawings());

        settings.setKeepDrawingToolActive(true);
        // Starts the trend-line tool through its command; Escape must then end it and return the
        // mode to NO.
        chart.executeAction(DrawingMode.TREND_LINE.getCommand());
        assertEquals(DrawingMode.TREND_LINE, chart.getChartConfiguration().getDrawingMode());
        key(candles, 0, java.awt.event.KeyEvent.VK_ESCAPE);
        assertEquals(DrawingMode.NO, chart.getChartConfiguration().getDrawingMode());
        SwingUtilities.invokeAndWait(() -> {
            chart.close();
            frame.dispose();
        });
    }

    @Test
    void indicatorsButtonTakesABorderThatIsNotTheThemeMatteBorder() throws Exception {
        Chart chart = createChart(feedWithCandles());
        javax.swing.JComponent button = controls(chart).getIndicatorsControl();
        javax.swing.border.Border border = javax.swing.BorderFactory.createEmptyBorder();
        SwingUtilities.invokeAndWait(() -> button.setBorder(border));
        // The button must keep exactly the border given, not one its theme substitutes.
        assertEquals(border, button.getBorder());
        SwingUtilities.invokeAndWait(chart::close);
    }

    @Test
    void priceTypeChangedInTheToolbarReloadsTheCandles() throws Exception {
        DXFeed feed = feedWithCandles();
        // Bid candles use base 1.7, so their last close is 1.7084 against 1.1084 for last-price
        // candles.
        publish(feed, "EUR/USD{=5m,price=bid}", 1.7);
        // A LinkedHashSet keeps LAST before BID; the chart starts on last-price candles, as the
        // first wait checks.
        ChartController chart = (ChartController) createChart(feed, new java.util.LinkedHashSet<>(List.of(CandlePrice.LAST, CandlePrice.BID)));
        awaitLastClose(chart, 1.1 + 0.009 - 0.0006);
        JComboBox<?> prices = find(controls(chart).getPriceTypeControl(), JComboBox.class);
        SwingUtilities.invokeAndWait(() -> prices.setSelectedItem(CandlePrice.BID));
        awaitLastClose(chart, 1.7 + 0.009 - 0.0006);
        SwingUtilities.invokeAndWait(chart::close);
    }
}
