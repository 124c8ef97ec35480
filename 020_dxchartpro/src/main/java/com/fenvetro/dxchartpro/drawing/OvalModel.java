/*
 * Models an oval defined by the two points of its base class plus a third point, with a
 * highlighter for the fill that starts enabled at alpha 100. Setting either nested model fires
 * REPAINT, and listener calls are forwarded to both. clone copies both, so the result shares
 * neither with the original.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;

import org.jetbrains.annotations.NotNull;

/**
 * Oval drawing.
 */
@Originator
public class OvalModel extends BaseTwoPointsLineModel {

    public static DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.OVAL);

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    @SuppressWarnings("unused")
    public OvalModel() {
    }

    public OvalModel(ChartSettings chartSettings) {
        super(chartSettings);
    }

    @OriginatorState
    private DrawingPoint thirdPoint = new DrawingPoint();
    @OriginatorState(group = "STYLE")
    private HighlighterModel highlighter = new HighlighterModel(true);

    /**
     * Adds the listener to this drawing first, then to the third point and the highlighter, so
     * moving the third point notifies the same listener.
     */
    @Override
    public void addModelListener(@NotNull ModelListener<DrawingEvent> listener) {
        super.addModelListener(listener);
        thirdPoint.addModelListener(listener);
        highlighter.addModelListener(listener);
    }

    @Override
    public void removeModelListener(@NotNull ModelListener<DrawingEvent> listener) {
        super.removeModelListener(listener);
        thirdPoint.removeModelListener(listener);
        highlighter.removeModelListener(listener);
    }

    @Override
    public void removeModelListenerByType(@NotNull Class<?> listenerClass) {
        super.removeModelListenerByType(listenerClass);
        thirdPoint.removeModelListenerByType(listenerClass);
        highlighter.removeModelListenerByType(listenerClass);
    }

    public DrawingPoint getThirdPoint() {
        return thirdPoint;
    }

    public void setThirdPoint(DrawingPoint thirdPoint) {
        this.thirdPoint = thirdPoint;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public HighlighterModel getHighlighter() {
        return highlighter;
    }

    public void setHighlighter(HighlighterModel highlighter) {
        this.highlighter = highlighter;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    /**
     * super.clone shares the third point and the highlighter. The copies set here end that
     * sharing, and each setter fires REPAINT on the result.
     */
    @Override
    public OvalModel clone() throws CloneNotSupportedException {
        OvalModel result = (OvalModel) super.clone();
        result.setThirdPoint(thirdPoint.clone());
        result.setHighlighter(highlighter.clone());
        return result;
    }
}
