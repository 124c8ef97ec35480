/*
 * Mutable holder for infobox widget and icon fonts and the open and close icon strings. Every
 * field stays null until it is set; the default factory in the chart specification fills all four.
 */
package com.fenvetro.dxchartpro.swing.chart;

import java.awt.Font;

public class InfoboxSettings {
    private Font widgetFont;
    private Font iconFont;
    private String openIcon;
    private String closeIcon;

    public Font getWidgetFont() {
        return widgetFont;
    }

    public Font getIconFont() {
        return iconFont;
    }

    public String getOpenIcon() {
        return openIcon;
    }

    public String getCloseIcon() {
        return closeIcon;
    }

    public void setWidgetFont(Font widgetFont) {
        this.widgetFont = widgetFont;
    }

    public void setIconFont(Font iconFont) {
        this.iconFont = iconFont;
    }

    public void setOpenIcon(String openIcon) {
        this.openIcon = openIcon;
    }

    public void setCloseIcon(String closeIcon) {
        this.closeIcon = closeIcon;
    }
}
