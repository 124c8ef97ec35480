/*
 * Declares five fixed constants: singular and plural order and position drawings, plus a label.
 */
package com.fenvetro.dxchartpro.localization.dxl10n.messageBundles;

public enum TradingMessageBundle {
    ORDER_TRADING_DRAWING, ORDER_TRADING_DRAWINGS, POSITION_TRADING_DRAWING, POSITION_TRADING_DRAWINGS, TRADING_LABEL
}
