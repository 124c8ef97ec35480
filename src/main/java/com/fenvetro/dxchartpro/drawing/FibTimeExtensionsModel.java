/*
 * Describes a Fibonacci time extensions drawing built on the three-point extensions base, with ten
 * fixed curve multipliers and a choice of how time is counted. Its init override first lets the
 * base set itself up from the multipliers. It then sets the calculation type to BARS, puts the
 * data label on top and the percent label at the bottom, and lays the segments out vertically.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.common.Orientation;
import com.fenvetro.dxchartpro.drawing.settings.CalculationType;
import com.fenvetro.dxchartpro.drawing.settings.LabelPosition;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.drawing.base.BaseFibonacciExtensions3PointModel;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Originator
@EqualsAndHashCode(callSuper = true)
public class FibTimeExtensionsModel extends BaseFibonacciExtensions3PointModel {
    public static final DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.FIBONACCI_TIME_EXTENSIONS);
    /**
     * Shared by all instances. getCurveMultipliers returns this array itself, not a copy, so a
     * write through it changes it for every instance.
     */
    private static final double[] CURVE_MULTIPLIERS = new double[] {0, 0.236, 0.382, 0.500, 0.618, 0.786, 1, 1.618, 2.618, 4.236};

    @Getter
    @OriginatorState(group = "STYLE")
    private EnumModelImpl<CalculationType> calculationType;

    public FibTimeExtensionsModel() {
    }

    /**
     * Creates a fully qualified instance with chart settings.
     *
     * @param chartSettings chart settings and information for this instance
     */
    public FibTimeExtensionsModel(ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    protected void init(ChartSettings chartSettings, double... curveMultipliers) {
        super.init(chartSettings, curveMultipliers);
        // Set after super.init, so these values are the ones in place when init returns, whatever
        // the base chose.
        calculationType = new EnumModelImpl<>(CalculationType.BARS);
        getDataLabel().setValue(LabelPosition.TOP);
        getPercentLabel().setValue(LabelPosition.BOTTOM);
        setSegmentsOrientation(Orientation.VERTICAL);
    }

    @Override
    public double[] getCurveMultipliers() {
        return CURVE_MULTIPLIERS;
    }

    public static int getCurveMultipliersCount() {
        return CURVE_MULTIPLIERS.length;
    }

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    /**
     * Changes the value inside the existing enum model instead of replacing it, so init must have
     * run first; until then calculationType is null.
     */
    public void setCalculationType(CalculationType calculationType) {
        this.calculationType.setValue(calculationType);
        fireModelChanged(DrawingEvent.REPAINT);
    }
}
