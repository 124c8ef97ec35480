/*
 * Draws a volume-by-price profile for the candles between the drawing's two time points. paint
 * fills the optional background, which also snaps the model to the candles. It then cuts the
 * candles' price range into model.getRows() equal zones and shares each candle's volume among the
 * zones it overlaps, split into up and down volume by the candle's direction. The zones around the
 * one with the most volume are flagged as the value area and turned into horizontal bars scaled to
 * the largest zone; a poc line goes through that top zone. The last bars and poc line are kept for
 * getBars and getPocLine.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartRectangle;
import com.fenvetro.dxchartpro.drawing.DrawingUtils;
import com.fenvetro.dxchartpro.drawing.HighlighterModel;
import com.fenvetro.dxchartpro.drawing.RangeVolumeProfileModel;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandleImpl;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.utils.ChartConverter;
import com.fenvetro.dxchartpro.utils.ChartMath;
import com.dxfeed.event.candle.Candle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kotlin.Pair;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RangeVolumeProfilePainter extends
        BaseTwoPointsDrawingPainter<RangeVolumeProfileModel, RangeVolumeProfilePainter> {

    private static final Logger log = LoggerFactory.getLogger(RangeVolumeProfilePainter.class);

    /**
     * Bars from the latest paint that had two valid points; null until such a paint.
     */
    private List<BarInfo> bars;
    /**
     * Set by drawPocLine on each full paint; null when that call drew no line.
     */
    private ChartLine pocLine;

    public RangeVolumeProfilePainter(RangeVolumeProfileModel model) {
        super(model, 2, false);
    }

    @Override
    public String getDescription(boolean isFullName, PriceFormatter priceFormatter, String dateTimePattern) {
        return getDescription(
            DrawingPaintersMessageBundle.RANGE_VOLUME,
            DrawingPaintersMessageBundle.RANGE_VOLUME_BY_PRICE_AT,
            DrawingPaintersMessageBundle.RANGE_VOLUME_BY_PRICE_FROM,
            isFullName, dateTimePattern
        );
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        // With an invalid point nothing is drawn, and bars and pocLine keep the values from the
        // previous paint.
        if (!model.getFirstPoint().isValid() || !model.getSecondPoint().isValid()) {
            return;
        }
        paintHighlight(g, data, drawingInfo);

        // Candles are read again after paintHighlight has run snapCoordinates, so the zones use
        // the model as it stands after that call.
        List<PriceIntervalData> volumes = getSplittedVolumes(getCandles(data));

        // The value area is flagged before the bars are built, since each bar's alpha is read from
        // its zone's flag.
        highlightValueArea(getSumVolume(volumes), volumes);
        bars = calcVolumeBars(drawingInfo, volumes);
        drawBars(g, bars);

        drawPocLine(g, drawingInfo, volumes);
    }

    @Override
    public void paintHighlight(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        // Snapping runs before the background check, so it happens even when the background is
        // disabled.
        model.snapCoordinates(getCandles(data));

        HighlighterModel background = model.getBackground();
        if (!background.isEnabled()) {
            return;
        }
        g.setColor(background.getColor(), background.getAlpha());
        g.fill(CommonPainterUtils.getRectangle(model, drawingInfo));
    }

    private void drawPocLine(ChartCanvas g, DrawingInfo drawingInfo, List<PriceIntervalData> volumes) {
        pocLine = null;
        if (!model.isPocEnabled()) {
            return;
        }

        int pocIndex = getPocIndex(volumes);
        if (pocIndex == -1) {
            return;
        }

        PriceAxisConverter priceConverter = drawingInfo.getPriceAxisConverter();
        TimeAxisConverter timeConverter = drawingInfo.getTimeAxisConverter();
        ReferencePriceProvider priceProvider = drawingInfo.getReferencePriceProvider();

        PriceIntervalData data = volumes.get(pocIndex);
        int y1 = ChartConverter.convertPriceToPixels(data.startPrice, priceConverter, priceProvider);
        int y2 = ChartConverter.convertPriceToPixels(data.endPrice, priceConverter, priceProvider);

        // The line sits one pixel above the zone's middle row: edges at 200 and 180 give 189.
        int y = ChartMath.roundToInt((y1 + y2) / 2d) - 1;
        int x1 = ChartConverter.convertTimeToPixels(model.getFirstPoint().getTime(), timeConverter);
        int x2 = ChartConverter.convertTimeToPixels(model.getSecondPoint().getTime(), timeConverter);

        g.setStroke(model.getLineStyle().getLineStyle().getLineStroke(), model.getLineStyle().getWidth());
        g.setColor(model.getColor(), 255);
        g.drawLine(x1, y, x2, y);
        pocLine = new ChartLine(x1, y, x2, y);
    }

    private static void drawBars(ChartCanvas g, Iterable<BarInfo> bars) {
        for (BarInfo bar : bars) {
            g.setColor(bar.getColor(), bar.getAlpha());
            g.fillRect(bar.getRect());
        }
    }

    public List<BarInfo> calcVolumeBars(DrawingInfo drawingInfo, Collection<PriceIntervalData> volumes) {
        // The largest total zone volume sets the scale, so that zone's up and down parts together
        // fill the whole width; no zones, or all-zero volumes, give no bars.
        double maxVolume = volumes.stream().map(PriceIntervalData::getVolume).max(Double::compareTo).orElse(0d);
        if (Double.compare(maxVolume, 0d) == 0) {
            return Collections.emptyList();
        }
        List<BarInfo> result = new ArrayList<>();

        PriceAxisConverter priceConverter = drawingInfo.getPriceAxisConverter();
        TimeAxisConverter timeConverter = drawingInfo.getTimeAxisConverter();
        ReferencePriceProvider priceProvider = drawingInfo.getReferencePriceProvider();

        double x1 = ChartConverter.convertTimeToPixels(model.getFirstPoint().getTime(), timeConverter);
        double x2 = ChartConverter.convertTimeToPixels(model.getSecondPoint().getTime(), timeConverter);

        double pixelsStart = Math.min(x1, x2);
        double width = Math.abs(x2 - x1);

        int yPrev = Integer.MIN_VALUE;
        for (PriceIntervalData intervalData : volumes) {
            int y1 = ChartConverter.convertPriceToPixels(intervalData.startPrice, priceConverter, priceProvider);
            int y2 = ChartConverter.convertPriceToPixels(intervalData.endPrice, priceConverter, priceProvider);
            // Compensate for rounding that could have reduced the distance between the previous y2 and y1 to 0. In this case, 
            // the columns could get merged during drawing, visually reducing the number of rows.
            if (yPrev - y1 <= 1) {
                y1 -= 1;
            }
            yPrev = y2;
            int h = Math.abs(y2 - y1);

            double xpos = pixelsStart;

            // Zones in the value area are drawn opaque, the others at alpha 150.
            int alpha = intervalData.isHighlighted() ? 255 : 150;

            if (model.isUpVolumeEnabled()) {
                // Up and down parts sit side by side: width 200, max 1000, up 300 and down 200
                // give a 60-pixel up part, then a 40-pixel down part starting 60 pixels in.
                double upWidth = width * (intervalData.upVolume / maxVolume);
                ChartRectangle rect = new ChartRectangle(
                    ChartMath.roundToInt(xpos), y2, ChartMath.roundToInt(upWidth), h
                );
                result.add(new BarInfo(rect, model.getUpVolumeColor(), alpha));
                xpos += upWidth;
            }
            // With up volume disabled, the down part starts at the left edge.
            if (model.isDownVolumeEnabled()) {
                ChartRectangle rect = new ChartRectangle(
                    ChartMath.roundToInt(xpos), y2, ChartMath.roundToInt(width * intervalData.downVolume / maxVolume), h
                );
                result.add(new BarInfo(rect, model.getDownVolumeColor(), alpha));
            }
        }
        return result;
    }

    public Collection<ChartCandle> getCandles(ChartData<?> data) {
        int barIndex1 = DrawingUtils.getCandleIndexByTime(data, model.getFirstPoint().getTime());
        int barIndex2 = DrawingUtils.getCandleIndexByTime(data, model.getSecondPoint().getTime());

        // Only the lower index is clamped to 0; the range includes both ends, and when both
        // indices are negative the loop is empty.
        int startBar = Math.max(0, Math.min(barIndex1, barIndex2));
        int endBar = Math.max(barIndex1, barIndex2);

        ValueList<ChartCandle> candles = data.getAllCandles();

        Collection<ChartCandle> candlesToProcess = new ArrayList<>();

        for (int index = startBar; index <= endBar; index++) {
            try {
                ChartCandle candle = Objects.requireNonNull(candles.getElement(index));
                // Copies the candle into a new one, so the processing works on separate objects
                // rather than the chart's own.
                ChartCandle toAdd = new ChartCandleImpl(new Candle(candle.getOhlc()));
                candlesToProcess.add(toAdd);
            } catch (NullPointerException ignore) {
                log.trace("Empty element in candles (index: {})", index);
            }
        }

        return candlesToProcess;
    }

    private List<PriceIntervalData> getSplittedVolumes(Collection<ChartCandle> candles) {
        Pair<Double, Double> pricesRange = model.getPricesRange(candles);
        // No rows, no range, or a range whose high equals its low yields no zones, and so no bars
        // and no poc line.
        if (model.getRows() == 0 || pricesRange == null || Double.compare(pricesRange.getFirst(), pricesRange.getSecond()) == 0) {
            return Collections.emptyList();
        }
        double priceHigh = pricesRange.getFirst();
        double priceLow = pricesRange.getSecond();
        // Zones are equal slices counted up from the low: high 110, low 100 and 5 rows give a step
        // of 2 and zones from 100–102 up to 108–110, with neighbors sharing an edge.
        double priceStep = (priceHigh - priceLow) / model.getRows();

        List<PriceIntervalData> result = new ArrayList<>();
        for (int row = 0; row < model.getRows(); row++) {
            double zonePriceStart = priceLow + row * priceStep;
            double zonePriceEnd = zonePriceStart + priceStep;

            result.add(calcIntervalData(candles, zonePriceStart, zonePriceEnd));
        }
        return result;
    }

    private static double getSumVolume(Collection<PriceIntervalData> intervalsData) {
        return intervalsData.stream().mapToDouble(PriceIntervalData::getVolume).sum();
    }

    private static PriceIntervalData calcIntervalData(Collection<ChartCandle> candles, double zonePriceStart, double zonePriceEnd) {
        double volumeUp = 0;
        double volumeDown = 0;

        for (ChartCandle candle : candles) {
            // Both edges are inclusive, so a candle touching a zone edge is processed; its share
            // is 0 unless the candle has no range, in which case it gives its full volume to both
            // zones on that edge.
            if (candle.getLow() > zonePriceEnd || candle.getHigh() < zonePriceStart) {
                continue; // outside zone
            }
            double volume = getVolume(candle, zonePriceStart, zonePriceEnd);

            // Rising candles add to up volume and falling ones to down; a candle whose close
            // equals its open splits its share evenly.
            if (candle.getClose() > candle.getOpen()) {
                volumeUp += volume;
            } else if (candle.getClose() < candle.getOpen()) {
                volumeDown += volume;
            } else {
                volumeUp += volume * 0.5;
                volumeDown += volume * 0.5;
            }
        }

        // Each zone starts unhighlighted, and highlightValueArea sets the flags afterwards.
        return new PriceIntervalData(zonePriceStart, zonePriceEnd, volumeUp + volumeDown, volumeUp, volumeDown, false);
    }

    private static double getVolume(ChartCandle candle, double zonePriceStart, double zonePriceEnd) {
        double intersectPriceStart = Math.max(zonePriceStart, candle.getLow());
        double intersectPriceEnd = Math.min(zonePriceEnd, candle.getHigh());
        double intersectionSize = intersectPriceEnd - intersectPriceStart;
        double candlePriceRange = candle.getHigh() - candle.getLow();
        double intersectionInPct = candlePriceRange > 0 ? intersectionSize / candlePriceRange : 1; // There is a 0-candle
        // The share is the overlapped fraction of the candle's range times its volume, rounded to
        // a whole number: a candle at 100–110 with volume 1000 and a zone at 104–106 give 200.
        return Math.round(intersectionInPct * candle.getOhlc().getVolume());
    }

    private void highlightValueArea(double volumeSum, List<PriceIntervalData> result) {
        // The target is the model's percentage, given out of 100, of all volume.
        double volumeTarget = volumeSum * (model.getValueAreaPct() / 100d);

        int volumeLargestIndex = getPocIndex(result);
        if (volumeLargestIndex == -1) {
            return;
        }
        double volumeTaken = result.get(volumeLargestIndex).volume;

        int indexAbove = volumeLargestIndex;
        int indexBelow = volumeLargestIndex;

        result.get(volumeLargestIndex).setHighlighted(true);

        // The area grows from the poc zone towards the larger neighbor, with ties going to the
        // lower index and a missing neighbor sending it to the other side. For volumes 10, 40,
        // 100, 30, 20 at 70 percent the target is 140: it starts at 100, takes 40 below over 30
        // above, and stops with zones 1 and 2 flagged.
        while (volumeTaken < volumeTarget) {
            double valueAbove = indexAbove + 1 < result.size() ? result.get(indexAbove + 1).getVolume() : Double.NaN;
            double valueBelow = indexBelow - 1 >= 0 ? result.get(indexBelow - 1).getVolume() : Double.NaN;

            if (Double.isNaN(valueAbove) || valueBelow >= valueAbove) {
                volumeTaken += valueBelow;
                indexBelow--;
                result.get(indexBelow).setHighlighted(true);
            }
            if (Double.isNaN(valueBelow) || valueAbove > valueBelow) {
                volumeTaken += valueAbove;
                indexAbove++;
                result.get(indexAbove).setHighlighted(true);
            }
        }
    }

    private static int getPocIndex(List<PriceIntervalData> volumes) {
        double volumeLargest = Double.NEGATIVE_INFINITY;
        int volumeLargestIndex = -1;
        for (int index = 0; index < volumes.size(); index++) {
            // The comparison is strict, so the first of equal maxima wins; an empty list returns
            // -1.
            if (volumes.get(index).volume > volumeLargest) {
                volumeLargest = volumes.get(index).volume;
                volumeLargestIndex = index;
            }
        }
        return volumeLargestIndex;
    }

    public List<BarInfo> getBars() {
        return bars;
    }

    public ChartLine getPocLine() {
        return pocLine;
    }

    /**
     * Lombok's Data and AllArgsConstructor generate the accessors and a constructor taking rect,
     * color and alpha in that order.
     */
    @Data
    @AllArgsConstructor
    public static class BarInfo {

        private ChartRectangle rect;
        private ChartColor color;
        private int alpha;
    }

    /**
     * Prices and volumes are fixed at construction; only the highlighted flag changes, set by
     * highlightValueArea and read for bar alpha.
     */
    @Getter
    @AllArgsConstructor
    public static class PriceIntervalData {

        private final double startPrice;
        private final double endPrice;
        private final double volume;
        private final double upVolume;
        private final double downVolume;
        private boolean highlighted;

        public void setHighlighted(boolean highlighted) {
            this.highlighted = highlighted;
        }
    }
}
