/*
 * Settings for one kind of corporate event: whether the event and its lines are shown, and the
 * LineStyleDto for those lines.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class CorporateEventDto {

    private boolean showEvent;
    private boolean showEventLines;
    private LineStyleDto lineStyleDto;

}
