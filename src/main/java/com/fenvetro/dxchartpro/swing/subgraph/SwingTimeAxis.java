/*
 * Draws the chart's time axis as a Swing component and lets the user reset or adjust the zoom from
 * it. Axis marks are generated by the axis model, rendered by the painter into an off-screen
 * ImageBuffer through paintToBuffer, and copied to screen in paint, where the crosshair bubble is
 * drawn on top without touching the buffer. Data events and pixel-width changes go through
 * repaintIntoBuffer, which also stores the visible time range that onModelChange compares against.
 * Mouse handling does nothing until setChartController has been called.
 */
package com.fenvetro.dxchartpro.swing.subgraph;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.event.ChartRuntimeEvent;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.CrosshairMode;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.subgraph.AxisModel;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxis;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisMarksGenerator;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisPainter;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeMarkType;
import com.fenvetro.dxchartpro.swing.ImageBuffer;
import com.fenvetro.dxchartpro.swing.Paintable;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;
import com.fenvetro.dxchartpro.swing.chart.ChartPanel;
import com.fenvetro.dxchartpro.swing.tools.SwingCanvas;
import com.fenvetro.dxchartpro.swing.tools.SwingStringDimensions;
import com.fenvetro.dxchartpro.theme.Theme;
import com.fenvetro.dxchartpro.theme.ThemeLoader;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;
import java.util.Optional;

import javax.swing.JComponent;

public class SwingTimeAxis extends JComponent implements Paintable, ModelListener<ChartRuntimeEvent> {

    private static final StylesParser STYLES = StylesParser.instantiate();

    /**
     * Holds the rendered axis; resized with the component and refilled through paintToBuffer
     * whenever its repaint flag is set.
     */
    private final ImageBuffer buffer = new ImageBuffer(this);
    private final TimeAxisPainter painter;
    private final ChartConfiguration configuration;
    private final AxisModel<TimeMarkType, TimeAxisConverter, TimeAxisMarksGenerator> model;
    private final TimeAxisConverter converter;
    private final ChartData<?> data;
    private ChartController chartController;
    /**
     * Times of the first and last visible candle at the last updateRange call, or 0 when there is
     * no candle list or element.
     */
    private long startTime, endTime;
    /**
     * Theme the buffer was last drawn with; a different current theme forces the buffer to be
     * redrawn.
     */
    private Theme lastPaintTheme;

    public SwingTimeAxis(ChartModel<?, ?> model,
        AxisModel<TimeMarkType, TimeAxisConverter, TimeAxisMarksGenerator> axisModel, TimeAxisConverter converter) {
        this.data = model.getData();
        this.painter = new TimeAxis(this.data, axisModel, new SwingStringDimensions(this), converter);
        this.configuration = model.getConfiguration();
        this.model = axisModel;
        this.converter = converter;

        // Keeps the buffer the same size as the component so the buffered image covers the whole
        // axis.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                int w = getWidth();
                int h = getHeight();
                buffer.setSize(w, h);
                repaint();
            }
        });

        // A pixel-width change regenerates the marks and the buffer, not just a plain repaint.
        data.addModelListener(l -> {
            if ((l).getType() == ChartRuntimeEvent.Type.PIXEL_WIDTH)
                repaintIntoBuffer();
        });
        AxisMouseAdapter mouseAdapter = new AxisMouseAdapter();
        addMouseListener(mouseAdapter);
        addMouseMotionListener(mouseAdapter);
        lastPaintTheme = ThemeLoader.getCurrentTheme();
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        // The first paint only fixes the preferred height, which is the font height plus twice the
        // text offset (font height 14 and offset 3 give 20). It then revalidates and returns, so
        // nothing is drawn on that pass.
        if (!isPreferredSizeSet()) {
            setPreferredSize(new Dimension(0, g.getFontMetrics().getHeight() + 2 * STYLES.TIME_AXIS_PAINTER_TEXT_OFFSET));
            revalidate();
            return;
        }

        Theme theme = ThemeLoader.getCurrentTheme();
        if (!Objects.equals(theme, lastPaintTheme)) {
            lastPaintTheme = theme;
            buffer.setNeedRepaint(true);
        }
        buffer.paintIfNeeded((Graphics2D) g, 0, 0);

        // The bubble is drawn straight onto the graphics after the buffer copy, so crosshair
        // movement never invalidates the buffered axis; these two modes skip it.
        if (configuration.getCrosshairMode() == CrosshairMode.NO ||
            configuration.getCrosshairMode() == CrosshairMode.NO_CROSS_NO_DATABOX) {
            return;
        }

        // The canvas is disposed in finally so it is released even if the painter throws.
        ChartCanvas canvas = new SwingCanvas(g, getWidth(), getHeight());
        try {
            painter.paintCrosshairBubble(canvas, theme.getCrossForegroundColor(), theme.getCrossTextColor());
        } finally {
            canvas.dispose();
        }
    }

    @Override
    public void paintToBuffer(Graphics g, int w, int h) {
        Theme theme = ThemeLoader.getCurrentTheme();
        ChartCanvas canvas = new SwingCanvas(g, w, h);
        try {
            painter.paintTimeAxis(canvas, theme.getAxisBackgroundColor(), theme.getTimeAxisForegroundColor());
        } finally {
            canvas.dispose();
        }
    }

    @Override
    public void onModelChange(ChartRuntimeEvent event) {
        // A NEW_DATA event whose first and last visible candle times equal the stored ones returns
        // early, without regenerating marks. Every other event, and NEW_DATA with a shifted range,
        // goes through repaintIntoBuffer.
        if (event.getType() == ChartRuntimeEvent.Type.NEW_DATA
            && isRangeChanged()) {
            return;
        }
        repaintIntoBuffer();
    }

    /**
     * Marks are generated before the range is stored and the buffer is flagged, so the next paint
     * renders the new marks.
     */
    public void repaintIntoBuffer() {
        model.generateMarks(converter);
        updateRange();
        buffer.setNeedRepaint(true);
        repaint();
    }

    public void setChartController(ChartController chartController) {
        this.chartController = chartController;
    }

    // Returns true when the visible time range matches the one stored by the last updateRange()
    private boolean isRangeChanged() {
        ValueList<ChartCandle> visibleCandles = data.getVisibleCandles();

        long recentStartTime = getCandleTime(visibleCandles, 0);
        long recentEndTime = getCandleTime(visibleCandles, visibleCandles.getCount() - 1);
        return startTime == recentStartTime
            && endTime == recentEndTime;
    }

    private void updateRange() {
        ValueList<ChartCandle> visibleCandles = data.getVisibleCandles();
        startTime = getCandleTime(visibleCandles, 0);
        endTime = getCandleTime(visibleCandles, visibleCandles.getCount() - 1);
    }

    private static long getCandleTime(ValueList<ChartCandle> visibleCandles, int index) {
        // A null list or a null element both end in 0, because map yields an empty Optional for a
        // null result.
        return Optional.ofNullable(visibleCandles)
            .map(candles -> candles.getElement(index))
            .map(Ohlc::getTime)
            .orElse(0L);
    }

    public AxisModel<TimeMarkType, TimeAxisConverter, TimeAxisMarksGenerator> getModel() {
        return model;
    }

    public TimeAxisConverter getConverter() {
        return converter;
    }

    private class AxisMouseAdapter extends MouseAdapter {

        /**
         * Snapshot of the viewport taken at press; every drag event is measured against it rather
         * than against the previous drag event.
         */
        int startX, startIndex, lastIndex;
        double ratio;

        @Override
        public void mouseClicked(MouseEvent e) {
            // Only a double (or higher) click resets the zoom.
            if (e.getClickCount() < 2 || chartController == null) {
                return;
            }
            chartController.getViewportController().zoomReset();
        }

        @Override
        public void mousePressed(MouseEvent e) {
            if (chartController == null) {
                return;
            }
            startX = e.getX();
            ChartData<?> cd = chartController.getModel().getData();
            startIndex = cd.getStartIndex();
            // Index of the last visible bar: with start 100 and 50 visible bars it is 149.
            lastIndex = startIndex + cd.getVisibleIndexesCount() - 1;
            ratio = cd.getPixelPerBarRatio();
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            // The -1 values mark that no drag is in progress.
            startX = -1;
            startIndex = -1;
            lastIndex = -1;
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            if (chartController == null) {
                return;
            }
            ChartData<?> chartData = chartController.getModel().getData();
            // Pixels dragged are turned into bars using the ratio saved at press. Example: start
            // 100, ratio 10, pointer moved 35 px left gives 3.5, which rounds to 4, so the new
            // start is 104. The result is clamped at 0. Only the start edge moves while lastIndex
            // stays fixed, so the visible span changes width.
            int newStartIndex = Math.max(startIndex + (int) Math.round((startX - e.getX()) / ratio), 0);
            // adjustZoom is called only when the rounded start index actually differs from the
            // current one.
            if (chartData.getStartIndex() != newStartIndex) {
                chartController.getViewportController().adjustZoom(newStartIndex, lastIndex);
            }
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            // Cursor changes go through the chart view rather than this component's own setCursor.
            setCursor(Cursor.WAIT_CURSOR);
        }

        @Override
        public void mouseExited(MouseEvent e) {
            setCursor(Cursor.DEFAULT_CURSOR);
        }

        private void setCursor(int cursor) {
            if (chartController == null) {
                return;
            }
            ChartPanel<? extends ChartControlsContainer> container = chartController.getView();
            container.setCursorNoSave(SwingTimeAxis.this, cursor);
        }
    }
}
