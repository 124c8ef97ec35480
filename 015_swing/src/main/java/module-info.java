/**
 * Declares the Swing module. It reads the desktop API and the chart's core, configuration,
 * localization, indicator, feed, theming and trading modules, along with JSON, collection, logging
 * and reactive libraries, and exports its Swing packages.
 */
module dxchartpro.swing {
    requires java.desktop;
    requires org.jetbrains.annotations;
    requires org.slf4j;
    requires io.reactivex.rxjava2;
    requires dxchartpro.util;
    requires dxchartpro.core;
    requires dxchartpro.config;
    requires dxchartpro.localization.base;
    requires dxchartpro.indicator.api;
    requires dxchartpro.indicators;
    requires dxchartpro.dxfeed;
    requires dxchartpro.theming;
    requires dxchartpro.trading.api;

    requires com.google.gson;
    requires com.google.common;

    // Modules required static are needed at compile time but are optional at run time, so code
    // that touches them must not run when they are absent.
    requires static lombok;
    requires static kotlin.stdlib;
    requires static rxjava;
    requires static dxfeed.api;
    requires static miglayout.swing;
    requires static dxpro.ui.swing;

    // Only packages listed here are visible to other modules. Exports do not cover subpackages, so
    // each new package that outside code uses needs its own line.
    exports com.fenvetro.dxchartpro.swing;
    exports com.fenvetro.dxchartpro.swing.base;
    exports com.fenvetro.dxchartpro.swing.chart;
    exports com.fenvetro.dxchartpro.swing.chart.indicators.dialog;
    exports com.fenvetro.dxchartpro.swing.chart.indicators.dialog.impl;
    exports com.fenvetro.dxchartpro.swing.chart.indicators.popup;
    exports com.fenvetro.dxchartpro.swing.chart.indicators.popup.list;
    exports com.fenvetro.dxchartpro.swing.chart.indicators.popup.tree;
    exports com.fenvetro.dxchartpro.swing.chart.mouse;
    exports com.fenvetro.dxchartpro.swing.chart.snap;
    exports com.fenvetro.dxchartpro.swing.drawing;
    exports com.fenvetro.dxchartpro.swing.indicator;
    exports com.fenvetro.dxchartpro.swing.subgraph;
    exports com.fenvetro.dxchartpro.swing.theme.ui;
    exports com.fenvetro.dxchartpro.swing.tools;
    exports com.fenvetro.dxchartpro.swing.tools.settings;
    exports com.fenvetro.dxchartpro.swing.ui;
    exports com.fenvetro.dxchartpro.swing.util;
}
