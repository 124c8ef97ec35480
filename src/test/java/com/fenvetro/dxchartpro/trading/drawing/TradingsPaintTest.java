/*
 * Builds trading drawings with Tradings from demo order and position groups on a flat AUD/CAD
 * chart, paints them with the default strategy on a fake canvas, and checks where clicks hit.
 * setUp creates the chart data, the axis converters and a drawing creator, and records every
 * update or cancel event into events. painterOf rebuilds the drawings and picks the painter for
 * one group. The tests cover drawn hit areas, stepping prices with the up button and model,
 * delayed edit requests, cancel buttons, removal, NaN prices, label widths and theme colours.
 */
package com.fenvetro.dxchartpro.trading.drawing;

import com.dxfeed.event.candle.Candle;
import com.dxfeed.event.candle.CandleSymbol;
import com.dxfeed.glossary.PriceIncrements;
import com.fenvetro.dxchartpro.ChartInstrumentBuilder;
import com.fenvetro.dxchartpro.api.chart.ChartSpecification;
import com.fenvetro.dxchartpro.api.trading.dataModel.*;
import com.fenvetro.dxchartpro.api.trading.integration.ChartTradingPaintStrategy;
import com.fenvetro.dxchartpro.api.trading.modification.*;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.common.DrawingModels;
import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.drawing.common.DrawingsController;
import com.fenvetro.dxchartpro.localization.dxl10n.messageProvider.DxL10NMessageProvider;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartInstrumentType;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConfiguration;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.trading.drawing.impl.ChartTradingStrategyHelper.State;
import com.fenvetro.dxchartpro.trading.drawing.impl.DefaultChartTradingPaintStrategy;
import com.fenvetro.dxchartpro.trading.drawing.impl.TradingActionPainter;
import com.fenvetro.dxchartpro.trading.drawing.impl.TradingLabelsPanPainter;
import com.fenvetro.dxchartpro.trading.event.TradingChartRuntimeEvent;
import com.fenvetro.dxchartpro.trading.model.TradingChartData;
import com.fenvetro.dxchartpro.trading.swing.chart.demo.ChartTestObjects;
import com.fenvetro.dxchartpro.trading.theme.TradingTheme;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Trading drawings built by Tradings from the chart data and painted by the default strategy on
 * prices 0.97 to 0.99 over 200 pixels; labels pane at x 20, 120 wide.
 */
class TradingsPaintTest {
    private static final String SYMBOL = "AUD/CAD";
    /**
     * Collects both trading data events and update or cancel requests. A copy on write list is
     * used because the delayed edit request is added after the test thread has started reading.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private double textWidth;
    /**
     * The canvas is a dynamic proxy. getStringsWidth returns the field textWidth (0 until a test
     * sets it), other primitive methods return their type's zero value from a one element array,
     * and everything else returns null. Text widths are therefore the only measurement a test can
     * vary.
     */
    private final ChartCanvas canvas = (ChartCanvas) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{ChartCanvas.class}, (proxy, method, args) -> method.getName().equals("getStringsWidth") ? textWidth
                    : method.getReturnType().isPrimitive() && method.getReturnType() != void.class
                    ? Array.get(Array.newInstance(method.getReturnType(), 1), 0) : null);
    private TradingChartData<Object> data;
    private PriceAxisConverter prices;
    private TimeAxisConverter times;
    private Tradings<Drawing<?>, DrawingsController> tradings;

    @BeforeEach
    @SuppressWarnings({"unchecked", "rawtypes"})
    void setUp() {
        L10N.setMessageProvider(new DxL10NMessageProvider("en"));
        ChartConfiguration configuration = new ChartConfiguration();
        data = new TradingChartData<>(ChartSpecification.DEFAULT, configuration);
        CandleSymbol symbol = CandleSymbol.valueOf(SYMBOL);
        List<Candle> candles = new ArrayList<>();
        // Ten flat candles at 0.98, one minute apart starting at time 0. They fill the viewport of
        // 0 to 10 over 1000 pixels.
        for (int i = 0; i < 10; i++) {
            Candle candle = new Candle();
            candle.setEventSymbol(symbol);
            candle.setTime(60_000L * i);
            candle.setOpen(0.98);
            candle.setHigh(0.98);
            candle.setLow(0.98);
            candle.setClose(0.98);
            candles.add(candle);
        }
        data.addCandles(candles, symbol);
        data.setPixelWidth(1000);
        data.setViewport(0, 10);
        data.setInstrument(ChartInstrumentBuilder.builder().setSymbol(SYMBOL).setType(ChartInstrumentType.FOREX)
                .setPriceIncrements(PriceIncrements.valueOf(0.0001)).build());
        times = new TimeAxisConverter(new ChartModel<>(data, configuration, ChartSpecification.DEFAULT));
        prices = new PriceAxisConverter(new PriceAxisConfiguration(), false);
        // The price axis spans 0.97 to 0.99 over 220 pixels, so one increment of 0.0001 is about
        // 1.1 pixels.
        prices.getModel().setPixelsAmount(220);
        prices.getModel().setExtremums(0.99, 0.97, 0.99, 0.97);
        ChartTradingPaintStrategy strategy = new DefaultChartTradingPaintStrategy();
        // The creator returns a labels pane painter for the labels pane model and an action
        // painter for every other model. The action painter cast assumes each remaining model is a
        // TradingActionDrawingModel.
        tradings = new Tradings<>(new com.fenvetro.dxchartpro.drawing.register.DrawingCreator<>() {
            public com.fenvetro.dxchartpro.drawing.common.Drawing<?> createDrawing(com.fenvetro.dxchartpro.drawing.DrawingModel model) {
                return model instanceof TradingLabelsPanModel
                        ? new TradingLabelsPanPainter((TradingLabelsPanModel) model, strategy)
                        : new TradingActionPainter<>((TradingActionDrawingModel) model, strategy);
            }
            // The empty drawing type list means this creator registers no drawing types of its
            // own.
            public java.util.Collection<com.fenvetro.dxchartpro.drawing.DrawingType> getDrawingTypes() { return java.util.List.of(); }
        }, data, new UpdateEventListener() {
            // Update and both kinds of cancel request go into events, in the same list as the data
            // events.
            public void update(ChartGroupUpdateEvent event) { events.add(event); }
            public void cancel(ChartPositionCancelEvent event) { events.add(event); }
            public void cancel(ChartOrderCancelEvent event) { events.add(event); }
        }, configuration.getChartSettings());
        // The controller hands back the tradings object itself. The listener passed alongside
        // ignores every event.
        tradings.setOwnerAndListener(new DrawingsController() {
            public com.fenvetro.dxchartpro.base.Drawings<?, ?> getDrawings() { return tradings; }
            public DrawingModels getDrawingModels() { return null; }
            public void onRecreateDrawings() { }
        }, event -> { });
    }

    private int y(double price) {
        // The pixel value is truncated to int. Hit tests therefore use whole pixel rows, for
        // example y(0.9830) plus 6.
        return (int) prices.convertPriceToPixels(price);
    }

    private DrawingInfo info() {
        return new DrawingInfo() {
            public PriceAxisConverter getPriceAxisConverter() { return prices; }
            public TimeAxisConverter getTimeAxisConverter() { return times; }
            public ReferencePriceProvider getReferencePriceProvider() { return prices; }
            public PriceFormatter getPriceFormatter() { return prices.getPriceFormatter(); }
        };
    }

    @SuppressWarnings("unchecked")
    private TradingActionPainter<AbstractTradingAction, ?> painterOf(ChartTradeGroup group) {
        // The drawings are rebuilt first so the list reflects the groups currently set on the
        // data. The painter is then chosen by identity with the group, not by equality.
        tradings.recreateDrawings();
        return (TradingActionPainter<AbstractTradingAction, ?>) tradings.getDrawingsList().stream()
                .filter(d -> ((ChartTradingAction) ((TradingDrawingModel<?>) d.getModel()).getTrading()).getTradeGroup() == group)
                .findFirst().orElseThrow();
    }

    @Test
    void demoGroupsAreDrawnAtTheirPricesAndOtherSymbolsAreLeftOut() {
        List<ChartTradeGroup> groups = List.of(
                ChartTestObjects.createSingleOrderGroup(SYMBOL, "1", 0.9830, 10.0),
                ChartTestObjects.createPositionGroup(SYMBOL, "2", 0.9835, -10.0),
                ChartTestObjects.createOrderGroup(SYMBOL, "3", 0.9788, true, -10.0),
                ChartTestObjects.createOCOGroup(SYMBOL, "4", 0.9800, true, 10.0));
        // The listener is attached after setUp, so only the two setGroups calls below produce data
        // events.
        data.setTradingDataListener(events::add);
        data.setGroups(groups);
        // The second call adds an EUR/USD group. It must raise the added type of event but never
        // appear among the drawings.
        data.setGroups(List.of(groups.get(0), groups.get(1), groups.get(2), groups.get(3),
                ChartTestObjects.createSingleOrderGroup("EUR/USD", "5", 0.9810, 10.0)));
        assertEquals(List.of(TradingChartRuntimeEvent.Type.GROUPS_UPDATED, TradingChartRuntimeEvent.Type.GROUPS_ADDED_AND_UDATED),
                events.stream().map(e -> ((TradingChartRuntimeEvent) e).getType()).toList());

        tradings.recreateDrawings();
        assertEquals(5, tradings.getDrawingsList().size()); // the masters of AUD/CAD; OCO has two
        for (Drawing<?> drawing : tradings.getDrawingsList()) {
            TradingActionPainter<?, ?> painter = (TradingActionPainter<?, ?>) drawing;
            painter.paint(canvas, data, info());
            Trading master = painter.getModel().getTrading();
            // Clicking on the master's line at x 300 must hit its key. Six pixels lower must hit
            // nothing, because only the regular line and label are drawn.
            assertEquals(((ChartTradingAction) master).getKey(), painter.getActive(300, y(master.getPrice())));
            assertNull(painter.getActive(300, y(master.getPrice()) + 6));
        }
        for (ChartTradeGroup group : groups) {
            TradingActionPainter<AbstractTradingAction, ?> painter = painterOf(group);
            // paintActive draws the expanded form of the group. Its extension map holds one key
            // per trading action in the group, plus the whole active area key, which is excluded
            // from the count.
            painter.paintActive(canvas, data, times, prices);
            assertEquals(group.getTradingActions().size(), painter.getExtensionMap().keySet().stream()
                    .filter(key -> key != ChartTradingPaintStrategy.WHOLE_ACTIVE_AREA_KEY).count());
            for (AbstractTradingAction action : group.getTradingActions()) {
                // Each action of the expanded group must be hit at its own price row.
                assertEquals(action.getKey(), painter.getActive(300, y(action.getPrice())), action.toString());
            }
        }
    }

    @Test
    void upButtonAsksForAnEditAfterTheDelay() throws InterruptedException {
        ChartTradeGroup single = ChartTestObjects.createSingleOrderGroup(SYMBOL, "1", 0.9830, 10.0);
        data.setGroups(List.of(single));
        TradingActionPainter<AbstractTradingAction, ?> painter = painterOf(single);
        painter.paintActive(canvas, data, times, prices);
        // the up button spans x 5 to 15 and the 7 rows ending 3 above the line
        painter.clickOnActive(10, y(0.9830) - 6, 1, PriceIncrements.valueOf(0.0001));
        // The click steps the model price at once by one increment, from 0.9830 to 0.9831, before
        // any request is sent.
        assertEquals(0.9831, painter.getModel().getPrice(), 1e-9);
        assertTrue(events.isEmpty());
        // The test expects no edit request within 700 ms of the click. After that it waits up to
        // 40 more rounds of 100 ms, about 4 seconds, for the request.
        Thread.sleep(700);
        assertTrue(events.isEmpty());
        for (int i = 0; i < 40 && events.isEmpty(); i++) {
            Thread.sleep(100);
        }
        ChartOrderGroupUpdateEvent edit = (ChartOrderGroupUpdateEvent) events.remove(0);
        assertEquals(0.9831, edit.getMaster().getPrice(), 1e-9);
        // The group's base order still holds 0.9830. The new price appears only in the request's
        // master.
        assertEquals(0.9830, GroupUtils.getBaseOrder(single).getPrice(), 1e-9);
    }

    @Test
    void upOnTheOtherLegStepsThatLegsPrice() {
        ChartTradeGroup oco = ChartTestObjects.createOCOGroup(SYMBOL, "4", 0.9800, true, 10.0);
        data.setGroups(List.of(oco));
        TradingActionPainter<AbstractTradingAction, ?> painter = painterOf(oco);
        AbstractTradingAction other = oco.getTradingActions().stream()
                .filter(action -> action != painter.getModel().getTrading()).findFirst().orElseThrow();
        // The up step is addressed by the other leg's key, not the painter's own trading.
        painter.getModel().up(other.getKey(), PriceIncrements.valueOf(0.0001));
        // The assertion expects the model's active trade action to sit one increment, 0.0001,
        // above the leg's price as read from the group.
        assertEquals(other.getPrice() + 0.0001, painter.getModel().getActiveTradeAction().getPrice(), 1e-9);
    }

    @Test
    void aRemovedDrawingStaysGoneAfterTheRebuild() {
        ChartTradeGroup single = ChartTestObjects.createSingleOrderGroup(SYMBOL, "1", 0.9830, 10.0);
        ChartTradeGroup position = ChartTestObjects.createPositionGroup(SYMBOL, "2", 0.9835, -10.0);
        data.setGroups(List.of(single, position));
        // The removal must survive recreateDrawings. Only the position of the second group may be
        // drawn afterwards.
        tradings.removeDrawings(List.of(painterOf(single)));
        tradings.recreateDrawings();
        assertEquals(List.of(GroupUtils.getPosition(position)), tradings.getDrawingsList().stream()
                .map(d -> ((TradingDrawingModel<?>) d.getModel()).getTrading()).toList());
    }

    @Test
    void anOrderWithNoPriceLeavesNoHitAreas() {
        ChartTradeGroup single = ChartTestObjects.createSingleOrderGroup(SYMBOL, "1", 0.9830, 10.0);
        data.setGroups(List.of(single));
        TradingActionPainter<AbstractTradingAction, ?> painter = painterOf(single);
        // The first paint creates hit areas at 0.9830. Repainting after the price is set to NaN
        // must remove them.
        painter.paint(canvas, data, info());
        ((ChartOrder) painter.getModel().getTrading()).setPrice(Double.NaN);
        painter.paint(canvas, data, info());
        assertNull(painter.getActive(300, y(0.9830)));
    }

    @Test
    void cancelButtonsAskToCancelTheOrderOrThePosition() {
        ChartTradeGroup oco = ChartTestObjects.createOCOGroup(SYMBOL, "4", 0.9800, true, 10.0);
        ChartTradeGroup position = ChartTestObjects.createPositionGroup(SYMBOL, "2", 0.9835, -10.0);
        data.setGroups(List.of(oco, position));

        TradingActionPainter<AbstractTradingAction, ?> painter = painterOf(oco);
        painter.paintActive(canvas, data, times, prices);
        AbstractTradingAction leg = painter.getModel().getTrading();
        // The click is at x 198, to the right of the labels pane, which runs from 20 to 140, on
        // the OCO leg's row. It must raise a cancel request for that leg as the first event.
        painter.clickOnActive(20 + 120 + 10 + 35 + 5 + 8, y(leg.getPrice()), 1, PriceIncrements.valueOf(0.0001));
        assertSame(leg, ((ChartOrderCancelEvent) events.get(0)).getCanceledAction());

        painter = painterOf(position);
        painter.paintActive(canvas, data, times, prices);
        // For a position the cancel click is at x 158, which is 40 pixels left of the order's. It
        // must cancel the group's position as the second and last event.
        painter.clickOnActive(20 + 120 + 10 + 8, y(0.9835), 1, PriceIncrements.valueOf(0.0001));
        assertSame(GroupUtils.getPosition(position), ((ChartPositionCancelEvent) events.get(1)).getCanceledAction());
        assertEquals(2, events.size());
    }

    @Test
    void aLabelsPaneFurtherRightKeepsItsLabelsWidth() {
        ChartTradeGroup single = ChartTestObjects.createSingleOrderGroup(SYMBOL, "1", 0.9830, 10.0);
        data.setGroups(List.of(single));
        TradingActionPainter<AbstractTradingAction, ?> painter = painterOf(single);
        ((TradingLabelsPanModel) tradings.getTradingLabelPane().getModel()).setPosition(400);
        painter.paint(canvas, data, info());
        int belowLine = y(0.9830) + 8; // off the line, still on the label
        // With the 5 pixel offset, x 524 is the label's last pixel column and x 525 is past it.
        assertNotNull(painter.getActive(400 + 119 + 5, belowLine));
        assertNull(painter.getActive(400 + 120 + 5, belowLine));
    }

    @Test
    void labelsWidenForLongTextCollapsedTradingsDrawNothingAndColoursFollowTheTheme() {
        ChartTradeGroup single = ChartTestObjects.createSingleOrderGroup(SYMBOL, "1", 0.9830, 10.0);
        data.setGroups(List.of(single));
        TradingActionPainter<AbstractTradingAction, ?> painter = painterOf(single);
        painter.paint(canvas, data, info());
        int belowLine = y(0.9830) + 8; // off the line, still on the label
        // With a text width of 0 the label keeps its width of 120. x 144 is on the label and x 220
        // is past it.
        assertNotNull(painter.getActive(20 + 119 + 5, belowLine));
        assertNull(painter.getActive(20 + 200, belowLine));
        textWidth = 200; // needs 200 + 20 + 5: the label grows from 120 in steps of 10 to 230
        painter.paint(canvas, data, info());
        // With a text width of 200 the label is 230 wide, so x 254 is still on it and x 255 is
        // not.
        assertNotNull(painter.getActive(20 + 229 + 5, belowLine));
        assertNull(painter.getActive(20 + 230 + 5, belowLine));

        // A trading of COLLAPSED type at price 0.98. drawRegular must return no hit areas for it.
        Trading collapsed = new Trading() {
            public Double getPrice() { return 0.98; }
            public ChartTradingType getTradingType() { return ChartTradingType.COLLAPSED; }
        };
        assertTrue(new DefaultChartTradingPaintStrategy().drawRegular(canvas, 20, 120, collapsed, times, prices, prices).isEmpty());

        // The State colours are read from the current theme rather than fixed values, so these
        // assertions follow whichever theme is loaded.
        assertEquals(ThemeLoader.getCurrentTheme().getActiveDrawingColor(), State.ACTIVE.getBorder());
        assertEquals(ThemeLoader.getCurrentTheme().getAppBackgroundColor(), State.NORMAL.getBackground());
        assertEquals(102, State.FADED.getAlpha());
        assertEquals(ChartColor.valueOf(0x95, 0x85, 0x43), TradingTheme.BUY_COLOR);
    }
}
