/*
 * Keeps a process-wide registry of chart profiles, filed under an indicator uuid taken from each
 * profile uuid. putProfile files a profile, getProfile looks it up by the same profile uuid,
 * getUuid does the reverse search within one indicator's group, and clear drops a whole group.
 */
package com.fenvetro.dxchartpro.indicator.service;

import com.fenvetro.dxchartpro.data.profile.IChartProfile;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Intermediate holder for chartProfiles that are used in indicator context.
 * Profiles are grouped by indicator uuid and keyed by profile uuid.
 * Helper to map uuid to {@link IChartProfile} for clean up IChartProfile instances in indicators.
 */
public class ChartProfilesHolder {

    private static final Logger log = LoggerFactory.getLogger(ChartProfilesHolder.class);

    /**
     * Outer key is the indicator uuid and the inner map is keyed by profile uuid; both are
     * concurrent, so null keys or profiles are rejected.
     */
    private static final Map<String, Map<String, IChartProfile>> PROFILES_STORAGE = new ConcurrentHashMap<>();

    public static void putProfile(String profileUuid, IChartProfile profile) {
        String indicatorUuid = extractIndicatorUuid(profileUuid);
        log.trace("Adding profile to storage {} for indicator {}", profileUuid, indicatorUuid);
        PROFILES_STORAGE.computeIfAbsent(indicatorUuid, uuid -> new ConcurrentHashMap<>()).put(profileUuid, profile);
    }

    private static String extractIndicatorUuid(String profileUuid) {
        // Profile uuid format: ProfileNumber-indicatorUuid
        int firstDashPosition = profileUuid.indexOf('-');
        // "3-abc-def" gives "abc-def"; with no dash, or a dash at position 0, the whole string is
        // the key.
        return firstDashPosition > 0 ? profileUuid.substring(firstDashPosition + 1) : profileUuid;
    }

    public static IChartProfile getProfile(String profileUuid) {
        String indicatorUuid = extractIndicatorUuid(profileUuid);
        Map<String, IChartProfile> profiles = PROFILES_STORAGE.get(indicatorUuid);
        return profiles == null ? null : profiles.get(profileUuid);
    }

    private ChartProfilesHolder() {
    }

    public static String getUuid(String indicatorUuid, IChartProfile profile) {
        Map<String, IChartProfile> profiles = PROFILES_STORAGE.get(indicatorUuid);
        // Returns an empty string when the group is missing or no profile matches.
        return profiles != null ? profiles
                .entrySet()
                .stream()
                .filter(entry -> profile.equals(entry.getValue()))
                .map(Map.Entry::getKey)
                .findAny()
                .orElse("") : "";
    }

    public static void clear(UUID indicatorUuid) {
        // Only removes a group whose key equals the UUID's toString form.
        PROFILES_STORAGE.remove(indicatorUuid.toString());
    }
}
