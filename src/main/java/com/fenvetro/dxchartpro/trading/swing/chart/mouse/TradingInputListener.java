/*
 * Adds mouse order placement to the indicator input listener. activateOrderCreating makes a reused
 * OrderCreatingMouseListener the delegate and installs its cursor image as the main subgraph
 * painter's additional drawable. The isOrderPlacing flag follows that drawable and stops
 * setCorrectMouseListener from replacing the delegate during placement. A click during placement
 * removes the image and lets normal listener selection run again. Hover state is kept on the main
 * subgraph painter rather than in this listener.
 */
package com.fenvetro.dxchartpro.trading.swing.chart.mouse;

import com.fenvetro.dxchartpro.api.trading.dataModel.ChartOrderType;
import com.fenvetro.dxchartpro.base.Drawable;
import com.fenvetro.dxchartpro.chart.ViewportController;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;
import com.fenvetro.dxchartpro.swing.chart.GuiChartSpecification;
import com.fenvetro.dxchartpro.swing.chart.mouse.IndicatorsComponentInputListener;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.subgraph.SwingSubgraphController;
import com.fenvetro.dxchartpro.swing.util.UIUtils;
import com.fenvetro.dxchartpro.trading.swing.chart.TradingChartController;
import com.fenvetro.dxchartpro.trading.swing.chart.TradingChartSpecification;
import com.fenvetro.dxchartpro.trading.swing.subgraph.TradingSwingSubgraphController;

import java.awt.event.MouseEvent;
import java.util.Collection;

import org.jetbrains.annotations.Nullable;

public class TradingInputListener extends IndicatorsComponentInputListener {

	/**
	 * Built once in the constructor with its cursor label; each activation only changes its order
	 * type.
	 */
	private final OrderCreatingMouseListener orderCreator;
	/**
	 * Written only by setAdditionalDrawable; it is true exactly while a non-null additional
	 * drawable was last set.
	 */
	private boolean isOrderPlacing;

	public TradingInputListener(TradingChartController chartController, TimeAxisConverter timeAxisConverter,
								ViewportController viewportController,
								Collection<SwingSubgraphController<?>> subgraphControllers,
								GuiChartSpecification<? extends ChartControlsContainer> chartSpecification) {

		super(chartController, timeAxisConverter, viewportController, subgraphControllers);

		CursorDrawingLabel cursorDrawingLabel = createTradingCursorLabel(chartSpecification);
		// The label comes from a TradingChartSpecification when one is given, and otherwise is a
		// DefaultCursorDrawingLabel.
		this.orderCreator = new OrderCreatingMouseListener(this, chartController, cursorDrawingLabel);
	}

	public void activateOrderCreating(ChartOrderType orderType) {
		orderCreator.setOrderType(orderType);
		delegate = orderCreator;
		// A non-null drawable sets isOrderPlacing, so later setCorrectMouseListener calls keep the
		// order creator as the delegate.
		setAdditionalDrawable(orderCreator.getCursorImage());
	}

	public void passivateDrawing() {
		if (delegate != null) {
			// Finishes whichever delegate is active, not only the order creator; with no delegate
			// nothing happens.
			delegate.finish();
		}
	}

	@Override
	public void setCorrectMouseListener() {
		// While placing with a delegate present, the superclass is not asked to choose a listener,
		// so the order creator stays in place.
		if (!isOrderPlacing || delegate == null) {
			super.setCorrectMouseListener();
		}
	}

	@Override
	public void mouseClickedEx(MouseEvent e) {
		// The superclass handles the click before placement ends. Clearing the drawable must come
		// before setCorrectMouseListener, because while isOrderPlacing is true that call does
		// nothing.
		super.mouseClickedEx(e);
		if (isOrderPlacing) {
			setAdditionalDrawable(null);
			setCorrectMouseListener();
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		super.mouseMoved(e);
		final TradingSwingSubgraphController<?> subgraphController = getChartController().getMainSubgraphController();
		// Hover is not updated while a chart popup is open, or when there is no main subgraph.
		if (subgraphController != null && !UIUtils.isChartPopupOpened()) {
			subgraphController.hoverDrawingBy(e, this);
		}
	}

	@Override
	public void hoverDrawing(ActivatableDrawing<?> drawing) {
		final TradingSwingSubgraphController<?> subgraphController = getChartController().getMainSubgraphController();
		// The controller is notified only when the hovered drawing actually changes, not on every
		// move over the same drawing.
		if (subgraphController != null && subgraphController.getPainter().getHoveredDrawable() != drawing) {
			subgraphController.getPainter().setHoveredDrawable(drawing);
			getChartController().onHoveredDrawingChanged();
		}
	}

	@Override
	public ActivatableDrawing<?> getHoveredDrawing() {
		final TradingSwingSubgraphController<?> subgraphController = getChartController().getMainSubgraphController();
		return subgraphController == null ? null : subgraphController.getPainter().getHoveredDrawable();
	}

	private void setAdditionalDrawable(@Nullable Drawable drawable) {
		isOrderPlacing = drawable != null;
		TradingSwingSubgraphController<?> subgraphController = getChartController().getMainSubgraphController();
		if (subgraphController != null) {
			subgraphController.getPainter().setAdditionalDrawable(drawable);
		}
	}

	private TradingChartController getChartController() {
		// The constructor only accepts a TradingChartController, so this cast matches what was
		// passed to the superclass.
		return (TradingChartController) chartController;
	}

	private static CursorDrawingLabel createTradingCursorLabel(GuiChartSpecification<?> chartSpecification) {
		if (chartSpecification instanceof TradingChartSpecification) {
			return ((TradingChartSpecification) chartSpecification).createTradingCursorLabel();
		}
		return new DefaultCursorDrawingLabel();
	}

}
