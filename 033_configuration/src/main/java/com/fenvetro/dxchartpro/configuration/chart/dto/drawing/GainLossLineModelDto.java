/*
 * Holds settings for a gain/loss line drawing: the two points, line style and colour from
 * TwoPointModelDto, plus how many digits to print and which measurements to show. Lombok generates
 * accessors, toString, and equality that includes superclass fields. The no-argument constructor
 * keeps every default; the full constructor sets each field from its arguments.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartColorDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.LineStyleDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.TwoPointModelDto;
import com.fenvetro.dxchartpro.util.IntegerUtils;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Class represents Gain Loss Line Model data
 */
@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
@ToString
public class GainLossLineModelDto extends TwoPointModelDto {

    public static final String CLASS_NAME = "GainLossLineModelDto";

    /**
     * The digit count default comes from IntegerUtils at construction time, not from a constant
     * here.
     */
    private int digitsToShow = IntegerUtils.getDefaultGainLossLineDigits();
    /**
     * Every measurement flag starts true, so a line built without arguments shows all seven
     * readouts.
     */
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

    /**
     * Takes every value explicitly; digitsToShow is stored as given, with no range check.
     */
    public GainLossLineModelDto(LineStyleDto lineStyleDto,
                                ChartColorDto color,
                                DrawingPointDto first,
                                DrawingPointDto second,
                                int digitsToShow,
                                boolean showPriceDiff,
                                boolean showPriceDiffPct,
                                boolean showBarsNumber,
                                boolean showDateTimeDiff,
                                boolean showPixelDistance,
                                boolean showAngle,
                                boolean showVolume) {
        super(lineStyleDto, color, first, second);
        // Set after super() returns, so this tag is the one left in className whatever the
        // superclass constructor stores there.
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
