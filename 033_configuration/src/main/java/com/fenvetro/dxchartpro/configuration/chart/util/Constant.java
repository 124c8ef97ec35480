/*
 * Shared constants for the configuration mapping code: messages for a missing mapper or a null
 * input, opacity and subgraph-height defaults, and the string names of chart representation kinds.
 */
package com.fenvetro.dxchartpro.configuration.chart.util;

public class Constant {

    /**
     * Utils.buildExceptionMessage fills the %s through String.format with the fully qualified
     * class name of the object that had no mapper.
     */
    public static final String MAPPER_EXCEPTION_MESSAGE = "Mapper for entity %s is missing. All related configurations won't be saved into configuration.json";

    public static final String MAPPER_NULL_OBJECT_EXCEPTION_MESSAGE = "Mapper cannot map null. All related configurations won't be saved into configuration.json";

    public static final String NULL_CHART_CONFIGURATION_OR_CHART_SETTINGS = "ChartConfiguration or ChartSettings cannot be null!";

    /**
     * This text uses the {} placeholder style of SLF4J log calls, which String.format would leave
     * unfilled.
     */
    public static final String PLOT_GROUP_SETTINGS_MAPPING_EXCEPTION = "Cannot add null input value to PlotGroupSettings map. Check mapping for {}";

    public static final String EMPTY_STRING = "";

    public static final int EXTENDED_HOURS_OPACITY = 30;

    public static final int SESSION_BREAKS_OPACITY = 30;

    /**
     * These names are matched as plain strings, so their exact spelling and case matter.
     */
    public static final String CANDLE_REPRESENTAION = "CANDLE";

    public static final String LINE_REPRESENTAION = "LINE";

    public static final String AREA_REPRESENTAION = "AREA";

    public static final String BAR_REPRESENTAION = "BAR";

    public static final String HLC_BAR_REPRESENTAION = "HLC_BAR";

    public static final String HEIKIN_ASHI_REPRESENTAION = "HEIKIN_ASHI";

    public static final int DEFAULT_SUBGRAPH_HEIGHT = 250;
}
