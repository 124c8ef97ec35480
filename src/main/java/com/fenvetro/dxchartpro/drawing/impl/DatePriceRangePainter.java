/*
 * Combines a price range and a date range into one drawing by owning a DateRangePainter and a
 * PriceRangePainter, each with its own fresh model. Whenever the combined model fires a change
 * event, its points, colors, line style, background and border settings are copied into both inner
 * models, so the inner painters always draw the current state. Painting, line geometry and
 * highlighting are delegated to the inner painters. The two data strings are joined into one
 * label, with the price text on the first line and the date text on the second.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.DatePriceRangeModel;
import com.fenvetro.dxchartpro.drawing.DateRangeModel;
import com.fenvetro.dxchartpro.drawing.PriceRangeModel;
import com.fenvetro.dxchartpro.drawing.base.BaseRangeModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.util.ArrayList;
import java.util.List;

public class DatePriceRangePainter extends BaseRangePainter<DatePriceRangeModel, DatePriceRangePainter> {

    private final DateRangePainter dateRangePainter;
    private final PriceRangePainter priceRangePainter;

    public DatePriceRangePainter(DatePriceRangeModel model, DrawingMarkerPainter markerPainter) {
        super(model, markerPainter);
        dateRangePainter = new DateRangePainter(new DateRangeModel(), markerPainter);
        priceRangePainter = new PriceRangePainter(new PriceRangeModel(), markerPainter);

        // The listener only fires on later changes, so the copy runs once here as well to fill the
        // new inner models right away.
        model.addModelListener(evt -> copyModelSettings());
        copyModelSettings();
    }

    @Override
    public String getDescription(boolean fullName, PriceFormatter priceFormatter, String dateTimePattern) {
        return getDescription(DrawingPaintersMessageBundle.DATE_PRICE_RANGE,
                DrawingPaintersMessageBundle.DATE_PRICE_RANGE_AT, DrawingPaintersMessageBundle.DATE_PRICE_RANGE_FROM,
                fullName, dateTimePattern);
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        paint(g, drawingInfo, model.getColor(), model.getBorderColor());
    }

    /**
     * Price lines are drawn before date lines. colorBorder is passed for both border color
     * arguments, so both borders of each range share one color.
     */
    public void paint(ChartCanvas g, DrawingInfo drawingInfo, ChartColor color, ChartColor colorBorder) {
        priceRangePainter.drawLines(g, drawingInfo, color, colorBorder, colorBorder);
        dateRangePainter.drawLines(g, drawingInfo, color, colorBorder, colorBorder);
        drawDataString(priceRangePainter.getDataString(drawingInfo) + "\n" + dateRangePainter.getDataString(drawingInfo),
                g, drawingInfo);
    }

    @Override
    public void paintHighlight(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        // Only the price range painter supplies the highlight.
        priceRangePainter.paintHighlight(g, data, drawingInfo);
    }

    @Override
    public List<ChartLine> getLines(TimeAxisConverter timeConverter, PriceAxisConverter priceConverter,
                                    ReferencePriceProvider priceProvider) {
        // The price lines are copied into a new list so that appending the date lines does not
        // touch the list returned by the price painter.
        List<ChartLine> lines = new ArrayList<>(priceRangePainter.getLines(timeConverter, priceConverter, priceProvider));
        lines.addAll(dateRangePainter.getLines(timeConverter, priceConverter, priceProvider));
        return lines;
    }

    private void copyModelSettings() {
        copyModelSettings(priceRangePainter.getModel());
        copyModelSettings(dateRangePainter.getModel());
    }

    /**
     * One border setting (enabled, color and style) is applied to both the first and the second
     * line, so the two borders of each inner range always match.
     */
    private void copyModelSettings(BaseRangeModel rangeModel) {
        rangeModel.setFirstPoint(model.getFirstPoint());
        rangeModel.setSecondPoint(model.getSecondPoint());
        rangeModel.setColor(model.getColor());
        rangeModel.setLineStyle(model.getLineStyle());
        rangeModel.setBackground(model.getBackground());
        rangeModel.setFirstLineEnabled(model.isBorderEnabled());
        rangeModel.setFirstLineColor(model.getBorderColor());
        rangeModel.setFirstLineStyle(model.getBorderStyle());
        rangeModel.setSecondLineEnabled(model.isBorderEnabled());
        rangeModel.setSecondLineColor(model.getBorderColor());
        rangeModel.setSecondLineStyle(model.getBorderStyle());
    }
}
