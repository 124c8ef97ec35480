/*
 * Models a price level drawing: a single price that starts as NaN, plus a label model that holds
 * the description text, its enabled flag and its position. The description setters write through
 * to the label and fire a repaint, while setLabelModel swaps the whole label without one.
 * getPrices reports the one price, and getLineSlopeAngle returns a fixed value.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.settings.LabelModel;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.statemodel.PriceLineDescriptionPosition;

import java.util.Collections;
import java.util.List;

@Originator
public class PriceLevelModel extends InternalDrawingModel implements ParallelSource {

    public static final DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.PRICE_LEVEL);

    /**
     * NaN marks a level with no price yet; cleanupDefaults restores it, and equals treats two NaN
     * prices as equal.
     */
    @OriginatorState(group = "COORDINATES")
    private double price = Double.NaN;
    @OriginatorState(group = "STYLE")
    private LabelModel labelModel = new LabelModel();

    public PriceLevelModel() {}

    public PriceLevelModel(ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    public void setPrice(double price) {
        this.price = price;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    /**
     * Writes through to the current labelModel and then fires REPAINT. The getters below read from
     * the same object, so replacing it with setLabelModel changes what they return.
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

    @Override
    public List<Double> getPrices() {
        // Returns an immutable one-element list, which holds NaN while no price has been set.
        return Collections.singletonList(price);
    }

    @Override
    public void cleanupDefaults() {
        // The price goes back to NaN without a change event; this method does not touch the label.
        super.cleanupDefaults();

        price = Double.NaN;
    }

    /**
     * Takes nothing from drawingInfo, so every price level reports the same angle.
     */
    @Override
    public double getLineSlopeAngle(DrawingInfo drawingInfo) {
        // approximately PI / 2
        return 1.5708;
    }

    public double getPrice() {
        return price;
    }

    public LabelModel getLabelModel() {
        return labelModel;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof PriceLevelModel)) return false;
        PriceLevelModel other = (PriceLevelModel) o;
        if (!other.canEqual((Object) this)) return false;
        if (!super.equals(o)) return false;
        // Uses Double.compare rather than ==, so NaN matches NaN and 0.0 differs from -0.0, in
        // line with the bit-based hash below.
        if (Double.compare(this.getPrice(), other.getPrice()) != 0) return false;
        Object this$labelModel = this.getLabelModel();
        Object other$labelModel = other.getLabelModel();
        if (this$labelModel == null ? other$labelModel != null : !this$labelModel.equals(other$labelModel))
            return false;
        return true;
    }

    @Override
    protected boolean canEqual(Object other) {
        return other instanceof PriceLevelModel;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        long $price = Double.doubleToLongBits(this.getPrice());
        // Folds the 64-bit pattern into an int by XOR of its two halves: for price 1.0, bits
        // 0x3FF0000000000000 give 0x3FF00000.
        result = result * PRIME + (int) ($price >>> 32 ^ $price);
        Object $labelModel = this.getLabelModel();
        result = result * PRIME + ($labelModel == null ? 43 : $labelModel.hashCode());
        return result;
    }

    /**
     * Unlike the other setters here, this replaces the label without firing a change event.
     */
    public void setLabelModel(LabelModel labelModel) {
        this.labelModel = labelModel;
    }
}
