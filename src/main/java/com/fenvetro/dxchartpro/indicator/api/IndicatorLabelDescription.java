package com.fenvetro.dxchartpro.indicator.api;

/**
 * Adds nothing to the metadata; only identity and texts are kept.
 */
public final class IndicatorLabelDescription extends IndicatorMetadata {
    public IndicatorLabelDescription(String id, String name, String description, String url, String relateTo) {
        super(id, name, description, url, relateTo);
    }
}
