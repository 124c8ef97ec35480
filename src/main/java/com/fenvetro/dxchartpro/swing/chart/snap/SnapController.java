/*
 * Turns a mouse position into a price and time, snapping them to a price of the candle under the
 * cursor when snapping is active. Snapping is active when the snap-to-candle setting and the ctrl
 * switcher differ, so the modifier inverts the setting. The candle is found by horizontal distance
 * from its on-screen centre. Among its prices, the one whose pixel Y is nearest the cursor within
 * the magnet sensitivity is chosen. The constructor fills in a default sensitivity when none is
 * set, because the filter in getSnapPoint compares against it.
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
import com.fenvetro.dxchartpro.swing.util.UIUtils;
import com.fenvetro.dxchartpro.utils.ChartConverter;
import com.dxfeed.event.candle.Candle;

import java.awt.Point;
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
		if (chartSettings.getMagnetSensitivity() == null) {
			chartSettings.setMagnetSensitivity(STYLES.SNAP_TO_CANDLE_SPINNER_MAGNET_SENSITIVITY_DEFAULT);
		}
	}

	public SnapResult getSnapPoint(MouseEvent e, TimeAxisConverter timeConverter, PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider) {
		Point point = e.getPoint();
		boolean isSnapInverted = UIUtils.isCtrlSwitcher(e);
		double price = ChartConverter.convertPixelsToPrice(point.y, priceConverter, priceProvider);
		long time = ChartConverter.convertPixelsToTime(point.x, timeConverter);

		ChartSettings chartSettings = chartConfiguration.getChartSettings();

		boolean isSnapEnabled = chartSettings.getSnapToCandle();
		// Setting on without ctrl snaps, setting on with ctrl does not, and setting off with ctrl
		// snaps.
		if (isSnapEnabled != isSnapInverted) {
			// Half a bar's width in pixels, rounded; 9 pixels per bar gives 4.5, rounded to 5.
			int candleHalfWidth = (int) Math.round(chartData.getPixelPerBarRatio() / 2.0);
			ValueList<ChartCandle> visibleCandles = chartData.getVisibleCandles();
			for (int i = 0; i < visibleCandles.getCount(); i++) {
				ChartCandle chartCandle = visibleCandles.getElement(i);
				if (chartCandle == null) {
					continue;
				}
				Candle candle = chartCandle.getOhlc();
				long candleTime = candle.getTime();
				// Center of candle on screen
				int middleX = ChartConverter.convertTimeToPixels(candleTime, timeConverter) + candleHalfWidth;
				// Skips candles whose time does not convert to a usable pixel value.
				if (!ChartConverter.isValidInteger(middleX)) {
					continue;
				}
				// With a half-width of 5 and a centre at x=100, cursor x from 95 to 105 matches.
				// Only the first matching candle is used: the loop breaks even if no price is
				// close enough, and then the raw price and time are returned.
				if (Math.abs(middleX - point.x) <= candleHalfWidth) {
					Collection<Integer> pricesY = new ArrayList<>();
					if (isAllPricesNeedToSnap()) {
						pricesY.add(ChartConverter.convertPriceToPixels(candle.getOpen(), priceConverter, priceProvider));
						pricesY.add(ChartConverter.convertPriceToPixels(candle.getHigh(), priceConverter, priceProvider));
						pricesY.add(ChartConverter.convertPriceToPixels(candle.getLow(), priceConverter, priceProvider));
					}
					pricesY.add(ChartConverter.convertPriceToPixels(candle.getClose(), priceConverter, priceProvider));
					// Pick the price closest to current Y within magnet sensitivity
					Integer priceY = pricesY.stream()
							.filter(y -> ChartConverter.isValidInteger(y) && Math.abs(point.y - y) <= chartSettings.getMagnetSensitivity())
							.min(Comparator.comparingInt(y -> Math.abs(point.y - y)))
							.orElse(null);
					// With sensitivity 10 and cursor y 200, a close at 205 and a high at 192 are
					// distances 5 and 8, so the close is chosen. Time is taken from the candle's
					// centre pixel converted back, not from the candle's own timestamp.
					if (priceY != null) {
						price = ChartConverter.convertPixelsToPrice(priceY, priceConverter, priceProvider);
						time = ChartConverter.convertPixelsToTime(middleX, timeConverter);
					}
					break;
				}
			}
		}
		return new SnapResult(price, time);
	}

	private boolean isAllPricesNeedToSnap() {
		// Search for symbol model and check that it is in OHLC representation mode.
		// If yes - we need to snap to all prices, including OHLC.
		// Otherwise - snap only to Close.
		SymbolModel<?> symbolModel = chartConfiguration.findIndicatorModel(SymbolModel.class);
		// With no symbol model, snapping uses open, high, low and close.
		if (symbolModel == null) {
			return true;
		}
		OhlcRepresentation ohlcRepresentation = symbolModel.getSettings().getRepresentation();
		// Any other representation snaps only to the close.
		return ohlcRepresentation == OhlcRepresentation.BAR || ohlcRepresentation == OhlcRepresentation.CANDLE;
	}
}
