/**
 * Declares the core chart module: the sibling chart modules and libraries it reads, the packages
 * other modules may use, and the two packages gson may reflect into.
 */
module dxchartpro.core {
    requires dxchartpro.util;
    requires dxchartpro.theming;
    requires dxchartpro.indicator.api;
    requires dxchartpro.dxfeed;
    requires dxchartpro.localization.base;

    requires java.naming;
    requires java.desktop;
    // requires static makes these needed at compile time but optional at run time, so the module
    // still resolves when they are absent.
    requires static dxlib;
    requires static rxjava;
    requires static dxfeed.api;
    requires static lombok;
    // Unlike the static entries above, these must be present whenever the module is resolved.
    requires io.reactivex.rxjava2;
    requires com.google.common;
    requires org.jetbrains.annotations;
    requires static kotlin.stdlib;
    requires org.checkerframework.checker.qual;
    requires com.google.gson;
    requires org.slf4j;

    // Only the listed packages are readable by other modules; a package left off this list stays
    // internal even if its types are public.
    exports com.fenvetro.dxchartpro;
    exports com.fenvetro.dxchartpro.base;
    exports com.fenvetro.dxchartpro.chart.settings;
    exports com.fenvetro.dxchartpro.chart;
    exports com.fenvetro.dxchartpro.core.affine;
    exports com.fenvetro.dxchartpro.core;
    exports com.fenvetro.dxchartpro.data;
    exports com.fenvetro.dxchartpro.drawing.channels;
    exports com.fenvetro.dxchartpro.drawing.common;
    exports com.fenvetro.dxchartpro.drawing.externaldrawing;
    exports com.fenvetro.dxchartpro.drawing.impl;
    exports com.fenvetro.dxchartpro.drawing.register;
    exports com.fenvetro.dxchartpro.drawing.settings;
    exports com.fenvetro.dxchartpro.drawing;
    exports com.fenvetro.dxchartpro.event;
    exports com.fenvetro.dxchartpro.core.indicators.plot.group;
    exports com.fenvetro.dxchartpro.core.indicators.plot;
    exports com.fenvetro.dxchartpro.core.indicators.symbol.painters;
    exports com.fenvetro.dxchartpro.core.indicators.symbol.settings.model;
    exports com.fenvetro.dxchartpro.core.indicators.symbol;
    exports com.fenvetro.dxchartpro.core.indicators.volume;
    exports com.fenvetro.dxchartpro.core.indicators;
    exports com.fenvetro.dxchartpro.instrument;
    exports com.fenvetro.dxchartpro.model;
    exports com.fenvetro.dxchartpro.statemodel;
    exports com.fenvetro.dxchartpro.subgraph.priceaxis;
    exports com.fenvetro.dxchartpro.subgraph.timeaxis;
    exports com.fenvetro.dxchartpro.subgraph;
    exports com.fenvetro.dxchartpro.utils;

    // Opening grants gson deep reflection, including non-public fields, in these two packages
    // only; exporting alone gives access to public members, and no other package is opened.
    opens com.fenvetro.dxchartpro.core.indicators.plot.group to com.google.gson;
    opens com.fenvetro.dxchartpro.core.indicators.plot to com.google.gson;
}
