/*
 * Describes a two-point gain/loss line and which measurements it shows: price difference,
 * percentage, bar count, time difference, pixel distance, angle and volume, plus how many digits
 * to print. The no-arg constructor relies on the field initializers for its defaults. The full
 * constructor passes the line style, color and both points to the parent, then takes every option
 * explicitly.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartColorDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.LineStyleDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.TwoPointsModelDto;
import com.fenvetro.dxchartpro.util.IntegerUtils;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class GainLossLineModelDto extends TwoPointsModelDto {

    public final static String CLASS_NAME = "GainLossLineModelDto";

    /**
     * The default digit count comes from IntegerUtils, and every show flag below starts true, so a
     * no-arg instance displays all measurements.
     */
    private int digitsToShow = IntegerUtils.getDefaultGainLossLineDigits();
    private boolean showPriceDiff = true;
    private boolean showPriceDiffPct = true;
    private boolean showBarsNumber = true;
    private boolean showDateTimeDiff = true;
    private boolean showPixelDistance = true;
    private boolean showAngle = true;
    private boolean showVolume = true;

    public GainLossLineModelDto() {
        this.className = CLASS_NAME;
    }

    public GainLossLineModelDto(LineStyleDto lineStyleDto,
                                ChartColorDto color,
                                DrawingPointDto firstPoint,
                                DrawingPointDto secondPoint,
                                int digitsToShow,
                                boolean showPriceDiff,
                                boolean showPriceDiffPct,
                                boolean showBarsNumber,
                                boolean showDateTimeDiff,
                                boolean showPixelDistance,
                                boolean showAngle,
                                boolean showVolume) {
        super(lineStyleDto, color, firstPoint, secondPoint);
        // Field initializers run after super returns and before this body, so the assignments
        // below replace those defaults. className is set here because this constructor does not
        // chain to the no-arg one.
        this.className = CLASS_NAME;
        this.digitsToShow = digitsToShow;
        this.showPriceDiff = showPriceDiff;
        this.showPriceDiffPct = showPriceDiffPct;
        this.showBarsNumber = showBarsNumber;
        this.showDateTimeDiff = showDateTimeDiff;
        this.showPixelDistance = showPixelDistance;
        this.showAngle = showAngle;
        this.showVolume = showVolume;
    }

}
