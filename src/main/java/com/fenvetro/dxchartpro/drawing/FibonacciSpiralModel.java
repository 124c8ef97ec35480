/*
 * Models a Fibonacci spiral drawing from two points, with style settings for direction, number of
 * turns, points per turn and growth coefficient; each of these setters fires a REPAINT event. It
 * also keeps base horizontal and vertical scale values, captured lazily from the axis converters
 * on the first aspect-ratio request. Later requests return how far the current scale has moved
 * from that base, and resetAspectRatios clears the base so the next request captures it again.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.drawing.base.BaseTwoPointsLineModel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import java.util.function.DoubleSupplier;

@Originator
@Getter
@EqualsAndHashCode(callSuper = true)
public class FibonacciSpiralModel extends BaseTwoPointsLineModel {

    public static final DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.FIBONACCI_SPIRAL);

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    // STYLE group
    @OriginatorState(group = "STYLE")
    private boolean clockwise;
    @OriginatorState(group = "STYLE")
    private double turns = 3;
    @OriginatorState(group = "STYLE")
    private int pointsPerTurn = 36;
    @OriginatorState(group = "STYLE")
    private double coefficient = 1.618;

    /**
     * NaN in either base field means the base has not been captured yet. These Lombok setters
     * store a value without firing any event.
     */
    @Setter
    private double baseXAspectRatio = Double.NaN;
    @Setter
    private double baseYAspectRatio = Double.NaN;

    public void setClockwise(boolean clockwise) {
        this.clockwise = clockwise;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setCoefficient(double coefficient) {
        this.coefficient = coefficient;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setTurns(double turns) {
        this.turns = turns;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setPointsPerTurn(int pointsPerTurn) {
        this.pointsPerTurn = pointsPerTurn;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    private double calculateXAspectRatio(TimeAxisConverter timeConverter) {
        // The horizontal scale is the pixel distance between the two point times. Zero becomes 1
        // so the value can serve as a divisor, and NaN comes back while either point is invalid.
        if (firstPoint.isValid() && secondPoint.isValid()) {
            double aspectRatio = Math.abs(timeConverter.convertTimeToPixelsAsDouble((firstPoint.getTime())) -
                    timeConverter.convertTimeToPixelsAsDouble((secondPoint.getTime())));
            return aspectRatio == 0 ? 1 : aspectRatio;
        }
        return Double.NaN;
    }

    private double calculateYAspectRatio(PriceAxisConverter priceConverter) {
        if (firstPoint.isValid() && secondPoint.isValid()) {
            // The vertical scale is the price model's pixels per price, read only when both points
            // are valid.
            return priceConverter.getModel().getPixelsPerPrice();
        }
        return Double.NaN;
    }

    public double getXAspectRatio(TimeAxisConverter timeConverter, PriceAxisConverter priceConverter) {
        return getAspectRatio(timeConverter, priceConverter, () -> {
            // Returns current scale over base scale: a base of 200 pixels and a current distance
            // of 300 pixels give 1.5. A base of exactly zero yields 1.
            return baseXAspectRatio != 0.0 ? calculateXAspectRatio(timeConverter) / baseXAspectRatio : 1;
        });
    }

    public double getYAspectRatio(TimeAxisConverter timeConverter, PriceAxisConverter priceConverter) {
        return getAspectRatio(timeConverter, priceConverter, () -> {
            return baseYAspectRatio != 0.0 ? calculateYAspectRatio(priceConverter) / baseYAspectRatio : 1;
        });
    }

    private double getAspectRatio(TimeAxisConverter timeConverter, PriceAxisConverter priceConverter,
                                  DoubleSupplier supplier) {
        // Capture happens before the supplier runs, so the first call compares the base with
        // itself. If the points are invalid, the bases stay NaN and capture is retried on the next
        // call, while the NaN ratio is returned unchanged.
        if (isBaseAspectRatiosCalculationRequired()) {
            initializeBaseAspectRatios(timeConverter, priceConverter);
        }

        double ratio = supplier.getAsDouble();
        return ratio == 0 ? 1 : ratio;
    }

    private boolean isBaseAspectRatiosCalculationRequired() {
        return Double.isNaN(baseXAspectRatio) || Double.isNaN(baseYAspectRatio);
    }

    private void initializeBaseAspectRatios(TimeAxisConverter timeConverter, PriceAxisConverter priceConverter) {
        baseXAspectRatio = calculateXAspectRatio(timeConverter);
        baseYAspectRatio = calculateYAspectRatio(priceConverter);
    }

    public void resetAspectRatios() {
        baseXAspectRatio = Double.NaN;
        baseYAspectRatio = Double.NaN;
    }

    public FibonacciSpiralModel() {
        super();
    }

    public FibonacciSpiralModel(ChartSettings chartSettings) {
        super(chartSettings);
    }
}
