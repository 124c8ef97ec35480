package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.base.BaseTwoPointsLineModel;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;

import lombok.EqualsAndHashCode;

/**
 * Fibonacci time series: vertical lines at Fibonacci numbers of the span between its two points.
 */
@EqualsAndHashCode(callSuper = true)
@Originator
public class FibTimeSeriesModel extends BaseTwoPointsLineModel {

    /**
     * A single type constant is shared by every time series and is what getType returns.
     */
    public static final DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.FIBONACCI_TIME_SERIES);

    public FibTimeSeriesModel() {
    }

    public FibTimeSeriesModel(final ChartSettings chartSettings) {
        // Chart settings are handled entirely by the two-point base.
        super(chartSettings);
    }

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }
}
