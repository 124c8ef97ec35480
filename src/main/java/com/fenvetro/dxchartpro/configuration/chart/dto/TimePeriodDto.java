/*
 * Lombok data holder naming a time period with a count and reset and shift field values; ints
 * default to zero.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class TimePeriodDto {
    private int timePeriodCount;
    private String timePeriodName;
    private int timePeriodResetField;
    private int timePeriodShiftField;
}
