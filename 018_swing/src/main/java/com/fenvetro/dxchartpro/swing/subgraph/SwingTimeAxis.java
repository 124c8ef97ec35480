/*
 * Draws the chart's time axis strip, caching the axis marks in an off-screen image and drawing the
 * crosshair bubble over it on each paint. Resizes, pixel-width changes and chart model events feed
 * into buffer resizing or repaintIntoBuffer. repaintIntoBuffer regenerates marks through the axis
 * model and converter, records the visible time range and marks the buffer dirty. The stored start
 * and end times are shared by updateRange and isRangeChanged so that some NEW_DATA events can be
 * skipped. Mouse drags on the axis become viewport changes through the chart controller, and
 * nothing happens until setChartController has supplied one.
 */
package com.fenvetro.dxchartpro.swing.subgraph;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.StringDimensions;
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

/**
 * The swing time axis component.
 */
public class SwingTimeAxis extends JComponent implements Paintable, ModelListener<ChartRuntimeEvent> {

    private static final StylesParser STYLES = StylesParser.instantiate();
    private final ImageBuffer buffer = new ImageBuffer(this);
    private final TimeAxisPainter painter;
    private final ChartConfiguration configuration;
    private final AxisModel<TimeMarkType, TimeAxisConverter, TimeAxisMarksGenerator> model;
    private final TimeAxisConverter converter;
    private final ChartData<?> data;

    /**
     * Stays null until setChartController is called, and every mouse handler checks it first.
     */
    private ChartController chartController;

    /**
     * First and last visible candle times as of the last updateRange, or 0 when the list or
     * element was null; isRangeChanged compares against them.
     */
    private long startTime;
    private long endTime;

    /**
     * Remembered so that paint can spot a theme switch and invalidate the cached image even though
     * no model event reported it.
     */
    private Theme lastPaintTheme;

    public SwingTimeAxis(ChartModel<?, ?> model,
                         AxisModel<TimeMarkType, TimeAxisConverter, TimeAxisMarksGenerator> axisModel,
                         TimeAxisConverter converter)
    {
        this.data = model.getData();
        this.painter = new TimeAxis(data, axisModel, new SwingStringDimensions(this), converter);
        this.configuration = model.getConfiguration();
        this.model = axisModel;
        this.converter = converter;

        // Keeps the off-screen image the same size as the component, so the cached axis always
        // covers the full width after a resize.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                int width = getWidth();
                int height = getHeight();
                buffer.setSize(width, height);
                repaint();
            }
        });
        // A pixel-width change moves every mark's x position, so marks are regenerated rather than
        // just repainted.
        data.addModelListener(event -> {
            if (event.getType() == ChartRuntimeEvent.Type.PIXEL_WIDTH) {
                repaintIntoBuffer();
            }
        });

        AxisMouseAdapter adapter = new AxisMouseAdapter();
        addMouseListener(adapter);
        addMouseMotionListener(adapter);

        lastPaintTheme = ThemeLoader.getCurrentTheme();
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        // On the first paint the height is unknown. It becomes the font height plus twice the text
        // offset, and the method returns without drawing so the layout can apply that size before
        // the next paint.
        if (!isPreferredSizeSet()) {
            setPreferredSize(new Dimension(0,
                    g.getFontMetrics().getHeight() + 2 * STYLES.TIME_AXIS_PAINTER_TEXT_OFFSET));
            revalidate();
            return;
        }
        Theme theme = ThemeLoader.getCurrentTheme();
        if (!Objects.equals(theme, lastPaintTheme)) {
            lastPaintTheme = theme;
            // The cached image holds theme colours, so a theme switch forces it to be redrawn
            // before it is copied to the screen.
            buffer.setNeedRepaint(true);
        }
        Graphics2D g2 = (Graphics2D) g;
        buffer.paintIfNeeded(g2, 0, 0);
        // The bubble is drawn straight onto the screen graphics above the cached image, so moving
        // the crosshair never rebuilds the axis image. The two modes with no crosshair skip it.
        if (configuration.getCrosshairMode() != CrosshairMode.NO &&
                configuration.getCrosshairMode() != CrosshairMode.NO_CROSS_NO_DATABOX)
        {
            ChartCanvas canvas = new SwingCanvas(g, getWidth(), getHeight());
            try {
                painter.paintCrosshairBubble(canvas, theme.getCrossForegroundColor(), theme.getCrossTextColor());
            } finally {
                canvas.dispose();
            }
        }
    }

    @Override
    public void paintToBuffer(Graphics g, int width, int height) {
        Theme theme = ThemeLoader.getCurrentTheme();
        ChartCanvas canvas = new SwingCanvas(g, width, height);
        try {
            painter.paintTimeAxis(canvas, theme.getAxisBackgroundColor(), theme.getTimeAxisForegroundColor());
        } finally {
            canvas.dispose();
        }
    }

    @Override
    public void onModelChange(ChartRuntimeEvent event) {
        // Every event type triggers a repaint except NEW_DATA, which is skipped only when
        // isRangeChanged returns true. That happens when the first and last visible candle times
        // equal those stored by the last updateRange.
        if (event.getType() != ChartRuntimeEvent.Type.NEW_DATA || !isRangeChanged()) {
            repaintIntoBuffer();
        }
    }

    public void repaintIntoBuffer() {
        // Marks are generated before the buffer is flagged, so the next paintToBuffer draws the
        // new marks and not stale ones.
        model.generateMarks(converter);
        updateRange();
        buffer.setNeedRepaint(true);
        repaint();
    }

    public void setChartController(ChartController controller) {
        this.chartController = controller;
    }

    private boolean isRangeChanged() {
        ValueList<ChartCandle> candles = data.getVisibleCandles();
        long newStartTime = getCandleTime(candles, 0);
        long newEndTime = getCandleTime(candles, candles.getCount() - 1);
        return startTime == newStartTime && endTime == newEndTime;
    }

    private void updateRange() {
        ValueList<ChartCandle> candles = data.getVisibleCandles();
        startTime = getCandleTime(candles, 0);
        endTime = getCandleTime(candles, candles.getCount() - 1);
    }

    private static long getCandleTime(ValueList<ChartCandle> candles, int index) {
        // A null candle list or a null element yields 0 instead of throwing.
        return Optional.ofNullable(candles).map(candleList -> candleList.getElement(index)).map(Ohlc::getTime)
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
         * Snapshot of the drag start taken on press: mouse x, first visible index, first index
         * after the visible range, and pixels per bar.
         */
        int startX;
        int startIndex;
        int lastIndex;
        double ratio;

        @Override
        public void mousePressed(MouseEvent e) {
            if (chartController != null) {
                this.startX = e.getX();

                ChartData<?> data = chartController.getModel().getData();
                this.startIndex = data.getStartIndex();
                // The end index stays fixed for the whole drag, so dragging moves only the start
                // and changes how many bars fit, which is a zoom.
                this.lastIndex = startIndex + data.getVisibleIndexesCount();
                this.ratio = data.getPixelPerBarRatio();
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            // Reset to -1 on release; a drag that arrives without a new press would compute from
            // these values.
            this.startX = -1;
            this.startIndex = -1;
            this.lastIndex = -1;
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            if (chartController != null) {
                ChartData<?> chartData = chartController.getModel().getData();

                // The pixel distance is converted to bars. For example, pressing at x=200 and
                // dragging to x=150 with ratio 10 gives startIndex + round(50/10) = startIndex +
                // 5. Dragging left moves the start later.
                int newStartIndex = startIndex + (int)Math.round((startX - e.getX()) / ratio);
                // adjustZoom is called only when the rounded index differs from the current start,
                // so moves of less than a bar do not reach the viewport controller.
                if (chartData.getStartIndex() != newStartIndex) {
                    chartController.getViewportController().adjustZoom(newStartIndex, lastIndex);
                }
            }
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            setCursor(Cursor.WAIT_CURSOR);
        }

        @Override
        public void mouseExited(MouseEvent e) {
            setCursor(Cursor.DEFAULT_CURSOR);
        }

        private void setCursor(int cursor) {
            // The cursor goes through the chart view's setCursorNoSave for this component; without
            // a controller the cursor is left unchanged.
            if (chartController != null) {
                ChartPanel<? extends ChartControlsContainer> view = chartController.getView();
                view.setCursorNoSave(SwingTimeAxis.this, cursor);
            }
        }
    }
}
