/**
 * Declares the trading Swing module, its required modules and its single exported package.
 */
module dxchartpro.trading.swing {

    requires java.desktop;

    requires dxchartpro.core;

    requires dxchartpro.config;
    requires dxchartpro.dxfeed;
    requires dxchartpro.localization.base;

    requires dxchartpro.indicator.api;
    requires dxchartpro.indicators;

    requires dxchartpro.trading.api;
    requires dxchartpro.trading;

    requires dxchartpro.swing;
    requires dxchartpro.theming;

    // Static requirements are needed at compile time but are optional at run time.
    requires static dxfeed.api;

    requires org.slf4j;
    requires org.jetbrains.annotations;

    requires com.google.common;

    requires static kotlin.stdlib;
    requires static lombok;
    requires static rxjava;

    // Only the demo package is exported.
    exports com.fenvetro.dxchartpro.trading.swing.chart.demo;

}
