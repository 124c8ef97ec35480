package com.fenvetro.dxchartpro.api.trading.dataModel;

public enum ChartOrderType {
    /**
     * LIMIT is the only type for which isStop is false; the example gives it a limit price.
     */
    LIMIT, STOP, STOP_LIMIT;

    /**
     * STOP and STOP_LIMIT orders are triggered by a stop price.
     */
    public boolean isStop() {
        return this == STOP || this == STOP_LIMIT;
    }
}
