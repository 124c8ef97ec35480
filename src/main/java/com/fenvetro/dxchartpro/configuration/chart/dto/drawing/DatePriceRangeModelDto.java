package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartColorDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.LineStyleDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.TwoPointsWithBackgroundModelDto;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * DTO for deserialization of the date and price range drawing model.
 * Requires the same fields as
 * {@link TwoPointsWithBackgroundModelDto} + "borderEnabled" (enabled by default),
 * not initialized "borderStyle", "borderColor"
 */
@Data
@ToString
@EqualsAndHashCode(callSuper = true)
public class DatePriceRangeModelDto extends TwoPointsWithBackgroundModelDto {
    public static final String CLASS_NAME = "DatePriceRangeModelDto";

    /**
     * Defaults to true, so a border is drawn when the input leaves this out. In contrast,
     * borderStyle and borderColor stay null when absent.
     */
    private boolean borderEnabled = true;
    private LineStyleDto borderStyle;

    private ChartColorDto borderColor;

    public DatePriceRangeModelDto() {
        this.className = CLASS_NAME;
    }
}
