package com.fenvetro.dxchartpro.indicator.dxscript.shell;

import com.fenvetro.dxsp.ResultRecord;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static helpers for recognising DXScript output records by their record_type attribute, plus the
 * field, attribute, function and enum names used to read them. Not instantiable.
 */
public final class DxScriptRuntime {
    /**
     * Checks if the given {@link ResultRecord} represents a DXScript record.
     *
     * @param record the {@link ResultRecord} to check
     * @return {@code true} if the record is a DXScript record
     */
    public static boolean isTypedRecord(@NotNull ResultRecord record) {
        // Unlike hasType, this only checks that a record_type attribute exists; it does not
        // require it to be a constant string or to match any known RecordType value.
        return record.getType().isRec() && getAttribute(record) != null;
    }

    /**
     * Checks if the given {@link ResultRecord} is a DXScript alert record.
     *
     * @param record the {@link ResultRecord} to check
     * @return {@code true} if the record is an {@code alert}
     */
    public static boolean isAlertRecord(@NotNull ResultRecord record) {
        return hasType(record, RecordType.ALERT);
    }

    /**
     * Checks if the given {@link ResultRecord} is a DXScript plot record.
     *
     * @param record the {@link ResultRecord} to check
     * @return {@code true} if the record is a {@code plot}
     */
    public static boolean isPlotRecord(@NotNull ResultRecord record) {
        return hasType(record, RecordType.PLOT);
    }

    /**
     * Checks if the given {@link ResultRecord} is a DXScript cloud record.
     *
     * @param record the {@link ResultRecord} to check
     * @return {@code true} if the record is a {@code cloud}
     */
    public static boolean isCloudRecord(@NotNull ResultRecord record) {
        return hasType(record, RecordType.CLOUD);
    }

    /**
     * Checks if the given {@link ResultRecord} is a DXScript vertical line record.
     *
     * @param record the {@link ResultRecord} to check
     * @return {@code true} if the record is a {@code verticalLine}
     */
    public static boolean isVerticalLineRecord(@NotNull ResultRecord record) {
        return hasType(record, RecordType.VERTICAL_LINE);
    }

    /**
     * Checks if the given {@link ResultRecord} is a DXScript chart bubble record.
     *
     * @param record the {@link ResultRecord} to check
     * @return {@code true} if the record is a {@code chartBubble}
     */
    public static boolean isChartBubbleRecord(@NotNull ResultRecord record) {
        return hasType(record, RecordType.CHART_BUBBLE);
    }

    /**
     * Checks if the given {@link ResultRecord} is a DXScript label record.
     *
     * @param record the {@link ResultRecord} to check
     * @return {@code true} if the record is a {@code label}
     */
    public static boolean isLabelRecord(@NotNull ResultRecord record) {
        return hasType(record, RecordType.LABEL);
    }

    /**
     * Checks if the given {@link ResultRecord} is a DXScript chart profile record.
     *
     * @param record the {@link ResultRecord} to check
     * @return {@code true} if the record is a {@code chartProfile}
     */
    public static boolean isProfileRecord(@NotNull ResultRecord record) {
        return hasType(record, RecordType.PROFILE);
    }

    /**
     * Shared test behind every is*Record method: the record must be a record type, must carry an
     * attributes.record_type field, and that field must be a constant string equal to recordType.
     * Any other shape gives false and never throws.
     */
    private static boolean hasType(@NotNull ResultRecord record, @NotNull String recordType) {
        if (record.getType().isRec()) {
            final ResultRecord recordTypeAttribute = getAttribute(record);
            if (recordTypeAttribute != null) {
                // A record_type that is computed per bar or is not a string is treated as "not
                // this type" instead of being read, so the cast on the next line only ever sees a
                // constant string series.
                if (!recordTypeAttribute.isConst() || !recordTypeAttribute.getType().isStr()) {
                    return false;
                }
                // The tag is read as the series' current value; for a constant series this is the
                // single value it holds.
                final String actualRecordType = (String) recordTypeAttribute.getSeries().getCurrentValue();
                // Comparison is called on the expected tag, so a null current value yields false
                // instead of an exception.
                return recordType.equals(actualRecordType);
            }
        }
        return false;
    }

    /**
     * Looks up the record_type field nested under the record's "attributes" field. Returns null
     * when the record has no attributes field or the attributes have no record_type field.
     */
    @Nullable
    private static ResultRecord getAttribute(@NotNull ResultRecord record) {
        final ResultRecord attributes = record.getField("attributes");
        return attributes != null ? attributes.getField(Attributes.RECORD_TYPE) : null;
    }

    /**
     * Always throws, so the class is used only through its static members; the nested holder
     * classes follow the same pattern.
     */
    private DxScriptRuntime() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * Parameter names used when describing the price input of a script.
     */
    public static final class PriceInputScriptDataParameterNames {
        public static final String SYMBOL = "symbol";
        public static final String PERIOD = "period";

        private PriceInputScriptDataParameterNames() {
            throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
        }
    }

    /**
     * Values of the price input parameters that refer to the chart itself rather than to an
     * explicit symbol or period.
     */
    public static final class PriceInputScriptDataParameterValues {
        public static final String CHART_SYMBOL = "";

        public static final Double CHART_PERIOD = 0.0;

        private PriceInputScriptDataParameterValues() {
            throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
        }
    }

    /**
     * Field names looked up inside a record's "attributes" field. RECORD_TYPE is the one
     * getAttribute reads to classify records.
     */
    public static final class Attributes {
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
     * String values expected for the plotPlacement and updateMode attributes.
     */
    public static final class Constants {
        public static final String PLOT_PLACEMENT_LOWER = "drawLower";
        public static final String PLOT_PLACEMENT_ONVOLUME = "drawOnVolume";

        public static final String UPDATE_MODE_DEFAULT = "defaultMode";
        public static final String UPDATE_MODE_RECALCULATE = "fullRecalculateMode";

        private Constants() {
            throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
        }
    }

    /**
     * Tags stored in attributes.record_type that identify which script function produced a record.
     * hasType compares them by exact string equality, so a value here must stay identical to the
     * one written by the producer of the record; changing one makes the matching is*Record method
     * return false for every record of that kind.
     */
    public static final class RecordType {
        public static final String ALERT = "d4f274b3-c02e-463e-a7fd-80547e35a665";
        public static final String PLOT = "a7e9d15e-825f-49d7-ab5e-76a1a1b9c740";
        public static final String CLOUD = "906a4f78-e165-11ea-87d0-0242ac130003";
        public static final String VERTICAL_LINE = "444395f2-eaf5-11ea-adc1-0242ac120002";
        public static final String LABEL = "e8g044c1-s58g-158k-b8ao-53169a17b008";
        public static final String CHART_BUBBLE = "1b88f09e-da89-4de5-a944-3601e2c79b57";
        public static final String PROFILE = "cfe1349f-e949-4a32-a5d1-811ae4430937";

        private RecordType() {
            throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
        }
    }

    /**
     * Names of the script functions whose outputs are read through the record helpers below.
     */
    public static final class Functions {
        public static final String PLOT = "plot";
        public static final String SIGNAL = "signal";
        public static final String ALERT = "alert";
        public static final String CLOUD = "cloud";
        public static final String VERTICAL_LINE = "verticalLine";
        public static final String LABEL = "label";
        public static final String COLOR_FROM_RGB = "colorFromRgb";
        public static final String COLOR_FROM_RGBO = "colorFromRgbo";
        public static final String COLOR_FROM_GRADIENT = "colorFromGradient";
        public static final String COLOR_SET_ALPHA = "colorSetAlpha";
        public static final String CHART_BUBBLE = "chartBubble";
        public static final String CHART_PROFILE = "chartProfile";

        private Functions() {
            throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
        }
    }

    /**
     * Names of script enums used by function parameters such as alert type, line style and bubble
     * placement.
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

        private Enums() {
            throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
        }
    }

    /**
     * Field accessors for the output record of the plot function. Each getter is a plain field
     * lookup by name and adds no type checks; callers should first confirm the record with
     * isPlotRecord.
     */
    public static final class PlotRecord {
        private static final String VALUE = "value";
        private static final String COLOR = "color";
        private static final String LINE_STYLE = "lineStyle";
        private static final String LINE_WIDTH = "lineWidth";
        private static final String MARKER = "marker";
        private static final String HIDE_BUBBLE = "hideBubble";
        private static final String OFFSET = "offset";

        /**
         * @param plotOutput the output record of {@code plot} function
         * @return the {@code offset} field of the {@code plot} output.
         */
        @NotNull
        public static ResultRecord getOffset(@NotNull ResultRecord plotOutput) {
            return plotOutput.getField(OFFSET);
        }

        /**
         * @param plotOutput the output record of {@code plot} function
         * @return the {@code value} field of the {@code plot} output.
         */
        @NotNull
        public static ResultRecord getValue(@NotNull ResultRecord plotOutput) {
            return plotOutput.getField(VALUE);
        }

        /**
         * @param plotOutput the output record of {@code plot} function
         * @return the {@code color} field of the {@code plot} output.
         */
        @NotNull
        public static ResultRecord getColor(@NotNull ResultRecord plotOutput) {
            return plotOutput.getField(COLOR);
        }

        /**
         * @param plotOutput the output record of {@code plot} function
         * @return the {@code lineStyle} parameter of {@code plot}.
         */
        @Nullable
        public static ResultRecord getLineStyle(@NotNull ResultRecord plotOutput) {
            return plotOutput.getField(LINE_STYLE);
        }

        /**
         * @param plotOutput the output record of {@code plot} function
         * @return the {@code lineWidth} parameter of {@code plot}.
         */
        @NotNull
        public static ResultRecord getLineWidth(@NotNull ResultRecord plotOutput) {
            return plotOutput.getField(LINE_WIDTH);
        }

        /**
         * @param plotOutput the output record of {@code plot} function
         * @return the {@code marker} parameter of {@code plot}.
         */
        @NotNull
        public static ResultRecord getMarker(@NotNull ResultRecord plotOutput) {
            return plotOutput.getField(MARKER);
        }

        /**
         * @param plotOutput the output record of {@code plot} function
         * @return the {@code hideBubble} parameter of {@code plot}.
         */
        @NotNull
        public static ResultRecord getHideBubble(@NotNull ResultRecord plotOutput) {
            return plotOutput.getField(HIDE_BUBBLE);
        }

        private PlotRecord() {
            throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
        }
    }

    /**
     * Field accessors for the output record of the cloud function; the two value series are stored
     * as data1 and data2 and each pairs with color1 and color2.
     */
    public static final class CloudRecord {
        private static final String DATA1 = "data1";
        private static final String DATA2 = "data2";
        private static final String COLOR1 = "color1";
        private static final String COLOR2 = "color2";

        /**
         * @param plotOutput the output record of {@code cloud} function
         * @return the {@code data1} field of the {@code cloud} output.
         */
        @NotNull
        public static ResultRecord getValue1(@NotNull ResultRecord plotOutput) {
            return plotOutput.getField(DATA1);
        }

        /**
         * @param plotOutput the output record of {@code cloud} function
         * @return the {@code data2} field of the {@code cloud} output.
         */
        @NotNull
        public static ResultRecord getValue2(@NotNull ResultRecord plotOutput) {
            return plotOutput.getField(DATA2);
        }

        /**
         * @param plotOutput the output record of {@code cloud} function
         * @return the {@code color1} field of the {@code cloud} output.
         */
        @NotNull
        public static ResultRecord getColor1(@NotNull ResultRecord plotOutput) {
            return plotOutput.getField(COLOR1);
        }

        /**
         * @param plotOutput the output record of {@code cloud} function
         * @return the {@code color2} field of the {@code cloud} output.
         */
        @NotNull
        public static ResultRecord getColor2(@NotNull ResultRecord plotOutput) {
            return plotOutput.getField(COLOR2);
        }

        private CloudRecord() {
            throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
        }
    }

    /**
     * Field accessors for the output record of the alert function.
     */
    public static final class AlertRecord {
        private static final String CONDITION = "condition";
        /**
         * The trigger strategy is stored under the field name "type", so the getter name and the
         * field name differ.
         */
        private static final String TRIGGER_STRATEGY = "type";
        private static final String TEXT = "text";
        private static final String SOUND = "sound";

        /**
         * @param alertOutput the output record of {@code alert} function
         * @return the {@code condition} parameter of {@code alert}.
         */
        @NotNull
        public static ResultRecord getCondition(@NotNull ResultRecord alertOutput) {
            return alertOutput.getField(CONDITION);
        }

        /**
         * @param alertOutput the output record of {@code alert} function
         * @return the {@code type} parameter of {@code alert}.
         */
        @NotNull
        public static ResultRecord getTriggerStrategy(@NotNull ResultRecord alertOutput) {
            return alertOutput.getField(TRIGGER_STRATEGY);
        }

        /**
         * @param alertOutput the output record of {@code alert} function
         * @return the {@code text} parameter of {@code alert}.
         */
        @NotNull
        public static ResultRecord getText(@NotNull ResultRecord alertOutput) {
            return alertOutput.getField(TEXT);
        }

        /**
         * @param alertOutput the output record of {@code alert} function
         * @return the {@code sound} parameter of {@code alert}.
         */
        @NotNull
        public static ResultRecord getSound(@NotNull ResultRecord alertOutput) {
            return alertOutput.getField(SOUND);
        }

        private AlertRecord() {
            throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
        }
    }

    /**
     * Field accessors for the output record of the verticalLine function. All getters are static;
     * the instance field is only set by the constructor, which always throws.
     */
    public static final class VerticalLineRecord {
        private static final String VISIBLE = "visible";
        private static final String TEXT = "text";
        private static final String COLOR = "color";
        final DxScriptRuntime runtime;

        @NotNull
        public static ResultRecord getVisible(@NotNull ResultRecord plotOutput) {
            return plotOutput.getField(VISIBLE);
        }

        @NotNull
        public static ResultRecord getText(@NotNull ResultRecord plotOutput) {
            return plotOutput.getField(TEXT);
        }

        @NotNull
        public static ResultRecord getColor(@NotNull ResultRecord plotOutput) {
            return plotOutput.getField(COLOR);
        }

        /**
         * Always throws after the assignment, so no instance is ever created and runtime is never
         * observable.
         */
        private VerticalLineRecord(DxScriptRuntime runtime) {
            this.runtime = runtime;
            throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
        }
    }

    /**
     * Field accessors for the output record of the label function. All getters are static; the
     * constructor always throws, so no instance exists.
     */
    public static final class LabelRecord {
        private static final String VISIBLE = "visible";
        private static final String TEXT = "text";
        private static final String COLOR = "color";
        final DxScriptRuntime runtime;

        @NotNull
        public static ResultRecord getVisible(@NotNull ResultRecord plotOutput) {
            return plotOutput.getField(VISIBLE);
        }

        @NotNull
        public static ResultRecord getText(@NotNull ResultRecord plotOutput) {
            return plotOutput.getField(TEXT);
        }

        @NotNull
        public static ResultRecord getColor(@NotNull ResultRecord plotOutput) {
            return plotOutput.getField(COLOR);
        }

        private LabelRecord(DxScriptRuntime runtime) {
            this.runtime = runtime;
            throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
        }
    }

    /**
     * Field accessors for the output record of the chartBubble function. All getters are static;
     * the constructor always throws, so no instance exists.
     */
    public static final class ChartBubbleRecord {
        private static final String VISIBLE = "visible";
        private static final String VALUE = "value";
        private static final String TEXT = "text";
        private static final String COLOR = "color";
        private static final String PLACEMENT = "placement";
        private static final String OFFSET = "offset";
        private static final String STYLE = "style";
        final DxScriptRuntime runtime;

        @NotNull
        public static ResultRecord getVisible(@NotNull ResultRecord plotOutput) {
            return plotOutput.getField(VISIBLE);
        }

        @NotNull
        public static ResultRecord getValue(@NotNull ResultRecord plotOutput) {
            return plotOutput.getField(VALUE);
        }

        @NotNull
        public static ResultRecord getText(@NotNull ResultRecord plotOutput) {
            return plotOutput.getField(TEXT);
        }

        @NotNull
        public static ResultRecord getColor(@NotNull ResultRecord plotOutput) {
            return plotOutput.getField(COLOR);
        }

        @NotNull
        public static ResultRecord getPlacement(@NotNull ResultRecord plotOutput) {
            return plotOutput.getField(PLACEMENT);
        }

        @NotNull
        public static ResultRecord getOffset(@NotNull ResultRecord plotOutput) {
            return plotOutput.getField(OFFSET);
        }

        @NotNull
        public static ResultRecord getStyle(@NotNull ResultRecord plotOutput) {
            return plotOutput.getField(STYLE);
        }

        private ChartBubbleRecord(DxScriptRuntime runtime) {
            this.runtime = runtime;
            throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
        }
    }

    /**
     * Field accessors for the output record of the chartProfile function, covering its identifier,
     * expansion flag, opacity and the colour fields. All getters are static; the constructor
     * always throws, so no instance exists.
     */
    public static final class ChartProfileRecord {
        private static final String UUID = "uuid";
        private static final String ON_EXPANSION = "onExpansion";
        private static final String COLOR = "color";
        private static final String POC_COLOR = "pocColor";
        private static final String VA_COLOR = "vaColor";
        private static final String OPACITY = "opacity";
        private static final String OPEN_COLOR = "openColor";
        private static final String CLOSE_COLOR = "closeColor";
        private static final String IB_COLOR = "ibColor";
        private static final String VOLUME_COLOR = "volumeColor";
        private static final String VOLUME_VA_COLOR = "volumeVAColor";
        private static final String VOLUME_POC_COLOR = "volumePOCColor";
        final DxScriptRuntime runtime;

        @NotNull
        public static ResultRecord getUuid(@NotNull ResultRecord plotOutput) {
            return plotOutput.getField(UUID);
        }

        @NotNull
        public static ResultRecord getOnExpansion(@NotNull ResultRecord plotOutput) {
            return plotOutput.getField(ON_EXPANSION);
        }

        @NotNull
        public static ResultRecord getColor(@NotNull ResultRecord plotOutput) {
            return plotOutput.getField(COLOR);
        }

        @NotNull
        public static ResultRecord getPOCColor(@NotNull ResultRecord plotOutput) {
            return plotOutput.getField(POC_COLOR);
        }

        @NotNull
        public static ResultRecord getVAColor(@NotNull ResultRecord plotOutput) {
            return plotOutput.getField(VA_COLOR);
        }

        @NotNull
        public static ResultRecord getOpacity(@NotNull ResultRecord plotOutput) {
            return plotOutput.getField(OPACITY);
        }

        @NotNull
        public static ResultRecord getOpenColor(@NotNull ResultRecord plotOutput) {
            return plotOutput.getField(OPEN_COLOR);
        }

        @NotNull
        public static ResultRecord getCloseColor(@NotNull ResultRecord plotOutput) {
            return plotOutput.getField(CLOSE_COLOR);
        }

        @NotNull
        public static ResultRecord getIBColor(@NotNull ResultRecord plotOutput) {
            return plotOutput.getField(IB_COLOR);
        }

        @NotNull
        public static ResultRecord getVolumeColor(@NotNull ResultRecord plotOutput) {
            return plotOutput.getField(VOLUME_COLOR);
        }

        @NotNull
        public static ResultRecord getVolumeVAColor(@NotNull ResultRecord plotOutput) {
            return plotOutput.getField(VOLUME_VA_COLOR);
        }

        @NotNull
        public static ResultRecord getVolumePOCColor(@NotNull ResultRecord plotOutput) {
            return plotOutput.getField(VOLUME_POC_COLOR);
        }

        private ChartProfileRecord(DxScriptRuntime runtime) {
            this.runtime = runtime;
            throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
        }
    }
}
