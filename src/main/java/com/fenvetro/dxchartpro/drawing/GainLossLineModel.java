/*
 * Holds the display settings of a gain/loss line drawing: a precision value and seven on/off flags
 * for the measurements shown beside the line. These sit on top of the two-point extended-line
 * behaviour it inherits with the GAIN_LOSS_LINE line type. The precision and every flag are
 * grouped as STYLE originator state. Each explicit setter stores its value and then fires a
 * REPAINT model-change event, so any toggle leads to a redraw. getShownMetrics reduces the seven
 * flags to a single count.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.base.BaseExtendedLineModel;
import com.fenvetro.dxchartpro.drawing.impl.BaseExtendedLineType;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.util.IntegerUtils;

import java.util.stream.Stream;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Originator
@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
public class GainLossLineModel extends BaseExtendedLineModel {

    public static final DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.GAIN_LOSS_LINE);

    /**
     * The default precision is read from IntegerUtils when each instance is created; it is not one
     * of the flags counted by getShownMetrics.
     */
    @OriginatorState(group = "STYLE")
    private int digitsToShow = IntegerUtils.getDefaultGainLossLineDigits();
    @OriginatorState(group = "STYLE")
    private boolean showPriceDiff = true;
    @OriginatorState(group = "STYLE")
    private boolean showPriceDiffPct = true;
    @OriginatorState(group = "STYLE")
    private boolean showBarsNumber = true;
    @OriginatorState(group = "STYLE")
    private boolean showDateTimeDiff = true;
    @OriginatorState(group = "STYLE")
    private boolean showPixelDistance = true;
    @OriginatorState(group = "STYLE")
    private boolean showAngle = true;
    @OriginatorState(group = "STYLE")
    private boolean showVolume = true;

    /**
     * Both constructors pass the same line type; the one taking ChartSettings also hands the
     * settings to the base model.
     */
    public GainLossLineModel() {
        super(BaseExtendedLineType.GAIN_LOSS_LINE);
    }

    public GainLossLineModel(final ChartSettings chartSettings) {
        super(chartSettings, BaseExtendedLineType.GAIN_LOSS_LINE);
    }

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    public void setDigitsToShow(final int digitsToShow) {
        this.digitsToShow = digitsToShow;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setShowPriceDiff(final boolean showPriceDiff) {
        this.showPriceDiff = showPriceDiff;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setShowPriceDiffPct(final boolean showPriceDiffPct) {
        this.showPriceDiffPct = showPriceDiffPct;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setShowBarsNumber(final boolean showBarsNumber) {
        this.showBarsNumber = showBarsNumber;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setShowDateTimeDiff(final boolean showDateTimeDiff) {
        this.showDateTimeDiff = showDateTimeDiff;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setShowPixelDistance(final boolean showPixelDistance) {
        this.showPixelDistance = showPixelDistance;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setShowAngle(final boolean showAngle) {
        this.showAngle = showAngle;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setShowVolume(final boolean showVolume) {
        this.showVolume = showVolume;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    /**
     * Counts how many of the seven show flags are true, so the result is between 0 and 7; with
     * showAngle and showVolume off and the rest on, it returns 5. The long count is cast to int,
     * which cannot overflow for seven items.
     */
    public int getShownMetrics() {
        return (int) Stream.of(showPriceDiff, showPriceDiffPct, showBarsNumber, showDateTimeDiff, showPixelDistance, showAngle, showVolume)
                .filter(b -> b)
                .count();
    }
}
