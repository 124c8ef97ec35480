package com.fenvetro.dxchartpro.configuration.api.application;

import java.util.List;

import lombok.Getter;

/**
 * Application configuration read from JSON, e.g. {"dxStudiesIndicators": {"blacklist": ["PivotPoints"]}}.
 */
@Getter
public class ApplicationConfiguration {
    private DxStudiesIndicators dxStudiesIndicators;

    @Getter
    public static class DxStudiesIndicators {
        /**
         * Stays null when the JSON lacks the key; readBlacklistedIndicators treats that as empty.
         */
        private List<String> blacklist;
    }
}
