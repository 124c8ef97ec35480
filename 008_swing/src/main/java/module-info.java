/**
 * Declares the Swing trading chart module, which depends on the desktop, chart core, trading,
 * theming and dxFeed modules and exports only the chart and demo packages; the static requires,
 * such as lombok and rxjava, are needed at compile time only.
 */
module dxchartpro.trading.swing {
    requires java.desktop;
    requires com.google.common;
    requires org.jetbrains.annotations;
    requires static lombok;
    requires org.slf4j;
    requires dxchartpro.indicator.api;
    requires dxchartpro.trading;
    requires dxchartpro.trading.api;
    requires dxchartpro.theming;
    requires dxchartpro.swing;
    requires dxchartpro.core;
    requires dxchartpro.config;
    requires dxchartpro.indicators;
    requires dxchartpro.localization.base;
    requires dxchartpro.dxfeed;
    requires static dxfeed.api;
    requires static kotlin.stdlib;
    requires static rxjava;

    exports com.fenvetro.dxchartpro.trading.swing.chart;
    exports com.fenvetro.dxchartpro.trading.swing.chart.demo;
}
