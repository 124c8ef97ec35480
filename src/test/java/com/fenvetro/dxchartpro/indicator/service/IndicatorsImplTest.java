/*
 * Drives the Indicators service through a storage whose event stream is a PublishSubject, so the
 * test decides when each storage event arrives. Adding one comparison indicator and then removing
 * it by its id must tell the listener first "added" and then "removed", both for the package id
 * "Host", the key the storage was registered under.
 */
package com.fenvetro.dxchartpro.indicator.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dxfeed.api.DXFeed;
import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculatorFactory;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPackageDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPackageListener;
import com.fenvetro.dxchartpro.indicator.api.Indicators;
import com.fenvetro.dxchartpro.indicator.api.storage.IndicatorRemovedEvent;
import com.fenvetro.dxchartpro.indicator.api.storage.IndicatorStorage;
import com.fenvetro.dxchartpro.indicator.api.storage.IndicatorStorageEvent;
import com.fenvetro.dxchartpro.indicator.comparison_indicator.ComparisonIndicatorCalculatorFactory;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.PublishSubject;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.jupiter.api.Test;

class IndicatorsImplTest {

    @Test
    void removingTheLastIndicatorOfAStorageTellsListenersItsPackageIsRemoved() {
        PublishSubject<IndicatorStorageEvent> events = PublishSubject.create();
        IndicatorStorage storage = () -> events;
        DefaultIndicatorsFactory factory = new DefaultIndicatorsFactory();
        // The trampoline scheduler runs work on the calling thread, so each onNext below is
        // handled before the next line runs.
        factory.setScheduler(Schedulers.trampoline());
        Indicators indicators = factory.createIndicators(new DXFeed(), Map.of("Host", storage));
        List<String> told = new ArrayList<>();
        indicators.addIndicatorPackageListener(new IndicatorPackageListener() {
            @Override
            public void packagesAdded(Collection<IndicatorPackageDescription> packages) {
                // A null package is recorded as "added null", so the assertion catches it.
                packages.forEach(p -> told.add("added " + (p == null ? null : p.getId())));
            }

            @Override
            public void packagesRemoved(Collection<IndicatorPackageDescription> packages) {
                packages.forEach(p -> told.add("removed " + (p == null ? null : p.getId())));
            }
        });
        IndicatorCalculatorFactory comparison = new ComparisonIndicatorCalculatorFactory();
        events.onNext(IndicatorStorageEvent.indicatorAddedEvent(List.of(comparison)));
        // Removes the only indicator of the storage by its descriptor id.
        events.onNext((IndicatorRemovedEvent) () -> Set.of(comparison.getDescriptor().getId()));
        // The order of the two notifications is part of the check.
        assertEquals(List.of("added Host", "removed Host"), told);
    }
}
