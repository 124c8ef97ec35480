/*
 * Holds shared message templates and default values used while mapping chart configuration DTOs.
 * Every member is a static constant.
 */
package com.fenvetro.dxchartpro.configuration.chart.util;

/**
 * Utility class for storing common constants for DTO
 */
public class Constant {

    /**
     * The %s placeholder is filled with String.format using one argument, the entity that has no
     * mapper.
     */
    public static final String MAPPER_EXCEPTION_MESSAGE = "Mapper for entity %s is missing. All related" +
            " configurations won't be saved into configuration.json";

    public static final String MAPPER_NULL_OBJECT_EXCEPTION_MESSAGE = "Mapper cannot map null. All related" +
            " configurations won't be saved into configuration.json";

    public static final String NULL_CHART_CONFIGURATION_OR_CHART_SETTINGS = "ChartConfiguration or ChartSettings cannot be null!";

    /**
     * Uses a {} placeholder, which SLF4J loggers fill in. String.format would leave it as written.
     */
    public static final String PLOT_GROUP_SETTINGS_MAPPING_EXCEPTION = "Cannot add null input value to PlotGroupSettings map. " +
            "Check mapping for {}";

    // String constant
    public static final String EMPTY_STRING = "";

    // color opacity
    public static final int EXTENDED_HOURS_OPACITY = 30;
    /**
     * This value is kept apart from EXTENDED_HOURS_OPACITY even though the two are equal, so
     * changing one leaves the other as it is.
     */
    public static final int SESSION_BREAKS_OPACITY = 30;

    // chart representations string value
    public static final String CANDLE_REPRESENTATION = "CANDLE";
    /**
     * These are plain strings, so any comparison against them is exact and case-sensitive.
     */
    public static final String LINE_REPRESENTATION = "LINE";
    public static final String AREA_REPRESENTATION = "AREA";
    public static final String BAR_REPRESENTATION = "BAR";
    public static final String HLC_BAR_REPRESENTATION = "HLC_BAR";
    public static final String HEIKIN_ASHI_REPRESENTATION = "HEIKIN_ASHI";
    public static final String RANGE_BAR_REPRESENTATION = "RANGE_BAR";
    public static final String RENKO_REPRESENTATION = "RENKO";
    public static final String TICK_REPRESENTATION = "TICK";
    public static final String EQUIVOLUME_REPRESENTATION = "EQUIVOLUME";

    // default subgraph height
    public static final int DEFAULT_SUBGRAPH_HEIGHT = 250;

}
