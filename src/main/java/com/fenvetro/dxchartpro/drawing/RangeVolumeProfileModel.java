/*
 * Models a range volume-by-price drawing: a two-point box with a background, plus STYLE settings
 * for row count, value-area percentage, up and down volume colours and toggles, and a POC toggle.
 * Unlike its sibling models, each setter compares the new value with the stored one and fires
 * REPAINT only on a real change. Callers pass the candles covering the range to snapCoordinates,
 * which uses getPricesRange to move the two points onto the highest high and lowest low of those
 * candles.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.base.BaseTwoPointsWithBackgroundLineModel;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.util.Collection;
import java.util.Objects;

import kotlin.Pair;

import lombok.Getter;
import lombok.Setter;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Originator
@Getter
@Setter
public class RangeVolumeProfileModel extends BaseTwoPointsWithBackgroundLineModel {
	private static final Logger log = LoggerFactory.getLogger(RangeVolumeProfileModel.class);

	public static final DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.RANGE_VOLUME_BY_PRICE);

	@OriginatorState(group = "STYLE")
	private int rows = 20;
	@OriginatorState(group = "STYLE")
	private int valueAreaPct = 50;
	@OriginatorState(group = "STYLE")
	private boolean upVolumeEnabled = true;
	@OriginatorState(group = "STYLE")
	private ChartColor upVolumeColor = ChartColor.valueOf(42, 88, 172);
	@OriginatorState(group = "STYLE")
	private boolean downVolumeEnabled = true;
	@OriginatorState(group = "STYLE")
	private ChartColor downVolumeColor = ChartColor.valueOf(141, 49, 61);
	@OriginatorState(group = "STYLE")
	private boolean pocEnabled = true;

	/**
	 * The no-argument constructor leaves the inherited background as the base sets it; only the
	 * ChartSettings constructor sets its alpha to 30 and its colour.
	 */
	public RangeVolumeProfileModel() {
	}

	public RangeVolumeProfileModel(ChartSettings chartSettings) {
		super(chartSettings);
		getBackground().setAlpha(30);
		getBackground().setColor(getSettingsColor());
	}

	@Override
	public DrawingType getType() {
		return DRAWING_TYPE;
	}

	/**
	 * Stores the value and repaints only when it differs, so repeated identical calls cause no
	 * redraw. The colour setters compare with Objects.equals, which also treats two nulls as
	 * equal.
	 */
	public void setRows(int rows) {
		if (this.rows != rows) {
			this.rows = rows;
			fireModelChanged(DrawingEvent.REPAINT);
		}
	}

	public void setValueAreaPct(int valueAreaPct) {
		if (this.valueAreaPct != valueAreaPct) {
			this.valueAreaPct = valueAreaPct;
			fireModelChanged(DrawingEvent.REPAINT);
		}
	}

	public void setDownVolumeColor(ChartColor downVolumeColor) {
		if (!Objects.equals(downVolumeColor, this.downVolumeColor)) {
			this.downVolumeColor = downVolumeColor;
			fireModelChanged(DrawingEvent.REPAINT);
		}
	}

	public void setDownVolumeEnabled(boolean downVolumeEnabled) {
		if (this.downVolumeEnabled != downVolumeEnabled) {
			this.downVolumeEnabled = downVolumeEnabled;
			fireModelChanged(DrawingEvent.REPAINT);
		}
	}

	public void setUpVolumeColor(ChartColor upVolumeColor) {
		if (!Objects.equals(upVolumeColor, this.upVolumeColor)) {
			this.upVolumeColor = upVolumeColor;
			fireModelChanged(DrawingEvent.REPAINT);
		}
	}

	public void setUpVolumeEnabled(boolean upVolumeEnabled) {
		if (this.upVolumeEnabled != upVolumeEnabled) {
			this.upVolumeEnabled = upVolumeEnabled;
			fireModelChanged(DrawingEvent.REPAINT);
		}
	}

	public void setPocEnabled(boolean pocEnabled) {
		if (this.pocEnabled != pocEnabled) {
			this.pocEnabled = pocEnabled;
			fireModelChanged(DrawingEvent.REPAINT);
		}
	}

	/**
	 * Does nothing unless both points exist and are valid, and also when getPricesRange returns
	 * null. Otherwise the first point always receives the high and the second the low. With points
	 * at 95 and 105 and candles spanning 90 to 110, the first point becomes 110 and the second 90,
	 * so an upside-down box is reoriented as well.
	 */
	public void snapCoordinates(final Collection<ChartCandle> candles) {
		if (firstPoint == null || !firstPoint.isValid() ||
			secondPoint == null || !secondPoint.isValid()) {
			return;
		}

		Pair<Double, Double> range = getPricesRange(candles);
		// Double.compare treats two NaN values as equal, so the points are rewritten only when the
		// box's top or bottom differs from the candle range.
		if (range != null && (Double.compare(Math.max(firstPoint.getPrice(), secondPoint.getPrice()), range.getFirst()) != 0 ||
			Double.compare(Math.min(firstPoint.getPrice(), secondPoint.getPrice()), range.getSecond()) != 0)) {
			firstPoint.setPrice(range.getFirst());
			secondPoint.setPrice(range.getSecond());
		}
	}

	/**
	 * @return a range of prices [high, low], or null if there are no candles or the number of rows is not positive
	 */
	public Pair<Double, Double> getPricesRange(@NotNull Collection<ChartCandle> candles) {
		// The row count is not used in the computation but still gates it; a null collection would
		// throw here rather than return null.
		if (candles.isEmpty() || getRows() <= 0) {
			log.warn("No candles or incorrect number of rows for drawing, prices range is undefined.");
			return null;
		}

		// With NaN seeds, the first candle's value is taken as is, even if it is NaN. A later NaN
		// value is skipped, and a NaN running value is replaced by the next candle's value. For
		// highs NaN, 12, 10 the result is 12.
		double priceHigh = Double.NaN;
		double priceLow = Double.NaN;

		for (ChartCandle candle : candles) {
			double candleHigh = candle.getHigh();
			if (Double.isNaN(priceHigh)) {
				priceHigh = candleHigh;
			} else if (!Double.isNaN(candleHigh)) {
				priceHigh = Math.max(priceHigh, candleHigh);
			}

			double candleLow = candle.getLow();
			if (Double.isNaN(priceLow)) {
				priceLow = candleLow;
			} else if (!Double.isNaN(candleLow)) {
				priceLow = Math.min(priceLow, candleLow);
			}
		}

		return new Pair<>(priceHigh, priceLow);
	}
}
