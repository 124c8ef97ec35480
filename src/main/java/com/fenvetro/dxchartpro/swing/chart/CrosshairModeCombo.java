/*
 * Dropdown listing every CrosshairMode, each shown by an icon chosen in getIcon while getText
 * supplies null.
 */
package com.fenvetro.dxchartpro.swing.chart;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.CrosshairMode;
import com.fenvetro.dxchartpro.swing.ui.CompressibleDropdown;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * A dropdown to toggle crosshair mode.
 */
public class CrosshairModeCombo extends CompressibleDropdown<CrosshairMode> {

    /**
     * Loaded once when the class initializes, from image files found next to this class as
     * resources.
     */
    public static Icon NO = new ImageIcon(CrosshairModeCombo.class.getResource("no_tool_cursor.png"));
    public static Icon NO_CROSSHAIR_NO_DATABOX = new ImageIcon(CrosshairModeCombo.class.getResource("no_tool_cursor_no_databox.png"));
    public static Icon CROSSHAIR = new ImageIcon(CrosshairModeCombo.class.getResource("tool_cursor.png"));
    public static Icon WITH_DATABOX = new ImageIcon(CrosshairModeCombo.class.getResource("tool_cursor_databox.png"));
    public static Icon WITHOUT_DATABOX = new ImageIcon(CrosshairModeCombo.class.getResource("tool_cursor_no_databox.png"));

    public CrosshairModeCombo() {
        super(new DefaultComboBoxModel<>(CrosshairMode.values()));
    }

    @Override
    protected String getText(CrosshairMode value) {
        // Returns null for every mode, leaving the icon as the only per-mode content supplied
        // here.
        return null;
    }

    @Override
    protected Icon getIcon(CrosshairMode value) {
        switch (value) {
            case NO : return NO;
            case NO_CROSS_NO_DATABOX : return NO_CROSSHAIR_NO_DATABOX;
            case CROSSHAIR : return CROSSHAIR;
            case WITH_DATABOX : return WITH_DATABOX;
            case WITHOUT_DATABOX : return WITHOUT_DATABOX;
        }
        // Reached only for a CrosshairMode constant without a case above. A null value fails
        // earlier, at the switch, with a NullPointerException.
        throw new IllegalArgumentException("Unexpected crosshair mode: " + value);
    }

}
