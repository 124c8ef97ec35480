/*
 * Provides a compressible dropdown for picking a drawing mode, showing each mode's menu title next
 * to its icon. The list holds every DrawingMode value in declaration order, including NO. Icons
 * are loaded once, when the class initializes, from PNG files beside this class. getIcon maps each
 * mode to one of these shared icons, and several modes reuse the same picture.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.swing.ui.CompressibleDropdown;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public class DrawingToolCombo extends CompressibleDropdown<DrawingMode> {
    /**
     * Each name becomes a resource file name by adding .png and is looked up relative to this
     * class's package. For example, "oval" resolves to oval.png, which OVAL and INSCRIBED_OVAL
     * share.
     */
    public static Icon NO = createImageIcon("no"),
            PRICE_LEVEL = createImageIcon("pricelevel"),
            TIME_LEVEL = createImageIcon("timelevel"),
            TREND_LINE = createImageIcon("trendline"),
            EXTENDED_LINE = createImageIcon("trendline"),
            ARROW = createImageIcon("trendline"),
            RAY = createImageIcon("trendline"),
            HORIZONTAL_RAY = createImageIcon("pricelevel"),
            CHANNEL = createImageIcon("channel"),
            FLAT_TOP_BOTTOM = createImageIcon("channel"),
            DISJOINT_ANGLE = createImageIcon("channel"),
            OVAL = createImageIcon("oval"),
            INSCRIBED_OVAL = createImageIcon("oval"),
            TEXT_NOTE = createImageIcon("textnote"),
            ORIGINAL_PITCHFORK = createImageIcon("pitchfork"),
            SCHIFF_PITCHFORK = createImageIcon("schiffpitchfork"),
            MODIFIED_SCHIFF_PITCHFORK = createImageIcon("modschiffpitchfork"),
            FIBONACCI_CIRCLES = createImageIcon("fibCircle"),
            FIBONACCI_RETRACEMENT = createImageIcon("retracement"),
            FIBONACCI_RAYS = createImageIcon("rays");

    public DrawingToolCombo() {
        // The combo model is filled from DrawingMode.values(), so a new enum constant shows up in
        // the list on its own and then also needs an icon case below.
        super(new DefaultComboBoxModel<>(DrawingMode.values()));
    }

    private static Icon createImageIcon(String name) {
        return new ImageIcon(DrawingToolCombo.class.getResource(name + ".png"));
    }

    @Override
    protected String getText(DrawingMode value) {
        return value.getMenuTitle();
    }

    @Override
    protected Icon getIcon(DrawingMode value) {
        // Every mode in the list, NO included, needs a case here. A mode without one throws
        // IllegalArgumentException when its icon is requested, and a null value throws
        // NullPointerException from the switch.
        switch (value) {
            case NO:
                return NO;
            case PRICE_LEVEL:
                return PRICE_LEVEL;
            case TIME_LEVEL:
                return TIME_LEVEL;
            case TREND_LINE:
                return TREND_LINE;
            case EXTENDED_LINE:
                return EXTENDED_LINE;
            case ARROW:
                return ARROW;
            case RAY:
                return RAY;
            case HORIZONTAL_RAY:
                return HORIZONTAL_RAY;
            case CHANNEL:
                return CHANNEL;
            case FLAT_TOP_BOTTOM:
                return FLAT_TOP_BOTTOM;
            case DISJOINT_ANGLE:
                return DISJOINT_ANGLE;
            case OVAL:
                return OVAL;
            case INSCRIBED_OVAL:
                return INSCRIBED_OVAL;
            case TEXT_NOTE:
                return TEXT_NOTE;
            case PITCHFORK:
                return ORIGINAL_PITCHFORK;
            case SCHIFF_PITCHFORK:
                return SCHIFF_PITCHFORK;
            case MODIFIED_SCHIFF_PITCHFORK:
                return MODIFIED_SCHIFF_PITCHFORK;
            case FIBONACCI_CIRCLES:
                return FIBONACCI_CIRCLES;
            case FIBONACCI_RETRACEMENT:
                return FIBONACCI_RETRACEMENT;
            case FIBONACCI_RAYS:
                return FIBONACCI_RAYS;
            default:
                throw new IllegalArgumentException("Unexpected crosshair mode: " + value);
        }
    }
}
