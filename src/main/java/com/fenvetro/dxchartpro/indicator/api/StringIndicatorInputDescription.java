/*
 * Describes a text input; the five-argument constructor supplies an empty default value through
 * the six-argument one.
 */
package com.fenvetro.dxchartpro.indicator.api;

public final class StringIndicatorInputDescription extends IndicatorInputDescription<String> {

    public StringIndicatorInputDescription(String id, String name, String description, String url, String relateTo) {
        this(id, name, description, url, relateTo, "");
    }

    public StringIndicatorInputDescription(String id, String name, String description, String url, String relateTo, String value) {
        super(id, name, description, url, relateTo, String.class, value);
    }
}
