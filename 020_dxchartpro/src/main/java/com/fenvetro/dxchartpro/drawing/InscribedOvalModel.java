/*
 * Models an inscribed oval drawn from the two points of its base class, adding one highlighter for
 * its fill that starts enabled with alpha 100. Listener calls are forwarded to the highlighter, so
 * its changes reach the drawing's listeners. clone gives the copy its own highlighter.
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
 * Inscribed Oval drawing.
 */
@Originator
public class InscribedOvalModel extends BaseTwoPointsLineModel {

    public static DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.INSCRIBED_OVAL);

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    @SuppressWarnings("unused")
    public InscribedOvalModel() {
    }

    public InscribedOvalModel(ChartSettings chartSettings) {
        super(chartSettings);
    }

    @OriginatorState(group = "STYLE")
    private HighlighterModel highlighter = new HighlighterModel(true);

    @Override
    public void addModelListener(@NotNull ModelListener<DrawingEvent> listener) {
        super.addModelListener(listener);
        highlighter.addModelListener(listener);
    }

    @Override
    public void removeModelListener(@NotNull ModelListener<DrawingEvent> listener) {
        super.removeModelListener(listener);
        highlighter.removeModelListener(listener);
    }

    @Override
    public void removeModelListenerByType(@NotNull Class<?> listenerClass) {
        super.removeModelListenerByType(listenerClass);
        highlighter.removeModelListenerByType(listenerClass);
    }

    public HighlighterModel getHighlighter() {
        return highlighter;
    }

    /**
     * Stores the new highlighter without firing an event.
     */
    public void setHighlighter(HighlighterModel highlighter) {
        this.highlighter = highlighter;
    }

    /**
     * Without the highlighter copy, the clone and the original would share one fill model, and
     * changing either would change both.
     */
    @Override
    public InscribedOvalModel clone() throws CloneNotSupportedException {
        InscribedOvalModel result = (InscribedOvalModel) super.clone();
        result.setHighlighter(getHighlighter().clone());
        return result;
    }
}
