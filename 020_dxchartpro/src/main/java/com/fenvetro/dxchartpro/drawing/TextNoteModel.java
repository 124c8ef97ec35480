/*
 * Holds a text note drawing: one anchor point, a line style, a TextModel with the text, and a
 * background highlighter. Listener registration is passed on to all four nested models, so edits
 * on any of them reach the drawing's listeners. Setters store the given part and fire REPAINT, and
 * clone gives the copy its own copy of each part. getPrices reports the anchor's price as a
 * one-element list.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.theme.ThemeLoader;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@Originator
public class TextNoteModel extends InternalDrawingModel implements DrawingWithBackground {

    public static DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.TEXT_NOTE);

    @OriginatorState(group = "STYLE")
    private HighlighterModel background = new HighlighterModel(false, 50, ThemeLoader.getCurrentTheme().getNeutralColor());

    @OriginatorState(group = "STYLE")
    private LineStyle lineStyle = new LineStyle();
    @OriginatorState
    private DrawingPoint point = new DrawingPoint();
    @OriginatorState(group = "STYLE")
    private TextModel text = new TextModel();

    public TextNoteModel() {
        super();
    }

    public TextNoteModel(ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    /**
     * Registers on this drawing and on the line style, point, text and background; both remove
     * methods cover the same four, so no nested part keeps the listener.
     */
    @Override
    public void addModelListener(@NotNull ModelListener<DrawingEvent> listener) {
        super.addModelListener(listener);
        lineStyle.addModelListener(listener);
        point.addModelListener(listener);
        text.addModelListener(listener);
        background.addModelListener(listener);
    }

    @Override
    public void removeModelListener(@NotNull ModelListener<DrawingEvent> listener) {
        super.removeModelListener(listener);
        lineStyle.removeModelListener(listener);
        point.removeModelListener(listener);
        text.removeModelListener(listener);
        background.removeModelListener(listener);

    }

    @Override
    public void removeModelListenerByType(@NotNull Class<?> listenerClass) {
        super.removeModelListenerByType(listenerClass);
        lineStyle.removeModelListenerByType(listenerClass);
        point.removeModelListenerByType(listenerClass);
        text.removeModelListenerByType(listenerClass);
        background.removeModelListenerByType(listenerClass);

    }

    public void setLineStyle(LineStyle lineStyle) {
        this.lineStyle = lineStyle;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setPoint(DrawingPoint point) {
        // Stores the given point object itself, not a copy, and fires REPAINT; the other setters
        // here follow the same pattern.
        this.point = point;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setText(TextModel text) {
        this.text = text;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    @Override
    public List<Double> getPrices() {
        // The price is read from the point at the time of the call, so a later move of the point
        // is not reflected in a list returned earlier.
        return Collections.singletonList(point.getPrice());
    }

    @Override
    public TextNoteModel clone() throws CloneNotSupportedException {
        // Replaces the line style, point, text and background on the copy with clones, each setter
        // firing REPAINT on the copy, so editing one note leaves the other's parts untouched.
        final TextNoteModel result = (TextNoteModel)super.clone();
        result.setLineStyle(lineStyle.clone());
        result.setPoint(getPoint().clone());
        result.setText(getText().clone());
        result.setBackground(background.clone());
        return result;
    }

    @Override
    public void setBackground(HighlighterModel background) {
        this.background = background;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    @Override
    public HighlighterModel getBackground() {
        return background;
    }

    public LineStyle getLineStyle() {
        return lineStyle;
    }

    public DrawingPoint getPoint() {
        return point;
    }

    public TextModel getText() {
        return text;
    }
}
