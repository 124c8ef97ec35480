/*
 * Provides read-only variants of the box, label and line plot primitives, with one shared empty
 * instance of each. Each subclass passes its arguments to the parent constructor and overrides the
 * parent setters shown here. Calling any of those setters throws IllegalStateException with one
 * shared message. Because the EMPTY_ constants are static and shared by every caller, the throwing
 * setters keep one user from changing, through them, a value another user reads.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.primitives;

import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveBox;
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveLabel;
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveLabelStyle;
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveLine;
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveLineExtension;
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveTextSettings;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorBarAlignment;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

/** Utility class, that holds frequently used immutable primitives. */
public final class ImmutablePrimitives {
    /**
     * One message text is reused by every throwing setter in all three subclasses, so the error
     * reads the same whichever primitive was touched.
     */
    private static final String CANNOT_MODIFY_MSG = "Can't modify immutable primitive object.";

    /**
     * A private constructor already blocks new from other classes. The throw also stops a
     * reflective call that makes the constructor accessible.
     */
    private ImmutablePrimitives() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * Both bar indices and both x values are 0, both y values are NaN, width is 0 and the text is
     * the empty string. Extension, colors, line style and text settings are null, so code that
     * reads this box has to cope with those nulls and NaNs.
     */
    public static final ImmutablePrimitiveBox EMPTY_BOX = new ImmutablePrimitiveBox(
            0, 0, Double.NaN, 0, 0, Double.NaN, null, null,
            null, null, 0, "", null);

    /**
     * Empty label placed at bar Integer.MAX_VALUE with a NaN price and empty text, and with null
     * style, border color and text settings.
     */
    public static final ImmutablePrimitiveLabel EMPTY_LABEL = new ImmutablePrimitiveLabel(
            Integer.MAX_VALUE, Double.NaN, "", null, null, null);

    /**
     * Uses the same coordinates as EMPTY_BOX, with bars and x values 0 and y values NaN.
     * Extension, color and line style are null and the width is 0.
     */
    public static final ImmutablePrimitiveLine EMPTY_LINE = new ImmutablePrimitiveLine(
            0, 0, Double.NaN, 0, 0, Double.NaN, null, null,
            null, 0);

    /**
     * Box whose left and right bar alignments are fixed at BAR_MEDIAN. The constructor gives the
     * caller no way to pass them, and the alignment setters throw.
     */
    public static class ImmutablePrimitiveBox extends PrimitiveBox {
        public ImmutablePrimitiveBox(int startBar, long x1, double y1,
                                     int endBar, long x2, double y2,
                                     PrimitiveLineExtension extend, ChartColor color,
                                     ChartColor bgColor, IndicatorPlotLineStyle lineStyle,
                                     int width, String text, PrimitiveTextSettings textSettings) {
            // The two trailing arguments fill the parent's left and right alignments. Changing
            // them here changes every box built through this class, EMPTY_BOX included.
            super(startBar, x1, y1, endBar, x2, y2, extend, color, bgColor, lineStyle,
                    width, text, textSettings, IndicatorBarAlignment.BAR_MEDIAN, IndicatorBarAlignment.BAR_MEDIAN);
        }

        /**
         * Each override in this class throws instead of storing its argument. As far as these
         * setters go, a box keeps the values it was constructed with.
         */
        @Override
        public void setStartBar(int startBar) {
            throw new IllegalStateException(CANNOT_MODIFY_MSG);
        }

        @Override
        public void setX1(long x1) {
            throw new IllegalStateException(CANNOT_MODIFY_MSG);
        }

        @Override
        public void setY1(double y1) {
            throw new IllegalStateException(CANNOT_MODIFY_MSG);
        }

        @Override
        public void setEndBar(int endBar) {
            throw new IllegalStateException(CANNOT_MODIFY_MSG);
        }

        @Override
        public void setX2(long x2) {
            throw new IllegalStateException(CANNOT_MODIFY_MSG);
        }

        @Override
        public void setY2(double y2) {
            throw new IllegalStateException(CANNOT_MODIFY_MSG);
        }

        @Override
        public void setExtend(PrimitiveLineExtension extend) {
            throw new IllegalStateException(CANNOT_MODIFY_MSG);
        }

        @Override
        public void setColor(ChartColor color) {
            throw new IllegalStateException(CANNOT_MODIFY_MSG);
        }

        @Override
        public void setLineStyle(IndicatorPlotLineStyle lineStyle) {
            throw new IllegalStateException(CANNOT_MODIFY_MSG);
        }

        @Override
        public void setWidth(int width) {
            throw new IllegalStateException(CANNOT_MODIFY_MSG);
        }

        @Override
        public void setBgColor(ChartColor bgColor) {
            throw new IllegalStateException(CANNOT_MODIFY_MSG);
        }

        @Override
        public void setText(String text) {
            throw new IllegalStateException(CANNOT_MODIFY_MSG);
        }

        @Override
        public void setTextSettings(PrimitiveTextSettings textSettings) {
            throw new IllegalStateException(CANNOT_MODIFY_MSG);
        }

        /**
         * The alignment setters are blocked as well, which keeps the BAR_MEDIAN values chosen in
         * the constructor in place.
         */
        @Override
        public void setLeftAlignment(IndicatorBarAlignment leftAlignment) {
            throw new IllegalStateException(CANNOT_MODIFY_MSG);
        }

        @Override
        public void setRightAlignment(IndicatorBarAlignment rightAlignment) {
            throw new IllegalStateException(CANNOT_MODIFY_MSG);
        }
    }

    /**
     * Label variant whose constructor forwards all six arguments unchanged. Every setter it
     * overrides below throws IllegalStateException.
     */
    public static class ImmutablePrimitiveLabel extends PrimitiveLabel {
        public ImmutablePrimitiveLabel(int bar, double price, String text, PrimitiveLabelStyle labelStyle,
                                       ChartColor borderColor, PrimitiveTextSettings textSettings) {
            super(bar, price, text, labelStyle, borderColor, textSettings);
        }

        @Override
        public void setBar(int bar) {
            throw new IllegalStateException(CANNOT_MODIFY_MSG);
        }

        @Override
        public void setPrice(double price) {
            throw new IllegalStateException(CANNOT_MODIFY_MSG);
        }

        @Override
        public void setText(String text) {
            throw new IllegalStateException(CANNOT_MODIFY_MSG);
        }

        @Override
        public void setLabelStyle(PrimitiveLabelStyle labelStyle) {
            throw new IllegalStateException(CANNOT_MODIFY_MSG);
        }

        @Override
        public void setBorderColor(ChartColor borderColor) {
            throw new IllegalStateException(CANNOT_MODIFY_MSG);
        }

        @Override
        public void setTextSettings(PrimitiveTextSettings textSettings) {
            throw new IllegalStateException(CANNOT_MODIFY_MSG);
        }
    }

    /**
     * Line variant without background color, text or alignment. The constructor forwards its ten
     * arguments unchanged, and the ten setter overrides below all throw IllegalStateException.
     */
    public static class ImmutablePrimitiveLine extends PrimitiveLine {
        public ImmutablePrimitiveLine(int startBar, long x1, double y1,
                                      int endBar, long x2, double y2,
                                      PrimitiveLineExtension extend, ChartColor color,
                                      IndicatorPlotLineStyle lineStyle, int width) {
            super(startBar, x1, y1, endBar, x2, y2, extend, color, lineStyle, width);
        }

        @Override
        public void setStartBar(int startBar) {
            throw new IllegalStateException(CANNOT_MODIFY_MSG);
        }

        @Override
        public void setX1(long x1) {
            throw new IllegalStateException(CANNOT_MODIFY_MSG);
        }

        @Override
        public void setY1(double y1) {
            throw new IllegalStateException(CANNOT_MODIFY_MSG);
        }

        @Override
        public void setEndBar(int endBar) {
            throw new IllegalStateException(CANNOT_MODIFY_MSG);
        }

        @Override
        public void setX2(long x2) {
            throw new IllegalStateException(CANNOT_MODIFY_MSG);
        }

        @Override
        public void setY2(double y2) {
            throw new IllegalStateException(CANNOT_MODIFY_MSG);
        }

        @Override
        public void setExtend(PrimitiveLineExtension extend) {
            throw new IllegalStateException(CANNOT_MODIFY_MSG);
        }

        @Override
        public void setColor(ChartColor color) {
            throw new IllegalStateException(CANNOT_MODIFY_MSG);
        }

        @Override
        public void setLineStyle(IndicatorPlotLineStyle lineStyle) {
            throw new IllegalStateException(CANNOT_MODIFY_MSG);
        }

        @Override
        public void setWidth(int width) {
            throw new IllegalStateException(CANNOT_MODIFY_MSG);
        }
    }
}
