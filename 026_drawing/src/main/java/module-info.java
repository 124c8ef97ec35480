/**
 * Declares the trading drawing module and the modules it reads; dxfeed.api, rxjava and lombok are
 * needed only at compile time, and five packages are exported.
 */
module dxchartpro.trading {
    requires dxchartpro.trading.api;
    requires dxchartpro.core;
    requires dxchartpro.dxfeed;
    requires dxchartpro.indicator.api;
    requires dxchartpro.theming;
    requires org.jetbrains.annotations;
    requires static dxfeed.api;

    requires static rxjava;
    requires static lombok;
    requires dxchartpro.localization.base;

    exports com.fenvetro.dxchartpro.trading.drawing.impl;
    exports com.fenvetro.dxchartpro.trading.drawing;
    exports com.fenvetro.dxchartpro.trading.event;
    exports com.fenvetro.dxchartpro.trading.model;
    exports com.fenvetro.dxchartpro.trading.statemodel;
}
