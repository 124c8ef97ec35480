/*
 * Paints a text label primitive at one bar and price, with an optional rounded box and a marker
 * shape chosen by its label style, and reports the price range the label takes up. paint turns the
 * bar and price into an anchor pixel, resolving viewport sentinels first, and lays the text box
 * out around that anchor with calculateTextBox. It skips boxes that lie fully off the canvas, then
 * draws the box, the marker and the text image, in that order. getMinMaxPrices lays out the same
 * box at x = 0 and converts its top and bottom pixels back to prices, so both methods depend on
 * the same layout rules.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.primitives;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.plot.MinMaxPair;
import com.fenvetro.dxchartpro.drawing.impl.CommonPainterUtils;
import com.fenvetro.dxchartpro.indicator.api.primitives.IGraphicPrimitive;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.helpers.LineStroke;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverterModel;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.utils.ChartConverter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;

/**
 * Draws instances of primitive {@link PrimitiveLabel}.
 */
public class PrimitiveLabelPainter implements PrimitivePainter {

    /**
     * Fully transparent colour used as the text background when the style hides the box, so only
     * the text shows.
     */
    private static final ChartColor TRANSPARENT = ChartColor.valueOf(0, 0, 0, 0);

    /**
     * Stroke width in pixels for marker lines, set by paintArrow before it draws.
     */
    private static final int ARROW_WIDTH = 2;
    private static final int BOX_RECT_RADIUS = 5;

    @Override
    public void paint(
            IGraphicPrimitive primitive,
            ChartCanvas g,
            TimeAxisConverter timeConverter, PriceAxisConverter priceConverter,
            ReferencePriceProvider referencePriceProvider)
    {
        // The cast expects only PrimitiveLabel instances here; any other primitive throws
        // ClassCastException.
        PrimitiveLabel primitiveLabel = (PrimitiveLabel) primitive;

        // A NaN price gives no vertical position, so nothing is drawn.
        if (Double.isNaN(primitiveLabel.getPrice())) {
            return;
        }

        ChartColor borderColor = primitiveLabel.getBorderColor();

        // The border colour also fills behind the text, so the text area matches the filled box
        // drawn later.
        ChartColor textBgColor =
                primitiveLabel.getLabelStyle().isShowBox() ? borderColor : TRANSPARENT;

        JLabel textLabel = PrimitiveUtils.getLabelWithText(primitiveLabel.getText(), -1, -1,
                primitiveLabel.getTextSettings(), textBgColor.toColor());

        // A null label means no label component was built for this text, so there is nothing to
        // place or draw.
        if (textLabel == null) {
            return;
        }

        // The bar is mapped to a visible index before conversion, and x is that bar's median
        // pixel.
        int barIndex = getBarIndex(primitiveLabel, timeConverter);
        int x = (int) timeConverter.convertBarMedianToPixels(barIndex);
        int y = ChartConverter.convertPriceToPixels(
                getActualPrice(primitiveLabel.getPrice(), priceConverter), priceConverter,
                referencePriceProvider);

        // The pixel height of "W" in the canvas font sets both the marker size and the gap between
        // the anchor and the box; for example, 12 px gives a 6 px half size in paintArrow.
        int arrowUnitSize = (int) g.getStringsHeight("W");

        Rectangle textBox = calculateTextBox(
                primitiveLabel.getLabelStyle(), x, y,
                textLabel.getWidth(), textLabel.getHeight(), arrowUnitSize);

        // The label is skipped when its box lies entirely left, right, above or below the canvas;
        // the marker is not tested, so it is skipped along with an off-canvas box.
        if (textBox.x + textBox.width <= 0 || textBox.x > g.getWidth()
                || textBox.y + textBox.height <= 0 || textBox.y > g.getHeight())
        {
            return;
        }

        // A zero-alpha border colour suppresses both the box and the marker, while the text below
        // is still drawn.
        if (borderColor.getAlpha() != 0) {
            g.setColor(borderColor, true);

            if (primitiveLabel.getLabelStyle().isShowBox()) {
                g.setStroke(LineStroke.SOLID, 0);
                g.fillRoundRect(textBox.x, textBox.y, textBox.width, textBox.height,
                        BOX_RECT_RADIUS);
            }

            // paintArrow sets its own 2 px stroke, replacing the zero-width stroke used for the
            // box fill.
            paintArrow(g, primitiveLabel.getLabelStyle(), x, y, textBox, arrowUnitSize);
        }

        // The label is rendered into an off-screen image the size of the label and then copied, so
        // its transparent pixels let the box underneath show through.
        Image holder = new BufferedImage(textLabel.getWidth(), textLabel.getHeight(),
                BufferedImage.TYPE_INT_ARGB_PRE);

        // For the outline style, PrimitiveUtils must have returned a JOutlineLabel or this cast
        // fails; the outline takes the border colour.
        if (primitiveLabel.getLabelStyle() == PrimitiveLabelStyle.STYLE_TEXT_OUTLINE) {
            //noinspection ConstantConditions
            ((JOutlineLabel)textLabel).setOutlined(true);
            //noinspection ConstantConditions
            ((JOutlineLabel)textLabel).setOutlineColor(borderColor.toColor());
        }

        textLabel.paint(holder.getGraphics());

        // The 3 px offset matches the padding added in calculateTextBox, which places the text
        // inside the padded box.
        g.drawImage(holder, textBox.x + 3,
                textBox.y + 3);
    }

    /**
     * Resolves the label's bar to a visible index: the start sentinel gives 0, the end sentinel
     * gives the last visible index (100 visible bars give 99), and any other bar goes through
     * getVisibleIndex.
     */
    private static int getBarIndex(PrimitiveLabel label, TimeAxisConverter timeConverter) {
        int barIndex = label.getBar();

        if (barIndex == PrimitiveLabelConstants.VIEWPORT_START_INDEX.getValue()) {
            return 0;
        } else if (barIndex == PrimitiveLabelConstants.VIEWPORT_END_INDEX.getValue()) {
            return timeConverter.getData().getVisibleIndexesCount() - 1;
        } else {
            return timeConverter.getData().getVisibleIndex(barIndex);
        }
    }

    /**
     * Swaps the highest and lowest sentinel prices for the price model's maximum and minimum,
     * which pins the label to the top or bottom of the axis; other prices pass through unchanged.
     */
    private static double getActualPrice(double price, PriceAxisConverter priceConverter) {
        if (Double.compare(price, PrimitiveLabelConstants.VIEWPORT_HIGHEST_PRICE.getValue()) == 0) {
            return priceConverter.getModel().getMaximum();
        } else if (Double.compare(price, PrimitiveLabelConstants.VIEWPORT_LOWEST_PRICE.getValue()) == 0) {
            return priceConverter.getModel().getMinimum();
        } else {
            return price;
        }
    }

    /**
     * Builds the label box: the label size plus 3 px of padding on each side, so a 40x14 label
     * becomes 46x20. It starts at the anchor, or centred on it when the style says so, and is then
     * shifted per style so that it clears the marker or pointer drawn by paintArrow.
     */
    private static Rectangle calculateTextBox(
            PrimitiveLabelStyle labelStyle, int x, int y,
            int plainLabelWidth, int plainLabelHeight, int arrowUnitSize)
    {
        int padding = 3;

        int width = plainLabelWidth + padding * 2;
        int height = plainLabelHeight + padding * 2;

        int left = labelStyle.isXCentered() ? x - width / 2 : x;
        int top = labelStyle.isYCentered() ? y - height / 2 : y;

        switch (labelStyle) {
            case STYLE_XCROSS:
            case STYLE_CROSS:
            case STYLE_TRIANGLEUP:
            case STYLE_TRIANGLEDOWN:
            case STYLE_CIRCLE:
            case STYLE_SQUARE:
            case STYLE_DIAMOND:
            case STYLE_LABEL_DOWN:
                // These markers sit at the anchor, so the box moves up by its height plus one
                // marker size; for a style that is not y-centred, with y = 200, height 20 and unit
                // 12, top = 200 - 32 = 168.
                top -= height + arrowUnitSize;
                break;

            case STYLE_ARROWUP:
            case STYLE_ARROWDOWN:
            case STYLE_FLAG:
                // Arrow and flag shapes reach 4 px above the marker size, and the extra 4 keeps
                // the box clear of the arrow head or flag top.
                top -= height + arrowUnitSize + 4;
                break;

            case STYLE_LABEL_UP:
                // The box goes below the anchor, leaving room for the upward pointer between them.
                top += arrowUnitSize;
                break;

            case STYLE_LABEL_LEFT:
                left += arrowUnitSize;
                break;

            case STYLE_LABEL_RIGHT:
                left -= width + arrowUnitSize;
                break;

            case STYLE_LABEL_LOWER_LEFT:
                left += arrowUnitSize;
                top -= height + arrowUnitSize;
                break;

            case STYLE_LABEL_LOWER_RIGHT:
                left -= width + arrowUnitSize;
                top -= height + arrowUnitSize;
                break;

            case STYLE_LABEL_UPPER_LEFT:
                left += arrowUnitSize;
                top += arrowUnitSize;
                break;

            case STYLE_LABEL_UPPER_RIGHT:
                left -= width + arrowUnitSize;
                top += arrowUnitSize;
                break;

            case STYLE_LABEL_CENTER:
            case STYLE_TEXT_OUTLINE:
            case STYLE_NONE:
                // No marker is drawn for these styles, so the box only moves up so that its bottom
                // edge meets the anchor.
                top -= height;
                break;

            case STYLE_LABEL_LEFT_NA:
                // The NA variants draw no pointer and only keep a 2 px gap from the anchor.
                left += 2;
                break;
            case STYLE_LABEL_RIGHT_NA:
                left -= width + 2;
                break;

            default:
                break;
        }

        return new Rectangle(left, top, width, height);
    }

    /**
     * Draws the marker at the anchor, sized by the unit height, or, for the LABEL_* styles, a
     * pointer wedge from the anchor to the edge of the box; styles with no case draw nothing.
     */
    private static void paintArrow(
            ChartCanvas g, PrimitiveLabelStyle style, int x, int y, Rectangle textBox, int arrowUni)
    {
        g.setStroke(LineStroke.SOLID, ARROW_WIDTH);

        int half = arrowUni / 2;

        switch (style) {
            case STYLE_XCROSS:
                g.drawLine(x - half, y - half, x + half, y + half);
                g.drawLine(x - half, y + half, x + half, y - half);
                break;
            case STYLE_CROSS:
                g.drawLine(x, y - half, x, y + half);
                g.drawLine(x - half, y, x + half, y);
                break;
            case STYLE_TRIANGLEUP:
                // The base lies on the anchor row and the apex is one unit above it.
                g.fillPolygon(new int[] {x - half, x + half, x}, new int[] {y, y, y - arrowUni});
                break;
            case STYLE_TRIANGLEDOWN:
                g.fillPolygon(
                        new int[] {x - half, x + half, x},
                        new int[] {y - arrowUni, y - arrowUni, y});
                break;
            case STYLE_CIRCLE:
                g.fillOval(x - half, y - half, arrowUni, arrowUni);
                break;
            case STYLE_SQUARE:
                g.fillRect(x - half, y - half, arrowUni, arrowUni);
                break;
            case STYLE_DIAMOND:
                g.fillPolygon(
                        new int[] {x, x - half, x, x + half},
                        new int[] {y + half, y, y - half, y});
                break;
            case STYLE_LABEL_DOWN:
                // The wedge runs from the anchor up to the bottom edge of the box, which
                // calculateTextBox placed one unit above.
                g.fillPolygon(
                        new int[] {x, x - half, x + half},
                        new int[] {y, textBox.y + textBox.height, textBox.y + textBox.height});
                break;
            case STYLE_ARROWUP:
                // The shaft is 4 px wide and the head 8 px wide, with its tip at y - unit - 4,
                // which is why calculateTextBox adds 4 for this style.
                g.fillPolygon(
                        new int[] {x - 2, x - 2, x - 4, x, x + 4, x + 2, x + 2},
                        new int[] {y, y - arrowUni, y - arrowUni, y - arrowUni - 4,
                                y - arrowUni, y - arrowUni, y});
                break;
            case STYLE_ARROWDOWN:
                g.fillPolygon(
                        new int[] {x - 2, x - 2, x - 4, x, x + 4, x + 2, x + 2},
                        new int[] {y - arrowUni - 4, y - 4, y - 4, y, y - 4, y - 4,
                                y - arrowUni - 4});
                break;
            case STYLE_FLAG:
                // The pole rises from the anchor to the same height as the arrow tip, and the
                // pennant is a filled triangle to the right of the pole.
                g.drawLine(x, y, x, y - arrowUni - 4);
                g.fillPolygon(
                        new int[] {x, x, x + arrowUni},
                        new int[] {y - half, y - arrowUni - 4, y - 3 * half / 2 - 2});
                break;
            case STYLE_LABEL_UP:
                g.fillPolygon(new int[] {x, x - half, x + half}, new int[] {y, textBox.y, textBox.y});
                break;
            case STYLE_LABEL_LEFT:
                // The base lies on the left edge of the box, one unit tall but clamped by min/max
                // to the box's vertical extent, and the apex is at the anchor.
                g.fillPolygon(
                        new int[] {textBox.x, textBox.x, x},
                        new int[] {Math.min(textBox.y + textBox.height, y - half),
                                Math.max(textBox.y, y + half), y});
                break;

            case STYLE_LABEL_RIGHT:
                g.fillPolygon(
                        new int[] {textBox.x + textBox.width, textBox.x + textBox.width, x},
                        new int[] {Math.min(textBox.y + textBox.height, y - half),
                                Math.max(textBox.y, y + half), y});
                break;
            case STYLE_LABEL_LOWER_LEFT:
                // A narrow wedge from the anchor to the bottom-left corner of the box; the 2 px
                // offset gives the wedge its width along the bottom edge.
                g.fillPolygon(
                        new int[] {x, textBox.x, textBox.x + 2},
                        new int[] {y, textBox.y + textBox.height - half, textBox.y + textBox.height});
                break;
            case STYLE_LABEL_LOWER_RIGHT:
                g.fillPolygon(
                        new int[] {x, textBox.x + textBox.width, textBox.x + textBox.width - 2},
                        new int[] {y, textBox.y + textBox.height - half, textBox.y + textBox.height});
                break;
            case STYLE_LABEL_UPPER_LEFT:
                // The same wedge, aimed at the top-left corner of the box.
                g.fillPolygon(
                        new int[] {x, textBox.x, textBox.x + 2},
                        new int[] {y, textBox.y + half, textBox.y});
                break;
            case STYLE_LABEL_UPPER_RIGHT:
                g.fillPolygon(
                        new int[] {x, textBox.x + textBox.width, textBox.x + textBox.width - 2},
                        new int[] {y, textBox.y + half, textBox.y});
                break;

            default:
                break;
        }
    }

    /**
     * Returns the price span of the label box. The result is empty for sentinel prices, which
     * follow the viewport rather than shape it, and also for a bar outside the range, a price
     * model with zero pixels, a NaN price, or a label that could not be built.
     */
    @NotNull
    @Override
    public MinMaxPair getMinMaxPrices(
            IGraphicPrimitive primitive,
            int startBar, int endBar,
            PriceAxisConverter priceConverter)
    {
        PrimitiveLabel label = (PrimitiveLabel)primitive;

        PriceAxisConverterModel converterModel = priceConverter.getModel();

        if (Double.compare(label.getPrice(), PrimitiveLabelConstants.VIEWPORT_HIGHEST_PRICE.getValue()) == 0
                || Double.compare(label.getPrice(), PrimitiveLabelConstants.VIEWPORT_LOWEST_PRICE.getValue()) == 0)
        {
            return MinMaxPair.EMPTY_PAIR;
        }

        if (label.getBar() < startBar || label.getBar() > endBar) {
            return MinMaxPair.EMPTY_PAIR;
        }

        if (converterModel.getPixelsAmount() == 0) {
            return MinMaxPair.EMPTY_PAIR;
        }

        if (Double.isNaN(label.getPrice())) {
            return MinMaxPair.EMPTY_PAIR;
        }

        // The background colour is irrelevant here; only the label's width and height are used.
        JLabel textLabel = PrimitiveUtils.getLabelWithText(label.getText(), -1, -1, label.getTextSettings(),
                Color.BLACK);

        if (textLabel == null) {
            return MinMaxPair.EMPTY_PAIR;
        }

        double actualPrice = getActualPrice(label.getPrice(), priceConverter);

        // Only vertical extents are converted back to prices, so any x gives the same result.
        int x = 0; // irrelevant
        int y = ChartConverter.convertPriceToPixels(actualPrice, priceConverter, null);

        // When a visible bound is infinite, the pixel round trip is skipped and one tick on either
        // side is returned; for example, price 100 with tick 0.25 gives 99.75 to 100.25.
        if (Double.isFinite(actualPrice) && (Double.isInfinite(converterModel.getVisibleMaximum())
                || Double.isInfinite(converterModel.getVisibleMinimum())))
        {
            // item out of price axis range, return range in order to make it visible
            double tickSize = converterModel.getTickSize();

            return MinMaxPair.create(
                    actualPrice - tickSize,
                    actualPrice + tickSize,
                    label.getBar());
        }

        Font font = PrimitiveUtils.getFont(label.getTextSettings());
        // The marker unit comes from the label font and the shared render context, because no
        // canvas is available to measure "W".
        Rectangle2D size = font.getStringBounds("W", CommonPainterUtils.FONT_RENDER_CONTEXT);

        Rectangle textBox = calculateTextBox(label.getLabelStyle(), x, y, textLabel.getWidth(),
                textLabel.getHeight(), (int)size.getHeight());
        // low is the price at the top edge of the box and high the price at its bottom edge; both
        // are passed to createAuto unchanged.
        double low = ChartConverter.convertPixelsToPrice(textBox.y, priceConverter, null);
        double high = ChartConverter.convertPixelsToPrice(textBox.y + textBox.height, priceConverter, null);

        return MinMaxPair.createAuto(low, high, label.getBar());
    }

    @Override
    public Double getReferencePrice(IGraphicPrimitive primitive, int bar) {
        PrimitiveLabel label = (PrimitiveLabel)primitive;

        // The label supplies a reference price only at its own bar and NaN at every other bar.
        return bar == label.getBar() ? label.getPrice() : Double.NaN;
    }
}
