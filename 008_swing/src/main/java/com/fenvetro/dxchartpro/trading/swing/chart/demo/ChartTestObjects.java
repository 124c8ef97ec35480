/*
 * Builds sample trade groups for a demo chart: single orders, single positions, a position or
 * order guarded by a stop-loss and a take-profit, and two-leg OCO pairs. Every order builder gets
 * its id from one static counter, so each order built in the process draws the next number. Each
 * group is keyed by position code and symbol, and protection prices sit a fixed offset below and
 * above the given price.
 */
package com.fenvetro.dxchartpro.trading.swing.chart.demo;

import com.fenvetro.dxchartpro.api.trading.dataModel.AbstractTradingAction;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartGroupKey;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartOrderBuilder;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartOrderType;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartPositionBuilder;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradeGroup;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradeGroupFactory;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradeGroupType;

public class ChartTestObjects {
	/**
	 * Next id to hand out, starting at 1 and shared by every caller in the process, including
	 * callers that use it for position codes.
	 */
	private static long chainIdCounter = 1;
	/**
	 * Distance of protection and OCO prices from the base price; for a price of 187 the stop goes
	 * at 186.999 and the limit at 187.001.
	 */
	private static Double offset = 0.001;

	/**
	 * Post-increment returns the current value and then advances it, so the first call returns 1
	 * and the second returns 2.
	 */
	public static long getChainId() {
		return chainIdCounter++;
	}

	/**
	 * Wraps one order, with no protections, in a SINGLE group; the order type decides which price
	 * field the price goes into.
	 */
	public static ChartTradeGroup createSingleOrderGroup(String symbol, String positionCode, ChartOrderType type, Double price, Double qty) {
		ChartOrderBuilder base = createChartOrderBuilder(positionCode, getChainId(), true, qty, symbol).setType(type);
		// STOP and STOP_LIMIT orders get only a stop price here, so a STOP_LIMIT order is left
		// without a limit price; every other type gets a limit price.
		if (type == ChartOrderType.STOP || type == ChartOrderType.STOP_LIMIT) {
			base.setStopPrice(price);
		} else {
			base.setLimitPrice(price);
		}
		ChartGroupKey groupKey = new ChartGroupKey(positionCode, symbol);
		ChartTradeGroup group = ChartTradeGroupFactory.createGroup(groupKey, ChartTradeGroupType.SINGLE);
		group.addMaster(base.build());
		return group;
	}

	/**
	 * Same as the single order group, but the lone master is a position priced at the given entry
	 * price.
	 */
	public static ChartTradeGroup createSinglePositionGroup(String symbol, String positionCode, Double price, Double qty) {
		ChartPositionBuilder positionBuilder = createChartPositionBuilder(positionCode, price, qty, symbol);
		ChartGroupKey groupKey = new ChartGroupKey(positionCode, symbol);
		ChartTradeGroup group = ChartTradeGroupFactory.createGroup(groupKey, ChartTradeGroupType.SINGLE);
		group.addMaster(positionBuilder.build());
		return group;
	}

	//Int, position with 1 sl and 1 tp
	public static ChartTradeGroup createPositionGroup(String symbol, String positionCode, Double price, Double qty) {
		// The master is a position, and buildGroup adds its stop-loss and take-profit as slaves in
		// a POSITION group.
		ChartPositionBuilder positionBuilder = createChartPositionBuilder(positionCode, price, qty, symbol);
		return buildGroup(symbol, positionCode, price, positionBuilder.build(), ChartTradeGroupType.POSITION);
	}

	//Int, order with 1 sl and 1 tp
	public static ChartTradeGroup createOrderGroup(String symbol, String positionCode, Double price, boolean stop, Double qty) {
		// The stop flag only chooses whether the price is a stop price or a limit price; the group
		// type is IF_THEN_OCO and it draws three chain ids, one for the order and two for its
		// protections.
		ChartOrderBuilder base = createChartOrderBuilder(positionCode, getChainId(), true, qty, symbol);
		if (stop) {
			base.setStopPrice(price);
		} else {
			base.setLimitPrice(price);
		}
		return buildGroup(symbol, positionCode, price, base.build(), ChartTradeGroupType.IF_THEN_OCO);
	}

	/**
	 * Builds two masters with opposite quantities, one on stop and one on limit. With stop true
	 * and price 100, oco1 (qty) gets stop 99.999 and oco2 (-qty) gets limit 100.001; with stop
	 * false, oco2 takes stop 99.999 and oco1 takes limit 100.001.
	 */
	public static ChartTradeGroup createOCOGroup(String symbol, String positionCode, Double price, boolean stop, Double qty) {
		ChartOrderBuilder oco1 = createChartOrderBuilder(positionCode, getChainId(), true, qty, symbol);
		ChartOrderBuilder oco2 = createChartOrderBuilder(positionCode, getChainId(), true, -qty, symbol);
		if (stop) {
			oco1.setStopPrice(price - offset);
			oco2.setLimitPrice(price + offset);
		} else {
			oco2.setStopPrice(price - offset);
			oco1.setLimitPrice(price + offset);
		}
		ChartGroupKey groupKey = new ChartGroupKey(positionCode, symbol);
		ChartTradeGroup group = ChartTradeGroupFactory.createGroup(groupKey, ChartTradeGroupType.OCO);
		group.addMaster(oco1.build());
		group.addMaster(oco2.build());
		return group;
	}

	/**
	 * Returns the builder unbuilt, so callers can still change it before build().
	 */
	public static ChartPositionBuilder createChartPositionBuilder(String positionCode, Double price, Double qty, String symbol) {
		ChartPositionBuilder positionBuilder = new ChartPositionBuilder(positionCode);
		positionBuilder.setPrice(price);
		positionBuilder.setSymbol(symbol);
		positionBuilder.setQuantity(qty);
		return positionBuilder;
	}

	/**
	 * The chain id becomes the builder's identity; qty may be null, as it is for protections in
	 * buildGroup.
	 */
	public static ChartOrderBuilder createChartOrderBuilder(String positionCode, long chainId, boolean modifiable, Double qty, String symbol) {
		ChartOrderBuilder builder = new ChartOrderBuilder(chainId);
		builder.setSymbol(symbol);
		builder.setPositionCode(positionCode);
		builder.setQuantity(qty);
		builder.setModifiable(modifiable);
		return builder;
	}


	/**
	 * The stop-loss always goes below and the take-profit above the price, whatever sign the
	 * master's quantity has; both are built with a null quantity and each draws a fresh chain id.
	 */
	private static ChartTradeGroup buildGroup(String symbol, String positionCode, Double price, AbstractTradingAction abstractTradingAction, ChartTradeGroupType chartTradeGroupType) {
		ChartOrderBuilder stopLoss = createChartOrderBuilder(positionCode, getChainId(), true, null, symbol);
		stopLoss.setStopPrice(price - offset);
		ChartOrderBuilder takeProfit = createChartOrderBuilder(positionCode, getChainId(), true, null, symbol);
		takeProfit.setLimitPrice(price + offset);
		ChartGroupKey groupKey = new ChartGroupKey(positionCode, symbol);
		ChartTradeGroup group = ChartTradeGroupFactory.createGroup(groupKey, chartTradeGroupType);
		group.addMaster(abstractTradingAction);
		group.addSlave(stopLoss.build());
		group.addSlave(takeProfit.build());
		return group;
	}
}
