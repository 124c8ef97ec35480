/*
 * Models a horizontal ray anchored at one DrawingPoint, saved in the coordinates group, with its
 * style and theme color coming from InternalDrawingModel. It reports one price, a fixed slope
 * angle, and a time extent that starts at the point and has no upper bound.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import lombok.EqualsAndHashCode;
import lombok.Getter;

import java.util.Collections;
import java.util.List;

@Originator
@EqualsAndHashCode(callSuper = true)
@Getter
public class HorizontalRayModel extends InternalDrawingModel implements ParallelSource {

	public static final DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.HORIZONTAL_RAY);

	@OriginatorState(group = "COORDINATES")
	private DrawingPoint point = new DrawingPoint();

	public HorizontalRayModel() {
	}

	public HorizontalRayModel(ChartSettings chartSettings) {
		super(chartSettings);
	}

	public void setPoint(DrawingPoint point) {
		this.point = point;
		fireModelChanged(DrawingEvent.REPAINT);
	}

	@Override
	public DrawingType getType() {
		return DRAWING_TYPE;
	}

	@Override
	public List<Double> getPrices() {
		// Returns an immutable one-element list holding the anchor's price.
		return Collections.singletonList(point.getPrice());
	}

	@Override
	public double getLineSlopeAngle(DrawingInfo drawingInfo) {
		// Returns the same constant for every drawingInfo, because the ray's direction does not
		// depend on the view.
		return 1.5708;
	}

	@Override
	public boolean isVisibleForTimeInterval(long timeStart, long timeEnd) {
		// Passes the ray's span from the point's time to Long.MAX_VALUE, so any query interval
		// that reaches past the anchor time can match.
		return DrawingUtils.timeIntervalsIntersect(timeStart, timeEnd, point.getTime(), Long.MAX_VALUE);
	}
}
