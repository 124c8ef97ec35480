/*
 * Kinds of change a color chooser model event can report.
 */
package com.fenvetro.dxchartpro.swing.base.colorchooser;

public enum ColorChooserEventEnum {
    BRIGHTNESS,
    COLOR
}
