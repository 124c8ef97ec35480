/*
 * Builds sample trade groups for the demo chart: each public create method fills order or position
 * builders, wraps the built actions in a ChartTradeGroup keyed by position code and symbol, and
 * returns it. All orders take their ids from one static counter, so ids keep growing across calls
 * and across charts. Price arguments are unboxed in arithmetic, so a null price fails in the OCO
 * and bracket cases.
 */
package com.fenvetro.dxchartpro.trading.swing.chart.demo;

import com.fenvetro.dxchartpro.api.trading.dataModel.AbstractTradingAction;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartGroupKey;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartOrderBuilder;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartPositionBuilder;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradeGroup;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradeGroupFactory;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradeGroupType;

public class ChartTestObjects {

    /**
     * Next chain id to hand out; every builder call in the class shares it, and nothing resets it.
     */
    private static long chainIdCounter = 1;
    /**
     * Distance from the entry price to the generated stop and limit legs; with price 0.98350 the
     * legs land near 0.98250 and 0.98450.
     */
    private static Double offset = 0.001;

    /**
     * Returns the current id and then increments it, so the first call yields 1 and the next
     * yields 2.
     */
    public static long getChainId(){
        return chainIdCounter++;
    }

    /**
     * A single order with only a stop price set and no slave orders.
     */
    public static ChartTradeGroup createSingleOrderGroup(String symbol, String positionCode, Double price, Double qty) {
        ChartOrderBuilder base = createChartOrderBuilder(positionCode, getChainId(), true, qty, symbol);
        base.setStopPrice(price);
        ChartGroupKey groupKey = new ChartGroupKey(positionCode, symbol);
        ChartTradeGroup group = ChartTradeGroupFactory.createGroup(groupKey, ChartTradeGroupType.SINGLE);
        group.addMaster(base.build());
        return group;
    }

    public static ChartTradeGroup createSinglePositionGroup(String symbol, String positionCode, Double price, Double qty) {
        ChartPositionBuilder positionBuilder = createChartPositionBuilder(positionCode, price, qty, symbol);
        ChartGroupKey groupKey = new ChartGroupKey(positionCode, symbol);
        ChartTradeGroup group = ChartTradeGroupFactory.createGroup(groupKey, ChartTradeGroupType.SINGLE);
        group.addMaster(positionBuilder.build());
        return group;
    }

    public static ChartTradeGroup createPositionGroup(String symbol, String positionCode, Double price, Double qty) {
        ChartPositionBuilder positionBuilder = createChartPositionBuilder(positionCode, price, qty, symbol);
        return buildGroup(symbol, positionCode, price, positionBuilder.build(), ChartTradeGroupType.POSITION);
    }

    /**
     * The stop flag decides whether the price is stored as the stop or the limit price; the order
     * then gets a stop-loss and a take-profit as slaves under an IF_THEN_OCO group.
     */
    public static ChartTradeGroup createOrderGroup(String symbol, String positionCode, Double price, boolean stop, Double qty) {
        ChartOrderBuilder base = createChartOrderBuilder(positionCode, getChainId(), true, qty, symbol);
        if(stop){
            base.setStopPrice(price);
        }else{
            base.setLimitPrice(price);
        }
        return buildGroup(symbol, positionCode, price, base.build(), ChartTradeGroupType.IF_THEN_OCO);
    }

    /**
     * Two master orders with opposite quantities; qty must be non-null because it is negated. With
     * stop true and price 1.0, the first leg gets a stop at 0.999 and the second a limit at 1.001;
     * with stop false, the first leg holds the limit above and the second the stop below.
     */
    public static ChartTradeGroup createOCOGroup(String symbol, String positionCode, Double price, boolean stop, Double qty){
        ChartOrderBuilder oco1 = createChartOrderBuilder(positionCode, getChainId(), true, qty, symbol);
        ChartOrderBuilder oco2 = createChartOrderBuilder(positionCode, getChainId(), true, -qty, symbol);
        if(stop){
            oco1.setStopPrice(price - offset);
            oco2.setLimitPrice(price + offset);
        }else{
            oco2.setStopPrice(price - offset);
            oco1.setLimitPrice(price + offset);
        }
        ChartGroupKey groupKey = new ChartGroupKey(positionCode, symbol);
        ChartTradeGroup group = ChartTradeGroupFactory.createGroup(groupKey, ChartTradeGroupType.OCO);
        group.addMaster(oco1.build());
        group.addMaster(oco2.build());
        return group;
    }

    public static ChartPositionBuilder createChartPositionBuilder(String positionCode, Double price, Double qty, String symbol){
        ChartPositionBuilder positionBuilder = new ChartPositionBuilder(positionCode);
        positionBuilder.setPrice(price);
        positionBuilder.setSymbol(symbol);
        positionBuilder.setQuantity(qty);
        return positionBuilder;
    }

    public static ChartOrderBuilder createChartOrderBuilder(String positionCode, long chainId, boolean modifiable, Double qty, String symbol){
        ChartOrderBuilder builder = new ChartOrderBuilder(chainId);
        builder.setSymbol(symbol);
        builder.setPositionCode(positionCode);
        builder.setQuantity(qty);
        builder.setModifiable(modifiable);
        return builder;
    }

    /**
     * The given action becomes the master, followed by two slaves with null quantity: a stop at
     * price minus offset and a limit at price plus offset, each with a fresh chain id.
     */
    private static ChartTradeGroup buildGroup(String symbol, String positionCode, Double price, AbstractTradingAction abstractTradingAction, ChartTradeGroupType chartTradeGroupType){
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
