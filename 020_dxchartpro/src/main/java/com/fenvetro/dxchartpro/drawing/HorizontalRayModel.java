/*
 * Models a horizontal ray anchored at one point and drawn with a line style, taking its default
 * color from the theme through InternalDrawingModel. Both constructors run init to create the
 * style and the point. Listener calls are forwarded to both, and getPrices reports the point's
 * price as the ray's only price.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Horizontal Ray drawing.
 */
@Originator
public class HorizontalRayModel extends InternalDrawingModel {

    public static DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.HORIZONTAL_RAY);

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    /**
     * init must run in every constructor: the two fields have no initializers, so without it they
     * stay null and the listener methods and getPrices would throw.
     */
    @SuppressWarnings("unused")
    public HorizontalRayModel() {
        init();
    }

    public HorizontalRayModel(ChartSettings chartSettings) {
        super(chartSettings);
        init();
    }

    private void init() {
        // A fresh LineStyle has width 1 and a solid line.
        lineStyle = new LineStyle();
        point = new DrawingPoint();
    }

    @OriginatorState(group = "STYLE")
    private LineStyle lineStyle;
    @OriginatorState
    private DrawingPoint point;

    /**
     * Forwards the listener to the style and the point, so edits to either reach the drawing's
     * listeners.
     */
    @Override
    public void addModelListener(@NotNull ModelListener<DrawingEvent> listener) {
        super.addModelListener(listener);
        lineStyle.addModelListener(listener);
        point.addModelListener(listener);
    }

    @Override
    public void removeModelListener(@NotNull ModelListener<DrawingEvent> listener) {
        super.removeModelListener(listener);
        lineStyle.removeModelListener(listener);
        point.removeModelListener(listener);
    }

    @Override
    public void removeModelListenerByType(@NotNull Class<?> listenerClass) {
        super.removeModelListenerByType(listenerClass);
        lineStyle.removeModelListenerByType(listenerClass);
        point.removeModelListenerByType(listenerClass);
    }

    public LineStyle getLineStyle() {
        return lineStyle;
    }

    public void setLineStyle(LineStyle lineStyle) {
        this.lineStyle = lineStyle;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public DrawingPoint getPoint() {
        return point;
    }

    public void setPoint(DrawingPoint point) {
        this.point = point;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    /**
     * Replaces the shared style and point that super.clone copied by reference; each setter fires
     * REPAINT on the result.
     */
    @Override
    public HorizontalRayModel clone() throws CloneNotSupportedException {
        HorizontalRayModel result = (HorizontalRayModel) super.clone();
        result.setLineStyle(lineStyle.clone());
        result.setPoint(point.clone());
        return result;
    }

    /**
     * Returns an immutable one-element list.
     */
    @Override
    public List<Double> getPrices() {
        return Collections.singletonList(point.getPrice());
    }
}
