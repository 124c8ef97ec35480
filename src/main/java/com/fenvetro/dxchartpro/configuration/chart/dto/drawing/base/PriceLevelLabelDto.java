/*
 * Holds the label settings for a price level drawing: whether a description is shown, its text and
 * its position.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base;

import com.fenvetro.dxchartpro.statemodel.PriceLineDescriptionPosition;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class PriceLevelLabelDto {

    /**
     * Lombok drops the is prefix for boolean fields, so the accessors are isDescriptionEnabled()
     * and setDescriptionEnabled().
     */
    private boolean isDescriptionEnabled;
    private String description;
    private PriceLineDescriptionPosition descriptionPosition;
}
