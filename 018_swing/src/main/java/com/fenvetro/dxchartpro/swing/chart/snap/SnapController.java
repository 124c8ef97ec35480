/*
 * Turns a mouse position into a price and a time, and optionally snaps it to the nearest visible
 * candle. Snapping follows the chart's snap-to-candle setting, and holding Ctrl inverts it. Within
 * half a bar width horizontally, the time snaps to the first matching candle's time. The price
 * snaps to the nearest of its open, high, low and close within the magnet sensitivity in pixels,
 * or only to the close for representations other than bar and candle. The constructor fills in a
 * default magnet sensitivity, which the snap filter needs.
 */
package com.fenvetro.dxchartpro.swing.chart.snap;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.indicators.symbol.SymbolModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.utils.ChartConverter;
import com.dxfeed.event.candle.Candle;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

public class SnapController {
    private static final StylesParser STYLES = StylesParser.instantiate();

    private final ChartData<?> chartData;
    private final ChartConfiguration chartConfiguration;

    public SnapController(ChartData<?> chartData, ChartConfiguration chartConfiguration) {
        this.chartData = chartData;
        this.chartConfiguration = chartConfiguration;
        ChartSettings chartSettings = chartConfiguration.getChartSettings();
        // A null sensitivity would fail to unbox in the pixel-distance filter of getSnapPoint, so
        // a style default is stored once here.
        if (chartSettings.getMagnetSensitivity() == null) {
            chartSettings.setMagnetSensitivity(STYLES.SNAP_TO_CANDLE_SPINNER_MAGNET_SENSITIVITY_DEFAULT);
        }
    }

    @SuppressWarnings("unchecked")
    public SnapResult getSnapPoint(MouseEvent e, PriceAxisConverter priceAxisConverter,
        ReferencePriceProvider referencePriceProvider, TimeAxisConverter timeAxisConverter) {

        Point point = e.getPoint();
        boolean isSnapInverted = (e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0;
        double price = ChartConverter.convertPixelsToPrice(point.y, priceAxisConverter, referencePriceProvider);
        long time = ChartConverter.convertPixelsToTime(point.x, timeAxisConverter);

        ChartSettings chartSettings = this.chartConfiguration.getChartSettings();
        boolean isSnapEnabled = chartSettings.getSnapToCandle();
        // Example: snapping on with Ctrl held gives no snap, and snapping off with Ctrl held
        // snaps.
        if (isSnapEnabled != isSnapInverted) {
            ValueList<ChartCandle> visibleCandles = this.chartData.getVisibleCandles();

            // Candles are checked in list order, and the loop breaks at the first one in range.
            for (int i = 0; i < visibleCandles.getCount(); i++) {
                ChartCandle chartCandle = visibleCandles.getElement(i);
                Candle candle = chartCandle.getOhlc();
                long candleTime = candle.getTime();
                int x = ChartConverter.convertTimeToPixels(candleTime, timeAxisConverter);

                // Example: a pixel-per-bar ratio of 9 gives round(4.5) = 5, so a candle at x = 100
                // matches pointer x values from 95 to 105. Candles whose x fails isValidInteger
                // are skipped.
                if (ChartConverter.isValidInteger(x) && Math.abs(x - point.x) <= Math.round(chartData.getPixelPerBarRatio() / 2.0)) {
                    // The time snaps even when no price level lies within the magnet range.
                    time = candleTime;

                    Collection<Integer> pricesY = new ArrayList<>();

                    if (isAllPricesNeedToSnap()) {
                        pricesY.add(ChartConverter.convertPriceToPixels(candle.getOpen(), priceAxisConverter, referencePriceProvider));
                        pricesY.add(ChartConverter.convertPriceToPixels(candle.getHigh(), priceAxisConverter, referencePriceProvider));
                        pricesY.add(ChartConverter.convertPriceToPixels(candle.getLow(), priceAxisConverter, referencePriceProvider));
                    }

                    pricesY.add(ChartConverter.convertPriceToPixels(candle.getClose(), priceAxisConverter, referencePriceProvider));

                    // Example: with sensitivity 10 and pointer y 200, a close at 206 and a high at
                    // 195 both pass, and the high wins at distance 5.
                    @SuppressWarnings({"unchecked", "nullness"})
                    Integer priceY = (Integer) pricesY.stream()
                        .filter(y -> ChartConverter.isValidInteger(y) && Math.abs(point.y - y) <= chartSettings.getMagnetSensitivity())
                        .min(Comparator.comparingInt(y -> Math.abs(point.y - y)))
                        .orElse(null);
                    // If no level was close enough, the price stays the raw pointer price.
                    if (priceY != null) {
                        price = ChartConverter.convertPixelsToPrice(priceY, priceAxisConverter, referencePriceProvider);
                    }
                    break;
                }
            }
        }

        return new SnapResult(price, time);
    }

    /**
     * Without a symbol model all four prices are used; otherwise only BAR and CANDLE
     * representations snap to open, high and low.
     */
    private boolean isAllPricesNeedToSnap() {
        SymbolModel<?> symbolModel = chartConfiguration.findIndicatorModel(SymbolModel.class);
        if (symbolModel == null) {
            return true;
        }
        OhlcRepresentation ohlcRepresentation = symbolModel.getSettings().getRepresentation();
        return ohlcRepresentation == OhlcRepresentation.BAR || ohlcRepresentation == OhlcRepresentation.CANDLE;
    }
}
