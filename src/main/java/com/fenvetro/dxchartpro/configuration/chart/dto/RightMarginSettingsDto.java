/*
 * Pairs a flag for whether a right margin is selected with its value, which may be null.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class RightMarginSettingsDto {

    private boolean isRightMarginSelected;

    private Integer rightMarginValue;
}
