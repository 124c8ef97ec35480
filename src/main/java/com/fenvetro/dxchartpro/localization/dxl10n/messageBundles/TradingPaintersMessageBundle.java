/*
 * Single enum constant used as the message key for trading labels.
 */
package com.fenvetro.dxchartpro.localization.dxl10n.messageBundles;

public enum TradingPaintersMessageBundle {
    TRADING_LABEL
}
