/*
 * Six constants naming demo chart actions, from external-drawing edits to order creation.
 */
package com.fenvetro.dxchartpro.trading.swing.chart.demo;

public enum ChartTradingControlsEvent {

   ADD_EXTERNAL_DRAWING,
   REMOVE_EXTERNAL_DRAWING,
   EDIT_EXTERNAL_DRAWING,
   RESET_EXTERNAL_DRAWINGS,
   CLOSE_ALL,
   ACTIVATE_ORDER_CREATING
}
