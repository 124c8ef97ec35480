/*
 * Describes an input that holds a time of day, typed as LocalTime and given a default value.
 */
package com.fenvetro.dxchartpro.indicator.api;

import java.time.LocalTime;

public class TimeIndicatorInputDescription extends IndicatorInputDescription<LocalTime> {

    public TimeIndicatorInputDescription(String id, String name, String description, String url, String relateTo, LocalTime defaultValue) {
        super(id, name, description, url, relateTo, LocalTime.class, defaultValue);
    }
}
