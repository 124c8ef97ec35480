/*
 * Holds the state of one baseline drag. start records the price converter and moves the baseline
 * to the press point, update moves it to each later point, and finish applies an optional last
 * point and clears the converter. The two flags end at different times: started is cleared by
 * finish, while mouseEventsCaptured stays set until releaseMouseEvents.
 */
package com.fenvetro.dxchartpro.swing.chart.mouse;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.indicators.symbol.painters.DefaultBaselinePainter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;

import java.awt.Point;

/**
 * Processes baseline moving on mouse event.
 */
public class BaselineProcessor {

    private final ChartSettings settings;
    private PriceAxisConverter priceConverter;
    private boolean started;
    private boolean mouseEventsCaptured;

    public BaselineProcessor(ChartSettings settings) {
        this.settings = settings;
        this.started = false;
        this.mouseEventsCaptured = false;
    }

    public void update(Point point) {
        // Needs priceConverter, which only start sets, so update must follow start and come before
        // finish.
        DefaultBaselinePainter.setBaselineY(settings, priceConverter, point.y);
    }

    public void start(PriceAxisConverter priceConverter, Point point) {
        started = true;
        mouseEventsCaptured = true;
        this.priceConverter = priceConverter;
        update(point);
    }

    public void finish(Point point) {
        if (point != null && priceConverter != null) {
            update(point);
        }
        started = false;
        priceConverter = null;
    }

    public void releaseMouseEvents() {
        mouseEventsCaptured = false;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isMouseEventsCaptured() {
        return mouseEventsCaptured;
    }

}
