/*
 * Lists the three trigger modes an AlertDescription must carry.
 */
package com.fenvetro.dxchartpro.indicator.api.alerts;

public enum AlertTriggerStrategy {
    ONCE, BAR, TICK
}
