/**
 * Declares the core chart module: the libraries and sibling modules it reads at run time, those
 * needed only when compiling, the packages opened for reflection, and the packages offered to
 * other modules. Any package not listed under exports stays hidden from other modules.
 */
@SuppressWarnings("JavaModuleNaming")
module dxchartpro.core {
    // Modules named by plain requires must be present at run time or the module graph fails to
    // resolve.
    requires com.google.common;
    requires com.google.gson;
    requires dxchartpro.dxfeed;
    requires dxchartpro.indicator.api;
    requires dxchartpro.localization.base;
    requires dxchartpro.theming;
    requires dxchartpro.util;
    requires io.reactivex.rxjava3;
    requires java.desktop;
    requires java.naming;
    requires org.checkerframework.checker.qual;
    requires org.jetbrains.annotations;
    requires org.slf4j;

    // Optional dependencies
    requires static dxfeed.api;
    // requires static makes these modules mandatory at compile time but optional at run time, so
    // code touching their types works only when they are actually present.
    requires static dxlib;
    requires static kotlin.stdlib;
    requires static lombok;
    requires static rxjava;

    // opens, unlike exports, lets Gson reach non-public members of these plot packages by
    // reflection, which it needs to read and write their fields; no other module gets that access.
    opens com.fenvetro.dxchartpro.core.indicators.plot to com.google.gson;
    opens com.fenvetro.dxchartpro.core.indicators.plot.group to com.google.gson;
    opens com.fenvetro.dxchartpro.core.indicators.plot.profile to com.google.gson;

    // Public types in each listed package can be used by any module that reads this one; the three
    // plot packages opened to Gson are exported as well below.
    exports com.fenvetro.dxchartpro;
    exports com.fenvetro.dxchartpro.base;
    exports com.fenvetro.dxchartpro.chart.settings;
    exports com.fenvetro.dxchartpro.chart;
    exports com.fenvetro.dxchartpro.core.affine;
    exports com.fenvetro.dxchartpro.core;
    exports com.fenvetro.dxchartpro.data;
    exports com.fenvetro.dxchartpro.data.profile;
    exports com.fenvetro.dxchartpro.data.profile.monkeybars;
    exports com.fenvetro.dxchartpro.drawing.channels;
    exports com.fenvetro.dxchartpro.drawing.common;
    exports com.fenvetro.dxchartpro.drawing.externaldrawing;
    exports com.fenvetro.dxchartpro.drawing.impl;
    exports com.fenvetro.dxchartpro.drawing.register;
    exports com.fenvetro.dxchartpro.drawing.settings;
    exports com.fenvetro.dxchartpro.drawing;
    exports com.fenvetro.dxchartpro.event;
    exports com.fenvetro.dxchartpro.core.indicators.alert;
    exports com.fenvetro.dxchartpro.core.indicators.arrays;
    exports com.fenvetro.dxchartpro.core.indicators.plot.group;
    exports com.fenvetro.dxchartpro.core.indicators.plot;
    exports com.fenvetro.dxchartpro.core.indicators.plot.bubble;
    exports com.fenvetro.dxchartpro.core.indicators.plot.plotcandles;
    exports com.fenvetro.dxchartpro.core.indicators.plot.primitives;
    exports com.fenvetro.dxchartpro.core.indicators.plot.profile;
    exports com.fenvetro.dxchartpro.core.indicators.plot.verticallines;
    exports com.fenvetro.dxchartpro.core.indicators.symbol.painters;
    exports com.fenvetro.dxchartpro.core.indicators.symbol.settings.model;
    exports com.fenvetro.dxchartpro.core.indicators.symbol;
    exports com.fenvetro.dxchartpro.core.indicators.volume;
    exports com.fenvetro.dxchartpro.core.indicators;
    exports com.fenvetro.dxchartpro.data.primitives;
    exports com.fenvetro.dxchartpro.drawing.base;
    exports com.fenvetro.dxchartpro.instrument;
    exports com.fenvetro.dxchartpro.model;
    exports com.fenvetro.dxchartpro.statemodel;
    exports com.fenvetro.dxchartpro.subgraph.priceaxis;
    exports com.fenvetro.dxchartpro.subgraph.timeaxis;
    exports com.fenvetro.dxchartpro.subgraph;
    exports com.fenvetro.dxchartpro.utils;
}
