/*
 * Enum constants used as message keys for the theme choice labels.
 */
package com.fenvetro.dxchartpro.localization.dxl10n.messageBundles;

public enum ThemesMessageBundle {
    DARK_THEME_LABEL,
    LIGHT_THEME_LABEL,
    CUSTOM_THEME_LABEL;
}
