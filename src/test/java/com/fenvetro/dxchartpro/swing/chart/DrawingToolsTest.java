package com.fenvetro.dxchartpro.swing.chart;

import static com.fenvetro.dxchartpro.swing.chart.ChartFactoryBuilderTest.createChart;
import static com.fenvetro.dxchartpro.swing.chart.ChartFactoryBuilderTest.feedWithCandles;
import static com.fenvetro.dxchartpro.swing.chart.ChartFactoryBuilderTest.find;
import static com.fenvetro.dxchartpro.swing.chart.ChartFactoryBuilderTest.paintCandles;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.DrawingToolCombo;
import com.fenvetro.dxchartpro.swing.drawing.DrawingsInfo;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

class DrawingToolsTest {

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

    static Component canvas(ChartController chart) {
        return chart.getMainSubgraphController().getView().getIndicatorsComponent();
    }

    static void mouse(Component c, int id, int x, int y, int clicks) throws Exception {
        int mods = id == MouseEvent.MOUSE_DRAGGED || id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0;
        SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods,
            x, y, x, y, clicks, false, MouseEvent.BUTTON1)));
    }

    static void click(Component c, int x, int y) throws Exception {
        mouse(c, MouseEvent.MOUSE_MOVED, x, y, 0);
        mouse(c, MouseEvent.MOUSE_PRESSED, x, y, 1);
        mouse(c, MouseEvent.MOUSE_RELEASED, x, y, 1);
    }

    static List<ActivatableDrawing<?>> drawings(ChartController chart) {
        List<ActivatableDrawing<?>> result = new ArrayList<>();
        chart.getMainSubgraphController().getDrawingsGroupedByType().values()
            .forEach(list -> list.forEach(pair -> result.add(pair.getFirst())));
        return result;
    }

    static void select(ChartController chart, DrawingMode mode) throws Exception {
        DrawingToolCombo combo = find(chart.getView(), DrawingToolCombo.class);
        SwingUtilities.invokeAndWait(() -> combo.setSelectedItem(mode));
    }

    /** Clicks along a diagonal until the tool's drawing is saved; returns the clicks it took. */
    static int create(ChartController chart, DrawingMode mode) throws Exception {
        select(chart, mode);
        int before = drawings(chart).size();
        int clicks = 0;
        while (drawings(chart).size() == before && clicks < 5) {
            click(canvas(chart), 150 + 80 * clicks, 120 + 50 * clicks);
            clicks++;
        }
        assertEquals(before + 1, drawings(chart).size(), mode + " made no drawing");
        return clicks;
    }

    @Test
    void everyToolOfTheComboCreatesItsDrawingWithTheClicksItExpects() throws Exception {
        ChartController chart = chart();
        DrawingToolCombo combo = find(chart.getView(), DrawingToolCombo.class);
        Map<Integer, List<DrawingMode>> byClicks = new TreeMap<>();
        for (int i = 0; i < combo.getItemCount(); i++) {
            DrawingMode mode = combo.getItemAt(i);
            if (mode == DrawingMode.NO) {
                continue;
            }
            int clicks = create(chart, mode);
            List<ActivatableDrawing<?>> all = drawings(chart);
            ActivatableDrawing<?> made = all.stream()
                .filter(d -> DrawingsInfo.getModelClass(mode) == d.getModel().getClass()).findFirst().orElseThrow();
            assertEquals(made.getVertexCount(), clicks, mode.name());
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
        SwingUtilities.invokeAndWait(chart::close);
    }
}
