/*
 * Holds the data of a parallel-lines drawing: the channel base carries the first and second
 * points, and this class adds a third point that is persisted with them in the coordinates group.
 * Both constructors pass the PARALLEL_LINES channel type to the base and install a disabled
 * highlighter. Setters fire a repaint event, and cleanupDefaults resets all three points.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.impl.BaseChannelType;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import lombok.EqualsAndHashCode;
import lombok.Getter;

import java.util.Arrays;
import java.util.List;

@Originator
@EqualsAndHashCode(callSuper = true)
@Getter
public class ParallelLinesModel extends BaseChannelModel implements ParallelSource, ParallelTarget {

	public static final DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.PARALLEL_LINES);

	@Override
	public DrawingType getType() {
		return DRAWING_TYPE;
	}

	@OriginatorState(group = "COORDINATES")
	private DrawingPoint thirdPoint = new DrawingPoint();

	/**
	 * The highlighter starts disabled, with alpha 100 and no color, so the channel shows no fill
	 * until one is enabled.
	 */
	public ParallelLinesModel() {
		super(BaseChannelType.PARALLEL_LINES);
		setHighlight(new HighlighterModel(false));
	}

	public ParallelLinesModel(ChartSettings chartSettings) {
		super(chartSettings, BaseChannelType.PARALLEL_LINES);
		setHighlight(new HighlighterModel(false));
	}

	public void setThirdPoint(DrawingPoint thirdPoint) {
		this.thirdPoint = thirdPoint;
		fireModelChanged(DrawingEvent.REPAINT);
	}

	@Override
	public void cleanupDefaults() {
		super.cleanupDefaults();
		// Runs after the base reset so that the third point is cleared along with the first two.
		thirdPoint = new DrawingPoint();
	}

	@Override
	public List<Double> getPrices() {
		// Prices come in point order (first, second, third) in a fixed-size list, so callers must
		// not add or remove entries.
		return Arrays.asList(firstPoint.getPrice(), secondPoint.getPrice(), thirdPoint.getPrice());
	}
}
