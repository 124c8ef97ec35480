/*
 * Serves as the base for drawing painters. It keeps the drawing model and a vertex count fixed at
 * construction, and setPoint rejects any index that reaches that count. It also provides a point
 * ordering and a helper that clips shapes to the canvas.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.core.ChartArea;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartRectangle;
import com.fenvetro.dxchartpro.core.ChartShape;
import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.common.Drawing;

import java.util.Comparator;

public abstract class CommonDrawingPainter<M extends DrawingModel, T extends CommonDrawingPainter<M, T>>
	implements Drawing<M>, Comparable<T> {
	protected final M model;
	private final int vertexCount;

	/**
	 * Compares [price, candle time] points: first by time, then by price, both in descending order.
	 */
	public static final Comparator<DrawingPoint> POINT_COMPARATOR = (point1, point2) -> {
		// The arguments are swapped so that later times sort first; e.g. times 200 and 100 give
		// Long.compare(100, 200) = -1, which puts the 200 point ahead.
		int dt = Long.compare(point2.getTime(), point1.getTime());
		if (dt != 0)
			return dt;

		// Price decides only when the times are equal, and again the higher price comes first.
		return Double.compare(point2.getPrice(), point1.getPrice());
	};

	protected CommonDrawingPainter(M model, int vertexCount) {
		this.model = model;
		this.vertexCount = vertexCount;
	}

	@Override
	public M getModel() {
		return model;
	}

	@Override
	public void setPoint(int index, long time, double price) {
		// Only the upper bound is checked here, and this method stores nothing.
		if (index >= vertexCount) {
			throw new IllegalArgumentException("index(" + index + ") should be less than vertexCount(" +
				vertexCount + ") for " + this);
		}
	}

	@Override
	public int getVertexCount() {
		return vertexCount;
	}

	public static ChartShape removePartsOutsideOfCanvas(ChartCanvas g, ChartShape draw) {
		// The rectangle starts one pixel before the canvas origin, and intersecting with it keeps
		// only the part of the shape inside it.
		ChartRectangle chartRectangle = new ChartRectangle(-1, -1, g.getWidth() + 1, g.getHeight() + 1);
		return new ChartArea(draw, chartRectangle, ChartArea.Operation.INTERSECT);
	}
}
