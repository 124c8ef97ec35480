/*
 * Builds a trading chart factory whose charts, when the chart specification is the demo one, get a
 * trading agent fed from a shared list of sample groups. GROUPS and AGENTS are static, so every
 * chart built by any instance sees the same groups. The stub listener bound to each agent logs
 * each request, edits GROUPS, and then pushes the whole list to every registered agent, so all
 * open charts stay in step.
 */
package com.fenvetro.dxchartpro.trading.swing.chart.demo;

import com.fenvetro.dxchartpro.api.trading.dataModel.ChartOrder;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartOrderType;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartPosition;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradeGroup;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradeGroupFactory;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradingAction;
import com.fenvetro.dxchartpro.api.trading.dataModel.OrderSide;
import com.fenvetro.dxchartpro.api.trading.integration.ChartTradingAgent;
import com.fenvetro.dxchartpro.api.trading.integration.ChartTradingListener;
import com.fenvetro.dxchartpro.api.trading.integration.OrderEntryBlank;
import com.fenvetro.dxchartpro.api.trading.modification.ChartGroupUpdateEvent;
import com.fenvetro.dxchartpro.api.trading.modification.ChartIfThenGroupUpdateEvent;
import com.fenvetro.dxchartpro.api.trading.modification.ChartOrderCancelEvent;
import com.fenvetro.dxchartpro.api.trading.modification.ChartPositionCancelEvent;
import com.fenvetro.dxchartpro.dxfeed.CandleLoaderFactory;
import com.fenvetro.dxchartpro.dxfeed.DefaultCandleLoaderFactory;
import com.fenvetro.dxchartpro.indicator.api.Indicators;
import com.fenvetro.dxchartpro.indicator.service.DefaultIndicatorsFactory;
import com.fenvetro.dxchartpro.indicator.service.IndicatorsFactory;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.swing.HostSpecification;
import com.fenvetro.dxchartpro.swing.SwingSpecification;
import com.fenvetro.dxchartpro.trading.swing.chart.TradingChart;
import com.fenvetro.dxchartpro.trading.swing.chart.TradingChartFactory;
import com.dxfeed.event.candle.Candle;
import com.dxfeed.event.candle.CandleSymbol;
import com.google.common.base.MoreObjects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultTradingChartFactoryCreator extends DefaultChartFactoryCreator {

	private static final Logger log = LoggerFactory.getLogger(DefaultTradingChartFactoryCreator.class);

	/**
	 * Filled once when the class initialises; the listener callbacks below add, replace and remove
	 * entries in it.
	 */
	private static final Collection<ChartTradeGroup> GROUPS = createGroups();
	/**
	 * One entry per chart created by the factory; an agent leaves this list only through
	 * removeTradingAgent.
	 */
	private static final Collection<ChartTradingAgent> AGENTS = new ArrayList<>();

	@Override
	public TradingChartFactory build() {
		HostSpecification hostSpecification = firstNonNull(getHostSpecification(), SwingSpecification::new);
		IndicatorsFactory indicatorsFactory = firstNonNull(getIndicatorsFactory(), DefaultIndicatorsFactory::new);
		CandleLoaderFactory<CandleSymbol, Candle> candleLoaderFactory = new DefaultCandleLoaderFactory();
		// Guava firstNonNull falls back to an empty map when no indicator storages are set; the
		// raw Map cast drops the generic type so the call compiles.
		Indicators indicators = indicatorsFactory.createIndicators(getFeed(), (Map) MoreObjects.firstNonNull(getIndicatorStorages(), Collections.emptyMap()));
		return new TradingChartFactory(getFeed(), getChartSpecification(), hostSpecification, indicators, candleLoaderFactory.createCandleLoader(), getChartInstrumentService()) {
			@Override
			public TradingChart createChart(ChartConfiguration chartConfiguration, Integer visualGroup) {
				TradingChart chart = super.createChart(chartConfiguration, visualGroup);
				// Charts built from any other specification get no trading agent and show no demo
				// groups.
				if (getChartSpecification() instanceof DefaultTradingChartSpecification) {
					// The listener keeps this chart so that new entries use the chart's symbol.
					// The agent is registered before it processes GROUPS, so later list changes
					// reach it too.
					ChartTradingAgent tradingAgent = chart.createTradingAgent(new StubbedChartTradingListener(chart));
					AGENTS.add(tradingAgent);
					tradingAgent.process(GROUPS);
				}
				return chart;
			}
		};
	}

	/**
	 * Eight groups on one symbol with position codes "1" to "8". They draw chain ids 1 to 21: 1
	 * for the single order, 2 and 3 for the position's protections, and three ids for each of the
	 * six order groups.
	 */
	private static Collection<ChartTradeGroup> createGroups() {
		Collection<ChartTradeGroup> groups = new ArrayList<>();
		String symbol = "AAPL";
		//single order
		groups.add(ChartTestObjects.createSingleOrderGroup(symbol, "1", ChartOrderType.LIMIT, 188d, 10d));
		//position with stop loss and take profit
		groups.add(ChartTestObjects.createPositionGroup(symbol, "2", 187d, -10d));
		//if then groups with oco protection
		groups.add(ChartTestObjects.createOrderGroup(symbol, "3", 186d, true, -10d));
		// stop false, so 185 is a limit price; the positive quantity and the one below are read as
		// buys.
		groups.add(ChartTestObjects.createOrderGroup(symbol, "4", 185d, false, 10d));
		//multiple groups
		groups.add(ChartTestObjects.createOrderGroup(symbol, "5", 189d, true, 10d));
		// From here the groups reuse the same helper with different prices and sides to show
		// several groups at once.
		groups.add(ChartTestObjects.createOrderGroup(symbol, "6", 180d, true, -10d));
		groups.add(ChartTestObjects.createOrderGroup(symbol, "7", 185.5, false, 10d));
		groups.add(ChartTestObjects.createOrderGroup(symbol, "8", 184d, true, 10d));
		return groups;
	}

	/**
	 * Every callback keys its work off GROUPS and then reprocesses it on all agents, not only the
	 * agent of this chart.
	 */
	private static class StubbedChartTradingListener implements ChartTradingListener {
		private final TradingChart chart;

		public StubbedChartTradingListener(TradingChart chart) {
			this.chart = chart;
		}

		@Override
		public void openOrderEntryRequested(OrderEntryBlank entryBlank) {
			log.info("Order entry creation requested\n" +
					"Parameters:\n" +
					"Order Side: {}\n" +
					"Order Type: {}\n" +
					"Price: {}", entryBlank.getOrderSide(), entryBlank.getOrderType(), entryBlank.getPrice());
			// A SELL side gets a quantity of -10; anything else, including a null side, gets +10.
			double quantity = entryBlank.getOrderSide() == OrderSide.SELL ? -10d : 10d;
			// Taken from the chain id counter, so it stays clear of the codes "1" to "8"; if no
			// other ids were drawn, the first entry gets code "22".
			String positionCode = String.valueOf(ChartTestObjects.getChainId());
			// A null order type creates a position group with stop-loss and take-profit instead of
			// a single order.
			if (entryBlank.getOrderType() != null) {
				GROUPS.add(ChartTestObjects.createSingleOrderGroup(chart.getSymbol(), positionCode, entryBlank.getOrderType(), entryBlank.getPrice(), quantity));
			} else {
				GROUPS.add(ChartTestObjects.createPositionGroup(chart.getSymbol(), positionCode, entryBlank.getPrice(), quantity));
			}
			AGENTS.forEach(agent -> agent.process(GROUPS));
		}

		@Override
		public void editOrderEntryRequested(ChartGroupUpdateEvent update) {
			StringBuilder sb = new StringBuilder();
			sb.append("Order Entry update requested for ").append(update.getGroupType());
			if (update instanceof ChartIfThenGroupUpdateEvent) {
				ChartIfThenGroupUpdateEvent<?> event = (ChartIfThenGroupUpdateEvent<?>) update;
				sb.append('\n').append(event.getMaster().toString());
				// Finds the first group with an equal key; when none matches, the update is only
				// logged.
				ChartTradeGroup group = GROUPS.stream().filter(gr -> gr.getGroupKey().equals(update.getGroupKey())).findFirst().orElse(null);
				if (group != null) {
					// The old group is swapped for a new one with the same key and type, holding
					// the event's master and protections.
					GROUPS.remove(group);
					ChartTradeGroup newGroup = ChartTradeGroupFactory.createGroup(update.getGroupKey(), update.getGroupType());
					newGroup.addMaster((ChartTradingAction) event.getMaster());
					for (ChartOrder order : event.getProtections()) {
						newGroup.addSlave(order);
					}
					GROUPS.add(newGroup);
					// Agents are reset before the full list is processed again, unlike the other
					// callbacks, which only call process.
					AGENTS.forEach(agent -> {
						agent.resetGroups();
						agent.process(GROUPS);
					});
				}
			}
			// Updates that are not if-then updates reach this log line without changing GROUPS.
			log.info(sb.toString());
		}

		@Override
		public void cancelOrderRequested(ChartOrderCancelEvent event) {
			// Expects the cancelled action to be a ChartOrder; the cast fails for any other action
			// type.
			log.info("Cancelled order with id {}", ((ChartOrder) event.getCanceledAction()).getId());
			// Removes the whole group, so any protections in that group go with the cancelled
			// order.
			GROUPS.remove(event.getGroup());
			AGENTS.forEach(agent -> agent.process(GROUPS));
		}

		@Override
		public void cancelPositionRequested(ChartPositionCancelEvent event) {
			// Expects the cancelled action to be a ChartPosition, and drops its entire group as
			// well.
			log.info("Cancelled position with code {}", ((ChartPosition) event.getCanceledAction()).getPositionCode());
			GROUPS.remove(event.getGroup());
			AGENTS.forEach(agent -> agent.process(GROUPS));
		}

		@Override
		public void removeTradingAgent(ChartTradingAgent agent) {
			// After removal, later callbacks no longer push GROUPS to this agent.
			AGENTS.remove(agent);
		}
	}
}
