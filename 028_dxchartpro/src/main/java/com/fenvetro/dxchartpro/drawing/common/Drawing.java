package com.fenvetro.dxchartpro.drawing.common;

import com.fenvetro.dxchartpro.base.Drawable;
import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.drawing.DrawingType;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;

import javax.swing.Icon;

/**
 * Represents abstract logic to paint a particular drawing.
 */
public interface Drawing<M extends DrawingModel> extends Drawable {

    /**
     * Type always comes from the model, so painters of the same model kind report the same type.
     */
    default DrawingType getType() {
        return getModel().getType();
    }

    M getModel();

    /**
     * Returns description for drawing.
     */
    String getDescription(boolean includeTitle, PriceFormatter pf, String delimiter);

    /**
     * Sets point at particular coordinates. Index should be less than {@link #getVertexCount} and >=0.
     */
    void setPoint(int index, long x, double y);

    /**
     * @return the number of points that defines the figure
     */
    int getVertexCount();

    /**
     * A top and bottom border of 0 together mean the drawing does not overlap the chart, so
     * overriding only one of them is not enough.
     */
    default double getTopBorder(TimeAxisConverter timeAxisConverter,
                                PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider) {
        // by default, if top border is equal to 0 at the same time bottomBorder equal to 0 - means that object doesn't overlap the chart
        return 0;
    }

    default double getBottomBorder(TimeAxisConverter timeAxisConverter,
                                   PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider) {
        // by default, if bottom border is equal to 0 at the same time topBorder equal to 0 - means that object doesn't overlap the chart
        return 0;
    }

    default boolean isOverlapping() {
        return false;
    }

    /**
     * Null means the drawing has no icon.
     */
    default Icon getIcon() {
        return null;
    }
}
