/*
 * Data holder for an alert's last trigger time; Lombok generates the accessors.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto;

import lombok.Data;

@Data
public class AlertSettingsDto {
    private long lastTriggerTime;
}
