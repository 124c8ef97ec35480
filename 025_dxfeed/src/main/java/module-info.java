/**
 * Declares the dxfeed module, exporting three packages and opening the event model package to
 * Gson; the static requirements are needed at compile time but optional at run time.
 */
module dxchartpro.dxfeed {
    requires static lombok;
    requires static rxjava;
    requires static kotlin.stdlib;
    requires java.desktop;
    requires static dxfeed.api;
    requires org.jetbrains.annotations;
    requires org.slf4j;
    requires io.reactivex.rxjava2;

    opens com.fenvetro.dxchartpro.dxfeed.events.model to com.google.gson;
    exports com.fenvetro.dxchartpro.dxfeed;
    exports com.fenvetro.dxchartpro.dxfeed.events;
    exports com.fenvetro.dxchartpro.dxfeed.events.model;
}
