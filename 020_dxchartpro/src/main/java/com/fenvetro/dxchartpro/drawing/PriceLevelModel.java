/*
 * Holds a single-price drawing: one price value, a line style, and a label model that keeps the
 * description text, its on or off flag and its position. The description setters delegate to the
 * label and then fire REPAINT on this drawing, so listeners learn of label edits through this
 * model. Only the line style receives forwarded listeners.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.settings.LabelModel;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.statemodel.PriceLineDescriptionPosition;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@Originator
public class PriceLevelModel extends InternalDrawingModel {

    /**
     * Shared by all instances and returned by getType.
     */
    public static DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.PRICE_LEVEL);

    @OriginatorState(group = "COORDINATES")
    private double price = Double.NaN;
    @OriginatorState(group = "STYLE")
    private LineStyle lineStyle = new LineStyle();
    /**
     * Not an originator field; clone gives a copy its own label with the same description settings.
     */
    private LabelModel labelModel = new LabelModel();


    public PriceLevelModel() {
        super();
    }

    public PriceLevelModel(ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    /**
     * Forwards the listener to the line style as well, so style edits reach it; both remove
     * methods below cover the same pair.
     */
    @Override
    public void addModelListener(@NotNull ModelListener<DrawingEvent> listener) {
        super.addModelListener(listener);
        lineStyle.addModelListener(listener);
    }

    @Override
    public void removeModelListener(@NotNull ModelListener<DrawingEvent> listener) {
        super.removeModelListener(listener);
        lineStyle.removeModelListener(listener);
    }

    @Override
    public void removeModelListenerByType(@NotNull Class<?> listenerClass) {
        super.removeModelListenerByType(listenerClass);
        lineStyle.removeModelListenerByType(listenerClass);
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    /**
     * Writes through to the label and then fires REPAINT here; the description getters read
     * straight from whatever label is current.
     */
    public void setDescriptionEnabled(boolean isDescriptionEnabled) {
        labelModel.setDescriptionEnabled(isDescriptionEnabled);
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setDescription(String description) {
        labelModel.setDescription(description);
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setDescriptionPosition(PriceLineDescriptionPosition descriptionPosition) {
        labelModel.setDescriptionPosition(descriptionPosition);
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public boolean isDescriptionEnabled() {
        return labelModel.isDescriptionEnabled();
    }

    public String getDescription() {
        return labelModel.getDescription();
    }

    public PriceLineDescriptionPosition getDescriptionPosition() {
        return labelModel.getDescriptionPosition();
    }

    public LineStyle getLineStyle() {
        return lineStyle;
    }

    public void setLineStyle(LineStyle lineStyle) {
        this.lineStyle = lineStyle;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    /**
     * The line style and the label's description settings are copied, so a description change
     * on a copy leaves the source as it is.
     */
    @Override
    public PriceLevelModel clone() throws CloneNotSupportedException {
        final PriceLevelModel result = (PriceLevelModel)super.clone();
        result.setLineStyle(getLineStyle().clone());
        // A fresh label is filled through its setters rather than shared, so the copy never holds
        // the source's label object.
        final LabelModel labelCopy = new LabelModel();
        labelCopy.setDescriptionEnabled(labelModel.isDescriptionEnabled());
        labelCopy.setDescription(labelModel.getDescription());
        labelCopy.setDescriptionPosition(labelModel.getDescriptionPosition());
        result.labelModel = labelCopy;
        return result;
    }


    @Override
    public List<Double> getPrices() {
        // The returned list cannot be changed and holds the price as it stood at the call.
        return Collections.singletonList(price);
    }

    public LabelModel getLabelModel() {
        return labelModel;
    }

    /**
     * Replaces the label without firing an event; the description getters and setters act on the
     * new label from then on.
     */
    public void setLabelModel(LabelModel labelModel) {
        this.labelModel = labelModel;
    }
}
