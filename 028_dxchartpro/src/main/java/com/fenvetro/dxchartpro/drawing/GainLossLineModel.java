/*
 * Holds the style settings of a gain/loss line drawing: which measurement figures to show and how
 * many digits to use, on top of the extended-line geometry it inherits. Each setter stores its
 * value and then fires a REPAINT drawing event, so listeners redraw after every change.
 * getShownMetrics works out from the seven show flags how many kinds of figure are switched on.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.impl.BaseExtendedLineType;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.util.IntegerUtils;
import lombok.EqualsAndHashCode;
import lombok.Getter;

import java.util.stream.Stream;

@Originator
@Getter
@EqualsAndHashCode(callSuper = true)
public class GainLossLineModel extends BaseExtendedLineModel {

    /**
     * One type instance shared by every gain/loss line; getType returns it instead of building a
     * new one.
     */
    public static final DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.GAIN_LOSS_LINE);

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    // STYLE group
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
     * Stores the value as given, with no range check, and then asks for a repaint. The setters
     * below follow the same store-then-fire order, so listeners never see the old value.
     */
    public void setDigitsToShow(int digitsToShow) {
        this.digitsToShow = digitsToShow;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setShowPriceDiff(boolean showPriceDiff) {
        this.showPriceDiff = showPriceDiff;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setShowPriceDiffPct(boolean showPriceDiffPct) {
        this.showPriceDiffPct = showPriceDiffPct;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setShowBarsNumber(boolean showBarsNumber) {
        this.showBarsNumber = showBarsNumber;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setShowDateTimeDiff(boolean showDateTimeDiff) {
        this.showDateTimeDiff = showDateTimeDiff;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setShowPixelDistance(boolean showPixelDistance) {
        this.showPixelDistance = showPixelDistance;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setShowAngle(boolean showAngle) {
        this.showAngle = showAngle;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setShowVolume(boolean showVolume) {
        this.showVolume = showVolume;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    // not state
    public int getShownMetrics() {
        // Counts which of the seven show flags are true, in a fixed list. With the defaults every
        // flag is on and the result is 7; switching off showAngle and showVolume gives 5. It is
        // computed on each call and kept nowhere.
        return (int) Stream.of(showPriceDiff, showPriceDiffPct, showBarsNumber, showDateTimeDiff, showPixelDistance,
            showAngle, showVolume)
            .filter(b -> b)
            .count();
    }

    /**
     * Both constructors pass GAIN_LOSS_LINE to the superclass as the line type; this one takes no
     * chart settings.
     */
    public GainLossLineModel() {
        super(BaseExtendedLineType.GAIN_LOSS_LINE);
    }

    public GainLossLineModel(ChartSettings chartSettings) {
        super(chartSettings, BaseExtendedLineType.GAIN_LOSS_LINE);
    }
}
