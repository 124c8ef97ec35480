/*
 * Collects indicator descriptions for a package and passes them with the metadata to
 * IndicatorPackageDescription, where all checks happen.
 */
package com.fenvetro.dxchartpro.indicator.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class IndicatorPackageBuilder extends IndicatorMetadataBuilder<IndicatorPackageBuilder> {
    private final Collection<IndicatorDescription> indicators = new ArrayList<>();

    public IndicatorPackageBuilder(String id, String name, String description, String relateTo) {
        super(id, name, description, relateTo);
    }

    /**
     * Appends in call order and keeps duplicates; a repeated ID or name only fails in
     * toIndicatorPackage.
     */
    public IndicatorPackageBuilder addIndicators(IndicatorDescription... indicators) {
        this.indicators.addAll(Arrays.asList(indicators));
        return this;
    }

    public IndicatorPackageDescription toIndicatorPackage() {
        // Throws IllegalArgumentException if no indicator was added; url stays null unless setUrl
        // ran.
        return new IndicatorPackageDescription(id, name, description, url, relateTo, indicators);
    }
}
