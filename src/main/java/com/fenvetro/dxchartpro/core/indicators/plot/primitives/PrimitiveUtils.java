/*
 * Static helpers shared by primitive painters. They map script alignment codes to Swing constants
 * or CSS keywords, build fonts and text labels from PrimitiveTextSettings, convert bars to pixel x
 * coordinates, and stretch a pixel segment to the canvas edges. Fonts are cached in a static map
 * keyed by family and final point size, so labels with the same settings share one Font instance.
 * getLabelWithText relies on getFont and the alignment helpers, while getExtendedLine and
 * getXCoord serve the line painter.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.primitives;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.base.ChartPoint;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorBarAlignment;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.styles.BaseStylesParser;
import com.fenvetro.dxchartpro.utils.ChartMath;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;

public class PrimitiveUtils {
    public static final int TEXT_BORDER_MARGIN = 3;
    public static final String CANT_MODIFY_IMMUTABLE_PRIMITIVE = "Can't modify immutable primitive object.";

    private PrimitiveUtils() {
    }

    /**
     * Returns a SwingConstants value for a PrimitiveTextConstants code; unknown codes and
     * ALIGN_CENTER fall back to CENTER.
     */
    public static int getAlignmentConstant(int scriptAlign) {
        PrimitiveTextConstants align = PrimitiveTextConstants.findByValue(scriptAlign);
        if (align == null)
            return JLabel.CENTER;
        switch (align) {
            case ALIGN_LEFT:
                return SwingConstants.LEFT;
            case ALIGN_RIGHT:
                return SwingConstants.RIGHT;
            case ALIGN_TOP:
                return SwingConstants.TOP;
            case ALIGN_BOTTOM:
                return SwingConstants.BOTTOM;
            default:
                return JLabel.CENTER;
        }
    }

    /**
     * A plain HashMap with no eviction, so it keeps one Font for each distinct family and size
     * pair ever requested.
     */
    private static final Map<Pair<PrimitiveFontFamily, Integer>, Font> FONT_CACHE = new HashMap<>();

    @NotNull
    public static Font getFont(@NotNull PrimitiveTextSettings settings) {
        Pair<PrimitiveFontFamily, Integer> key = new Pair<>(settings.getFontFamily(), getFontSize(settings));
        return FONT_CACHE.computeIfAbsent(key, fs -> {
            // Every family other than FAMILY_DEFAULT maps to the logical Monospaced font.
            String name = fs.getFirst() == PrimitiveFontFamily.FAMILY_DEFAULT ? "SansSerif" : "Monospaced";
            int style = Font.PLAIN;
            int size = fs.getSecond();
            return new Font(name, style, size);
        });
    }

    /**
     * Returns null for null settings or for null or empty text. Otherwise it builds a
     * JOutlineLabel with the settings' color as foreground and bgColor as background.
     */
    public static JLabel getLabelWithText(String text, int width, int height, PrimitiveTextSettings settings, Color bgColor) {
        if (settings == null || text == null || text.isEmpty())
            return null;

        JLabel label = new JOutlineLabel();
        label.setForeground(settings.getColor().toColor());
        label.setBackground(bgColor);

        // Wrapped text goes through Swing's HTML rendering, where a div width makes lines break.
        // For example, width 120 with right alignment yields a body styled text-align:right around
        // a div of width 120. A width of 0 or less leaves the div without a width.
        if (settings.isWrap()) {
            String hAlign = getHorizontalAlignment(settings.getHAlign());
            String style = hAlign.isEmpty() ? "" : " style='text-align:" + hAlign + "'";
            String widthTag = width > 0 ? String.format("<div width=%d>", width) : "<div>";
            label.setText(String.format("<html><body%s>%s%s</div></body></html>", style, widthTag, text));
        } else {
            // Unwrapped text uses the label's own horizontal alignment instead of CSS.
            int horizontalAlignment = PrimitiveUtils.getAlignmentConstant(settings.getHAlign());
            if(horizontalAlignment >= 0)
                label.setHorizontalAlignment(horizontalAlignment);
            label.setText(text);
        }

        // Vertical alignment applies in both the wrapped and the unwrapped mode.
        int verticalAlignment = PrimitiveUtils.getAlignmentConstant(settings.getVAlign());
        if(verticalAlignment >= 0)
            label.setVerticalAlignment(verticalAlignment);


        label.setFont(PrimitiveUtils.getFont(settings));

        // Both dimensions must be non-negative for a fixed size; a negative value in either makes
        // the label take its preferred size.
        if (width >= 0 && height >= 0)
            label.setSize(new Dimension(width, height));
        else
            label.setSize(label.getPreferredSize());

        return label;
    }

    /**
     * Stretches a pixel segment toward the edges of a w by h canvas using ChartMath's
     * intersections. LEFT replaces the first endpoint, RIGHT replaces the second, BOTH replaces
     * both and NONE replaces neither. An invalid intersection leaves that endpoint unchanged.
     */
    public static ChartLine getExtendedLine(ChartLine line, int w, int h, PrimitiveLineExtension extend) {
        double x1 = line.getX1();
        double y1 = line.getY1();
        double x2 = line.getX2();
        double y2 = line.getY2();

        if (extend == PrimitiveLineExtension.LEFT || extend == PrimitiveLineExtension.BOTH) {
            ChartPoint firstPointExtended = ChartMath.intersectionFirstPointWithBounds(line, w, h);
            if (firstPointExtended.isValid()) {
                x1 = firstPointExtended.getX();
                y1 = firstPointExtended.getY();
            }
        }
        if (extend == PrimitiveLineExtension.RIGHT || extend == PrimitiveLineExtension.BOTH) {
            ChartPoint secondPointExtended = ChartMath.intersectionSecondPointWithBounds(line, w, h);
            if (secondPointExtended.isValid()) {
                x2 = secondPointExtended.getX();
                y2 = secondPointExtended.getY();
            }
        }

        // Rejects a segment lying wholly left of pixel 0 or wholly right of w - 1. For example, w
        // = 800 with x1 = 850 and x2 = 900 gives a minimum of 850, which is greater than 799, so
        // the result is INVALID_LINE. Vertical position is not checked.
        if (Math.max(x1, x2) < 0 || Math.min(x1, x2) > w - 1)
            return ChartLine.INVALID_LINE;

        return new ChartLine(x1, y1, x2, y2);
    }

    public static double getXCoord(TimeAxisConverter timeConverter, IndicatorBarAlignment alignment, int bar, boolean convertToVisible) {
        // bar is converted to the chart's visible bar index when requested
        final int internalBar = convertToVisible ? timeConverter.getData().getVisibleIndex(bar) : bar;
        // BAR_START sits one pixel inside the bar's start and BAR_END one pixel inside its end;
        // every other alignment uses the bar's median.
        switch (alignment) {
            case BAR_START:
                return timeConverter.convertBarStartToPixels(internalBar) + 1;
            case BAR_END:
                return timeConverter.convertBarEndToPixels(internalBar) - 1;
            default:
                return timeConverter.convertBarMedianToPixels(internalBar);
        }
    }

    private static int getFontSize(PrimitiveTextSettings settings) {
        // Adds the size preset's offset to the theme's base size. For example, a base of 12 gives
        // 18 with LARGE (+6) and 8 with TINY (-4).
        int fontSize = BaseStylesParser.instantiate().PRIMITIVE_BOX_TEXT_FONT_SIZE;
        return fontSize + settings.getSize().getFontSizeDiff();
    }

    /**
     * Yields a CSS text-align keyword. Top, bottom and unknown codes give an empty string, which
     * makes getLabelWithText omit the style attribute.
     */
    private static String getHorizontalAlignment(int hAlign) {
        PrimitiveTextConstants align = PrimitiveTextConstants.findByValue(hAlign);
        if (align == null)
            return "";
        switch (align) {
            case ALIGN_LEFT:
                return "left";
            case ALIGN_RIGHT:
                return "right";
            case ALIGN_CENTER:
                return "center";
            default:
                return "";
        }
    }
}
