/*
 * Lombok-generated holder for a price-line label: an enable flag, description text, and its
 * position. The no-argument constructor leaves the description as an empty string, while the
 * all-arguments constructor sets it directly.
 */
package com.fenvetro.dxchartpro.drawing.settings;

import com.fenvetro.dxchartpro.statemodel.PriceLineDescriptionPosition;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class LabelModel {

    @Getter
    @Setter
    private boolean isDescriptionEnabled;
    @Getter
    @Setter
    private String description = "";
    @Getter
    @Setter
    private PriceLineDescriptionPosition descriptionPosition;
}
