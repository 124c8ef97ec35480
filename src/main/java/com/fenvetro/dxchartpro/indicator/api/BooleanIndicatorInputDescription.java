/*
 * Describes an indicator input holding a Boolean; the constructor forwards every field to the
 * generic base and sets the runtime type to Boolean.class.
 */
package com.fenvetro.dxchartpro.indicator.api;

/**
 * Stores boolean indicator input description.
 * @see com.fenvetro.dxchartpro.indicator.api.IndicatorInputDescription
 */
public final class BooleanIndicatorInputDescription extends IndicatorInputDescription<Boolean> {
    public BooleanIndicatorInputDescription(String id, String name, String description, String url, String relateTo, Boolean defaultValue) {
        super(id, name, description, url, relateTo, Boolean.class, defaultValue);
    }
}
