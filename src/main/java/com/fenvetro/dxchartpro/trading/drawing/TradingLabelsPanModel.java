/*
 * Keeps the horizontal position and width of the trading labels pane, limited so the pane stays
 * inside the chart area. Values saved in chart settings are read when the model is built. Each
 * setter clamps the position and fires a repaint. Values are written back to the settings only
 * when updateFinished is called.
 */
package com.fenvetro.dxchartpro.trading.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.drawing.DrawingType;
import com.fenvetro.dxchartpro.event.DrawingEvent;

/**
 * This is a model for the area with trading labels; its position and width are stored in the chart settings
 */
public class TradingLabelsPanModel extends DrawingModel {
    public static DrawingType DRAWING_TYPE = new DrawingType("TradingLabelsPanTradingDrawing");

    private final ChartSettings chartSettings;

    public static final int PREFERRED_WIDTH = 120;
    /**
     * Used when the settings hold no saved width.
     */
    private int width = PREFERRED_WIDTH;
    private int position = 20;
    /**
     * Zero means the chart area size is not known yet; no clamping happens until it is set.
     */
    private int areaWidth;

    public TradingLabelsPanModel(ChartSettings chartSettings) {
        this.chartSettings = chartSettings;

        // These setters run while areaWidth is still 0, so the saved values are taken as they are;
        // clamping first applies on setAreaWidth.
        Integer position = chartSettings.getTradingLabelsPanelPosition();
        if (position != null) {
            setPosition(position);
        }
        Integer width = chartSettings.getTradingLabelsPanelWidth();
        if (width != null) {
            setWidth(width);
        }
    }

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    public void setAreaWidth(int width) {
        this.areaWidth = width;
        this.checkPosition();
        this.fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setWidth(int width) {
        this.width = width;
        this.checkPosition();
        this.fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setPosition(int position) {
        this.position = position;
        this.checkPosition();
        this.fireModelChanged(DrawingEvent.REPAINT);
    }

    /**
     * Caps only the upper side: with areaWidth 800 and width 120, a position of 700 becomes 680,
     * so the pane's right edge meets the area edge. If width is greater than areaWidth, the cap is
     * negative.
     */
    private void checkPosition() {
        if (areaWidth != 0) {
            int x = areaWidth - this.width;
            this.position = Math.min(x, this.position);
        }
    }

    /**
     * Saves to the settings only here, not in each setter, so a drag is stored once when it ends.
     */
    public void updateFinished() {
        chartSettings.setTradingLabelsPanelPosition(position);
        chartSettings.setTradingLabelsPanelWidth(width);
    }

    public int getWidth() {
        return width;
    }

    public int getPosition() {
        return position;
    }
}
