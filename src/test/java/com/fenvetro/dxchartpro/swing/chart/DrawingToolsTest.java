/*
 * Drives a real Swing chart with synthetic mouse and key events to test the drawing tools. It
 * checks the clicks each tool needs to make a drawing, moving a drawing and a single point by
 * dragging, snap to candle, and canvas state after active painting. It also covers the settings
 * popup, copy, paste, delete, hiding all drawings, and the context menu list of drawings. The
 * helpers build a visible chart fed with candles and send every event on the event thread through
 * invokeAndWait, so each event is handled before the next step runs. They read drawings from the
 * main subgraph controller. Each test opens its own chart and ends with close, which disposes
 * every open window.
 */
package com.fenvetro.dxchartpro.swing.chart;

import static com.fenvetro.dxchartpro.swing.chart.ChartFactoryBuilderTest.createChart;
import static com.fenvetro.dxchartpro.swing.chart.ChartFactoryBuilderTest.feedWithCandles;
import static com.fenvetro.dxchartpro.swing.chart.ChartFactoryBuilderTest.find;
import static com.fenvetro.dxchartpro.swing.chart.ChartFactoryBuilderTest.menuItem;
import static com.fenvetro.dxchartpro.swing.chart.ChartFactoryBuilderTest.paintCandles;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dxfeed.event.candle.Candle;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.PriceLevelModel;
import com.fenvetro.dxchartpro.drawing.TrendLineModel;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ChartContextMenuMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ChartControlsMessageBundle;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.InternalDrawingType;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.base.colorpicker.ColorButton;
import com.fenvetro.dxchartpro.swing.drawing.IndicatorPlotLineStyleLocalized;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.utils.ChartConverter;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.DrawingToolCombo;
import com.fenvetro.dxchartpro.swing.drawing.DrawingsInfo;
import com.fenvetro.dxchartpro.swing.HostSpecificationReference;
import com.fenvetro.dxchartpro.swing.tools.SwingCanvas;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

class DrawingToolsTest {

    /**
     * Shows the chart in a 900 by 600 frame on the event thread, so its components are laid out
     * with real sizes before pixel coordinates are used. It then paints the candles before
     * returning the chart.
     */
    static ChartController chart() throws Exception {
        ChartController chart = (ChartController) createChart(feedWithCandles());
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame();
            frame.add(chart.getView());
            frame.setSize(900, 600);
            frame.setVisible(true);
        });
        paintCandles(chart);
        return chart;
    }

    /** Closes the chart and the windows the test opened. */
    static void close(ChartController chart) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            chart.close();
            // Disposes every window in the JVM, not only the test frame, so popups and menus the
            // test opened are closed as well.
            Arrays.stream(Window.getWindows()).forEach(Window::dispose);
        });
    }

    static Component canvas(ChartController chart) {
        // The main subgraph's indicators component is the target for all synthetic mouse and key
        // events in these tests.
        return chart.getMainSubgraphController().getView().getIndicatorsComponent();
    }

    static void mouse(Component c, int id, int x, int y, int clicks) throws Exception {
        // Only presses and drags carry the left-button-down modifier. Moves and releases carry
        // none, which matches what a real left button reports.
        int mods = id == MouseEvent.MOUSE_DRAGGED || id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0;
        // invokeAndWait runs the dispatch on the event thread and blocks until it is done. Screen
        // and component coordinates are given the same values.
        SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods,
            x, y, x, y, clicks, false, MouseEvent.BUTTON1)));
    }

    static void click(Component c, int x, int y) throws Exception {
        // The move comes before the press, so the component sees the pointer at that point first,
        // as it would with a real mouse.
        mouse(c, MouseEvent.MOUSE_MOVED, x, y, 0);
        mouse(c, MouseEvent.MOUSE_PRESSED, x, y, 1);
        mouse(c, MouseEvent.MOUSE_RELEASED, x, y, 1);
    }

    static List<ActivatableDrawing<?>> drawings(ChartController chart) {
        List<ActivatableDrawing<?>> result = new ArrayList<>();
        // Flattens the per-type groups into one list of drawings, keeping the first element of
        // each pair. The list order follows the grouping map's iteration order.
        chart.getMainSubgraphController().getDrawingsGroupedByType().values()
            .forEach(list -> list.forEach(pair -> result.add(pair.getFirst())));
        return result;
    }

    static void select(ChartController chart, DrawingMode mode) throws Exception {
        DrawingToolCombo combo = find(chart.getView(), DrawingToolCombo.class);
        // Choosing a mode in the toolbar combo switches the active drawing tool.
        SwingUtilities.invokeAndWait(() -> combo.setSelectedItem(mode));
    }

    /** Clicks along a diagonal until the tool's drawing is saved; returns the clicks it took. */
    static int create(ChartController chart, DrawingMode mode) throws Exception {
        select(chart, mode);
        int before = drawings(chart).size();
        int clicks = 0;
        // Click k goes to (150 + 80k, 120 + 50k), so the first two clicks land at (150, 120) and
        // (230, 170); later tests rely on that line. The loop stops as soon as one drawing is
        // added, or after five clicks.
        while (drawings(chart).size() == before && clicks < 5) {
            click(canvas(chart), 150 + 80 * clicks, 120 + 50 * clicks);
            clicks++;
        }
        // If five clicks still add no drawing, the assertion fails and names the mode.
        assertEquals(before + 1, drawings(chart).size(), mode + " made no drawing");
        return clicks;
    }

    @Test
    void everyToolOfTheComboCreatesItsDrawingWithTheClicksItExpects() throws Exception {
        ChartController chart = chart();
        DrawingToolCombo combo = find(chart.getView(), DrawingToolCombo.class);
        Map<Integer, List<DrawingMode>> byClicks = new TreeMap<>();
        // Goes through every combo item except NO, which makes no drawing.
        for (int i = 0; i < combo.getItemCount(); i++) {
            DrawingMode mode = combo.getItemAt(i);
            if (mode == DrawingMode.NO) {
                continue;
            }
            int clicks = create(chart, mode);
            List<ActivatableDrawing<?>> all = drawings(chart);
            // Picks the first drawing whose model class is the one DrawingsInfo maps to this mode.
            ActivatableDrawing<?> made = all.stream()
                .filter(d -> DrawingsInfo.getModelClass(mode) == d.getModel().getClass()).findFirst().orElseThrow();
            // The number of clicks a tool needed must equal the vertex count of the drawing it
            // made.
            assertEquals(made.getVertexCount(), clicks, mode.name());
            // The TreeMap sorts by click count, and each list keeps the combo's order. The string
            // check below therefore also fixes the order of tools in the combo.
            byClicks.computeIfAbsent(clicks, k -> new ArrayList<>()).add(mode);
        }
        assertEquals("{1=[PRICE_LEVEL, TIME_LEVEL, HORIZONTAL_RAY, TEXT_NOTE, PRICE_LABEL, UP_ARROW, DOWN_ARROW], "
            + "2=[TREND_LINE, EXTENDED_LINE, ARROW, RAY, REGRESSION_CHANNEL, REGRESSION_TREND, INSCRIBED_OVAL, RECTANGLE, "
            + "FIBONACCI_CIRCLES, FIBONACCI_RETRACEMENT, FIBONACCI_RAYS, FIBONACCI_SPIRAL, FIBONACCI_TIME_RATIOS, "
            + "FIBONACCI_TIME_SERIES, CYCLE_BRACKETS, GAIN_LOSS_LINE, DATE_RANGE, PRICE_RANGE, DATE_PRICE_RANGE, "
            + "RANGE_VOLUME_BY_PRICE], "
            + "3=[CHANNEL, FLAT_TOP_BOTTOM, DISJOINT_ANGLE, PARALLEL_LINES, OVAL, TRIANGLE, ARC, CURVE, PITCHFORK, "
            + "SCHIFF_PITCHFORK, MODIFIED_SCHIFF_PITCHFORK, FIBONACCI_EXTENSIONS, FIBONACCI_TIME_EXTENSIONS]}",
            byClicks.toString());
        close(chart);
    }

    static void drag(Component c, int x1, int y1, int x2, int y2) throws Exception {
        mouse(c, MouseEvent.MOUSE_PRESSED, x1, y1, 1);
        // The drag passes through the midpoint. For (190, 145) to (290, 95) that is (240, 120).
        mouse(c, MouseEvent.MOUSE_DRAGGED, (x1 + x2) / 2, (y1 + y2) / 2, 0);
        mouse(c, MouseEvent.MOUSE_DRAGGED, x2, y2, 0);
        mouse(c, MouseEvent.MOUSE_RELEASED, x2, y2, 1);
    }

    static int x(ChartController chart, DrawingPoint point) {
        // Pixel x of a drawing point's time, from the main subgraph's time-axis converter.
        return ChartConverter.convertTimeToPixels(point, chart.getMainSubgraphController().getConvertersAndModels().getTimeAxisConverter());
    }

    static int y(ChartController chart, double price) {
        PriceAxisConverter converter = chart.getMainSubgraphController().getConvertersAndModels().getPriceAxisConverter();
        // Pixel y of a price. The same price-axis converter is passed for both converter
        // arguments.
        return ChartConverter.convertPriceToPixels(price, converter, converter);
    }

    @Test
    void draggingTheDrawingMovesItAndDraggingAPointMovesOnlyThatPoint() throws Exception {
        ChartController chart = chart();
        create(chart, DrawingMode.TREND_LINE);
        TrendLineModel line = (TrendLineModel) drawings(chart).get(0).getModel();
        DrawingPoint first = line.getFirstPoint().clone();
        DrawingPoint second = line.getSecondPoint().clone();
        // the creating clicks were (150, 120) and (230, 170): a click on the middle activates the line
        click(canvas(chart), 190, 145);
        // Drags 100 pixels right and 50 pixels up. Up on screen is a higher price, so both points
        // should gain time and price.
        drag(canvas(chart), 190, 145, 290, 95);
        assertTrue(line.getFirstPoint().getTime() > first.getTime() && line.getFirstPoint().getPrice() > first.getPrice());
        assertTrue(line.getSecondPoint().getTime() > second.getTime() && line.getSecondPoint().getPrice() > second.getPrice());
        // The pixel gap between the two points must stay within one pixel, so the line moved as a
        // whole.
        assertEquals(x(chart, second) - x(chart, first), x(chart, line.getSecondPoint()) - x(chart, line.getFirstPoint()), 1);

        // A copy is kept so it can be compared after the next drag.
        DrawingPoint moved = line.getSecondPoint().clone();
        // Pressing exactly on the first point's pixel position grabs only that vertex.
        int fx = x(chart, line.getFirstPoint()), fy = y(chart, line.getFirstPoint().getPrice());
        drag(canvas(chart), fx, fy, fx, fy + 60);
        // After dragging 60 pixels down, the first point must sit 60 pixels lower, within one
        // pixel, while the second point stays equal to its copy.
        assertEquals(fy + 60, y(chart, line.getFirstPoint().getPrice()), 1);
        assertEquals(moved, line.getSecondPoint());
        close(chart);
    }

    @Test
    void snapToCandleMovesTheClickedPointOntoTheCandlePrice() throws Exception {
        ChartController chart = chart();
        ChartData<?> data = chart.getModel().getData();
        int height = canvas(chart).getHeight();
        Candle candle = null;
        // Scans the visible candles from last to first and keeps the first one whose high lies
        // more than 20 pixels inside the top and bottom of the canvas. This keeps the click 3
        // pixels above the high on the canvas.
        for (int i = data.getVisibleCandles().getCount() - 1; candle == null && i >= 0; i--) {
            Candle c = data.getVisibleCandles().getElement(i).getOhlc();
            if (y(chart, c.getHigh()) > 20 && y(chart, c.getHigh()) < height - 20) {
                candle = c;
            }
        }
        // Adds half the bar width, rounded, to reach the bar's centre. For example, a ratio of 7
        // adds Math.round(3.5), which is 4.
        int x = ChartConverter.convertTimeToPixels(candle.getTime(),
            chart.getMainSubgraphController().getConvertersAndModels().getTimeAxisConverter())
            + (int) Math.round(data.getPixelPerBarRatio() / 2.0);
        int highY = y(chart, candle.getHigh());
        // Runs once with snapping off and once with it on, on the same chart.
        for (boolean snap : new boolean[] {false, true}) {
            chart.getModel().getConfiguration().getChartSettings().setSnapToCandle(snap);
            select(chart, DrawingMode.PRICE_LEVEL);
            click(canvas(chart), x, highY - 3);
            List<ActivatableDrawing<?>> all = drawings(chart);
            // The last drawing in the list is taken as the price level just made.
            double price = ((PriceLevelModel) all.get(all.size() - 1).getModel()).getPrice();
            // Without snapping, the price maps back to the click's y of highY - 3. With snapping,
            // it maps to the candle high's y. Both checks allow one pixel.
            assertEquals(snap ? highY : highY - 3, y(chart, price), 1, snap ? "snapped" : "not snapped");
        }
        close(chart);
    }

    @Test
    void anActivePriceLevelLeavesTheCanvasToTheDrawingsPaintedAfterIt() throws Exception {
        ChartController chart = chart();
        create(chart, DrawingMode.PRICE_LEVEL);
        BufferedImage image = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
        // A 10 by 10 off-screen image wrapped in a SwingCanvas lets the test read the painted
        // pixels directly.
        SwingCanvas canvas = new SwingCanvas(image.createGraphics(), 10, 10);
        SwingUtilities.invokeAndWait(() -> {
            // Paints the price level in its active state, then fills the whole canvas red. The
            // fill covers the centre pixel with pure red only if active painting left no canvas
            // state that changes later fills.
            drawings(chart).get(0).paintActive(canvas, chart.getModel().getData(),
                chart.getMainSubgraphController().getConvertersAndModels());
            canvas.setColor(ChartColor.valueOf(Color.RED));
            canvas.fillRect(0, 0, 10, 10);
        });
        assertEquals(Color.RED.getRGB(), image.getRGB(5, 5));
        close(chart);
    }

    @SuppressWarnings("unchecked")
    static <T extends Component> T findWhere(Component root, Class<T> type, Predicate<T> condition) {
        // Depth-first search that checks a component before its children. It returns the first
        // match, or null if nothing matches.
        if (type.isInstance(root) && condition.test((T) root)) {
            return (T) root;
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                T found = findWhere(child, type, condition);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void theSettingsPanelChangesColourAndLineStyleAndRevertOrResetToDefaultsUndoesIt() throws Exception {
        ChartController chart = chart();
        create(chart, DrawingMode.TREND_LINE);
        TrendLineModel line = (TrendLineModel) drawings(chart).get(0).getModel();
        ChartColor colour = line.getColor();
        IndicatorPlotLineStyle style = line.getLineStyle().getLineStyle();
        // a double click on the line opens its settings
        mouse(canvas(chart), MouseEvent.MOUSE_MOVED, 190, 145, 0);
        // A click count of 2 on the press and the release makes this a double click on the line's
        // middle.
        mouse(canvas(chart), MouseEvent.MOUSE_PRESSED, 190, 145, 2);
        mouse(canvas(chart), MouseEvent.MOUSE_RELEASED, 190, 145, 2);
        SwingUtilities.invokeAndWait(() -> { }); // the popup is shown once the infobox shows the anchors
        // Fails with an exception if no visible tuning popup was opened.
        DxTuningPopup popup = (DxTuningPopup) Arrays.stream(Window.getWindows())
            .filter(w -> w instanceof DxTuningPopup && w.isVisible()).findFirst().orElseThrow();
        ColorButton colourButton = findWhere(popup, ColorButton.class, b -> true);
        // The line-style combo is told apart from other combos by its items, which are localized
        // line styles.
        JComboBox<?> styles = findWhere(popup, JComboBox.class, c -> c.getItemAt(0) instanceof IndicatorPlotLineStyleLocalized);
        SwingUtilities.invokeAndWait(() -> {
            // setColorAndNotify makes the popup react as it would to a colour the user picked.
            colourButton.setColorAndNotify(ChartColor.valueOf(Color.MAGENTA));
            styles.setSelectedItem(IndicatorPlotLineStyleLocalized.DOTTED);
        });
        assertEquals(ChartColor.valueOf(Color.MAGENTA), line.getColor());
        assertEquals(IndicatorPlotLineStyle.DOTTED, line.getLineStyle().getLineStyle());

        String revertText = L10N.getMessage(ChartControlsMessageBundle.REVERT_BUTTON);
        // The revert button is found by its localized text, and only while it is visible.
        AbstractButton revert = findWhere(popup, AbstractButton.class, b -> revertText.equals(b.getText()) && b.isVisible());
        SwingUtilities.invokeAndWait(revert::doClick);
        assertEquals(colour, line.getColor());
        assertEquals(style, line.getLineStyle().getLineStyle());

        // a new line has the default settings, so reset to defaults brings them back too
        SwingUtilities.invokeAndWait(() -> styles.setSelectedItem(IndicatorPlotLineStyleLocalized.DOTTED));
        String resetText = L10N.getMessage(ChartControlsMessageBundle.RESET_TO_DEFAULTS_BUTTON);
        AbstractButton reset = findWhere(popup, AbstractButton.class, b -> resetText.equals(b.getText()));
        SwingUtilities.invokeAndWait(reset::doClick);
        // After reset to defaults, the style must match the new line's original style.
        assertEquals(style, line.getLineStyle().getLineStyle());
        close(chart);
    }

    static void key(Component c, int code, int modifiers) throws Exception {
        // Sends only KEY_PRESSED, with no typed character, to the canvas.
        SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
            modifiers, code, KeyEvent.CHAR_UNDEFINED)));
    }

    @Test
    void copyAndPasteMakeASecondDrawingDeleteRemovesTheActiveOneAndHideAllHidesThem() throws Exception {
        ChartController chart = chart();
        create(chart, DrawingMode.TREND_LINE);
        TrendLineModel line = (TrendLineModel) drawings(chart).get(0).getModel();
        DrawingPoint first = line.getFirstPoint().clone();
        // Clicking the line's middle makes it active, so Ctrl+C copies it before it is moved.
        click(canvas(chart), 190, 145);
        key(canvas(chart), KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
        // The original line is moved after copying. The check below then shows that the paste
        // keeps the points held at copy time.
        drag(canvas(chart), 190, 145, 290, 95);
        key(canvas(chart), KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
        assertEquals(2, drawings(chart).size());
        TrendLineModel copy = (TrendLineModel) drawings(chart).stream().map(d -> d.getModel())
            .filter(m -> m != line).findFirst().orElseThrow();
        assertEquals(first, copy.getFirstPoint());

        // the moved line is still the active one
        key(canvas(chart), KeyEvent.VK_DELETE, 0);
        // Delete removes the active, moved original, which leaves only the pasted copy.
        assertEquals(List.of(copy), drawings(chart).stream().map(d -> d.getModel()).collect(Collectors.toList()));

        ChartSettings settings = chart.getChartConfiguration().getChartSettings();
        // Runs the visibility toggle by its action name on the event thread. It must set the
        // hide-all setting and make the remaining drawing report not visible.
        SwingUtilities.invokeAndWait(() -> chart.getActionsManager().perform("ToggleDrawingsVisibility"));
        assertTrue(settings.getHideAllDrawings());
        assertFalse(drawings(chart).get(0).isVisible(settings));
        close(chart);
    }

    @Test
    void theDrawingsListShowsTheChartsDrawingsAndRemovesOne() throws Exception {
        ChartController chart = chart();
        create(chart, DrawingMode.TREND_LINE);
        create(chart, DrawingMode.PRICE_LEVEL);
        // Switching to NO keeps the right click from being taken as input for a drawing tool.
        select(chart, DrawingMode.NO);
        // the context menu's "Remove drawings" lists every drawing after "Remove all"
        Component candles = canvas(chart);
        SwingUtilities.invokeAndWait(() -> {
            // Right-button press and release at (40, 400). Only the release is marked as a popup
            // trigger.
            candles.dispatchEvent(new MouseEvent(candles, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                InputEvent.BUTTON3_DOWN_MASK, 40, 400, 1, false, MouseEvent.BUTTON3));
            candles.dispatchEvent(new MouseEvent(candles, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
                40, 400, 1, true, MouseEvent.BUTTON3));
        });
        JPopupMenu popup = null;
        // Keeps the first JPopupMenu found while going through all windows.
        for (Window window : Window.getWindows()) {
            popup = popup != null ? popup : find(window, JPopupMenu.class);
        }
        JMenu list = (JMenu) menuItem(popup.getComponents(), L10N.getMessage(ChartContextMenuMessageBundle.REMOVE_DRAWINGS));
        List<String> items = Arrays.stream(list.getMenuComponents())
            .filter(c -> c instanceof JMenuItem).map(c -> ((JMenuItem) c).getText()).collect(Collectors.toList());
        // Expects "Remove all" plus one item for each of the two drawings.
        assertEquals(3, items.size(), items.toString());
        assertEquals(L10N.getMessage(ChartContextMenuMessageBundle.REMOVE_ALL), items.get(0));
        ActivatableDrawing<?> trendLine = drawings(chart).stream()
            .filter(d -> d.getModel() instanceof TrendLineModel).findFirst().orElseThrow();
        // Finds the item whose text equals the trend line's description, built with the chart's
        // price formatter and date pattern.
        JMenuItem remove = menuItem(list.getMenuComponents(), trendLine.getDescription(true,
            chart.getMainSubgraphController().getPriceFormatter(), HostSpecificationReference.getDateTimePattern()));
        SwingUtilities.invokeAndWait(remove::doClick);
        // Only the price level should remain after the trend line's item is clicked.
        assertEquals(List.of(DrawingMode.PRICE_LEVEL), drawings(chart).stream()
            .map(d -> ((InternalDrawingType) d.getType()).getMode()).collect(Collectors.toList()));
        close(chart);
    }
}
