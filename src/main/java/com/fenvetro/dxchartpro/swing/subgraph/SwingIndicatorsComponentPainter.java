/*
 * Paints a chart pane's data area on a Swing canvas in a fixed order: background, instrument
 * watermark, grid, session breaks, foreground, global drawings and, when enabled, a baseline. Grid
 * lines are drawn once into small off-screen images, then stamped at every axis mark. The active
 * drawing and the historic event popup are kept as state that callers set through the setters,
 * then paint through separate calls. Global drawings skip the active drawing, so that drawing is
 * painted only through paintActiveDrawing.
 */
package com.fenvetro.dxchartpro.swing.subgraph;

import com.fenvetro.dxchartpro.api.trading.integration.WaterMarkPaintStrategy;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.StringDimensions;
import com.fenvetro.dxchartpro.core.indicators.Indicator;
import com.fenvetro.dxchartpro.core.indicators.symbol.painters.DefaultBaselinePainter;
import com.fenvetro.dxchartpro.drawing.impl.InternalDrawings;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.helpers.LineStroke;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.model.HistoricCorporateEventImageIconData;
import com.fenvetro.dxchartpro.subgraph.AxisConvertersAndModels;
import com.fenvetro.dxchartpro.subgraph.AxisMark;
import com.fenvetro.dxchartpro.subgraph.IndicatorsComponentPainter;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeMarkType;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.ActiveDrawingData;
import com.fenvetro.dxchartpro.swing.drawing.ActiveDrawingInfo;
import com.fenvetro.dxchartpro.swing.tools.ChartSwingUtilities;
import com.fenvetro.dxchartpro.swing.tools.SwingCanvas;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Responsible for painting of the data area, indicators and drawings
 */
public class SwingIndicatorsComponentPainter<CD extends ChartData<?>> extends IndicatorsComponentPainter<CD> {
    /**
     * Shared parser whose image height constant sizes both the horizontal and the vertical grid
     * line images.
     */
    private static final StylesParser styles = StylesParser.instantiate();
    /**
     * One-pixel round-capped dotted stroke, one pixel on and five off, used for every horizontal
     * price grid line.
     */
    private static final Stroke STROKE = new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1, new float[]{1,5}, 0);
    /**
     * May be null, in which case paintInstrumentWaterMark draws nothing.
     */
    private final WaterMarkPaintStrategy waterMarkPainStrategy;
    /**
     * Holds the popup state given to setActiveHistoricEventPopup until
     * paintActiveHistoricEventPopup draws it.
     */
    private final HistoricEventPopupComponentPainter historicEventPopupComponentPainter;

    /**
     * Null when no drawing is active; setActiveDrawingData replaces it.
     */
    protected ActiveDrawingInfo activeDrawingInfo;

    public SwingIndicatorsComponentPainter(List<? extends Indicator<?, ?, ?>> indicators, CD chartData,
        AxisConvertersAndModels convertersAndModels, InternalDrawings<?, ?> globalDrawings,
        StringDimensions stringDimensions, ChartSettings chartSettings, ChartConfiguration chartConfiguration,
        WaterMarkPaintStrategy waterMarkPaintStrategy) {
        super(indicators, chartData, convertersAndModels, globalDrawings, stringDimensions, chartSettings, chartConfiguration);
        this.waterMarkPainStrategy = waterMarkPaintStrategy;
        historicEventPopupComponentPainter = new HistoricEventPopupComponentPainter(chartSettings);
    }

    @Override
    protected void paintGlobalDrawings(ChartCanvas g) {
        // The filter compares by identity so the active drawing is left out here; otherwise it
        // would be drawn twice, once plainly and once with its active look.
        ActivatableDrawing<?> activatableDrawing = getActiveDrawing();
        globalDrawings.getDrawingsList()
            .stream()
            .filter(globalDrawing -> activatableDrawing != globalDrawing && globalDrawing.isVisible(chartSettings))
            .forEach(globalDrawing -> globalDrawing.paint(g, chartData, converters));
    }

    /**
     * Returns active drawing
     *
     * @return active drawing
     */
    public ActivatableDrawing<?> getActiveDrawing() {
        return activeDrawingInfo == null ? null : activeDrawingInfo.getDrawing();
    }

    public void paintActiveDrawing(ChartCanvas g) {
        // The active drawing obeys the same visibility settings as the other drawings.
        if (activeDrawingInfo != null && activeDrawingInfo.getDrawing().isVisible(chartSettings)) {
            activeDrawingInfo.getDrawing().paintActive(g, chartData, activeDrawingInfo);
        }
    }

    public void paintActiveHistoricEventPopup(ChartCanvas g) {
        historicEventPopupComponentPainter.paintHistoricEventPopup(g);
    }

    /**
     * Sets active drawing info
     *
     * @param activeDrawingData drawing info
     */
    public void setActiveDrawingData(ActiveDrawingData<?> activeDrawingData) {
        // Wraps the data with the price axis converter current at this call, and passing null
        // clears the active drawing.
        this.activeDrawingInfo = activeDrawingData == null ? null :
                new ActiveDrawingInfo(activeDrawingData, converters.getPriceAxisConverter());
    }

    public void setActiveHistoricEventPopup(HistoricCorporateEventImageIconData eventImageItem) {
        historicEventPopupComponentPainter.setActiveHistoricEventPopupInfo(eventImageItem);
    }

    /**
     * Prepares an off-screen grid image's graphics with antialiasing and the theme's grid colour;
     * the caller then sets the stroke.
     */
    private static void setupGridGraphics(Graphics2D g2, ChartColor gridForeground) {
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(gridForeground.toColor());
    }

    @Override
    public void paintAll(ChartCanvas g) {
        // Order sets stacking: later steps paint over earlier ones, so the baseline ends up on top
        // of drawings and grid.
        paintBackground(g);
        paintInstrumentWaterMark(g);
        paintBackgroundGridIfNeeded(g);
        paintSessionBreaksIfNeeded(g);
        paintForeground(g, getActiveDrawing());
        paintGlobalDrawings(g);
        paintChartTypeSpecifics(g);
    }

    @Override
    public void paintPriceGrid(ChartCanvas g) {
        // Needs a SwingCanvas, since only it can make and stamp images; any other ChartCanvas
        // fails with ClassCastException.
        SwingCanvas swingCanvas = (SwingCanvas) g;
        int width = g.getWidth();
        // The line is drawn at y 0 of one full-width image, so drawing the image at a mark's
        // coordinate puts the line exactly on that mark.
        Image hImage = swingCanvas.
                createImage(width, styles.INDICATORS_COMPONENT_PAINTER_PRICE_GRID_IMAGE_HEIGHT);
        Graphics2D hGraphics = (Graphics2D) hImage.getGraphics();
        setupGridGraphics(hGraphics, ThemeLoader.getCurrentTheme().getGridForegroundColor());
        hGraphics.setStroke(STROKE);
        hGraphics.drawLine(0, 0, width, 0);
        for (AxisMark<Object> mark : converters.getPriceAxisModel().getMarks()) {
            swingCanvas.drawImage(hImage, 0, mark.getCoordinate());
        }
    }

    @Override
    public void paintTimeGrid(ChartCanvas g) {
        SwingCanvas swingCanvas = (SwingCanvas) g;
        int height = g.getHeight();
        // one pre-rendered vertical line image per line style
        Map<IndicatorPlotLineStyle, Image> lines = new EnumMap<>(IndicatorPlotLineStyle.class);
        // Images are cached by style for this call only, so five marks using two styles build just
        // two images.
        for (AxisMark<TimeMarkType> mark : converters.getTimeAxisModel().getMarks()) {
            IndicatorPlotLineStyle lineStyle = mark.getType().getLineStyle();
            Image vImage = lines.get(lineStyle);
            if (vImage == null) {
                // The image height constant is used here as the width, giving a narrow,
                // full-height strip with its line at x 0.
                vImage = swingCanvas.
                        createImage(styles.INDICATORS_COMPONENT_PAINTER_PRICE_GRID_IMAGE_HEIGHT, height);
                Graphics2D vGraphics = (Graphics2D) vImage.getGraphics();
                setupGridGraphics(vGraphics, ThemeLoader.getCurrentTheme().getGridForegroundColor());
                vGraphics.setStroke(getStroke(lineStyle));
                vGraphics.drawLine(0, 0, 0, height);
                lines.put(lineStyle, vImage);
            }
            swingCanvas.drawImage(vImage, mark.getCoordinate(), 0);
        }
    }

    /**
     * Dash arrays give on and off lengths in pixels, for example {5,5} is five drawn then five
     * blank; any other style throws, aborting paintTimeGrid.
     */
    private static Stroke getStroke(IndicatorPlotLineStyle lineStyle) {
        float[] dash;
        switch (lineStyle) {
        case DOTTED:
            dash = new float[]{1,5};
            break;
        case SHORTDASHED:
            dash = new float[]{5,5};
            break;
        case DOTDASHED:
            dash = new float[]{25,5};
            break;
        case LONGDASHED:
            dash = new float[]{50,5};
            break;
        case PIECEWISE:
            // Returns directly because the piecewise stroke comes from its own factory and needs
            // no dash array.
            return ChartSwingUtilities.createPiecewiseStroke(1);
        default:
            throw new IllegalArgumentException("Unsupported plot line style " + lineStyle);
        }
        return ChartSwingUtilities.createStroke(1, dash);
    }

    public void paintInstrumentWaterMark(ChartCanvas g) {
        if (waterMarkPainStrategy != null) {
            waterMarkPainStrategy.drawWaterMark(g);
        }
    }

    private void paintChartTypeSpecifics(ChartCanvas g) {
        // The baseline is drawn only when the configuration enables it and the price axis model
        // has chart settings.
        if (!chartConfiguration.isBaselineEnabled()) {
            return;
        }
        if (converters.getPriceAxisConverter().getModel().getChartSettings() == null) {
            return;
        }

        // The cast truncates the computed position to a whole pixel row.
        int baselineY = (int) DefaultBaselinePainter.getBaselineY(chartSettings, converters.getPriceAxisConverter());

        // A three-pixel line in grid colour, then a one-pixel line in border colour on the same
        // row, gives a thin line edged in grid colour.
        g.setStroke(LineStroke.SOLID, 3);
        g.setColor(ThemeLoader.getCurrentTheme().getGridForegroundColor());
        g.drawLine(0, baselineY, g.getWidth() - 1, baselineY);

        g.setStroke(LineStroke.SOLID, 1);
        g.setColor(ThemeLoader.getCurrentTheme().getAppBorderColor());
        g.drawLine(0, baselineY, g.getWidth() - 1, baselineY);
    }
}
