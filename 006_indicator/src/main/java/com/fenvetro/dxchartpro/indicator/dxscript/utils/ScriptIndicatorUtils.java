/*
 * Picks script outputs out of a Process result and turns indicator input values into script
 * parameters. Every output stream except alerts goes through getMatchedOutput: the whole result is
 * returned alone if it matches the predicate. Otherwise the fields of an untyped record result are
 * filtered, and any other result gives an empty stream. Alerts are looked up among the fields of
 * the result's "attributes" record instead. setScriptInput writes one parameter into a
 * Script.Builder, choosing its text or value form by the runtime type of the value.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.utils;

import com.fenvetro.dxchartpro.indicator.api.IndicatorPriceInputType;
import com.fenvetro.dxchartpro.indicator.dxscript.shell.DxScriptRuntime;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.theme.color.ColorType;
import com.fenvetro.dxsp.Process;
import com.fenvetro.dxsp.ResultRecord;
import com.fenvetro.dxsp.Script;
import com.fenvetro.dxsp.ScriptParamValue;
import com.fenvetro.dxsp.Shell;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.awt.Color;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

/**
 * Contains utils to help with script output.
 */
public final class ScriptIndicatorUtils {
    
    /**
     * Plot outputs are records accepted by DxScriptRuntime.isPlotRecord, or bare numeric or
     * boolean values; see isPlotOutput.
     */
    @NotNull
    public static Stream<@NotNull ResultRecord> getPlotStream(@NotNull Process process) {
        return getMatchedOutput(process, ScriptIndicatorUtils::isPlotOutput);
    }

    @NotNull
    public static String getPlotId(@NotNull ResultRecord output) {
        String plotOutputName = output.getGeneratedName();
        boolean namedPlotOutput = !Strings.isNullOrEmpty(plotOutputName);

        // All unnamed plot outputs share the id "@default", so two unnamed outputs in one result
        // get the same id.
        return namedPlotOutput ? plotOutputName : "@default";
    }

    @NotNull
    public static ResultRecord getPlotValueField(@NotNull ResultRecord output) {
        // A plot record yields its value field, and a bare number or boolean is already the value.
        // Any other record type throws, so callers should pass only elements of getPlotStream.
        if (DxScriptRuntime.isPlotRecord(output)) {
            return DxScriptRuntime.PlotRecord.getValue(output);
        } else if (isPlotValueField(output)) {
            return output;
        }

        throw new UnsupportedOperationException("ResultRecord output has unexpected type !");
    }

    /**
     * The branches are tested in order, so IndicatorPriceInputType and ChartColor values are
     * handled by their own branches before the generic Enum branch is reached.
     */
    public static void setScriptInput(Shell shell, @NotNull Script script, @NotNull Script.Builder scriptProcessBuilder, @NotNull String name, @NotNull Object value) {
        if (value instanceof String) {
            // Strings are passed as quoted literals, so abc becomes "abc" in the script text.
            scriptProcessBuilder.setParam(name, "\"" + value + "\"");
        } else if (value instanceof Boolean || value instanceof Double) {
            // Booleans and doubles use their Java text, e.g. true or 1.5.
            scriptProcessBuilder.setParam(name, String.valueOf(value));
        } else if (value instanceof IndicatorPriceInputType) {
            String dataSourceName = DxScriptDataUtils.toScriptDataName((IndicatorPriceInputType) value);
            scriptProcessBuilder.setParam(name, dataSourceName);
        } else if (value instanceof ChartColor) {
            double scriptColor = DxScriptColorUtils.toScriptColor((ChartColor) value);
            scriptProcessBuilder.setParam(name, String.valueOf(scriptColor));
        } else if (value instanceof Color) {
            // An AWT Color is first wrapped as a ChartColor, so both colour kinds go through the
            // same numeric conversion.
            double scriptColor = DxScriptColorUtils.toScriptColor(ChartColor.valueOf((Color) value));
            scriptProcessBuilder.setParam(name, String.valueOf(scriptColor));
        } else if (value instanceof Enum) {
            // The script must declare this parameter with an enum default value; otherwise
            // checkState throws IllegalStateException before any value is built.
            ScriptParamValue defaultValue = script.getParamValue(name);
            Preconditions.checkState(defaultValue != null, "Cannot get default value for parameter %s", name);
            Preconditions.checkState(defaultValue.getType().isEnum(), "Enum value cannot be used for parameter %s", name);

            try {
                // Checked failures from the factory are rethrown unchecked as
                // IllegalStateException.
                ScriptParamValue paramValue = shell.getParamValueFactory().createEnum((Enum) value);

                scriptProcessBuilder.setParam(name, paramValue);
            } catch (Exception ex) {
                // Impossible situation because enum type checked before
                throw new IllegalStateException(ex);
            }
        } else if (value instanceof Integer) {
            String strInteger = ((Integer) value).toString();
            scriptProcessBuilder.setParam(name, strInteger);
        } else if (value instanceof LocalDate) {
            // ISO text yyyy-MM-dd loses its dashes and becomes the eight digits yyyyMMdd.
            String strLocalDate = ((LocalDate) value).toString().replace("-", "").trim();
            scriptProcessBuilder.setParam(name, strLocalDate);
        } else if (value instanceof LocalTime) {
            // LocalTime text drops zero seconds, so 09:30 becomes 0930 while 09:30:15 becomes
            // 093015, and the length of the result varies.
            String strLocalTime = ((LocalTime) value).toString().replace(":", "").trim();
            scriptProcessBuilder.setParam(name, strLocalTime);
        } else {
            // Types not listed above, such as Long or Float, are rejected here.
            throw new IllegalStateException("unsopported input value type: " + value.getClass().getName());
        }
    }

    @NotNull
    public static Stream<@NotNull ResultRecord> getAlertStream(@NotNull Process process) {
        ResultRecord scriptResult = process.getResult();
        // Alerts are searched only in an untyped record result; a typed record or a plain value
        // yields no alerts.
        if (scriptResult.getType().isRec() && !DxScriptRuntime.isTypedRecord(scriptResult)) {
            ResultRecord scriptAttribute = getAttributes(scriptResult);
            if (scriptAttribute != null)
                return scriptAttribute.getFields().stream().filter(DxScriptRuntime::isAlertRecord);
        }

        return Stream.empty();
    }

    @NotNull
    public static String getAlertId(@NotNull ResultRecord alertOutput) {
        return alertOutput.getGeneratedName();
    }

    /**
     * Uptick and downtick colour types are refused for plots; every other colour type is allowed.
     */
    public static boolean isColorAllowedForPlot(@NotNull ChartColor color) {
        return color.getColorType() != ColorType.UPTICK && color.getColorType() != ColorType.DOWNTICK;
    }

    @NotNull
    public static Stream<@NotNull ResultRecord> getCloudStream(@NotNull Process process) {
        return getMatchedOutput(process, DxScriptRuntime::isCloudRecord);
    }

    @NotNull
    public static Stream<@NotNull ResultRecord> getVerticalLineStream(@NotNull Process process) {
        return getMatchedOutput(process, DxScriptRuntime::isVerticalLineRecord);
    }

    @NotNull
    public static Stream<@NotNull ResultRecord> getLabels(@NotNull Process process) {
        return getMatchedOutput(process, DxScriptRuntime::isLabelRecord);
    }

    @NotNull
    public static Stream<@NotNull ResultRecord> getChartBubbleStream(@NotNull Process process) {
        return getMatchedOutput(process, DxScriptRuntime::isChartBubbleRecord);
    }

    /**
     * Returns the "attributes" field only when it is itself a record, else null.
     */
    private static ResultRecord getAttributes(@NotNull ResultRecord record) {
        ResultRecord attributes = record.getField("attributes");
        if (attributes != null && attributes.getType().isRec()) {
            return attributes;
        }

        return null;
    }

    private static Stream<@NotNull ResultRecord> getMatchedOutput(@NotNull Process process, Predicate<ResultRecord> outputPredicate) {
        ResultRecord scriptResult = process.getResult();
        // A result that matches as a whole is the only element, and its fields are not searched.
        if (outputPredicate.test(scriptResult))
            return Stream.of(scriptResult);

        // Typed records are not split, so fields inside a non-matching typed record are never
        // reported.
        if (scriptResult.getType().isRec() && !DxScriptRuntime.isTypedRecord(scriptResult)) {
            return scriptResult.getFields().stream().filter(outputPredicate);
        }

        return Stream.empty();
    }

    /**
     * Records count only as plot records, while non-record values count when numeric or boolean.
     */
    private static boolean isPlotOutput(@NotNull ResultRecord field) {
        if (field.getType().isRec()) {
            return DxScriptRuntime.isPlotRecord(field);
        } else {
            return isPlotValueField(field);
        }
    }

    private static boolean isPlotValueField(@NotNull ResultRecord valueField) {
        return valueField.getType().isNum() || valueField.getType().isBool();
    }

    private ScriptIndicatorUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
