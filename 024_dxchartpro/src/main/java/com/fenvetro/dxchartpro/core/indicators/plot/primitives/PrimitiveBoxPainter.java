/*
 * Paints PrimitiveBox instances and answers autoscale and reference-price queries for them. paint
 * culls boxes outside the visible bars, builds four edge lines in pixels, extends or clips them to
 * the canvas, and derives the screen rectangle from the two horizontal edges. It then fills the
 * background, draws the border and renders the text as a label through an off-screen image.
 * getMinMaxPrices reuses the box's cached pair whenever the queried bar range overlaps the box.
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

import org.jetbrains.annotations.NotNull;

public class PrimitiveBoxPainter implements PrimitivePainter {

    /**
     * Shared empty result from getLines. paint treats any length other than 4 as nothing to draw.
     */
    private static final ChartLine[] NO_LINES = new ChartLine[0];

    @Override
    public void paint(
        IGraphicPrimitive primitive,
        ChartCanvas g,
        TimeAxisConverter timeConverter,
        PriceAxisConverter priceConverter,
        ReferencePriceProvider priceProvider
    ) {
        PrimitiveBox box = (PrimitiveBox) primitive;

        ChartData<?> timeConverterData = timeConverter.getData();
        int startIndex = timeConverterData.getStartIndex();
        // A box without extension is skipped when its bar span lies wholly outside the visible
        // range. With startIndex 100 and 50 visible bars, bars 20 to 90 (max 90 below 100) and
        // bars 160 to 170 (min 160 above 150) are both skipped.
        if (box.getExtend() == PrimitiveLineExtension.NONE
            && (Math.max(box.getStartBar(), box.getEndBar()) < startIndex
            || Math.min(box.getStartBar(), box.getEndBar()) > startIndex + timeConverterData.getVisibleIndexesCount())) {
            return;
        }

        // Order of the lines: 0 is the left edge at x1, 1 the right edge at x2, 2 the horizontal
        // at y1, and 3 the horizontal at y2.
        ChartLine[] lines = getLines(box, timeConverter, priceConverter, priceProvider);
        if (lines.length != 4) {
            return;
        }

        // Only the horizontal edges follow the box's extension mode, stretching toward the canvas
        // border.
        lines[2] = PrimitiveUtils.getExtendedLine(lines[2], g.getWidth(), g.getHeight(), box.getExtend());
        lines[3] = PrimitiveUtils.getExtendedLine(lines[3], g.getWidth(), g.getHeight(), box.getExtend());

        // Both horizontals fell outside the canvas after extension, so no part of the box can
        // show.
        if (!lines[2].isValid() && !lines[3].isValid()) {
            return;
        }

        // Vertical edges are clipped to the canvas but never extended.
        lines[0] = PrimitiveUtils.getExtendedLine(lines[0], g.getWidth(), g.getHeight(), PrimitiveLineExtension.NONE);
        lines[1] = PrimitiveUtils.getExtendedLine(lines[1], g.getWidth(), g.getHeight(), PrimitiveLineExtension.NONE);

        // bounds are taken from the extended horizontal lines; some coordinates may be negative
        int left = Math.min(lines[2].nearX1(), lines[2].nearX2());
        int right = Math.max(lines[2].nearX1(), lines[2].nearX2());
        int top = Math.min(lines[2].nearY1(), lines[3].nearY1());
        int bottom = Math.max(lines[2].nearY1(), lines[3].nearY1());

        // The +1 counts both end pixels, so left 10 and right 20 give a width of 11.
        int width = right - left + 1;
        int height = bottom - top + 1;

        g.setStroke(box.getLineStyle().getLineStroke(), box.getWidth());

        ChartRectangle rect = new ChartRectangle(left, top, width, height);

        // A fully transparent background is not filled. The fill comes before the border so the
        // outline stays on top.
        if (box.getBgColor().getAlpha() != 0) {
            g.setColor(box.getBgColor(), true);
            g.fillRect(rect);
        }

        g.setPaint(box.getColor().toColor());

        if (box.getExtend() == PrimitiveLineExtension.NONE) {
            // we use rectangle with screen coordinates
            g.drawRect(rect);
        } else {
            // With an extension the box is open on the extended side: LEFT or BOTH drops the left
            // edge, RIGHT or BOTH drops the right edge, and both horizontals are always drawn.
            if (box.getExtend() != PrimitiveLineExtension.LEFT && box.getExtend() != PrimitiveLineExtension.BOTH) {
                CommonPainterUtils.drawLine(g, lines[0]);
            }
            if (box.getExtend() != PrimitiveLineExtension.RIGHT && box.getExtend() != PrimitiveLineExtension.BOTH) {
                CommonPainterUtils.drawLine(g, lines[1]);
            }
            CommonPainterUtils.drawLine(g, lines[2]);
            CommonPainterUtils.drawLine(g, lines[3]);
        }

        // The text area is inset 3 pixels on each side, so a box 6 pixels wide or less leaves no
        // area and drawString draws nothing.
        drawString(
            g, box.getText(), left + 3, top + 3, width - 6, height - 6, box.getTextSettings(), box.getBgColor().toColor()
        );
    }

    private static ChartLine[] getLines(
        PrimitiveBox primitive,
        TimeAxisConverter timeConverter,
        PriceAxisConverter priceConverter,
        ReferencePriceProvider referencePrice
    ) {
        // A NaN price at either corner means there is no box to draw.
        if (Double.isNaN(primitive.getY1()) || Double.isNaN(primitive.getY2())) {
            return NO_LINES;
        }

        double x1 = PrimitiveUtils.getXCoord(timeConverter, primitive.getLeftAlignment(), primitive.getStartBar(), true);
        double y1 = ChartConverter.convertPriceToPixelsAsDouble(primitive.getY1(), priceConverter, referencePrice);
        double x2 = PrimitiveUtils.getXCoord(
            timeConverter,
            primitive.getRightAlignment(),
            primitive.getEndBar(),
            true
        );
        double y2 = ChartConverter.convertPriceToPixelsAsDouble(primitive.getY2(), priceConverter, referencePrice);

        // Coordinates that fail ChartConverter.isValidDoubles also produce no lines, so paint
        // returns early.
        if (!ChartConverter.isValidDoubles(x1, y1, x2, y2)) {
            return NO_LINES;
        }

        return new ChartLine[] {
            new ChartLine(x1, y1, x1, y2),
            new ChartLine(x2, y1, x2, y2),
            new ChartLine(x1, y1, x2, y1),
            new ChartLine(x1, y2, x2, y2),
        };
    }

    private static void drawString(
        ChartCanvas g, String text,
        int left, int top, int width, int height,
        PrimitiveTextSettings settings, Color bgColor
    ) {
        JLabel label = PrimitiveUtils.getLabelWithText(text, width, height, settings, bgColor);
        // A null label means PrimitiveUtils produced nothing to render for this text and these
        // settings.
        if (label == null) {
            return;
        }

        // The label is rendered into an off-screen premultiplied ARGB image and then blitted to
        // the canvas. A text area inset to zero or negative size has no room for text and is
        // skipped, since BufferedImage would throw.
        if (width <= 0 || height <= 0) {
            return;
        }
        Image holder = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB_PRE);
        label.paint(holder.getGraphics());
        g.drawImage(holder, left, top);
    }

    @NotNull
    @Override
    public MinMaxPair getMinMaxPrices(
        IGraphicPrimitive primitive, int startBar, int endBar, PriceAxisConverter priceConverter
    ) {
        PrimitiveBox box = (PrimitiveBox) primitive;
        // Overlap test between the queried bars and the box's bars. For a box on bars 5 to 10, a
        // query of 8 to 20 overlaps and returns the cache, while 11 to 20 does not.
        if (endBar >= box.getStartBar() && startBar <= box.getEndBar()) {
            return box.getCachedMinMax();
        }

        return MinMaxPair.EMPTY_PAIR;
    }

    @Override
    public Double getReferencePrice(IGraphicPrimitive primitive, int bar) {
        PrimitiveTwoPointsFigure box = (PrimitiveTwoPointsFigure) primitive;
        // Outside the bar span there is no reference price. Inside it, y1 is used, and y2 only
        // when y1 is NaN; the cast accepts any two-point figure.
        if (bar < box.getStartBar() || bar > box.getEndBar()) {
            return Double.NaN;
        }
        return Double.isNaN(box.getY1()) ? box.getY2() : box.getY1();
    }
}
