package com.fenvetro.dxchartpro.indicator.service;

/**
 * Kind of change made by one CandleListUpdater.update step; for RESET the reported new candle
 * count is -1.
 */
public enum CandleListUpdateType {
    /**
     * Reset all state to dx snapshot.
     */
    RESET,
    /**
     * Older candles were added to the start of the current history.
     */
    GROW_BACKWARD,
    /**
     * update tail bar
     */
    HEAD_UPDATE,
    /**
     * new candles list to the end of current history
     */
    GROW_FORWARD
}
