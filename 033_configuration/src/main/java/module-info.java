/**
 * Declares the configuration module: the chart configuration packages it exports, the indicator,
 * theming and core modules it needs, and the DTO packages that Gson may access by reflection.
 */
module dxchartpro.config {
    // build dep
    requires static lombok;
    // Static requires are needed at compile time only, so these modules may be absent when the
    // application runs.
    requires static dxfeed.api;
    requires org.jetbrains.annotations;

    // api dep
    requires dxchartpro.config.api;

    requires dxchartpro.indicator.api;
    requires dxchartpro.theming;
    requires dxchartpro.core;
    requires dxchartpro.localization.base;

    requires dxchartpro.util;

    // app dep
    requires com.google.gson;
    requires java.desktop; // java.awt Color

    exports com.fenvetro.dxchartpro.configuration.chart;
    exports com.fenvetro.dxchartpro.configuration.utils;
    exports com.fenvetro.dxchartpro.configuration.chart.dto;
    exports com.fenvetro.dxchartpro.configuration.chart.dto.base;
    exports com.fenvetro.dxchartpro.configuration.chart.dto.drawing;
    exports com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base;
    exports com.fenvetro.dxchartpro.configuration.chart.exception;
    exports com.fenvetro.dxchartpro.configuration.chart.mapper;
    exports com.fenvetro.dxchartpro.configuration.chart.mapper.base;

    // Opening these packages only to Gson lets it reach private DTO fields by reflection without
    // opening them to any other module.
    opens com.fenvetro.dxchartpro.configuration.chart.dto to com.google.gson;
    opens com.fenvetro.dxchartpro.configuration.chart.dto.base to com.google.gson;
    opens com.fenvetro.dxchartpro.configuration.chart.dto.drawing to com.google.gson;
    opens com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base to com.google.gson;
}
