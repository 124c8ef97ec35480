package com.fenvetro.dxchartpro.indicator.dxscript.shell;

import com.fenvetro.dxsp.ResultRecord;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * DxScript runtime
 * Constants and usefull methods for DxScript scripts
 */
public final class DxScriptRuntime {
    /**
     * Known DxScript record types
     */
    public static final class RecordType {
        /**
         * These strings are compared for exact equality against the record_type attribute of
         * script output, so each must match what scripts emit character for character.
         */
        public static final String ALERT = "d4f274b3-c02e-463e-a7fd-80547e35a665";
        public static final String PLOT = "a7e9d15e-825f-49d7-ab5e-76a1a1b9c740";
        public static final String CLOUD = "906a4f78-e165-11ea-87d0-0242ac130003";

        public static final String VERTICAL_LINE = "444395f2-eaf5-11ea-adc1-0242ac120002";

        /**
         * Kept exactly as written; hasType compares it verbatim, so it must not be normalised or
         * reformatted.
         */
        public static final String LABEL = "e8g044c1-s58g-158k-b8ao-53169a17b008";

        public static final String CHART_BUBBLE = "1b88f09e-da89-4de5-a944-3601e2c79b57";

        private RecordType() {
            throw new UnsupportedOperationException(UNSUPP_MESSAGE);
        }
    }

    /**
     * Known plot record Names
     */
    public static final class PlotRecord{
        private static final String VALUE = "value";
        private static final String COLOR = "color";
        private static final String LINE_STYLE = "lineStyle";
        private static final String LINE_WIDTH = "lineWidth";
        private static final String MARKER = "marker";
        private static final String HIDE_BUBBLE = "hideBubble";
        private static final String OFFSET = "offset";

        @NotNull
        public static ResultRecord getOffset(@NotNull final ResultRecord plotOutput) {
            return plotOutput.getField(OFFSET);
        }

        @NotNull
        public static ResultRecord getValue(@NotNull final ResultRecord plotOutput) {
            return plotOutput.getField(VALUE);
        }

        @NotNull
        public static ResultRecord getColor(@NotNull final ResultRecord plotOutput) {
            return plotOutput.getField(COLOR);
        }

        /**
         * Unlike the other plot getters, this one may return null, so callers must handle a plot
         * without a line style.
         */
        @Nullable
        public static ResultRecord getLineStyle(@NotNull final ResultRecord plotOutput) {
            return plotOutput.getField(LINE_STYLE);
        }

        @NotNull
        public static ResultRecord getLineWidth(@NotNull final ResultRecord plotOutput) {
            return plotOutput.getField(LINE_WIDTH);
        }

        @NotNull
        public static ResultRecord getMarker(@NotNull final ResultRecord plotOutput) {
            return plotOutput.getField(MARKER);
        }

        @NotNull
        public static ResultRecord getHideBubble(@NotNull final ResultRecord plotOutput) {
            return plotOutput.getField(HIDE_BUBBLE);
        }

        private PlotRecord() {
            throw new UnsupportedOperationException(UNSUPP_MESSAGE);
        }
    }

    /**
     * Known alertRecord Names
     */
    public static final class AlertRecord{
        private static final String CONDITION = "condition";

        /**
         * The alert trigger strategy is read from the field named "type", not from a field named
         * after the constant.
         */
        private static final String TRIGGER_STRATEGY = "type";

        private static final String TEXT = "text";
        private static final String SOUND = "sound";

        @NotNull
        public static ResultRecord getCondition(@NotNull final ResultRecord alertOutput) {
            return alertOutput.getField(CONDITION);
        }

        @NotNull
        public static ResultRecord getTriggerStrategy(@NotNull final ResultRecord alertOutput){
            return alertOutput.getField(TRIGGER_STRATEGY);
        }

        @NotNull
        public static ResultRecord getText(@NotNull final ResultRecord alertOutput){
            return alertOutput.getField(TEXT);
        }

        @NotNull
        public static ResultRecord getSound(@NotNull final ResultRecord alertOutput){
            return alertOutput.getField(SOUND);
        }

        private AlertRecord() {
            throw new UnsupportedOperationException(UNSUPP_MESSAGE);
        }
    }

    /**
     * Cloud record names
     */
    public static final class CloudRecord{
        private static final String DATA1 = "data1";
        private static final String DATA2 = "data2";

        private static final String COLOR1 = "color1";
        private static final String COLOR2 = "color2";

        @NotNull
        public static ResultRecord getValue1(@NotNull final ResultRecord plotOutput) {return plotOutput.getField(DATA1);}

        @NotNull
        public static ResultRecord getValue2(@NotNull final ResultRecord plotOutput) {return plotOutput.getField(DATA2);}

        @NotNull
        public static ResultRecord getColor1(@NotNull final ResultRecord plotOutput) {return plotOutput.getField(COLOR1);}

        @NotNull
        public static ResultRecord getColor2(@NotNull final ResultRecord plotOutput) {return plotOutput.getField(COLOR2);}

        private CloudRecord() {
            throw new UnsupportedOperationException(UNSUPP_MESSAGE);
        }
    }

    /**
     * Vertical line record names
     */
    public static final class VerticalLineRecord {
        /**
         * The field is set before the constructor throws, so no instance ever exists; the static
         * getters are the only usable members.
         */
        final DxScriptRuntime runtime;
        private static final String VISIBLE = "visible";
        private static final String TEXT = "text";
        private static final String COLOR = "color";

        @NotNull
        public static ResultRecord getVisible(@NotNull final ResultRecord plotOutput) {
            return plotOutput.getField(VISIBLE);
        }

        @NotNull
        public static ResultRecord getText(@NotNull final ResultRecord plotOutput) {
            return plotOutput.getField(TEXT);
        }

        @NotNull
        public static ResultRecord getColor(@NotNull final ResultRecord plotOutput) {
            return plotOutput.getField(COLOR);
        }

        /**
         * Always throws after the assignment; the runtime argument has no effect.
         */
        private VerticalLineRecord(final DxScriptRuntime runtime) {
            this.runtime = runtime;
            throw new UnsupportedOperationException(UNSUPP_MESSAGE);
        }
    }

    /**
     * Label record names
     */
    public static final class LabelRecord {
        final DxScriptRuntime runtime;
        private static final String VISIBLE = "visible";
        private static final String TEXT = "text";
        private static final String COLOR = "color";

        @NotNull
        public static ResultRecord getVisible(@NotNull final ResultRecord plotOutput) {
            return plotOutput.getField(VISIBLE);
        }

        @NotNull
        public static ResultRecord getText(@NotNull final ResultRecord plotOutput) {
            return plotOutput.getField(TEXT);
        }

        @NotNull
        public static ResultRecord getColor(@NotNull final ResultRecord plotOutput) {
            return plotOutput.getField(COLOR);
        }

        /**
         * Always throws after the assignment; the runtime argument has no effect.
         */
        private LabelRecord(final DxScriptRuntime runtime) {
            this.runtime = runtime;
            throw new UnsupportedOperationException(UNSUPP_MESSAGE);
        }
    }

    /**
     * ChartBubble record names
     */
    public static final class ChartBubbleRecord {
        final DxScriptRuntime runtime;
        private static final String VISIBLE = "visible";
        private static final String VALUE = "value";
        private static final String TEXT = "text";
        private static final String COLOR = "color";
        private static final String PLACEMENT = "placement";
        private static final String OFFSET = "offset";

        @NotNull
        public static ResultRecord getVisible(@NotNull final ResultRecord plotOutput) {
            return plotOutput.getField(VISIBLE);
        }

        @NotNull
        public static ResultRecord getValue(@NotNull final ResultRecord plotOutput) {
            return plotOutput.getField(VALUE);
        }

        @NotNull
        public static ResultRecord getText(@NotNull final ResultRecord plotOutput) {
            return plotOutput.getField(TEXT);
        }

        @NotNull
        public static ResultRecord getColor(@NotNull final ResultRecord plotOutput) {
            return plotOutput.getField(COLOR);
        }

        @NotNull
        public static ResultRecord getPlacement(@NotNull final ResultRecord plotOutput) {
            return plotOutput.getField(PLACEMENT);
        }

        @NotNull
        public static ResultRecord getOffset(@NotNull final ResultRecord plotOutput) {
            return plotOutput.getField(OFFSET);
        }

        /**
         * Always throws after the assignment; the runtime argument has no effect.
         */
        private ChartBubbleRecord(final DxScriptRuntime runtime) {
            this.runtime = runtime;
            throw new UnsupportedOperationException(UNSUPP_MESSAGE);
        }
    }

    /**
     * Check if record is typed
     * @param record the record to check
     * @return true if typed
     */
    public static boolean isTypedRecord(@NotNull final ResultRecord record){
        // Unlike hasType, this accepts any record_type attribute, whatever its kind or value, so a
        // record can be typed without matching any known type.
        return record.getType().isRec() && getAttribute(record) != null;
    }

    /**
     * Alert Record check
     * @param record the record to check
     * @return true if alert record, false otherwise
     */
    public static boolean isAlertRecord(@NotNull final ResultRecord record) { return hasType(record, RecordType.ALERT);
    }

    /**
     * Plot Record check
     * @param record the record to check
     * @return true if plot record, false otherwise
     */
    public static boolean isPlotRecord(@NotNull final ResultRecord record) { return hasType(record, RecordType.PLOT); }

    /**
     * Cloud Record check
     * @param record the record to check
     * @return true if cloud record, false otherwise
     */
    public static boolean isCloudRecord(@NotNull final ResultRecord record) {
        return hasType(record, RecordType.CLOUD);
    }

    /**
     * Vertical line Record check
     */
    public static boolean isVerticalLineRecord(@NotNull final ResultRecord record){
        return hasType(record, RecordType.VERTICAL_LINE);
    }

    /**
     * Chart bubble Record check
     */
    public static boolean isChartBubbleRecord(@NotNull final ResultRecord record){
        return hasType(record, RecordType.CHART_BUBBLE);
    }

    /**
     * Label Record check
     */
    public static boolean isLabelRecord(@NotNull final ResultRecord record){
        return hasType(record, RecordType.LABEL);
    }

    /**
     * A record matches only when it is a record type, has an attributes field holding record_type,
     * and that attribute is a constant string equal to the given type; any other shape yields
     * false rather than throwing.
     */
    private static boolean hasType(@NotNull final ResultRecord record, @NotNull final String recordType) {
        if(record.getType().isRec()){
            final ResultRecord recordTypeAttribute = getAttribute(record);
            if(recordTypeAttribute != null && recordTypeAttribute.isConst() && recordTypeAttribute.getType().isStr()) {
                // The cast holds because the attribute was just checked to be a constant of string
                // type, so its current value is read as the record type.
                final String actualRecordType = (String) recordTypeAttribute.getSeries().getCurrentValue();
                // Calling equals on the expected constant keeps a null current value from
                // throwing; it simply fails the match.
                return recordType.equals(actualRecordType);
            }
        }
        return false;
    }

    /**
     * Shared by every nested holder class so their constructors all throw the same message.
     */
    private static final String UNSUPP_MESSAGE = "This is a utility class and cannot be instantiated";

    /**
     * The attributes of output records
     */
    public static final class Attributes {
        /**
         * getAttribute looks this key up inside the record's "attributes" field, and all type
         * checks depend on it.
         */
        public static final String RECORD_TYPE = "record_type";
        public static final String PLOT_PLACEMENT = "plotPlacement";
        public static final String PRICE_COLOR = "priceColor";
        public static final String CUSTOM_CANDLE_SOURCE = "customCandleSource";
        public static final String UPDATE_MODE = "updateMode";
        private Attributes() {
            throw new UnsupportedOperationException(UNSUPP_MESSAGE);
        }
    }

    @Nullable
    private static ResultRecord getAttribute(@NotNull final ResultRecord record) {
        // Both lookups go through getAttribute, so a record with no attributes field, or with
        // attributes lacking record_type, counts as untyped.
        final ResultRecord attributes = record.getField("attributes");
        return attributes != null ? attributes.getField(Attributes.RECORD_TYPE) : null;
    }

    /**
     * Static helpers only; reflection-based construction fails here too.
     */
    private DxScriptRuntime() {
        throw new UnsupportedOperationException(UNSUPP_MESSAGE);
    }

    /**
     * Known DxScript enum names
     */
    public static final class Enums{

        /**
         * Trigger Strategy enum, that is acceptable by AlertRecord script.
         */
        public static final String ALERT_TRIGGER_STRATEGY = "Alert";

        /**
         * The alert enable flag that is acceptable by AlertRecord script.
         */
        public static final String ALERT_ENABLE = "AlertEnable";

        /**
         * The alert sound type that is acceptable by AlertRecord script.
         */
        public static final String ALERT_SOUND_TYPE = "Sound";

        /**
         * The line style that is acceptable by DxScript PlotRecord.
         */
        public static final String LINE_STYLE = "Line";

        /**
         * The marker style that is acceptable by DxScript PlotRecord.
         */
        public static final String MARKER_TYPE = "Marker";

        /**
         * The plot placement options that is acceptable by DxScript PlotRecord.
         */
        public static final String PLOT_PLACEMENT = "PlotPlacement";

        /**
         * The update mode options that is acceptable by DxScript.
         */
        public static final String UPDATE_MODE = "UpdateMode";

        /**
         * The plot placement options that is acceptable by DxScript ChartBubbleRecord.
         */
        public static final String BUBLE_PLACEMENT = "BubblePlacement";

        private Enums() {
            throw new UnsupportedOperationException(UNSUPP_MESSAGE);
        }
    }

    public static final class Functions{
        /**
         * The plot function name that is acceptable by DxScript PlotRecord.
         */
        public static final String PLOT = "plot";

        /**
         * The signal function name that is acceptable by DxScript.
         */
        public static final String SIGNAL = "signal";

        /**
         * The alert function name, acceptable by DxScript AlertRecord.
         */
        public static final String ALERT = "alert";

        /**
         * The cloud function name that is acceptable by DxScript CloudRecord.
         */
        public static final String CLOUD = "cloud";

        /**
         * The verticalLine function name that is acceptable by DxScript VerticalLineRecord.
         */
        public static final String VERTICAL_LINE = "verticalLine";

        /**
         * The label function name that is acceptable by DxScript LabelRecord.
         */
        public static final String LABEL = "label";

        /**
         * The colorFromRgb function name that is acceptable by DxScript.
         */
        public static final String COLOR_FROM_RGB = "colorFromRgb";

        /**
         * The chartBubble function name that is acceptable by DxScript ChartBubbleRecord.
         */
        public static final String CHART_BUBBLE = "chartBubble";

        private Functions() {
            throw new UnsupportedOperationException(UNSUPP_MESSAGE);
        }
    }

    public static final class Constants{
        /**
         * plotPlacement="drawLower"; for DxScript constant part of PlotRecord script.
         */
        public static final String PLOT_PLACEMENT_LOWER = "drawLower";

        /**
         * plotPlacement="drawOnVolume"; for DxScript constant part of PlotRecord script.
         */
        public static final String PLOT_PLACEMENT_ONVOLUME = "drawOnVolume";

        /**
         * updateMode="defaultMode"; for DxScript constant part.
         */
        public static final String UPDATE_MODE_DEFAULT = "defaultMode";

        /**
         * updateMode="fullRecalculateMode"; for DxScript constant part.
         */
        public static final String UPDATE_MODE_RECALCULATE = "fullRecalculateMode";

        private Constants() {
            throw new UnsupportedOperationException(UNSUPP_MESSAGE);
        }
    }

    /**
     * Special values of price input script data parameters
     */
    public static final class PriceInputScriptDataParameterValues {
        /**
         * An empty symbol is treated as a special value in price input parameters.
         */
        public static final String CHART_SYMBOL = "";

        /**
         * A period of zero is treated as a special value in price input parameters.
         */
        public static final Double CHART_PERIOD = 0D;

        private PriceInputScriptDataParameterValues() {
            throw new UnsupportedOperationException(UNSUPP_MESSAGE);
        }
    }

    /**
     * Names of price input script data parameters
     */
    public static final class PriceInputScriptDataParameterNames {
        /**
         * Parameter names paired with the special values above.
         */
        public static final String SYMBOL = "symbol";

        public static final String PERIOD = "period";

        private PriceInputScriptDataParameterNames() {
            throw new UnsupportedOperationException(UNSUPP_MESSAGE);
        }
    }
}
