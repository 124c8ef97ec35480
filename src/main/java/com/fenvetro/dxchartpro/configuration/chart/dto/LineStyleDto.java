/*
 * Width and style string of a line, as CorporateEventDto uses for event lines.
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
public class LineStyleDto {

    private int width;
    private String style;

}
