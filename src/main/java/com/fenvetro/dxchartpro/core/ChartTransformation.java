package com.fenvetro.dxchartpro.core;

import com.fenvetro.dxchartpro.core.affine.Transformation;

/**
 * A shape painted through a transformation.
 */
public class ChartTransformation extends ChartShape {
    private final ChartShape chartShape;
    private final Transformation transformation;

    /**
     * The shape is stored, not copied, so later changes to a mutable shape such as ChartPolygon
     * still show.
     */
    public ChartTransformation(ChartShape chartShape, Transformation transformation) {
        this.chartShape = chartShape;
        this.transformation = transformation;
    }

    public ChartShape getChartShape() {
        return chartShape;
    }

    public Transformation getTransformation() {
        return transformation;
    }
}
