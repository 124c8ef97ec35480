/*
 * Lombok value pairing an indicator with an alert id; equality compares both fields.
 */
package com.fenvetro.dxchartpro.indicator.service;

import lombok.Value;

@Value
class AlertSource {

    private Object indicator;
    private String alertId;

}
