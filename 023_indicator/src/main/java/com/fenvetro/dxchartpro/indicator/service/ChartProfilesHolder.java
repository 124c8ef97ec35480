/*
 * Keeps one static map from uuid strings to chart profiles, with lookup by uuid and a reverse
 * lookup by profile.
 */
package com.fenvetro.dxchartpro.indicator.service;

import com.fenvetro.dxchartpro.data.profile.IChartProfile;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds references between {@link IChartProfile} instances and their uuid.
 */
public class ChartProfilesHolder {

    private static final Logger log = LoggerFactory.getLogger(ChartProfilesHolder.class);
    private static final Map<String, IChartProfile> PROFILES_STORAGE = new HashMap<>();

    private ChartProfilesHolder() {
    }

    public static void putProfile(String uuid, IChartProfile profile) {
        log.trace("Adding profile to storage {}", uuid);
        // A second put with the same uuid replaces the earlier profile.
        PROFILES_STORAGE.put(uuid, profile);
    }

    public static IChartProfile getProfile(String uuid) {
        return PROFILES_STORAGE.get(uuid);
    }

    public static String getUuid(IChartProfile profile) {
        // The reverse lookup scans every entry using equals, returns any one matching key if
        // several match, and returns an empty string when none does.
        return PROFILES_STORAGE.entrySet().stream()
                .filter(it -> profile.equals(it.getValue()))
                .map(Map.Entry::getKey)
                .findAny()
                .orElse("");
    }
}
