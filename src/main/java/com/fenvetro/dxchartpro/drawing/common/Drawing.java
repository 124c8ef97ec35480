package com.fenvetro.dxchartpro.drawing.common;

import com.fenvetro.dxchartpro.base.Drawable;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.chart.settings.DrawingSettings;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.drawing.DrawingType;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;

import javax.swing.Icon;

/**
 * A drawing is 2D-graphics object drawn on chart's pane.
 */
public interface Drawing<M extends DrawingModel> extends Drawable {

	/**
	 * Returns drawing type, taken from the drawing model.
	 * @return drawing type
	 */
	default DrawingType getType() {
		// The type always comes from the model, so implementations that keep this default cannot
		// disagree with it.
		return getModel().getType();
	}

	/**
	 * Returns drawing settings.
	 * @return drawing settings
	 */
	M getModel();

	/**
	 * Whether the drawing is shown under these settings: not while all drawings are hidden.
	 */
	default boolean isVisible(DrawingSettings drawingSettings) {
		return drawingSettings == null || !drawingSettings.getHideAllDrawings();
	}

	/**
	 * Paints the drawing's background; drawings without one paint nothing.
	 */
	default void paintHighlight(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
	}

	/**
	 * Returns drawing description.
	 * @param withIcon true if icon should appear in description string
	 * @return drawing description
	 */
	String getDescription(boolean withIcon, PriceFormatter priceFormatter, String suffix);

	/**
	 * Sets drawable point's position.
	 * @param pointIndex index of point to update
	 * @param x point's x coordinate
	 * @param y point's y coordinate
	 */
	void setPoint(int pointIndex, long x, double y);

	/**
	 * Return count of vertices in drawable
	 * @return vertex count
	 */
	int getVertexCount();

	/**
	 * Returns price of topmost point. Used for correct scrolling.
	 * @return price of topmost point
	 */
	default double getTopBorder(TimeAxisConverter timeConverter, PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider) {
		// The default 0 means the drawing adds no top bound for scrolling; drawings with real
		// extent should override it.
		return 0;
	}

	/**
	 * Returns price of bottommost point. Used for correct scrolling.
	 * @return price of bottommost point
	 */
	default double getBottomBorder(TimeAxisConverter timeConverter, PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider) {
		// The default 0 means the drawing adds no bottom bound for scrolling; drawings with real
		// extent should override it.
		return 0;
	}

	/**
	 * Returns whether or not this drawing overlaps other drawings
	 * @return whether or not this drawing overlaps other drawings
	 */
	default boolean isOverlapping() {
		// By default drawings report that they do not overlap others.
		return false;
	}

	/**
	 * Returns icon or null.
	 * @return icon or null
	 */
	default Icon getIcon() {
		// By default there is no icon; callers must handle null.
		return null;
	}

}
