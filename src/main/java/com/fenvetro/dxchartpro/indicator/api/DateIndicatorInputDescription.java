/*
 * Describes an indicator input whose value is a LocalDate, forwarding id, name, description, url,
 * relateTo and default to the generic base with LocalDate.class as its type.
 */
package com.fenvetro.dxchartpro.indicator.api;

import java.time.LocalDate;

/**
 * Stores {@link LocalDate} indicator input description.
 *
 * @see com.fenvetro.dxchartpro.indicator.api.IndicatorInputDescription
 */
public class DateIndicatorInputDescription extends IndicatorInputDescription<LocalDate> {
    public DateIndicatorInputDescription(String id, String name, String description, String url, String relateTo, LocalDate defaultValue) {
        super(id, name, description, url, relateTo, LocalDate.class, defaultValue);
    }
}
