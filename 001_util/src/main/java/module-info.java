/**
 * Exports the utility package and requires java.desktop for java.awt.Color.
 */
module dxchartpro.util {
    requires java.desktop;

    exports com.fenvetro.dxchartpro.util;
}
