/**
 * Declares the trading module, the chart core, feed, localization, theming and trading API modules
 * it needs, and the drawing, event, model and state-model packages it exports.
 */
module dxchartpro.trading {
    requires dxchartpro.core;
    requires dxchartpro.dxfeed;
    requires dxchartpro.indicator.api;
    requires dxchartpro.localization.base;
    requires dxchartpro.theming;
    requires dxchartpro.trading.api;
    requires org.jetbrains.annotations;
    // These static requirements are needed at compile time but optional at run time.
    requires static kotlin.stdlib;
    requires static rxjava;
    requires static lombok;
    requires static dxfeed.api;
    exports com.fenvetro.dxchartpro.trading.drawing.impl;
    exports com.fenvetro.dxchartpro.trading.drawing;
    exports com.fenvetro.dxchartpro.trading.event;
    exports com.fenvetro.dxchartpro.trading.model;
    exports com.fenvetro.dxchartpro.trading.statemodel;
}
