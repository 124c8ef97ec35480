/**
 * Declares the module that exports the candle loader packages and opens the event model package to
 * Gson for reflection; the modules marked static are needed only at compile time.
 */
module dxchartpro.dxfeed {
    requires java.desktop;
    requires io.reactivex.rxjava2;
    requires org.slf4j;

    requires static lombok;
    requires org.jetbrains.annotations;
    requires static dxfeed.api;
    requires static rxjava;
    requires static kotlin.stdlib;

    opens com.fenvetro.dxchartpro.dxfeed.events.model to com.google.gson;

    exports com.fenvetro.dxchartpro.dxfeed;
    exports com.fenvetro.dxchartpro.dxfeed.events;
    exports com.fenvetro.dxchartpro.dxfeed.events.model;
}
