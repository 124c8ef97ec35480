/**
 * Exports the util package; needs AWT/Swing, localization types, compile-time Lombok.
 */
module dxchartpro.util {
    requires java.desktop;
    requires dxchartpro.localization.base;
    requires static lombok;

    exports com.fenvetro.dxchartpro.util;
}
