/**
 * Declares the chart configuration module, which reads and writes chart settings as JSON through
 * Gson and uses the indicator API and AWT colour types. Lombok, Kotlin and dxfeed are needed at
 * compile time but are optional at run time.
 */
module dxchartpro.config {
    requires dxchartpro.config.api;
    requires dxchartpro.core;
    requires dxchartpro.indicator.api;
    requires dxchartpro.localization.base;
    requires dxchartpro.theming;
    requires com.google.gson;
    requires java.desktop;
    requires dxchartpro.util;
    requires org.jetbrains.annotations;

    requires static lombok;
    requires static kotlin.stdlib;
    requires static dxfeed.api;

    exports com.fenvetro.dxchartpro.configuration.chart;
    exports com.fenvetro.dxchartpro.configuration.utils;
    exports com.fenvetro.dxchartpro.configuration.chart.dto;
    exports com.fenvetro.dxchartpro.configuration.chart.dto.base;
    exports com.fenvetro.dxchartpro.configuration.chart.dto.drawing;
    exports com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base;
    exports com.fenvetro.dxchartpro.configuration.chart.exception;
    exports com.fenvetro.dxchartpro.configuration.chart.mapper;

    // Gson reads and writes DTO fields reflectively, so each DTO package is opened to it. Without
    // these opens, Gson cannot reach those fields under the module system.
    opens com.fenvetro.dxchartpro.configuration.chart.dto to com.google.gson;
    opens com.fenvetro.dxchartpro.configuration.chart.dto.base to com.google.gson;
    opens com.fenvetro.dxchartpro.configuration.chart.dto.drawing to com.google.gson;
    opens com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base to com.google.gson;
}
