/*
 * Lists the studies available to the chart and wraps them as indicator factories. Descriptors are
 * loaded once when the class is initialised, and the blacklist is read from application
 * configuration at the same time. getStudyDescriptors drops blacklisted ids and then applies an
 * optional id filter. The default filter removes a fixed set of exclusions.
 * getStudiesIndicatorStorage turns each remaining descriptor into a
 * DxStudyIndicatorCalculatorFactory and places them all in a StaticIndicatorStorage.
 */
package com.fenvetro.dxchartpro.indicator.dxstudies;

import com.fenvetro.dxchartpro.configuration.api.ApplicationConfigurationApi;
import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculatorFactory;
import com.fenvetro.dxchartpro.indicator.api.storage.IndicatorStorage;
import com.fenvetro.dxchartpro.indicator.storage.StaticIndicatorStorage;
import com.fenvetro.dxst.descriptors.StudyDescriptor;
import com.fenvetro.dxst.descriptors.StudyDescriptorsHolder;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DxStudies indicators.
 */
public final class DxStudies {
    private static final Logger log = LoggerFactory.getLogger(DxStudies.class);
    public static final String INDICATOR_PACKAGE_ID = "Dx Studies";
    /**
     * Read once during class initialisation and applied to every lookup, including those with a
     * null filter.
     */
    private static List<String> blackListedIndicators =
            ApplicationConfigurationApi.readBlacklistedIndicators();

    static {
        // A load failure makes class initialisation fail, so every later use of DxStudies fails as
        // well.
        try {
            StudyDescriptorsHolder.loadDefaultDescriptors();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns all DxStudies indicators supported by dxStudies module and meet a given filter by id.
     * @param filter By id
     * @return Ids to study descriptors map
     */
    public static Map<String, StudyDescriptor> getStudyDescriptors(@Nullable Predicate<String> filter) {
        // A null filter keeps every non-blacklisted study. Keys come from a map, so toMap never
        // sees duplicates.
        return StudyDescriptorsHolder.getDescriptors()
                .entrySet()
                .stream()
                .filter(e -> (filter == null || filter.test(e.getKey())) && !blackListedIndicators.contains(e.getKey()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    /**
     * Returns default DxStudies indicators supported by dxStudies module.
     * @return Ids to study descriptors map
     */
    public static Map<String, StudyDescriptor> getStudyDescriptors() {
        return getStudyDescriptors(getDefaultStudyFilter());
    }

    @NotNull
    public static IndicatorStorage getStudiesIndicatorStorage() {
        return getStudiesIndicatorStorage(getDefaultStudyFilter());
    }

    @NotNull
    public static IndicatorStorage getStudiesIndicatorStorage(@Nullable Predicate<String> filter) {
        // A descriptor that fails conversion makes its factory constructor throw, which aborts
        // building the whole storage.
        Collection<IndicatorCalculatorFactory> indicators = DxStudies.getStudyDescriptors(filter)
                .values()
                .stream()
                .map(DxStudyIndicatorCalculatorFactory::new)
                .collect(Collectors.toList());

        return new StaticIndicatorStorage(indicators);
    }

    private static Predicate<String> getDefaultStudyFilter() {
        Collection<String> exclusions = getDefaultExclusions();

        // Exclusions are computed when the filter is created, so the system property is read at
        // that moment.
        return studyId -> !exclusions.contains(studyId);
    }

    private static Set<String> getDefaultExclusions() {
        Set<String> exclusions = new HashSet<>();

        // COMPARATIVE is always excluded by the default filter.
        exclusions.add("COMPARATIVE");

        // Excluded only when the workspace.home property is set.
        if (System.getProperty("workspace.home") != null)
            exclusions.add("PivotPoints");

        return exclusions;
    }

    private DxStudies() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
