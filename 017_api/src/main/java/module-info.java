/**
 * Declares the indicator API module: it reads localization, theming, utility, feed, RxJava, AWT
 * and annotation modules and exports the indicator and chart API packages.
 */
module dxchartpro.indicator.api {
    requires dxchartpro.localization.base;
    requires dxchartpro.theming;
    requires dxchartpro.util;
    requires dxchartpro.dxfeed;
    requires io.reactivex.rxjava3;
    requires java.desktop;
    requires org.checkerframework.checker.qual;
    requires org.jetbrains.annotations;
    // Static requires are needed when compiling but optional at run time.
    requires static dxfeed.api;
    requires static kotlin.stdlib;
    requires static lombok;

    exports com.fenvetro.dxchartpro.indicator.api;
    exports com.fenvetro.dxchartpro.indicator.api.alerts;
    exports com.fenvetro.dxchartpro.indicator.api.chartbubbles;
    exports com.fenvetro.dxchartpro.indicator.api.ohlc;
    exports com.fenvetro.dxchartpro.indicator.api.plotcandles;
    exports com.fenvetro.dxchartpro.indicator.api.primitives;
    exports com.fenvetro.dxchartpro.indicator.api.profiles;
    exports com.fenvetro.dxchartpro.indicator.api.storage;
    exports com.fenvetro.dxchartpro.indicator.api.util;
    exports com.fenvetro.dxchartpro.api.chart;
    exports com.fenvetro.dxchartpro.api.data;
    exports com.fenvetro.dxchartpro.api.model;

    // Lets Gson reflect on this package's private members; subpackages stay closed to reflection.
    opens com.fenvetro.dxchartpro.indicator.api to com.google.gson;
}
