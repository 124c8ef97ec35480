/*
 * Groups the display settings for earnings and dividend events, each held as its own
 * CorporateEventDto.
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
public class HistoricCorporateEventModelDto {

    private CorporateEventDto earningsEvent;
    private CorporateEventDto dividendsEvent;

}
