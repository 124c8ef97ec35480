package com.fenvetro.dxchartpro.api.trading.dataModel;

import com.fenvetro.dxchartpro.model.ChartInstrumentType;

/**
 * An order or a position that belongs to a trade group.
 */
public interface ChartTradingAction extends Trading {

    ChartTradingActionKey getKey();

    ChartGroupKey getGroupKey();

    ChartTradeGroup getTradeGroup();

    ChartInstrumentType getInstrumentType();

    String getSymbol();

    String getPositionCode();

    /**
     * Boxed types, so quantity, lot size and the modifiable flag may be null.
     */
    Double getQuantity();

    OrderSide getSide();

    Double getLotSize();

    Boolean isModifiable();

    /**
     * The trading type is the type of the action's key.
     */
    @Override
    default ChartTradingType getTradingType() {
        // getKey must not return null here; OrderKey yields ORDER and PositionKey yields POSITION.
        return getKey().getType();
    }
}
