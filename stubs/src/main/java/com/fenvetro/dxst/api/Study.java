/*
 * Stand-in for the study library's study (outside code that can't be had here): the line functions
 * of one study over one trade data holder.
 */
package com.fenvetro.dxst.api;

import java.util.List;

public final class Study {
    private final TradeDataHolder tradeData;
    private final List<IFunction> lines;

    public Study(TradeDataHolder tradeData, List<IFunction> lines) {
        this.tradeData = tradeData;
        this.lines = List.copyOf(lines);
    }

    public int getLinesNumber() {
        return lines.size();
    }

    public IFunction getLine(int index) {
        return lines.get(index);
    }

    /** None of the studies here draws past the last trade item. */
    public int getExpansionSize() {
        return 0;
    }

    TradeDataHolder getTradeData() {
        return tradeData;
    }
}
