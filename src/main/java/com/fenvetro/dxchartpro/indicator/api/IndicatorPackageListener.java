package com.fenvetro.dxchartpro.indicator.api;

import java.util.Collection;

/**
 * Told when indicator packages appear or go away.
 */
public interface IndicatorPackageListener {
    /**
     * Each call carries a whole batch of packages, not one package.
     */
    void packagesAdded(Collection<IndicatorPackageDescription> packages);

    void packagesRemoved(Collection<IndicatorPackageDescription> packages);
}
