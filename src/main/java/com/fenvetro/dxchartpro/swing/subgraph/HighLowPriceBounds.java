/*
 * Widens the base price-axis bounds so they also cover the chart data's highest and lowest prices.
 * Both prices are read from the chart model on every call, so the bounds follow data changes
 * without any rebuild.
 */
package com.fenvetro.dxchartpro.swing.subgraph;

import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.subgraph.BasePriceAxisBounds;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;

/**
 * Price axis bounds that always include the chart's highest and lowest prices.
 */
class HighLowPriceBounds extends BasePriceAxisBounds {

	private final ChartModel<?, ?> chartModel;

	public HighLowPriceBounds(ChartModel<?, ?> chartModel, PriceAxisConverter priceConverter,
			ReferencePriceProvider priceProvider) {
		super(priceConverter, priceProvider);
		this.chartModel = chartModel;
	}

	@Override
	public double getMaxValue() {
		// Example: a base maximum of 105 and a highest price of 110 give 110.
		return Math.max(super.getMaxValue(), chartModel.getData().getHighestPrice());
	}

	@Override
	public double getMinValue() {
		// Example: a base minimum of 95 and a lowest price of 98 keep 95.
		return Math.min(super.getMinValue(), chartModel.getData().getLowestPrice());
	}
}
