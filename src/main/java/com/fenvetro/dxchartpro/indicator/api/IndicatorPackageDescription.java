/*
 * Groups a non-empty set of indicators under shared package metadata. The constructor rejects a
 * null or empty collection and any repeated indicator ID or name, then keeps a private
 * unmodifiable copy that findIndicator and getIndicators read.
 */
package com.fenvetro.dxchartpro.indicator.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

public final class IndicatorPackageDescription extends IndicatorMetadata
{
    private final Collection<IndicatorDescription> indicators;

    public IndicatorPackageDescription(String id, String name, String description, String url, String relateTo,
                                       Collection<IndicatorDescription> indicators) {
        super(id, name, description, url, relateTo);
        validateNotEmptyCollection(indicators);

        // A set's add returns false for a value it already holds, which addAndValidate turns into
        // an exception; the ID is checked before the name, so indicators ("a", "RSI") and ("a",
        // "MACD") fail with the ID message.
        Collection<String> indicatorIds = new HashSet<>();
        Collection<String> indicatorNames = new HashSet<>();
        indicators.forEach(indicator -> {
            addAndValidate(indicatorIds, indicator.getId(),
                String.format("There are at least two indicators with the same ID %s in package %s", indicator.getId(), name));
            addAndValidate(indicatorNames, indicator.getName(),
                String.format("There are at least two indicators called %s in package %s", indicator.getName(), name));
        });

        // Copying first keeps later changes to the caller's collection out of this package, and
        // the wrapper stops callers of getIndicators from changing it.
        this.indicators = Collections.unmodifiableCollection(new ArrayList<>(indicators));
    }

    public IndicatorDescription findIndicator(String id) {
        return find(indicators, id);
    }

    @Override
    public String toString() {
        return name;
    }

    private <T> void validateNotEmptyCollection(Collection<T> collection) {
        if (collection == null || collection.isEmpty()) {
            throw new IllegalArgumentException("No indicators found.");
        }
    }

    private void addAndValidate(Collection<String> collection, String element, String exceptionMessage) {
        if (!collection.add(element)) {
            throw new IllegalArgumentException(exceptionMessage);
        }
    }

    public Collection<IndicatorDescription> getIndicators() {
        return indicators;
    }
}
