package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.drawing.base.BaseTwoPointsLineModel;
import lombok.EqualsAndHashCode;
import lombok.Getter;

import java.util.Arrays;
import java.util.List;

@Originator
@EqualsAndHashCode(callSuper = true)
@Getter
public class OvalModel extends BaseTwoPointsLineModel {

	public static final DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.OVAL);

	@Override
	public DrawingType getType() {
		return DRAWING_TYPE;
	}

	/**
	 * Third point is stored separately from the two inherited points and is part of the
	 * coordinates state.
	 */
	@OriginatorState(group = "COORDINATES")
	private DrawingPoint thirdPoint = new DrawingPoint();
	/**
	 * Highlighting is on by default, with alpha 100 and no color.
	 */
	@OriginatorState(group = "STYLE")
	private HighlighterModel highlighter = new HighlighterModel(true);

	public OvalModel() {
	}

	public OvalModel(ChartSettings chartSettings) {
		super(chartSettings);
	}

	public void setThirdPoint(DrawingPoint thirdPoint) {
		this.thirdPoint = thirdPoint;
		fireModelChanged(DrawingEvent.REPAINT);
	}

	public void setHighlighter(HighlighterModel highlighter) {
		this.highlighter = highlighter;
		fireModelChanged(DrawingEvent.REPAINT);
	}

	/**
	 * Resets the third point together with the inherited defaults, so it does not survive a
	 * cleanup that clears the other two.
	 */
	@Override
	public void cleanupDefaults() {
		super.cleanupDefaults();
		thirdPoint = new DrawingPoint();
	}

	@Override
	public List<Double> getPrices() {
		// Always three prices in point order: first, second, third.
		return Arrays.asList(firstPoint.getPrice(), secondPoint.getPrice(), thirdPoint.getPrice());
	}

	/**
	 * Visible when the interval meets the time span covered by any of the three points.
	 */
	@Override
	public boolean isVisibleForTimeInterval(long timeStart, long timeEnd) {
		return DrawingUtils.timeIntervalsIntersect(timeStart, timeEnd, firstPoint, secondPoint, thirdPoint);
	}
}
