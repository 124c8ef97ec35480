/*
 * Draws an axis-aligned time/price rectangle on a chart canvas. paint converts the two corners to
 * pixels through getLines, stretches the horizontal edges according to the extension setting,
 * fills the area with the background color and strokes the border, then hands an inset area to
 * drawString for optional text. Text is laid out by a throwaway Swing JLabel, wrapped through HTML
 * when asked, painted into an offscreen image and drawn onto the canvas. Fonts are built once per
 * family and size and kept in a static cache shared by all boxes. getMinMaxPrices reports the
 * box's full price span for each bar it covers.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.primitives;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartRectangle;
import com.fenvetro.dxchartpro.core.indicators.plot.MinMaxPair;
import com.fenvetro.dxchartpro.data.primitives.GraphPrimitiveType;
import com.fenvetro.dxchartpro.drawing.impl.CommonPainterUtils;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays.ScriptArrayItem;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.theme.styles.BaseStylesParser;
import com.fenvetro.dxchartpro.utils.ChartConverter;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;

public class PrimitiveBox extends PrimitiveTwoPointsFigure implements ScriptArrayItem<PrimitiveBox> {
    /**
     * Placeholder box: the NaN prices make getLines return no edges, so paint draws nothing. Start
     * bar Integer.MAX_VALUE and end bar Integer.MIN_VALUE mean the range check in getMinMaxPrices
     * rejects every bar, including both extremes.
     */
    public static final PrimitiveBox EMPTY_BOX = new PrimitiveBox(Integer.MAX_VALUE, Long.MAX_VALUE, Double.NaN,
        Integer.MIN_VALUE, Long.MIN_VALUE, Double.NaN, null, null, null, null, 0, "", null);
    /**
     * Shared zero-length result that paint's length check treats as nothing to draw.
     */
    private static final ChartLine[] NO_LINES = new ChartLine[0];
    /**
     * Keyed by font family and final point size, so each distinct pair builds one Font for the
     * life of the class; the map is static and shared by every instance.
     */
    private static final Map<Pair<PrimitiveFontFamily, Integer>, Font> FONT_CACHE = new HashMap<>();
    /**
     * Pixels of padding kept between the box border and its text on each side.
     */
    private static final int BORDER_MARGIN = 3;

    private ChartColor bgColor;
    private String text;
    private PrimitiveTextSettings textSettings;

    public PrimitiveBox(int startBar, long startTime, double startPrice, int endBar, long endTime, double endPrice,
        PrimitiveLineExtension extend, ChartColor color, ChartColor bgColor, IndicatorPlotLineStyle lineStyle, int width,
        String text, PrimitiveTextSettings textSettings)
    {
        // Boxes pass true as the last superclass flag, where PrimitiveLine passes false.
        super(startBar, startTime, startPrice, endBar, endTime, endPrice, extend, color, lineStyle, width, true);
        this.bgColor = bgColor;
        this.text = text;
        this.textSettings = textSettings;
    }

    public PrimitiveBox(PrimitiveBox box) {
        // X1/Y1 and X2/Y2 are the start and end time and price, so they go back into the matching
        // constructor slots.
        this(box.getStartBar(), box.getX1(), box.getY1(), box.getEndBar(), box.getX2(), box.getY2(), box.getExtend(),
            box.getColor(), box.getBgColor(), box.getLineStyle(), box.getWidth(), box.getText(), box.getTextSettings());
    }

    public GraphPrimitiveType getType() {
        return GraphPrimitiveType.BOX;
    }

    public void paint(ChartCanvas g, TimeAxisConverter timeConverter, PriceAxisConverter priceConverter,
        ReferencePriceProvider priceProvider)
    {
        // Anything other than four edges means a NaN price or a pixel coordinate rejected by the
        // converter, and nothing is drawn.
        ChartLine[] lines = getLines(timeConverter, priceConverter, priceProvider);
        if (lines.length != 4)
            return;

        // The vertical edges always get NONE; only the two horizontal edges follow the box's
        // extension, which is what stretches the box sideways.
        lines[0] = getExtendedLine(lines[0], g.getWidth(), g.getHeight(), PrimitiveLineExtension.NONE);
        lines[1] = getExtendedLine(lines[1], g.getWidth(), g.getHeight(), PrimitiveLineExtension.NONE);
        lines[2] = getExtendedLine(lines[2], g.getWidth(), g.getHeight(), getExtend());
        lines[3] = getExtendedLine(lines[3], g.getWidth(), g.getHeight(), getExtend());
        // One visible horizontal edge is enough to keep drawing.
        if (!lines[2].isValid() && !lines[3].isValid())
            return;

        // Horizontal bounds come from edge 2 after extension, so an extended box is filled out to
        // the extended end. Pixels are counted inclusively: left 10 and right 19 give width 10.
        int left = lines[2].nearX1();
        int right = lines[2].nearX2();
        int top = Math.min(lines[2].nearY1(), lines[3].nearY1());
        int bottom = Math.max(lines[2].nearY1(), lines[3].nearY1());
        int width = right - left + 1;
        int height = bottom - top + 1;

        // The stroke is set once here and used by every border edge drawn below.
        g.setStroke(getLineStyle().getLineStroke(), getWidth());

        ChartRectangle rect = new ChartRectangle(left, top, width, height);
        g.setColor(bgColor, true);
        g.fillRect(rect);

        g.setPaint(getColor().toColor());
        // A side the box extends past is left open: LEFT or BOTH drops edge 0, and RIGHT or BOTH
        // drops edge 1 below.
        if (getExtend() != PrimitiveLineExtension.LEFT && getExtend() != PrimitiveLineExtension.BOTH)
            CommonPainterUtils.drawLine(g, lines[0]);
        if (getExtend() != PrimitiveLineExtension.RIGHT && getExtend() != PrimitiveLineExtension.BOTH)
            CommonPainterUtils.drawLine(g, lines[1]);
        CommonPainterUtils.drawLine(g, lines[2]);
        CommonPainterUtils.drawLine(g, lines[3]);

        // The text area is the box shrunk by BORDER_MARGIN on every side: a 100×40 box gives a
        // 94×34 area starting 3 pixels in.
        drawString(g, left + BORDER_MARGIN, top + BORDER_MARGIN, width - 2 * BORDER_MARGIN,
            height - 2 * BORDER_MARGIN);
    }

    /**
     * Uses the inclusive start-to-end bar range and ignores extension. Prices 105 and 100 give the
     * pair (100, 105) for any covered bar.
     */
    public MinMaxPair getMinMaxPrices(int bar) {
        if (bar < getStartBar() || bar > getEndBar())
            return MinMaxPair.EMPTY_PAIR;
        return MinMaxPair.create(Math.min(getY1(), getY2()), Math.max(getY1(), getY2()));
    }

    @Override
    public int compareTo(@NotNull PrimitiveBox o) {
        // Boxes have no ordering; any call throws.
        throw new UnsupportedOperationException();
    }

    /**
     * Edges come back in a fixed order that paint depends on: 0 is vertical at the start time, 1
     * is vertical at the end time, 2 is horizontal at the start price, 3 is horizontal at the end
     * price.
     */
    private ChartLine[] getLines(TimeAxisConverter timeConverter, PriceAxisConverter priceConverter,
            ReferencePriceProvider referencePrice)
    {
        if (Double.isNaN(getY1()) || Double.isNaN(getY2()))
            return NO_LINES;

        double x1 = timeConverter.convertTimeToPixels(getX1());
        double y1 = ChartConverter.convertPriceToPixelsAsDouble(getY1(), priceConverter, referencePrice);
        double x2 = timeConverter.convertTimeToPixels(getX2());
        double y2 = ChartConverter.convertPriceToPixelsAsDouble(getY2(), priceConverter, referencePrice);
        if (!ChartConverter.isValidDoubles(new double[]{x1, y1, x2, y2}))
            return NO_LINES;

        ChartLine[] result = new ChartLine[4];
        result[0] = new ChartLine(x1, y1, x1, y2);
        result[1] = new ChartLine(x2, y1, x2, y2);
        result[2] = new ChartLine(x1, y1, x2, y1);
        result[3] = new ChartLine(x1, y2, x2, y2);

        return result;
    }

    private void drawString(ChartCanvas g, int left, int top, int width, int height) {
        String text = getText();
        PrimitiveTextSettings settings = getTextSettings();
        // Nothing is drawn without settings or with null or empty text.
        if (settings == null || text == null || text.isEmpty())
            return;

        // The label only lays out and paints the text offscreen; it is never added to a component.
        JLabel label = new JLabel();
        label.setSize(new Dimension(width, height));
        label.setForeground(settings.getColor().toColor());
        label.setBackground(getBgColor().toColor());

        // In wrap mode Swing wraps HTML by width, so alignment goes into CSS instead of the
        // label's horizontal alignment.
        if (settings.isWrap()) {
            String hAlign = getHorizontalAlignment();
            // An unknown or non-horizontal code gives an empty string, and the style attribute is
            // omitted.
            String style = hAlign.isEmpty() ? "" : " style='text-align:" + hAlign + "'";
            // The div width is the inset pixel width, so a 94-pixel area yields <div width=94> and
            // lines break at that width.
            label.setText(String.format("<html><body%s><div width=%d>%s</div></body></html>", style, width,
                escapeHtml(text)));
        } else {
            int horizontalAlignment = getAlignmentConstant(settings.getHAlign());
            // A negative constant marks an unknown code and leaves the label's default alignment.
            if (horizontalAlignment >= 0)
                label.setHorizontalAlignment(horizontalAlignment);
            label.setText(text);
        }

        // Vertical alignment applies in both wrap and plain mode.
        int verticalAlignment = getAlignmentConstant(settings.getVAlign());
        if (verticalAlignment >= 0)
            label.setVerticalAlignment(verticalAlignment);
        label.setFont(getFont(settings));

        // Premultiplied ARGB keeps the uncovered pixels transparent. A box inset to zero or
        // negative size has no room for text and is skipped, since this constructor would throw.
        if (width <= 0 || height <= 0)
            return;
        // The image matches the label size, so the whole laid-out label lands in it at its own
        // origin.
        Image holder = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB_PRE);
        label.paint(holder.getGraphics());
        g.drawImage(holder, left, top);
    }

    // Plain text is embedded into HTML markup, so markup characters must be escaped
    private static String escapeHtml(String s) {
        // The ampersand has to be replaced first: a<b becomes a&lt;b, and escaping & afterwards
        // would turn that into a&amp;lt;b.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    @NotNull
    private static Font getFont(PrimitiveTextSettings settings) {
        // FAMILY_DEFAULT maps to the SansSerif logical font; any other family, including null,
        // maps to Monospaced.
        Pair<PrimitiveFontFamily, Integer> key = new Pair<>(settings.getFontFamily(), getFontSize(settings));
        return FONT_CACHE.computeIfAbsent(key, fs -> new Font(
            fs.getFirst() == PrimitiveFontFamily.FAMILY_DEFAULT ? "SansSerif" : "Monospaced", Font.PLAIN,
            fs.getSecond()));
    }

    private String getHorizontalAlignment() {
        // Returns CSS text-align words; top, bottom, wrap or unknown codes give an empty string.
        // Callers must have checked that text settings are non-null.
        PrimitiveTextConstants align = PrimitiveTextConstants.findByValue(getTextSettings().getHAlign());
        if (align == null)
            return "";
        switch (align) {
            case ALIGN_LEFT: return "left";
            case ALIGN_RIGHT: return "right";
            case ALIGN_CENTER: return "center";
            default: return "";
        }
    }

    /**
     * Turns a script alignment code into a SwingConstants value. Unknown codes give -1, and the
     * wrap codes fall through to CENTER.
     */
    private static int getAlignmentConstant(int scriptAlign) {
        PrimitiveTextConstants align = PrimitiveTextConstants.findByValue(scriptAlign);
        if (align == null)
            return -1;
        switch (align) {
            case ALIGN_LEFT: return SwingConstants.LEFT;
            case ALIGN_RIGHT: return SwingConstants.RIGHT;
            case ALIGN_CENTER: return SwingConstants.CENTER;
            case ALIGN_BOTTOM: return SwingConstants.BOTTOM;
            case ALIGN_TOP: return SwingConstants.TOP;
            default: return SwingConstants.CENTER;
        }
    }

    private static int getFontSize(PrimitiveTextSettings settings) {
        // The theme's base box font size plus the size's offset: LARGE adds 6, TINY subtracts 2.
        int fontSize = BaseStylesParser.instantiate().PRIMITIVE_BOX_TEXT_FONT_SIZE;
        return fontSize + settings.getSize().getFontSizeDiff();
    }

    public ChartColor getBgColor() {
        return bgColor;
    }

    public String getText() {
        return text;
    }

    public PrimitiveTextSettings getTextSettings() {
        return textSettings;
    }

    public void setBgColor(ChartColor bgColor) {
        this.bgColor = bgColor;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextSettings(PrimitiveTextSettings textSettings) {
        this.textSettings = textSettings;
    }

    @Override
    public boolean equals(Object o) {
        // Adds background color, text and text settings, each compared null-safely, to the
        // superclass comparison; canEqual keeps equality symmetric with subclasses.
        if (o == this) return true;
        if (!(o instanceof PrimitiveBox)) return false;
        PrimitiveBox other = (PrimitiveBox) o;
        if (!other.canEqual((Object) this)) return false;
        if (!super.equals(o)) return false;
        Object this$bgColor = this.getBgColor();
        Object other$bgColor = other.getBgColor();
        if (this$bgColor == null ? other$bgColor != null : !this$bgColor.equals(other$bgColor)) return false;
        Object this$text = this.getText();
        Object other$text = other.getText();
        if (this$text == null ? other$text != null : !this$text.equals(other$text)) return false;
        Object this$textSettings = this.getTextSettings();
        Object other$textSettings = other.getTextSettings();
        if (this$textSettings == null ? other$textSettings != null : !this$textSettings.equals(other$textSettings))
            return false;
        return true;
    }

    @Override
    protected boolean canEqual(Object other) {
        return other instanceof PrimitiveBox;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, with 43 standing in for a null field.
        int prime = 59;
        int result = super.hashCode();
        Object $bgColor = this.getBgColor();
        result = result * prime + ($bgColor == null ? 43 : $bgColor.hashCode());
        Object $text = this.getText();
        result = result * prime + ($text == null ? 43 : $text.hashCode());
        Object $textSettings = this.getTextSettings();
        result = result * prime + ($textSettings == null ? 43 : $textSettings.hashCode());
        return result;
    }
}
