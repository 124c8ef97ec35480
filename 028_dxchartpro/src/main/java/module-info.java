/**
 * Declares the dxchartpro.core module: the modules it reads, the packages other modules may use,
 * and the packages Gson may reflect into. Each plain requires entry must resolve at start-up.
 * Exports make only the public types of the listed packages reachable from other modules. Any
 * package that is not listed stays internal to this module.
 */
module dxchartpro.core {
    requires dxchartpro.util;
    requires dxchartpro.theming;
    requires dxchartpro.localization.base;
    requires dxchartpro.dxfeed;
    requires dxchartpro.indicator.api;
    requires io.reactivex.rxjava3;
    requires java.desktop;
    requires com.google.gson;
    requires com.google.common;
    requires java.naming;
    requires org.slf4j;

    // Each requires static below is needed for compiling but optional at run time, so the module
    // can start without these modules being resolved.
    requires static dxfeed.api;
    requires static dxlib;
    requires static lombok;
    requires static rxjava;
    requires static kotlin.stdlib;
    // These two annotation modules are plain requires, so unlike the static entries above they
    // must be present at run time.
    requires org.jetbrains.annotations;
    requires org.checkerframework.checker.qual;

    // Exporting a package grants ordinary access to its public types only; it does not allow
    // reflection into private members.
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
    exports com.fenvetro.dxchartpro.instrument;
    exports com.fenvetro.dxchartpro.model;
    exports com.fenvetro.dxchartpro.statemodel;
    exports com.fenvetro.dxchartpro.subgraph.priceaxis;
    exports com.fenvetro.dxchartpro.subgraph.timeaxis;
    exports com.fenvetro.dxchartpro.subgraph;
    exports com.fenvetro.dxchartpro.utils;

    // Opening these three plot packages to Gson lets it read and write their non-public fields,
    // which reflective serialization needs. No other package, exported or not, is opened.
    opens com.fenvetro.dxchartpro.core.indicators.plot to com.google.gson;
    opens com.fenvetro.dxchartpro.core.indicators.plot.group to com.google.gson;
    opens com.fenvetro.dxchartpro.core.indicators.plot.profile to com.google.gson;
}
