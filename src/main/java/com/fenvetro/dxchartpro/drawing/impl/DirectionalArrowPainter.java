/*
 * Base for single-point arrow drawings. Subclasses supply getLines for a given head position.
 * paint converts the model's one point to pixels and strokes each returned line with the model's
 * color and line style. The description is either a short localized name or, when the full name is
 * requested, a message carrying the point's formatted price and date. setPoint accepts only index
 * 0, and compareTo orders drawings by their single point.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.base.ChartPoint;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.DirectionalArrowModel;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.utils.ChartConverter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class DirectionalArrowPainter<M extends DirectionalArrowModel, P extends DirectionalArrowPainter<M, P>>
    extends CommonDrawingPainter<M, P>
{
    public static final int LINE_LENGTH = 18;
    public static final int DIAGONAL_LINE_LENGTH = 8;

    private final Enum<?> shortDescription;
    private final Enum<?> fullDescription;

    public DirectionalArrowPainter(M model, Enum<?> shortDescription, Enum<?> fullDescription) {
        super(model, 1);
        this.shortDescription = shortDescription;
        this.fullDescription = fullDescription;
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo info) {
        LineStyle lineStyle = model.getLineStyle();
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());

        g.setColor(model.getColor());

        ChartPoint point = getHeadPoint(model, info.getTimeAxisConverter(),
            info.getPriceAxisConverter());

        List<ChartLine> lines = getLines(point.getX(), point.getY());

        for (ChartLine line : lines) {
            g.drawLine(line.nearX1(), line.nearY1(), line.nearX2(), line.nearY2());
        }
    }

    /**
     * Returns the arrow's segments in pixel coordinates for a head at (x, y); paint rounds each
     * endpoint with the near accessors before drawing.
     */
    public abstract List<ChartLine> getLines(double x, double y);

    /**
     * The price is converted without a reference price provider; the result is the head position
     * in double pixels.
     */
    public static ChartPoint getHeadPoint(DirectionalArrowModel model, TimeAxisConverter timeConverter,
        PriceAxisConverter priceConverter)
    {
        double x = ChartConverter.convertTimeToPixelsAsDouble(model.getPoint().getTime(), timeConverter);
        double y = ChartConverter.convertPriceToPixelsAsDouble(model.getPoint().getPrice(), priceConverter,
            null);
        return new ChartPoint(x, y);
    }

    @Override
    public String getDescription(boolean fullName, PriceFormatter priceFormatter, String dateTimePattern) {
        if (!fullName) {
            return L10N.getMessage(shortDescription);
        }
        // SimpleDateFormat with only a pattern uses the default locale and time zone, and a new
        // one is built on each call.
        String formattedDate = new SimpleDateFormat(dateTimePattern).format(new Date(model.getPoint().getTime()));
        String price = priceFormatter.format(model.getPoint().getPrice());
        // The full message receives the price first and the date second.
        return L10N.getMessage(fullDescription, price, formattedDate);
    }

    @Override
    public void setPoint(int index, long time, double price) {
        // The superclass update runs before the index check, so an index other than 0 throws only
        // after it.
        super.setPoint(index, time, price);
        if (index == 0) {
            DrawingPoint point = model.getPoint();
            point.setPrice(price);
            point.setTime(time);
        } else {
            throw new IllegalStateException("Unexpected point index: " + index);
        }
    }

    @Override
    public int compareTo(@NotNull P drawing) {
        // Orders two arrows by comparing their single model points with POINT_COMPARATOR.
        return POINT_COMPARATOR.compare(model.getPoint(), drawing.model.getPoint());
    }
}
