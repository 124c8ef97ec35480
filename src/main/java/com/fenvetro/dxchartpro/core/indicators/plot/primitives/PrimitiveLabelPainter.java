/*
 * Paints text labels anchored at a bar and a price, with an optional rounded box and a marker or
 * pointer, and reports the price span a label takes up for axis scaling. paint resolves sentinel
 * anchors, turns the anchor into pixels, places the text box with calculateTextBox, skips boxes
 * that lie entirely off the canvas, then draws the box and the marker before the text.
 * getMinMaxPrices runs calculateTextBox on the same anchor, so the reported span matches the
 * painted box vertically. getReferencePrice gives the label's price on its own bar only.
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

public class PrimitiveLabelPainter implements PrimitivePainter {

    /**
     * Background used when the style hides the box, so the text image has no fill behind it.
     */
    private static final ChartColor TRANSPARENT = ChartColor.valueOf(0, 0, 0, 0);
    /**
     * Stroke width for markers drawn as lines, such as crosses and the flag pole.
     */
    private static final int ARROW_WIDTH = 2;
    /**
     * Corner radius of the filled text box.
     */
    private static final int BOX_RECT_RADIUS = 5;

    @Override
    public void paint(IGraphicPrimitive primitive, ChartCanvas g, TimeAxisConverter timeConverter,
        PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider)
    {
        PrimitiveLabel primitiveLabel = (PrimitiveLabel) primitive;

        if (Double.isNaN(primitiveLabel.getPrice())) {
            return;
        }

        ChartColor borderColor = primitiveLabel.getBorderColor();
        // When the box is shown, the text background takes the border color, so the text and the
        // box form one filled shape.
        ChartColor textBgColor = primitiveLabel.getLabelStyle().isShowBox() ? borderColor : TRANSPARENT;
        JLabel textLabel = PrimitiveUtils.getLabelWithText(
            primitiveLabel.getText(), -1, -1, primitiveLabel.getTextSettings(), textBgColor.toColor());
        // A null label from getLabelWithText means there is nothing to render, so the method
        // returns before any coordinate work.
        if (textLabel == null) {
            return;
        }
        // x is the pixel median of the resolved visible bar; y comes from the price after sentinel
        // prices have been replaced by the axis maximum or minimum.
        int barIndex = getBarIndex(primitiveLabel, timeConverter);

        int x = (int) timeConverter.convertBarMedianToPixels(barIndex);
        int y = ChartConverter.convertPriceToPixelsAsDouble(
            getActualPrice(primitiveLabel.getPrice(), priceConverter), priceConverter, priceProvider).intValue();

        // using 'W' string for getting height of label
        int arrowUnitSize = (int) g.getStringsHeight("W");

        // The marker size equals one text line's height, so markers and pointer gaps scale with
        // the font.
        Rectangle textBox = calculateTextBox(primitiveLabel.getLabelStyle(), x, y,
            textLabel.getWidth(), textLabel.getHeight(), arrowUnitSize);

        // skip labels lying completely outside the canvas
        if (textBox.x + textBox.width <= 0 || textBox.x > g.getWidth() ||
            textBox.y + textBox.height <= 0 || textBox.y > g.getHeight())
        {
            return;
        }

        // A fully transparent border color skips both the box and the marker, but the text is
        // still drawn.
        if (borderColor.getAlpha() != 0) {

            g.setColor(borderColor, true);

            if (primitiveLabel.getLabelStyle().isShowBox()) {
                g.setStroke(LineStroke.SOLID, 0);
                g.fillRoundRect(textBox.x, textBox.y, textBox.width, textBox.height, BOX_RECT_RADIUS);
            }

            paintArrow(g, primitiveLabel.getLabelStyle(),  x, y, textBox, arrowUnitSize);
        }

        // The label is rendered into an off-screen ARGB image and then copied onto the canvas,
        // inset by TEXT_BORDER_MARGIN on both axes so it sits inside the box.
        Image holder = new BufferedImage(
            textLabel.getWidth(), textLabel.getHeight(), BufferedImage.TYPE_INT_ARGB_PRE);

        // For the outline style, the cast requires getLabelWithText to have returned a
        // JOutlineLabel; the outline uses the border color.
        if (primitiveLabel.getLabelStyle() == PrimitiveLabelStyle.STYLE_TEXT_OUTLINE) {
            (  (JOutlineLabel) textLabel).setOutlined(true);
            (  (JOutlineLabel) textLabel).setOutlineColor(borderColor.toColor());
        }
        textLabel.paint(holder.getGraphics());
        g.drawImage(holder, textBox.x + PrimitiveUtils.TEXT_BORDER_MARGIN, textBox.y + PrimitiveUtils.TEXT_BORDER_MARGIN);
    }

    /**
     * Turns the label's bar into a visible index. Sentinel -1 gives 0, and -2 gives the last
     * visible index, for example 99 when 100 bars are visible. Any other bar goes through
     * getVisibleIndex.
     */
    private static int getBarIndex(PrimitiveLabel label, TimeAxisConverter timeConverter) {
        int barIndex = label.getBar();
        if (barIndex == PrimitiveLabelConstants.VIEWPORT_START_INDEX.getValue()) {
            return 0;

        } else if (barIndex == PrimitiveLabelConstants.VIEWPORT_END_INDEX.getValue()) {
            return timeConverter.getData().getVisibleIndexesCount() - 1;
        }
        return timeConverter.getData().getVisibleIndex(barIndex);
    }

    /**
     * Double.compare matches the sentinel prices exactly; any other price is returned unchanged.
     */
    private static double getActualPrice(double price, PriceAxisConverter priceConverter) {
        if (Double.compare(price, PrimitiveLabelConstants.VIEWPORT_HIGHEST_PRICE.getValue()) == 0) {
            return priceConverter.getModel().getMaximum();
        }
        if (Double.compare(price, PrimitiveLabelConstants.VIEWPORT_LOWEST_PRICE.getValue()) == 0) {
            return priceConverter.getModel().getMinimum();
        }
        return price;
    }

    /**
     * Returns the pixel box around the text, padded by TEXT_BORDER_MARGIN on every side. It starts
     * at the anchor, minus half the box on each axis where the style is centered, and the switch
     * then moves the box so the marker fits between the anchor and the box. For example, with
     * STYLE_LABEL_DOWN, no vertical centering, y=100, boxHeight=20 and arrowUnitSize=12, top
     * becomes 68, the box ends at 88 and the pointer fills 88 to 100.
     */
    private static Rectangle calculateTextBox(PrimitiveLabelStyle labelStyle,
        int x, int y, int width, int height, int arrowUnitSize)
    {
        int boxWidth = width + 2 * PrimitiveUtils.TEXT_BORDER_MARGIN;
        int boxHeight = height + 2 * PrimitiveUtils.TEXT_BORDER_MARGIN;
        int left = labelStyle.isXCentered() ?  x - boxWidth / 2 : x;
        int top = labelStyle.isYCentered() ?  y - boxHeight / 2 : y;

        switch (labelStyle) {
            // These markers are drawn at the anchor, so the box is raised by its own height plus
            // one marker size and the text clears the marker.
            case STYLE_XCROSS:
            case STYLE_CROSS:
            case STYLE_TRIANGLEUP:
            case STYLE_TRIANGLEDOWN:
            case STYLE_CIRCLE:
            case STYLE_SQUARE:
            case STYLE_DIAMOND:
            case STYLE_LABEL_DOWN:
                top -= boxHeight + arrowUnitSize;
                break;

            // These shapes reach 4 pixels past the marker size (the arrow head and the flag pole),
            // so the box is raised by those 4 pixels as well.
            case STYLE_ARROWUP:
            case STYLE_ARROWDOWN:
            case STYLE_FLAG:
                top -= boxHeight + arrowUnitSize + 4;
                break;

            // The box goes below the anchor, leaving room for the pointer that reaches up to it.
            case STYLE_LABEL_UP:
                top += arrowUnitSize;
                break;

            // The box goes to the right of the anchor, and the pointer runs from its left edge
            // back to the anchor.
            case STYLE_LABEL_LEFT:
                left += arrowUnitSize;
                break;

            // The box goes to the left of the anchor, and the pointer runs from its right edge.
            case STYLE_LABEL_RIGHT:
                left -= boxWidth + arrowUnitSize;
                break;

            // The corner styles combine a horizontal and a vertical shift; the name gives the box
            // corner nearest the anchor, so lower-left puts the box to the right of and above it.
            case STYLE_LABEL_LOWER_LEFT:
                left += arrowUnitSize;
                top -= boxHeight + arrowUnitSize;
                break;

            case STYLE_LABEL_LOWER_RIGHT:
                left -= boxWidth + arrowUnitSize;
                top -= boxHeight + arrowUnitSize;
                break;

            case STYLE_LABEL_UPPER_LEFT:
                left += arrowUnitSize;
                top += arrowUnitSize;
                break;

            case STYLE_LABEL_UPPER_RIGHT:
                left -= boxWidth + arrowUnitSize;
                top += arrowUnitSize;
                break;

            // With no marker, the box sits directly above the anchor.
            case STYLE_NONE:
            case STYLE_LABEL_CENTER:
                top -= boxHeight;
                break;

            case STYLE_TEXT_OUTLINE:
                top -= boxHeight;
                break;

            // The _NA styles shift the box by 2 pixels with no marker gap, and paintArrow draws
            // nothing for them.
            case STYLE_LABEL_LEFT_NA:
                left += 2;
                break;

            case STYLE_LABEL_RIGHT_NA:
                left -= boxWidth + 2;
                break;
        }
        return new Rectangle(left, top, boxWidth, boxHeight);
    }

    /**
     * Draws the marker or pointer for a style in the current color; styles without a case here,
     * such as STYLE_NONE, draw nothing. Shapes extend half the marker size around the anchor, so
     * arrowSize 12 gives a 12-pixel circle centred on (x, y). Pointer styles read the box so that
     * the triangle spans from the anchor to the box edge.
     */
    private static void paintArrow(ChartCanvas g, PrimitiveLabelStyle style, int x, int y, Rectangle box, int arrowSize) {
        g.setStroke(LineStroke.SOLID, ARROW_WIDTH);
        int arrowSizeHalf = arrowSize / 2;

        switch (style) {
            case STYLE_XCROSS:
                g.drawLine(x - arrowSizeHalf, y - arrowSizeHalf, x + arrowSizeHalf, y + arrowSizeHalf);
                g.drawLine(x - arrowSizeHalf, y + arrowSizeHalf, x + arrowSizeHalf, y - arrowSizeHalf);
                break;

            case STYLE_CROSS:
                g.drawLine(x, y - arrowSizeHalf, x, y + arrowSizeHalf);
                g.drawLine(x - arrowSizeHalf, y, x + arrowSizeHalf, y);
                break;

            // Both triangles lie above the anchor: the up triangle's base is on y, and the down
            // triangle's tip touches y.
            case STYLE_TRIANGLEUP:
                g.fillPolygon(new int[]{x - arrowSizeHalf, x + arrowSizeHalf, x},
                    new int[]{y, y, y - arrowSize});
                break;

            case STYLE_TRIANGLEDOWN:
                g.fillPolygon(new int[]{x - arrowSizeHalf, x + arrowSizeHalf, x},
                    new int[]{y - arrowSize, y - arrowSize, y});
                break;

            case STYLE_CIRCLE:
                g.fillOval(x - arrowSizeHalf, y - arrowSizeHalf, arrowSize, arrowSize);
                break;

            case STYLE_SQUARE:
                g.fillRect(x - arrowSizeHalf, y - arrowSizeHalf, arrowSize, arrowSize);
                break;

            case STYLE_DIAMOND:
                g.fillPolygon(new int[]{x, x - arrowSizeHalf, x, x + arrowSizeHalf},
                    new int[]{y + arrowSizeHalf, y, y - arrowSizeHalf, y});
                break;

            case STYLE_LABEL_DOWN:
                g.fillPolygon(new int[]{x, x - arrowSizeHalf, x + arrowSizeHalf},
                    new int[]{y, box.y + box.height, box.y + box.height});
                break;

            // A shaft 4 pixels wide runs from the anchor up arrowSize pixels, topped by a head 8
            // pixels wide whose tip is 4 pixels higher.
            case STYLE_ARROWUP:
                g.fillPolygon(new int[]{x - 2, x - 2, x - 4, x, x + 4, x + 2, x + 2},
                    new int[]{y, y - arrowSize, y - arrowSize, y - arrowSize - 4, y - arrowSize, y - arrowSize, y});
                break;

            // The mirrored arrow is shifted up by 4 pixels, so its tip lands on the anchor and the
            // whole shape sits above it.
            case STYLE_ARROWDOWN:
                g.fillPolygon(new int[]{x - 2, x - 2, x - 4, x, x + 4, x + 2, x + 2},
                    new int[]{y - arrowSize - 4, y - 4, y - 4, y, y - 4, y - 4, y - arrowSize - 4});
                break;

            // A pole rises arrowSize+4 pixels from the anchor, with a pennant to its right. With
            // arrowSize 12, the pennant spans y-16 to y-6 and its tip is at (x+12, y-11).
            case STYLE_FLAG:
                g.drawLine(x, y, x, y - arrowSize - 4);
                g.fillPolygon(new int[]{x, x, x + arrowSize},
                    new int[]{y - arrowSizeHalf, y - arrowSize - 4, y - 3 * arrowSizeHalf / 2 - 2});
                break;

            case STYLE_LABEL_UP:
                g.fillPolygon(new int[]{x, x - arrowSizeHalf, x + arrowSizeHalf},
                    new int[]{y, box.y, box.y});
                break;

            // The triangle's base lies on the box's left edge, clamped to the box's top and
            // bottom, and its tip is at the anchor.
            case STYLE_LABEL_LEFT:
                g.fillPolygon(
                    new int[]{box.x, box.x, x},
                    new int[]{Math.min(box.y + box.height, y - arrowSizeHalf), Math.max(box.y, y + arrowSizeHalf), y}
                );
                break;

            case STYLE_LABEL_RIGHT:
                g.fillPolygon(
                    new int[]{box.x + box.width, box.x + box.width, x},
                    new int[]{Math.min(box.y + box.height, y - arrowSizeHalf), Math.max(box.y, y + arrowSizeHalf), y}
                );
                break;

            // Corner pointers are thin triangles from the anchor to the box corner, with two
            // points 2 pixels apart along the bottom or top edge and one point half a marker along
            // the side.
            case STYLE_LABEL_LOWER_LEFT:
                g.fillPolygon(
                    new int[]{x, box.x, box.x + 2},
                    new int[]{y, box.y + box.height - arrowSizeHalf, box.y + box.height}
                );
                break;

            case STYLE_LABEL_LOWER_RIGHT:
                g.fillPolygon(
                    new int[]{x, box.x + box.width, box.x + box.width - 2},
                    new int[]{y, box.y + box.height - arrowSizeHalf, box.y + box.height}
                );
                break;

            case STYLE_LABEL_UPPER_LEFT:
                g.fillPolygon(
                    new int[]{x, box.x, box.x + 2},
                    new int[]{y, box.y + arrowSizeHalf, box.y}
                );
                break;

            case STYLE_LABEL_UPPER_RIGHT:
                g.fillPolygon(
                    new int[]{x, box.x + box.width, box.x + box.width - 2},
                    new int[]{y, box.y + arrowSizeHalf, box.y}
                );
                break;
        }
    }

    /**
     * Returns the price range that the label's box covers, for axis scaling. Viewport sentinel
     * prices, bars outside startBar..endBar and an axis with zero pixels all give EMPTY_PAIR.
     */
    @Override
    public MinMaxPair getMinMaxPrices(
        IGraphicPrimitive primitive, int startBar, int endBar,
        PriceAxisConverter priceConverter, ReferencePriceProvider referencePriceProvider)
    {
        PrimitiveLabel label = (PrimitiveLabel) primitive;
        PriceAxisConverterModel converterModel = priceConverter.getModel();

        if (Double.compare(label.getPrice(), PrimitiveLabelConstants.VIEWPORT_HIGHEST_PRICE.getValue()) == 0
            || Double.compare(label.getPrice(), PrimitiveLabelConstants.VIEWPORT_LOWEST_PRICE.getValue()) == 0
            || label.getBar() < startBar || label.getBar() > endBar || converterModel.getPixelsAmount() == 0) {
            return MinMaxPair.EMPTY_PAIR;
        }

        // Only the text size matters here, so the background color passed in has no effect on the
        // result.
        JLabel textLabel = PrimitiveUtils.getLabelWithText(
            label.getText(), -1, -1, label.getTextSettings(), Color.BLACK);
        if (textLabel == null) {
            return MinMaxPair.EMPTY_PAIR;
        }

        double actualPrice = getActualPrice(label.getPrice(), priceConverter);
        // While the visible range is still infinite, the pixel path is skipped and the label
        // reports its price plus or minus one tick; for example, 100.0 with a tick of 0.25 gives
        // 99.75 to 100.25.
        if (Double.isFinite(actualPrice) &&
            (Double.isInfinite(converterModel.getVisibleMaximum()) || Double.isInfinite(converterModel.getVisibleMinimum())))
        {
            double tickSize = converterModel.getTickSize();
            return MinMaxPair.create(actualPrice - tickSize, actualPrice + tickSize, label.getBar());
        }

        int y = ChartConverter.convertPriceToPixelsAsDouble(actualPrice, priceConverter, referencePriceProvider).intValue();

        // using 'W' string for getting height of label
        Font font = PrimitiveUtils.getFont(label.getTextSettings());
        Rectangle2D size = font.getStringBounds("W", CommonPainterUtils.FONT_RENDER_CONTEXT);

        // x is passed as 0 because only the vertical extent is turned into prices.
        Rectangle textBox = calculateTextBox(
            label.getLabelStyle(), 0, y, textLabel.getWidth(), textLabel.getHeight(), (int) size.getHeight());

        // The top and bottom pixel rows of the box become the two bounding prices.
        double price1 = ChartConverter.convertPixelsToPrice(textBox.y, priceConverter, referencePriceProvider);
        double price2 = ChartConverter.convertPixelsToPrice(textBox.y + textBox.height, priceConverter, referencePriceProvider);
        return MinMaxPair.createAuto(price1, price2, label.getBar());
    }

    @Override
    public Double getReferencePrice(IGraphicPrimitive primitive, int bar) {
        PrimitiveLabel label = (PrimitiveLabel) primitive;
        return bar == label.getBar() ? label.getPrice() : Double.NaN;
    }
}
