/**
 * Declares the Swing chart module. It reads the desktop toolkit, the chart's config, core, feed,
 * indicator, theming, trading and utility modules, and JSON, logging, reactive and helper
 * libraries, and it exports the packages listed below to other modules.
 */
module dxchartpro.swing {
    requires java.desktop;

    // The static requires here and below are needed only at compile time. At run time the module
    // resolves without them unless another module or the launch configuration brings them in.
    requires static dxfeed.api;

    requires com.google.gson;
    requires org.slf4j;
    requires org.apache.commons.lang3;

    requires dxchartpro.localization.base;
    requires static dxpro.ui.swing;
    requires static com.miglayout.swing;

    requires com.google.common;

    requires dxchartpro.config;
    requires dxchartpro.core;
    requires dxchartpro.dxfeed;
    requires dxchartpro.indicator.api;
    requires dxchartpro.indicators;
    requires dxchartpro.theming;
    requires dxchartpro.trading.api;
    requires dxchartpro.util;

    // The static rxjava module and the required RxJava 3 module are both declared, so code here
    // can name both reactive APIs.
    requires static rxjava;
    requires io.reactivex.rxjava3;

    requires org.jetbrains.annotations;
    requires static lombok;
    requires static kotlin.stdlib;

    // Only the listed packages can be read by other modules; any other package of this module
    // stays inaccessible to them.
    exports com.fenvetro.dxchartpro.swing.base;
    exports com.fenvetro.dxchartpro.swing.chart.context.actions;
    exports com.fenvetro.dxchartpro.swing.chart.indicators.dialog;
    exports com.fenvetro.dxchartpro.swing.chart.indicators.dialog.impl;
    exports com.fenvetro.dxchartpro.swing.chart.indicators.popup;
    exports com.fenvetro.dxchartpro.swing.chart.indicators.popup.list;
    exports com.fenvetro.dxchartpro.swing.chart.indicators.popup.tree;
    exports com.fenvetro.dxchartpro.swing.chart.mouse;
    exports com.fenvetro.dxchartpro.swing.chart.snap;
    exports com.fenvetro.dxchartpro.swing.chart;
    exports com.fenvetro.dxchartpro.swing.drawing;
    exports com.fenvetro.dxchartpro.swing.indicator;
    exports com.fenvetro.dxchartpro.swing.subgraph;
    exports com.fenvetro.dxchartpro.swing.theme.ui;
    exports com.fenvetro.dxchartpro.swing.tools;
    exports com.fenvetro.dxchartpro.swing.tools.settings;
    exports com.fenvetro.dxchartpro.swing.tools.settings.tunable;
    exports com.fenvetro.dxchartpro.swing.ui;
    exports com.fenvetro.dxchartpro.swing.ui.databox;
    exports com.fenvetro.dxchartpro.swing;
    exports com.fenvetro.dxchartpro.swing.util;
    exports com.fenvetro.dxchartpro.swing.chart.actions;
    exports com.fenvetro.dxchartpro.swing.chart.shortcuts;
    exports com.fenvetro.dxchartpro.swing.base.styles;
    exports com.fenvetro.dxchartpro.swing.drawing.settings;
    exports com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory;
    exports com.fenvetro.dxchartpro.swing.ui.drawing;
}
