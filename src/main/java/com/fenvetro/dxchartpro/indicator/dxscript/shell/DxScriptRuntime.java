/*
 * Holds the string names dxScript uses for functions, attributes, constants and enums, and tests a
 * ResultRecord for a record kind. A typed record is a record-type result whose attributes field
 * has a record_type entry. hasType further requires that entry to be a constant string equal to
 * one of the RecordType identifiers. Every public is...Record method delegates to hasType, which
 * reaches the entry through getAttribute.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.shell;

import com.fenvetro.dxsp.ResultRecord;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * dxScript names and constants, and checks for the type of script result records.
 */
public final class DxScriptRuntime {

    /**
     * These identifiers are stored in a record's record_type attribute, and hasType compares them
     * with equals, so a kind is recognised only by an exact string match.
     */
    public static final class RecordType {
        public static final String ALERT = "d4f274b3-c02e-463e-a7fd-80547e35a665";
        public static final String PLOT = "a7e9d15e-825f-49d7-ab5e-76a1a1b9c740";
        public static final String CLOUD = "906a4f78-e165-11ea-87d0-0242ac130003";
        public static final String VERTICAL_LINE = "444395f2-eaf5-11ea-adc1-0242ac120002";
        public static final String LABEL = "e8g044c1-s58g-158k-b8ao-53169a17b008";
        public static final String CHART_BUBBLE = "1b88f09e-da89-4de5-a944-3601e2c79b57";
        public static final String PROFILE = "cfe1349f-e949-4a32-a5d1-811ae4430937";
        public static final String PLOT_CANDLE = "d3f252e5-bfa7-4f08-a739-14e5bffc0803";

        private RecordType() {
            // Throwing here blocks instantiation even through reflection, which a private
            // constructor alone would not.
            throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
        }
    }

    public static final class Attributes {
        /**
         * This key is looked up inside a record's attributes field to find its record type.
         */
        public static final String RECORD_TYPE = "record_type";

        public static final String PLOT_PLACEMENT = "plotPlacement";
        public static final String PRICE_COLOR = "priceColor";
        public static final String CUSTOM_CANDLE_SOURCE = "customCandleSource";

        public static final String UPDATE_MODE = "updateMode";
        public static final String RIGHT_MARGIN = "rightMargin";

        private Attributes() {
            throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
        }
    }

    /**
     * These are plain names of script functions, unlike the RecordType identifiers used for
     * matching records.
     */
    public static final class Functions {
        public static final String PLOT = "plot";
        public static final String SIGNAL = "signal";
        public static final String ALERT = "alert";
        public static final String CLOUD = "cloud";
        public static final String VERTICAL_LINE = "verticalLine";
        public static final String LABEL = "label";
        public static final String CHART_BUBBLE = "chartBubble";
        public static final String CHART_PROFILE = "chartProfile";
        public static final String PLOT_CANDLE = "plotCandle";

        private Functions() {
            throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
        }
    }

    /**
     * Constant names, grouped by prefix into plot placement choices and update mode choices.
     */
    public static final class Constants {
        public static final String PLOT_PLACEMENT_LOWER = "drawLower";
        public static final String PLOT_PLACEMENT_ONVOLUME = "drawOnVolume";
        public static final String PLOT_PLACEMENT_OVERLAPPED = "drawOverlapped";

        public static final String UPDATE_MODE_DEFAULT = "defaultMode";
        public static final String UPDATE_MODE_RECALCULATE = "fullRecalculateMode";
        public static final String UPDATE_MODE_SCROLL_RECALCULATE = "scrollRecalculateMode";

        private Constants() {
            throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
        }
    }

    /**
     * Enum type names, grouped by feature: alerts, lines and markers, plot placement, update mode,
     * bubbles and bar alignment.
     */
    public static final class Enums {
        public static final String ALERT_TRIGGER_STRATEGY = "Alert";
        public static final String ALERT_ENABLE = "AlertEnable";
        public static final String ALERT_SOUND_TYPE = "Sound";

        public static final String LINE_STYLE = "Line";
        public static final String MARKER_TYPE = "Marker";

        public static final String PLOT_PLACEMENT = "PlotPlacement";

        public static final String UPDATE_MODE = "UpdateMode";

        public static final String BUBBLE_PLACEMENT = "BubblePlacement";
        public static final String BUBBLE_STYLE = "BubbleStyle";

        public static final String BAR_ALIGNMENT = "BarAlignment";

        private Enums() {
            throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
        }
    }

    /**
     * Names of the symbol and period parameters; their paired values live in
     * PriceInputScriptDataParameterValues.
     */
    public static final class PriceInputScriptDataParameterNames {

        public static final String SYMBOL = "symbol";

        public static final String PERIOD = "period";

        private PriceInputScriptDataParameterNames() {
            throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
        }
    }

    public static final class PriceInputScriptDataParameterValues {

        public static final String CHART_SYMBOL = "";

        /**
         * CHART_PERIOD is a boxed Double, so == against another Double compares references, not
         * values.
         */
        public static final Double CHART_PERIOD = 0.0;

        private PriceInputScriptDataParameterValues() {
            throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
        }
    }

    /**
     * Unlike hasType, this only checks that the record_type entry exists, not that it is a
     * constant string.
     */
    public static boolean isTypedRecord(@NotNull ResultRecord record) {
        return record.getType().isRec() && getAttribute(record) != null;
    }

    /**
     * Each of these checks returns false for a non-record result, for a missing attributes field
     * or record_type entry, and for an entry that is non-constant or not a string.
     */
    public static boolean isAlertRecord(@NotNull ResultRecord record) {
        return hasType(record, RecordType.ALERT);
    }

    public static boolean isPlotRecord(@NotNull ResultRecord record) {
        return hasType(record, RecordType.PLOT);
    }

    public static boolean isCloudRecord(@NotNull ResultRecord record) {
        return hasType(record, RecordType.CLOUD);
    }

    public static boolean isVerticalLineRecord(@NotNull ResultRecord record) {
        return hasType(record, RecordType.VERTICAL_LINE);
    }

    public static boolean isChartBubbleRecord(@NotNull ResultRecord record) {
        return hasType(record, RecordType.CHART_BUBBLE);
    }

    public static boolean isLabelRecord(@NotNull ResultRecord record) {
        return hasType(record, RecordType.LABEL);
    }

    public static boolean isProfileRecord(@NotNull ResultRecord record) {
        return hasType(record, RecordType.PROFILE);
    }

    public static boolean isPlotCandleRecord(@NotNull ResultRecord record) {
        return hasType(record, RecordType.PLOT_CANDLE);
    }

    private static boolean hasType(@NotNull ResultRecord record, @NotNull String recordType) {
        // Non-record results are rejected before any field lookup.
        if (record.getType().isRec()) {
            final ResultRecord recordTypeAttribute = getAttribute(record);
            // The entry must be constant and of string type, and the string check is what lets the
            // cast below succeed.
            if (recordTypeAttribute != null && recordTypeAttribute.isConst() && recordTypeAttribute.getType().isStr()) {
                final String actualRecordType = (String) recordTypeAttribute.getSeries().getCurrentValue();
                // equals is called on the non-null argument, so a null current value yields false
                // rather than throwing.
                return recordType.equals(actualRecordType);
            }
        }
        return false;
    }

    @Nullable
    private static ResultRecord getAttribute(@NotNull ResultRecord record) {
        // The attributes field name is a literal here, not one of the Attributes constants, and a
        // missing field makes the whole lookup return null.
        final ResultRecord attributes = record.getField("attributes");
        return attributes != null ? attributes.getField(Attributes.RECORD_TYPE) : null;
    }

    /**
     * This is the same reflection guard as in the nested holder classes.
     */
    private DxScriptRuntime() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
