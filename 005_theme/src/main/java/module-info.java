/**
 * Declares the theming module. It uses Gson, AWT/Swing, SLF4J and the config and localization
 * modules, and exports its four theme packages.
 */
module dxchartpro.theming {
    requires static lombok;
    requires com.google.gson;
    requires java.desktop;
    requires org.jetbrains.annotations;
    requires org.slf4j;

    requires dxchartpro.config.api;
    requires dxchartpro.localization.base;

    exports com.fenvetro.dxchartpro.theme;
    exports com.fenvetro.dxchartpro.theme.color;
    exports com.fenvetro.dxchartpro.theme.model;
    exports com.fenvetro.dxchartpro.theme.styles;

    // Gson reads and writes theme and color fields reflectively, so these packages are opened to
    // it alone.
    opens com.fenvetro.dxchartpro.theme to com.google.gson;
    opens com.fenvetro.dxchartpro.theme.model to com.google.gson;
    opens com.fenvetro.dxchartpro.theme.color to com.google.gson;
}
