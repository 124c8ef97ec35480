/**
 * Declares the trading module, which exports the trading drawing, event, model and state-model
 * packages. Modules marked static are needed at compile time but are optional at run time.
 */
module dxchartpro.trading {
    requires static lombok;
    requires static dxfeed.api;
    requires static rxjava;
    requires dxchartpro.trading.api;
    requires org.jetbrains.annotations;
    requires dxchartpro.core;
    requires dxchartpro.indicator.api;
    requires dxchartpro.dxfeed;
    requires dxchartpro.theming;
    requires dxchartpro.localization.base;

    exports com.fenvetro.dxchartpro.trading.drawing.impl;
    exports com.fenvetro.dxchartpro.trading.drawing;
    exports com.fenvetro.dxchartpro.trading.event;
    exports com.fenvetro.dxchartpro.trading.model;
    exports com.fenvetro.dxchartpro.trading.statemodel;
}
