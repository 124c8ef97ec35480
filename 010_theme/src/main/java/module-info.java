/**
 * Declares the theming module. It depends on the configuration and localization modules, Gson,
 * AWT, annotations, SLF4J and compile-time-only Lombok, exports four theme packages, and opens
 * three of them to Gson so its reflection can read and write their fields.
 */
module dxchartpro.theming {
    requires dxchartpro.config.api;
    requires dxchartpro.localization.base;
    requires com.google.gson;
    requires java.base;
    requires java.desktop;
    requires org.jetbrains.annotations;
    requires org.slf4j;
    requires static lombok;
    exports com.fenvetro.dxchartpro.theme;
    exports com.fenvetro.dxchartpro.theme.color;
    exports com.fenvetro.dxchartpro.theme.model;
    exports com.fenvetro.dxchartpro.theme.styles;
    opens com.fenvetro.dxchartpro.theme to com.google.gson;
    opens com.fenvetro.dxchartpro.theme.model to com.google.gson;
    opens com.fenvetro.dxchartpro.theme.color to com.google.gson;
}
