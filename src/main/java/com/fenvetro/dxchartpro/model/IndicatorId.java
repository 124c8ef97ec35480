/*
 * Identifies an indicator by the id of its package and its own id, both as plain strings. Lombok
 * supplies the accessors, equals/hashCode and both plain constructors.
 */
package com.fenvetro.dxchartpro.model;

import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPackageDescription;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class IndicatorId {
    private String packageName;
    private String indicator;

    /**
     * Rejects an indicator that is not listed in the given package, and keeps only the two ids,
     * not the description objects.
     */
    public IndicatorId(IndicatorPackageDescription packageName, IndicatorDescription indicator) {
        if (!packageName.getIndicators().contains(indicator)) {
            throw new IllegalArgumentException("Package " + packageName + " doesn't contain indicator " + indicator);
        }

        this.packageName = packageName.getId();
        this.indicator = indicator.getId();
    }

    @Override
    public String toString() {
        return "IndicatorId{pack='" + packageName + "', indicator='" + indicator + "'}";
    }
}
