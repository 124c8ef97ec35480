package com.fenvetro.dxchartpro.dxfeed.events;

/**
 * Switches for the historic corporate events feature and its event kinds.
 */
public class HistoricCorporateEventConstants {

    /**
     * Mutable public statics, so any code can switch the feature off at runtime.
     */
    public static boolean HISTORIC_CORPORATE_EVENTS_FEATURE_ENABLE_FLAG = true;

    public static boolean HISTORIC_CORPORATE_EVENTS_DIVIDENDS_FEATURE_ENABLE_FLAG = true;
    public static boolean HISTORIC_CORPORATE_EVENTS_EARNINGS_FEATURE_ENABLE_FLAG = true;
}
