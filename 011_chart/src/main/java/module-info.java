/**
 * Declares the Swing trading chart module: it reads the desktop, logging, annotation and Guava
 * modules and the project's core, Swing and trading modules, needs Lombok, Kotlin, dxfeed.api and
 * RxJava only at compile time, and exports the chart and demo packages.
 */
module dxchartpro.trading.swing {

    // Java platform modules
    requires java.desktop;

    // Third-party modules
    requires org.slf4j;
    requires org.jetbrains.annotations;
    requires com.google.common;

    // Project dependencies
    requires dxchartpro.config;
    requires dxchartpro.core;
    requires dxchartpro.dxfeed;
    requires dxchartpro.indicator.api;
    requires dxchartpro.localization.base;
    requires dxchartpro.theming;
    requires dxchartpro.util;
    requires dxchartpro.indicators;
    requires dxchartpro.swing;
    requires dxchartpro.trading;
    requires dxchartpro.trading.api;

    // Optional dependencies
    requires static lombok;
    requires static kotlin.stdlib;
    requires static dxfeed.api;
    requires static rxjava;

    exports com.fenvetro.dxchartpro.trading.swing.chart;
    // The demo package is exported too, so other modules can use DefaultTradingChartSpecification.
    exports com.fenvetro.dxchartpro.trading.swing.chart.demo;
}
