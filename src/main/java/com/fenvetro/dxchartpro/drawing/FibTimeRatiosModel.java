/*
 * Describes a Fibonacci time ratios drawing on the extensions base, with ten fixed curve
 * multipliers, a ratio start point and a calculation type. The constructor hands the multipliers
 * to the base. init lets the base set up, then sets ratio start to BEGIN_POINT and calculation
 * type to BARS, puts the data label on top and the percent label at the bottom, and makes the
 * segments vertical. The two setters change the stored enum values in place and request a repaint.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.common.Orientation;
import com.fenvetro.dxchartpro.drawing.settings.CalculationType;
import com.fenvetro.dxchartpro.drawing.settings.LabelPosition;
import com.fenvetro.dxchartpro.drawing.settings.RatioStart;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.drawing.base.BaseFibonacciExtensionsModel;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Originator
@EqualsAndHashCode(callSuper = true)
public class FibTimeRatiosModel extends BaseFibonacciExtensionsModel {
    public static final DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.FIBONACCI_TIME_RATIOS);
    /**
     * getCurveMultipliers returns this shared array, not a copy, so writing through it affects
     * every instance.
     */
    private static final double[] CURVE_MULTIPLIERS = new double[] {0, 0.236, 0.382, 0.500, 0.618, 0.786, 1, 1.618, 2.618, 4.236};

    @Getter
    @OriginatorState(group = "STYLE")
    private EnumModelImpl<RatioStart> ratioStart;
    @Getter
    @OriginatorState(group = "STYLE")
    private EnumModelImpl<CalculationType> calculationType;

    /**
     * Creates a fully qualified instance with chart settings.
     *
     * @param chartSettings chart settings and information for this instance
     */
    public FibTimeRatiosModel(ChartSettings chartSettings) {
        // Passes the same array that getCurveMultipliers returns, so both start from one set of
        // values.
        super(chartSettings, CURVE_MULTIPLIERS);
    }

    @Override
    protected void init(ChartSettings chartSettings, double... curveMultipliers) {
        super.init(chartSettings, curveMultipliers);
        ratioStart = new EnumModelImpl<>(RatioStart.BEGIN_POINT);
        calculationType = new EnumModelImpl<>(CalculationType.BARS);
        getDataLabel().setValue(LabelPosition.TOP);
        getPercentLabel().setValue(LabelPosition.BOTTOM);
        setSegmentsOrientation(Orientation.VERTICAL);
    }

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    @Override
    public double[] getCurveMultipliers() {
        return CURVE_MULTIPLIERS;
    }

    public static int getCurveMultipliersCount() {
        return CURVE_MULTIPLIERS.length;
    }

    /**
     * Needs init to have created ratioStart, because it sets the value inside that model instead
     * of replacing it; the same holds for setCalculationType.
     */
    public void setRatioStart(RatioStart ratioStart) {
        this.ratioStart.setValue(ratioStart);
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setCalculationType(CalculationType calculationType) {
        this.calculationType.setValue(calculationType);
        fireModelChanged(DrawingEvent.REPAINT);
    }
}
