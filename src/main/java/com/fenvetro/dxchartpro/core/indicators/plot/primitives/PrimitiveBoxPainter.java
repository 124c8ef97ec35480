/*
 * Paints a box primitive in pixel space and answers the box's autoscale range and reference price
 * queries. Boxes with no extension whose bar range lies wholly outside the visible indexes are
 * skipped. Otherwise four edge lines are built in the fixed order left, right, top, bottom. The
 * top and bottom edges are extended to the canvas according to the box's extension, and the sides
 * are clipped with no extension. A rectangle derived from the top and bottom edges is then filled
 * if its background is not fully transparent and outlined. Finally, the text is rendered inside it
 * with a fixed margin. The min/max query returns the range the box caches whenever the box's bars
 * overlap the requested bars.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.primitives;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartRectangle;
import com.fenvetro.dxchartpro.core.indicators.plot.MinMaxPair;
import com.fenvetro.dxchartpro.drawing.impl.CommonPainterUtils;
import com.fenvetro.dxchartpro.indicator.api.primitives.IGraphicPrimitive;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.utils.ChartConverter;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;

/**
 * Painter of a box (rectangle). Rectangle can be filled with a background color and contain a text.
 *
 * @see PrimitiveBox
 */
public class PrimitiveBoxPainter implements PrimitivePainter {

    /**
     * Returned by getLines when the box cannot be placed in pixels; paint treats any result other
     * than four lines as nothing to draw.
     */
    private static final ChartLine[] NO_LINES = {};

    /**
     * Paints primitive as a rectangle with its background color, defined text settings and a text
     *
     * @param primitive           to be painted
     * @param g                   a {@link ChartCanvas} to paint on
     * @param timeConverter       a {@link TimeAxisConverter} to paint with
     * @param priceConverter      a {@link PriceAxisConverter} to paint with
     * @param referencePriceValue a {@link ReferencePriceProvider} to paint with
     * @see PrimitivePainter#paint(IGraphicPrimitive, ChartCanvas, TimeAxisConverter, PriceAxisConverter, ReferencePriceProvider)
     */
    @Override
    public void paint(IGraphicPrimitive primitive, ChartCanvas g, TimeAxisConverter timeConverter,
        PriceAxisConverter priceConverter, ReferencePriceProvider referencePriceValue) {
        // Any primitive other than a PrimitiveBox fails this cast with a ClassCastException.
        final PrimitiveBox box = (PrimitiveBox) primitive;

        ChartData<?> timeConverterData = timeConverter.getData();
        int startIndex = timeConverterData.getStartIndex();
        // Culling applies only to boxes with no extension, since extended edges can reach the
        // screen from anywhere. With startIndex 100 and 50 visible indexes, bars 20..90 are
        // skipped (90 < 100), while bars 140..160 are drawn because 140 is not greater than 150.
        if (box.getExtend() == PrimitiveLineExtension.NONE
            && (Math.max(box.getStartBar(), box.getEndBar()) < startIndex
            || Math.min(box.getStartBar(), box.getEndBar()) > startIndex + timeConverterData.getVisibleIndexesCount())) {
            return;
        }

        final ChartLine[] lines = getLines(box, timeConverter, priceConverter, referencePriceValue);
        if (lines.length != 4) {
            return;
        }

        // Only the top and bottom edges follow the box's extension. If neither is valid after
        // extending, nothing at all is drawn.
        lines[2] = PrimitiveUtils.getExtendedLine(lines[2], g.getWidth(), g.getHeight(), box.getExtend());
        lines[3] = PrimitiveUtils.getExtendedLine(lines[3], g.getWidth(), g.getHeight(), box.getExtend());

        if (!lines[2].isValid() && !lines[3].isValid()) {
            return;
        }
        lines[0] = PrimitiveUtils.getExtendedLine(lines[0], g.getWidth(), g.getHeight(), PrimitiveLineExtension.NONE);
        lines[1] = PrimitiveUtils.getExtendedLine(lines[1], g.getWidth(), g.getHeight(), PrimitiveLineExtension.NONE);

        // The horizontal bounds come from the (possibly extended) top edge and the vertical bounds
        // from the top and bottom edges, so an extended box fills and labels its whole extended
        // width.
        final int left = Math.min(lines[2].nearX1(), lines[2].nearX2());
        final int right = Math.max(lines[2].nearX1(), lines[2].nearX2());
        final int top = Math.min(lines[2].nearY1(), lines[3].nearY1());
        final int bottom = Math.max(lines[2].nearY1(), lines[3].nearY1());

        // The + 1 counts pixels inclusively; for example, left 10 and right 20 give a width of 11.
        final int width = right - left + 1;
        final int height = bottom - top + 1;

        g.setStroke(box.getLineStyle().getLineStroke(), box.getWidth());

        final ChartRectangle rect = new ChartRectangle(left, top, width, height);
        // The background and line colours must be non-null here. A background with alpha 0 skips
        // the fill entirely.
        if (box.getBgColor().getAlpha() != 0) {
            g.setColor(box.getBgColor(), true);
            g.fillRect(rect);
        }

        g.setPaint(box.getColor().toColor());
        // With no extension, the full rectangle is outlined. Otherwise the left side is omitted
        // when the box extends LEFT or BOTH, and the right side when it extends RIGHT or BOTH. The
        // top and bottom are always drawn as their extended lines.
        if (box.getExtend() == PrimitiveLineExtension.NONE) {
            g.drawRect(rect);
        } else {
            if (box.getExtend() != PrimitiveLineExtension.LEFT && box.getExtend() != PrimitiveLineExtension.BOTH) {
                CommonPainterUtils.drawLine(g, lines[0]);
            }
            if (box.getExtend() != PrimitiveLineExtension.RIGHT && box.getExtend() != PrimitiveLineExtension.BOTH) {
                CommonPainterUtils.drawLine(g, lines[1]);
            }
            CommonPainterUtils.drawLine(g, lines[2]);
            CommonPainterUtils.drawLine(g, lines[3]);
        }

        // The text area is inset by the margin on every side, and the background colour is passed
        // so the label can paint behind the text.
        drawString(g, box.getText(), left + PrimitiveUtils.TEXT_BORDER_MARGIN, top + PrimitiveUtils.TEXT_BORDER_MARGIN,
            width - 2 * PrimitiveUtils.TEXT_BORDER_MARGIN, height - 2 * PrimitiveUtils.TEXT_BORDER_MARGIN, box.getTextSettings(), box.getBgColor().toColor());
    }

    /**
     * The array order is left, right, top, bottom, and paint relies on these indexes. Each side's
     * x coordinate uses that side's own bar alignment.
     */
    private static ChartLine[] getLines(PrimitiveBox primitive,
        TimeAxisConverter timeConverter,
        PriceAxisConverter priceConverter,
        ReferencePriceProvider referencePrice) {
        // A NaN price on either corner means the box has no vertical placement, so no lines are
        // produced.
        if (Double.isNaN(primitive.getY1()) || Double.isNaN(primitive.getY2())) {
            return NO_LINES;
        }

        final double x1 =
            PrimitiveUtils.getXCoord(timeConverter, primitive.getLeftAlignment(), primitive.getStartBar(), true);
        final double y1 =
            ChartConverter.convertPriceToPixelsAsDouble(primitive.getY1(), priceConverter, referencePrice);
        final double x2 =
            PrimitiveUtils.getXCoord(timeConverter, primitive.getRightAlignment(), primitive.getEndBar(), true);
        final double y2 =
            ChartConverter.convertPriceToPixelsAsDouble(primitive.getY2(), priceConverter, referencePrice);

        if (!ChartConverter.isValidDoubles(x1, y1, x2, y2)) {
            return NO_LINES;
        }

        return new ChartLine[] {
            new ChartLine(x1, y1, x1, y2),  // left
            new ChartLine(x2, y1, x2, y2),  // right
            new ChartLine(x1, y1, x2, y1),  // top
            new ChartLine(x1, y2, x2, y2)}; // bottom
    }

    private static void drawString(ChartCanvas g, String text, int left, int top, int width, int height, PrimitiveTextSettings settings, Color bgColor) {
        // A null label means there is nothing to render.
        final JLabel label = PrimitiveUtils.getLabelWithText(text, width, height, settings, bgColor);
        if (label == null) {
            return;
        }
        // The label is rendered off-screen to an image of the text area, then blitted. A text area
        // inset to zero or negative size has no room for text and is skipped, since BufferedImage
        // would throw.
        if (width <= 0 || height <= 0) {
            return;
        }
        // The ARGB image keeps alpha, so parts the label leaves unpainted stay transparent when
        // the image is drawn onto the canvas.
        final Image holder = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB_PRE);
        label.paint(holder.getGraphics());
        g.drawImage(holder, left, top);
    }

    /**
     * Min and max values of two points describe rectangle and assigned per bars range
     */
    @Override
    public MinMaxPair getMinMaxPrices(IGraphicPrimitive primitive, int startBar, int endBar, PriceAxisConverter priceConverter, ReferencePriceProvider referencePriceProvider) {
        final PrimitiveBox box = (PrimitiveBox) primitive;
        // An inclusive overlap test between the requested range and the box's bars. For example,
        // requested bars 100..150 and box bars 140..200 overlap, so the cached pair is returned
        // whole, not limited to the overlapping bars.
        if (endBar >= box.getStartBar() && startBar <= box.getEndBar()) {
            return box.getCachedMinMax();
        }
        return MinMaxPair.EMPTY_PAIR;
    }

    @Override
    public Double getReferencePrice(IGraphicPrimitive primitive, int bar) {
        // Only the two-point base type is needed here, so any two-point figure is accepted. Within
        // the bar range, Y1 is returned unless it is NaN, in which case Y2 is used. Outside the
        // range, a boxed NaN is returned, not null.
        final PrimitiveTwoPointsFigure box = (PrimitiveTwoPointsFigure) primitive;
        if (bar >= box.getStartBar() && bar <= box.getEndBar()) {
            return Double.isNaN(box.getY1()) ? box.getY2() : box.getY1();
        } else {
            return Double.NaN;
        }
    }
}
