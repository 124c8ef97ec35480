package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;

import org.jetbrains.annotations.NotNull;

/**
 * Model for time level drawing.
 *
 * @see InternalDrawingModel
 */
@Originator
public class TimeLevelModel extends InternalDrawingModel {

    /** Drawing type for this model  */
    public static DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.TIME_LEVEL);

    /** Stroke style of line that drawn over the chart. */
    @OriginatorState(group = "STYLE")
    private LineStyle lineStyle = new LineStyle();
    /**
     * -1 means no time has been placed yet.
     */
    @OriginatorState(group = "COORDINATES")
    private long time = -1;

    public TimeLevelModel() {
        super();
    }

    /**
     * Constructor specific for <code>TimeLevelModel</code>.
     *
     * @param chartSettings chart settings
     */
    public TimeLevelModel(ChartSettings chartSettings) {
        super(chartSettings);
    }

    /**
     * Returns drawing type.
     *
     * @return drawing type
     */
    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    /**
     * Adds model listener.
     * <p>
     * The method is overridden because <code>TimeLevelModel</code> has nested styles and can be listener at least for them.
     *
     * @param listener listener
     */
    @Override
    public void addModelListener(@NotNull ModelListener<DrawingEvent> listener) {
        super.addModelListener(listener);
        // The nested line style fires its own events, so the listener is added there too or style
        // changes would go unheard.
        lineStyle.addModelListener(listener);
    }

    /**
     * Removes model listener.
     * <p>
     * The method is overridden because <code>TimeLevelModel</code> has nested styles and can be listener at least for them.
     *
     * @param listener listener
     */
    @Override
    public void removeModelListener(@NotNull ModelListener<DrawingEvent> listener) {
        super.removeModelListener(listener);
        // Kept in step with addModelListener so the style does not keep a listener the model has
        // dropped.
        lineStyle.removeModelListener(listener);
    }

    /**
     * Removes model listener by type.
     *
     * @param listenerClass listener class
     */
    @Override
    public void removeModelListenerByType(@NotNull Class<?> listenerClass) {
        super.removeModelListenerByType(listenerClass);
        lineStyle.removeModelListenerByType(listenerClass);
    }

    /**
     * Returns x-coordinate of drawed level.
     *
     * @return x-coordinate
     */
    public long getTime() {
        return time;
    }

    /**
     * Set x-coordinate of drawed level.
     * <p>
     * The method fires model changes to the listeners.
     *
     * @param time time(x-coordinate)
     */
    public void setTime(long time) {
        // Any long is accepted; -1 is kept as the unset mark.
        this.time = time;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public LineStyle getLineStyle() {
        return lineStyle;
    }

    /**
     * Set stroke style.
     *
     * @param lineStyle stroke style
     */
    public void setLineStyle(LineStyle lineStyle) {
        // The new style is not handed the listeners already added to the old one, so those
        // listeners hear nothing from it until they are added again.
        this.lineStyle = lineStyle;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    /**
     * Returns a copy of this model with its own copy of the line style.
     *
     * @return cloned model
     */
    @Override
    public TimeLevelModel clone() throws CloneNotSupportedException {
        TimeLevelModel result = (TimeLevelModel) super.clone();
        // super.clone copies the reference only, so without a cloned style both models would share
        // one style object and edit each other. The setter also fires REPAINT on the clone.
        result.setLineStyle(getLineStyle().clone());
        return result;
    }
}
