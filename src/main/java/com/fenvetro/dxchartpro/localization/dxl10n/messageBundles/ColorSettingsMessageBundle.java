/*
 * Message keys for color settings, mapped to the bundle name "color_settings".
 */
package com.fenvetro.dxchartpro.localization.dxl10n.messageBundles;

public enum ColorSettingsMessageBundle {
    CUSTOM_COLOR,
    COLOR_CUSTOMIZATION,
}
