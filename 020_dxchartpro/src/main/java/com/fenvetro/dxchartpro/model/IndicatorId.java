/*
 * Holds a package id and an indicator id as plain strings. They are filled either from
 * descriptions, with a check that they belong together, directly from strings with no check, or
 * through the no-argument constructor and setters.
 */
package com.fenvetro.dxchartpro.model;

import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPackageDescription;

public class IndicatorId {
    // id of indicator package
    private String packageName;
    // id of indicator
    private String indicator;

    public IndicatorId(IndicatorPackageDescription packageName, IndicatorDescription indicator) {
        // Rejects an indicator that the given package does not list, so an id built this way
        // always names an indicator that its package contains.
        if (!packageName.getIndicators().contains(indicator))
            throw new IllegalArgumentException("Package " + packageName + " doesn't contain indicator " + indicator);
        this.packageName = packageName.getId();
        this.indicator = indicator.getId();
    }

    public IndicatorId() {
    }

    @Override
    public String toString() {
        return "IndicatorId{" +
                "pack='" + packageName + '\'' +
                ", indicator='" + indicator + '\'' +
                '}';
    }

    /**
     * Unlike the description-based constructor, this one does not check that the indicator belongs
     * to the package.
     */
    public IndicatorId(String packageName, String indicator) {
        this.packageName = packageName;
        this.indicator = indicator;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIndicator() {
        return indicator;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setIndicator(String indicator) {
        this.indicator = indicator;
    }
}
