/**
 * Module: dxchartpro.config
 * Purpose: this config module provides models for JSON configurations and all mapper logic
 */
module dxchartpro.config {

    // Exported packages are readable by other modules at compile and run time, while a package
    // left out here stays internal even if its classes are public.
    exports com.fenvetro.dxchartpro.configuration.chart;
    exports com.fenvetro.dxchartpro.configuration.utils;
    exports com.fenvetro.dxchartpro.configuration.chart.dto;
    exports com.fenvetro.dxchartpro.configuration.chart.dto.base;
    exports com.fenvetro.dxchartpro.configuration.chart.dto.drawing;
    exports com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base;
    exports com.fenvetro.dxchartpro.configuration.chart.exception;
    exports com.fenvetro.dxchartpro.configuration.chart.mapper;
    exports com.fenvetro.dxchartpro.configuration.chart.mapper.base;

    // Opening the DTO packages to Gson lets it reach their private fields by reflection, which
    // exporting alone does not allow, so without these lines Gson could not read or fill those
    // fields.
    opens com.fenvetro.dxchartpro.configuration.chart.dto to com.google.gson;
    opens com.fenvetro.dxchartpro.configuration.chart.dto.base to com.google.gson;
    opens com.fenvetro.dxchartpro.configuration.chart.dto.drawing to com.google.gson;
    opens com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base to com.google.gson;

    requires dxchartpro.theming;
    requires dxchartpro.indicator.api;
    requires dxchartpro.config.api;
    requires dxchartpro.core;
    requires dxchartpro.localization.base;
    requires dxchartpro.util;
    requires java.desktop;
    requires com.google.gson;
    requires org.jetbrains.annotations;
    // Static requirements are needed at compile time but optional at run time, which suits Lombok
    // because it generates code during compilation.
    requires static lombok;
    requires static dxfeed.api;

}
