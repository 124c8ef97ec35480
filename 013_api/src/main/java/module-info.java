module dxchartpro.config.api {
    requires com.google.gson;
    requires dxchartpro.util;
    requires org.jetbrains.annotations;
    requires org.slf4j;
    // Gson and the other static requirements are needed at compile time only; they may be absent
    // at run time.
    requires static dxfeed.api;
    requires static kotlin.stdlib;
    requires static lombok;

    exports com.fenvetro.dxchartpro.configuration.api;

    // Gson needs reflective access to the configuration model classes
    opens com.fenvetro.dxchartpro.configuration.api.application to com.google.gson;
}
