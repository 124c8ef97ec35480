/**
 * Declares the indicator API module: the modules it reads (desktop, RxJava, localization, theming,
 * util, annotations) and the six API packages it exports.
 */
module dxchartpro.indicator.api {
    requires java.desktop;
    requires static lombok;
    requires io.reactivex.rxjava2;

    requires dxchartpro.localization.base;
    requires dxchartpro.theming;
    requires dxchartpro.util;

    requires org.checkerframework.checker.qual;
    requires org.jetbrains.annotations;

    // Kotlin and dxFeed are static requirements, needed at compile time but optional at run time.
    requires static kotlin.stdlib;
    requires static dxfeed.api;

    exports com.fenvetro.dxchartpro.indicator.api;
    exports com.fenvetro.dxchartpro.indicator.api.alerts;
    exports com.fenvetro.dxchartpro.indicator.api.chartbubbles;
    exports com.fenvetro.dxchartpro.indicator.api.ohlc;
    exports com.fenvetro.dxchartpro.indicator.api.storage;
    exports com.fenvetro.dxchartpro.indicator.api.util;

    // reflection in Gson
    opens com.fenvetro.dxchartpro.indicator.api to com.google.gson;
}
