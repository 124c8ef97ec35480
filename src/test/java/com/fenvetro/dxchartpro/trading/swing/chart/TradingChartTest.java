/*
 * Runs a trading chart from start to finish on candles published into its own feed, and checks the
 * requests the chart hands to the host. createChart publishes 60 candles and builds the chart
 * through the trading factory creator. Its specification records every order-entry, edit and
 * cancel request, and the view is sized to 900 by 600. The tests paint the view into an image and
 * count pixels of the order-line colour at a price's row to wait until the groups are drawn. They
 * then dispatch mouse events straight to the indicators pane and check the recorded requests,
 * using sleep-based polling while the chart settles.
 */
package com.fenvetro.dxchartpro.trading.swing.chart;

import com.dxfeed.api.DXFeed;
import com.dxfeed.event.candle.Candle;
import com.dxfeed.event.candle.CandlePrice;
import com.dxfeed.event.candle.CandleSymbol;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartOrderType;
import com.fenvetro.dxchartpro.api.trading.dataModel.OrderSide;
import com.fenvetro.dxchartpro.api.trading.integration.ChartTradingListener;
import com.fenvetro.dxchartpro.api.trading.integration.OrderEntryBlank;
import com.fenvetro.dxchartpro.api.trading.modification.ChartGroupUpdateEvent;
import com.fenvetro.dxchartpro.api.trading.modification.ChartOrderCancelEvent;
import com.fenvetro.dxchartpro.api.trading.modification.ChartOrderGroupUpdateEvent;
import com.fenvetro.dxchartpro.api.trading.modification.ChartPositionCancelEvent;
import com.fenvetro.dxchartpro.instrument.ChartInstrumentService;
import com.fenvetro.dxchartpro.instrument.DefaultChartInstrumentFactory;
import com.fenvetro.dxchartpro.instrument.DefaultChartInstrumentServiceBuilder;
import com.fenvetro.dxchartpro.instrument.InstrumentProfileUtils;
import com.fenvetro.dxchartpro.instrument.StaticInstrumentProfileProvider;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.subgraph.priceaxis.MainSeriesReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisEvent;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisValueTransformer;
import com.fenvetro.dxchartpro.swing.HostSpecificationReference;
import com.fenvetro.dxchartpro.swing.TestHostSpecification;
import com.fenvetro.dxchartpro.swing.subgraph.IndicatorsComponent;
import com.fenvetro.dxchartpro.trading.swing.chart.demo.DefaultTradingChartFactoryCreator;
import com.fenvetro.dxchartpro.trading.swing.chart.demo.DefaultTradingChartSpecification;
import com.fenvetro.dxchartpro.trading.swing.chart.demo.TradingDefaultChartControls;
import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.*;

/**
 * A chart from the trading factory builder (the demo creator) whose specification is the listener,
 * on AUD/CAD candles of the feed stand-in between 0.974 and 0.99.
 */
class TradingChartTest {

    /**
     * Records host callbacks in the order they arrive; a copy-on-write list lets the test thread
     * poll and read it while callbacks add to it on the event thread.
     */
    static class ListeningSpecification extends DefaultTradingChartSpecification implements ChartTradingListener {
        final List<Object> requests = new CopyOnWriteArrayList<>();
        public void openOrderEntryRequested(OrderEntryBlank info) { requests.add(info); }
        public void editOrderEntryRequested(ChartGroupUpdateEvent info) { requests.add(info); }
        public void cancelOrderRequested(ChartOrderCancelEvent event) { requests.add(event); }
        public void cancelPositionRequested(ChartPositionCancelEvent event) { requests.add(event); }
    }

    /**
     * JUnit makes a new test instance for each test method, so each test starts with an empty
     * request list.
     */
    private final ListeningSpecification specification = new ListeningSpecification();

    private TradingChartController createChart() throws Exception {
        // A feed of its own rather than the default instance, so candles published by other tests
        // do not mix in.
        DXFeed feed = new DXFeed();
        // The last five-minute boundary, since 300000 ms is five minutes.
        long last = System.currentTimeMillis() / 300_000 * 300_000;
        for (int i = 0; i < 60; i++) {
            Candle candle = new Candle();
            candle.setEventSymbol(CandleSymbol.valueOf("AUD/CAD{=5m}"));
            candle.setTime(last - (59 - i) * 300_000L);
            candle.setIndex(candle.getTime() << 32);
            // Opens repeat every 10 candles, from 0.975 to 0.9885 in steps of 0.0015, so highs
            // reach 0.9895 and lows go down to 0.974.
            double open = 0.975 + i % 10 * 0.0015;
            candle.setOpen(open);
            candle.setClose(open + 0.0005);
            candle.setHigh(open + 0.001);
            candle.setLow(open - 0.001);
            candle.setVolume(1000);
            feed.publish(candle);
        }
        // Installed before HostSpecificationReference is read in the block below.
        TestHostSpecification.install();
        ChartInstrumentService instruments = new DefaultChartInstrumentServiceBuilder()
                .setInstrumentProfileProvider(new StaticInstrumentProfileProvider(InstrumentProfileUtils.loadInstrumentProfiles(
                        TradingChartTest.class.getResource("profiles.txt"))))
                .setChartInstrumentFactory(new DefaultChartInstrumentFactory(profile -> Set.of(CandlePrice.LAST)))
                .build();
        TradingChartController[] chart = new TradingChartController[1];
        SwingUtilities.invokeAndWait(() -> {
            DefaultTradingChartFactoryCreator creator = new DefaultTradingChartFactoryCreator();
            creator.setFeed(feed).setChartSpecification(specification)
                    .setHostSpecification(HostSpecificationReference.getSpecification()).setChartInstrumentService(instruments);
            creator.setSpecification(specification);
            ChartConfiguration configuration = new ChartConfiguration();
            configuration.setShortcuts(new HashMap<>());
            chart[0] = (TradingChartController) creator.build().createChart(configuration);
            chart[0].setSymbol("AUD/CAD");
            // The view is given the same 900 by 600 size as the image that paint draws into.
            chart[0].getView().setSize(900, 600);
        });
        return chart[0];
    }

    /**
     * Lays out the whole tree by hand, each parent before its children, so painting into an image
     * finds every component placed.
     */
    private static void layout(Component component) {
        component.doLayout();
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                layout(child);
            }
        }
    }

    /**
     * Layout and painting both run on the event thread, and the image is returned only after
     * invokeAndWait has finished.
     */
    private static BufferedImage paint(TradingChartController chart) throws Exception {
        BufferedImage image = new BufferedImage(900, 600, BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> {
            layout(chart.getView());
            Graphics2D g = image.createGraphics();
            chart.getView().paint(g);
            g.dispose();
        });
        return image;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Component> T find(Component root, Class<T> type) {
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

    /** The row of the price in the chart view. */
    private static int rowOf(TradingChartController chart, double price) {
        PriceAxisConverter converter = chart.getMainSubgraphController().getConvertersAndModels().getPriceAxisConverter();
        IndicatorsComponent pane = find(chart.getMainSubgraphController().getView(), IndicatorsComponent.class);
        // convertPriceToPixels gives a y inside the indicators pane, and convertPoint moves it
        // into the view's coordinates, where paint draws.
        return SwingUtilities.convertPoint(pane, 0, (int) converter.convertPriceToPixels(price), chart.getView()).y;
    }

    /** Pixels of the order and position line colour (0x958543) in the row or the one below. */
    private static int linePixels(BufferedImage image, int row) {
        // Scans rows row and row + 1, clipped to the image, and the mask drops the alpha byte; a
        // 900-wide image gives at most 1800 matches.
        int count = 0;
        for (int y = Math.max(row, 0); y <= row + 1 && y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                count += (image.getRGB(x, y) & 0xffffff) == 0x958543 ? 1 : 0;
            }
        }
        return count;
    }

    private static boolean linesAt(TradingChartController chart, BufferedImage image, double[] prices) {
        for (double price : prices) {
            // More than 100 matching pixels counts as a line, and one missing price fails the
            // whole set.
            if (linePixels(image, rowOf(chart, price)) <= 100) {
                return false;
            }
        }
        return true;
    }

    @Test
    void demoGroupsAreDrawnAtTheirPricesAndTheLimitStopAndPositionButtonsAskForAnOrderEntryAtTheClickedPrice() throws Exception {
        TradingChartController chart = createChart();
        BufferedImage image = null;
        // Prices where the groups are expected to be drawn; 0.9812, used below, must have no line,
        // and the clicks go there.
        double[] prices = {0.9830, 0.9835, 0.9788, 0.98, 0.986};
        boolean drawn = false;
        // checked on the same paint, as the price scale may settle again after it
        for (int attempt = 0; attempt < 50 && !drawn; attempt++) {
            // Up to 50 tries 200 ms apart, about ten seconds in all.
            Thread.sleep(200);
            image = paint(chart);
            drawn = linesAt(chart, image, prices);
        }
        assertTrue(drawn, "no lines at " + Arrays.toString(prices));
        // Fewer than 20 line pixels at 0.9812 means the clicks below land on empty chart space and
        // not on a group.
        assertTrue(linePixels(image, rowOf(chart, 0.9812)) < 20);

        TradingDefaultChartControls controls = (TradingDefaultChartControls) chart.getView().getChartControls();
        IndicatorsComponent pane = find(chart.getMainSubgraphController().getView(), IndicatorsComponent.class);
        int paneRow = (int) chart.getMainSubgraphController().getConvertersAndModels().getPriceAxisConverter().convertPriceToPixels(0.9812);
        Point click = SwingUtilities.convertPoint(pane, 400, paneRow, chart.getView()); // the view is the top, off screen
        List<JButton> buttons = List.of(controls.getLimitButton(), controls.getStopButton(), controls.getPositionButton());
        for (JButton button : buttons) {
            SwingUtilities.invokeAndWait(() -> {
                // Each button arms an order mode, and the press, release and click at one point
                // then place it; the pane gets coordinates 400 and paneRow, and the screen point
                // is taken from the view.
                button.doClick();
                for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                    pane.dispatchEvent(new MouseEvent(pane, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
                            400, paneRow, click.x, click.y, 1, false, MouseEvent.BUTTON1));
                }
            });
        }
        // Waits up to about three seconds for all three requests.
        for (int attempt = 0; attempt < 30 && specification.requests.size() < 3; attempt++) {
            Thread.sleep(100);
        }
        assertEquals(3, specification.requests.size());
        // The position button produces a blank with no order type, hence the null.
        assertEquals(Arrays.asList(ChartOrderType.LIMIT, ChartOrderType.STOP, null), specification.requests.stream()
                .map(request -> ((OrderEntryBlank) request).getOrderType()).toList());
        for (Object request : specification.requests) {
            // The tolerance of 0.00011 leaves room for the row having been truncated to an int
            // pixel.
            assertEquals(0.9812, ((OrderEntryBlank) request).getPrice(), 0.00011);
        }
        SwingUtilities.invokeAndWait(chart::close);
    }

    @Test
    void onAPercentPriceAxisALimitClickAboveTheMarketAsksToSellAtTheClickedPrice() throws Exception {
        TradingChartController chart = createChart();
        // Waits until the line at 0.9830 is drawn, so the groups are in place before the axis is
        // switched.
        for (int attempt = 0; attempt < 50 && linePixels(paint(chart), rowOf(chart, 0.9830)) < 100; attempt++) {
            Thread.sleep(200);
        }
        PriceAxisConverter prices = chart.getMainSubgraphController().getConvertersAndModels().getPriceAxisConverter();
        SwingUtilities.invokeAndWait(() -> {
            // Sets the axis to values relative to the main series, and fires RECALCULATED so that
            // listeners on the price-axis model see the change.
            prices.getModel().getConfiguration().setValueTransformer(PriceAxisValueTransformer.RELATIVE_MAIN);
            prices.getModel().fireModelChanged(PriceAxisEvent.RECALCULATED);
        });
        // Painted once after the switch, before any row is read from the converter.
        paint(chart);
        double reference = new MainSeriesReferencePriceProvider(chart.getModel().getData()).getReferencePrice();
        // On the relative axis a price has to be transformed against the reference price before it
        // can be mapped to pixels.
        int paneRow = (int) prices.convertPriceToPixels(prices.getValueTransformer().getTransformedValue(0.9893, reference));
        IndicatorsComponent pane = find(chart.getMainSubgraphController().getView(), IndicatorsComponent.class);
        Point click = SwingUtilities.convertPoint(pane, 400, paneRow, chart.getView());
        SwingUtilities.invokeAndWait(() -> {
            ((TradingDefaultChartControls) chart.getView().getChartControls()).getLimitButton().doClick();
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                pane.dispatchEvent(new MouseEvent(pane, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
                        400, paneRow, click.x, click.y, 1, false, MouseEvent.BUTTON1));
            }
        });
        for (int attempt = 0; attempt < 30 && specification.requests.isEmpty(); attempt++) {
            Thread.sleep(100);
        }
        OrderEntryBlank blank = (OrderEntryBlank) specification.requests.get(0);
        assertEquals(0.9893, blank.getPrice(), 0.00011); // the market is at 0.989
        // A limit order above the market price is expected to be a sell.
        assertEquals(OrderSide.SELL, blank.getOrderSide());
        SwingUtilities.invokeAndWait(chart::close);
    }

    /** Dispatches mouse events to the pane, the left button down from press to drag, the screen point being the pane's. */
    private static void mouse(IndicatorsComponent pane, int x, int y, int... ids) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (int id : ids) {
                // The button mask is set only for press and drag, as with a button held down;
                // moves and drags carry a click count of 0, and moves carry no button.
                boolean down = id == MouseEvent.MOUSE_PRESSED || id == MouseEvent.MOUSE_DRAGGED;
                pane.dispatchEvent(new MouseEvent(pane, id, System.currentTimeMillis(), down ? InputEvent.BUTTON1_DOWN_MASK : 0,
                        x, y, x, y, id == MouseEvent.MOUSE_MOVED || id == MouseEvent.MOUSE_DRAGGED ? 0 : 1, false,
                        id == MouseEvent.MOUSE_MOVED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1));
            }
        });
    }

    /**
     * A click on the hovered order activates it (a press and drag on a line that is not active pans
     * the chart); a drag of the active line asks for an edit, and a click on the cross of the active
     * order or position asks to cancel it.
     */
    @Test
    void draggingTheClickedOrderLineAsksForAnEditWithTheNewPriceAndItsCrossForACancel() throws Exception {
        TradingChartController chart = createChart();
        for (int attempt = 0; attempt < 50 && linePixels(paint(chart), rowOf(chart, 0.9830)) < 100; attempt++) {
            Thread.sleep(200);
        }
        IndicatorsComponent pane = find(chart.getMainSubgraphController().getView(), IndicatorsComponent.class);
        PriceAxisConverter prices = chart.getMainSubgraphController().getConvertersAndModels().getPriceAxisConverter();
        int start = (int) prices.convertPriceToPixels(0.9830);
        int end = (int) prices.convertPriceToPixels(0.9850);
        // Move, press and release on the line make that order the active one; the paint after them
        // draws it in its active state.
        mouse(pane, 60, start, MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED);
        paint(chart);
        // With the line active, a press and drag picks it up; the drag passes the midpoint and
        // ends with a release on the row of 0.9850.
        mouse(pane, 60, start, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_DRAGGED);
        mouse(pane, 60, (start + end) / 2, MouseEvent.MOUSE_DRAGGED);
        mouse(pane, 60, end, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED);
        // The first request is the edit, and its master order carries the new price.
        ChartOrderGroupUpdateEvent edit = (ChartOrderGroupUpdateEvent) specification.requests.get(0);
        assertEquals(0.9850, edit.getMaster().getPrice(), 0.00011);

        paint(chart); // the order is drawn at its price again until the host updates the groups
        int cross = 20 + 120 + 10 + 8; // the labels pane at 20, 120 wide, the cross 10 to its right, 17 wide
        // For the order at 0.9830 and then the position at 0.9835, a click activates the line, a
        // repaint draws it, and a press on its cross at x 158 asks to cancel it.
        for (int row : new int[] {start, (int) prices.convertPriceToPixels(0.9835)}) {
            mouse(pane, 60, row, MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED);
            paint(chart);
            mouse(pane, cross, row, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED);
        }
        // Requests 1 and 2 are the order cancel and the position cancel, in the order they were
        // clicked; they are compared within 1e-9 because these are the groups' own prices, not
        // values read from a pixel row.
        assertEquals(0.9830, ((ChartOrderCancelEvent) specification.requests.get(1)).getCanceledAction().getPrice(), 1e-9);
        assertEquals(0.9835, ((ChartPositionCancelEvent) specification.requests.get(2)).getCanceledAction().getPrice(), 1e-9);
        // Exactly three requests, so the clicks that only activated lines asked the host for
        // nothing.
        assertEquals(3, specification.requests.size());
        SwingUtilities.invokeAndWait(chart::close);
    }
}
