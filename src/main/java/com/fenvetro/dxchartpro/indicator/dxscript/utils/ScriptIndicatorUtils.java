/*
 * Static helpers that connect the script engine's process results and parameters to chart
 * indicators. The output getters select records from a Process result through getMatchedOutput:
 * the result itself when it matches a predicate, otherwise the matching fields of an untyped
 * result record. Alerts are taken instead from the fields of the result's attributes record.
 * setScriptInput converts chart-side Java values into script parameter values on a builder.
 * Several helpers read non-public fields such as region and iniSeries by reflection to link
 * outputs to the source regions of input parameters, and they treat reflection failures as no
 * match.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.utils;

import com.fenvetro.dxchartpro.indicator.api.IndicatorPriceInputType;
import com.fenvetro.dxchartpro.indicator.dxscript.shell.DxScriptRuntime;
import com.fenvetro.dxchartpro.indicator.dxscript.shell.records.PlotRecord;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.theme.color.ColorType;
import com.fenvetro.dxchartpro.utils.ReflectionUtils;
import com.fenvetro.dxsp.Process;
import com.fenvetro.dxsp.ResultRecord;
import com.fenvetro.dxsp.ResultSeries;
import com.fenvetro.dxsp.Script;
import com.fenvetro.dxsp.ScriptMeta;
import com.fenvetro.dxsp.ScriptParamValue;
import com.fenvetro.dxsp.Shell;
import com.fenvetro.dxsp.source.SourceCodeRegion;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.awt.Color;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

/**
 * Utility class which contains static helper methods to work with indicators in script context.
 */
public final class ScriptIndicatorUtils {

    /**
     * Name of the field that is read and written by reflection on parameter values to carry their
     * source code region.
     */
    public static final String REGION_FIELD_NAME = "region";

    /**
     * Collect all plot outputs from the specified process.
     *
     * @return valid plot outputs from the specified process
     */
    @NotNull
    public static Stream<@NotNull ResultRecord> getPlotStream(@NotNull Process process) {
        return getMatchedOutput(process, ScriptIndicatorUtils::isPlotOutput);
    }

    /**
     * Extracts id from the given plot output. The generated name of the output is used, or "@default" if it is empty.
     */
    @NotNull
    public static String getPlotId(@NotNull ResultRecord output) {
        String plotOutputName = output.getGeneratedName();
        boolean namedPlotOutput = !Strings.isNullOrEmpty(plotOutputName);
        return namedPlotOutput ? plotOutputName : "@default";
    }

    /**
     * Extracts field which contains numeric value of the plot from {@link ResultRecord} with
     * record type that originates from plot function call.
     */
    @NotNull
    public static ResultRecord getPlotValueField(@NotNull ResultRecord output) {
        // A plot record yields its value field, a bare numeric or boolean output is itself the
        // value, and anything else throws UnsupportedOperationException.
        if (DxScriptRuntime.isPlotRecord(output)) {
            return PlotRecord.getValue(output);
        } else if (isPlotValueField(output)) {
            return output;
        } else {
            throw new UnsupportedOperationException("ResultRecord output has unexpected type !");
        }
    }

    public static void setScriptInput(Shell shell,
        @NotNull Script script, @NotNull Script.Builder scriptProcessBuilder, @NotNull String name, @NotNull Object value)
    {
        // The original parameter's region is captured first so a color parameter rebuilt from a
        // number can keep it; if it cannot be read, it stays null.
        ScriptParamValue initialValue = script.getParamValue(name);
        SourceCodeRegion initialRegion = null;
        if (isRegionConfigurable(initialValue)) {
            try {
                initialRegion = (SourceCodeRegion) ReflectionUtils.getFieldByName(initialValue, REGION_FIELD_NAME);
            } catch (NoSuchFieldException | IllegalAccessException ignored) {}
        }
        if (value instanceof String) {
            // Strings are wrapped in double quotes so the script receives a string literal.
            scriptProcessBuilder.setParam(name, "\"" + value + "\"");
        } else if (value instanceof Boolean || value instanceof Double) {
            scriptProcessBuilder.setParam(name, String.valueOf(value));
        } else if (value instanceof IndicatorPriceInputType) {
            String dataSourceName = DxScriptDataUtils.toScriptDataName((IndicatorPriceInputType)value);
            scriptProcessBuilder.setParam(name, dataSourceName);
        } else if (value instanceof ChartColor || value instanceof Color) {
            // Both color kinds are converted through ChartColor into the script's numeric color
            // encoding.
            double scriptColor = DxScriptColorUtils.toScriptColor(value instanceof ChartColor
                    ? (ChartColor)value : ChartColor.valueOf((Color)value));
            try {
                ScriptParamValue paramValue = shell.getParamValueFactory().createNum(scriptColor);
                // The region is copied only when both values are of the recognized implementation
                // class, since the field is set by reflection.
                if (initialRegion != null && isRegionConfigurable(paramValue)) {
                    ReflectionUtils.setFieldByName(paramValue, REGION_FIELD_NAME, initialRegion);
                }
                scriptProcessBuilder.setParam(name, paramValue);
            } catch (Exception ex) {
                // Any failure while creating the value or setting its field is rethrown as an
                // unchecked exception.
                throw new IllegalStateException(ex);
            }
        } else if (value instanceof Enum) {
            ScriptParamValue defaultValue = script.getParamValue(name);
            // Enum values are accepted only for parameters whose script default exists and has an
            // enum type; otherwise checkState throws IllegalStateException.
            Preconditions.checkState(defaultValue != null, "Cannot get default value for parameter %s", name);
            Preconditions.checkState(defaultValue.getType().isEnum(), "Enum value cannot be used for parameter %s", name);
            try {
                ScriptParamValue paramValue = shell.getParamValueFactory().createEnum((Enum<?>)value);
                scriptProcessBuilder.setParam(name, paramValue);
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        } else if (value instanceof Integer) {
            // Integers are passed in decimal text form, as Boolean and Double values are.
            String strInteger = (value).toString();
            scriptProcessBuilder.setParam(name, strInteger);
        } else if (value instanceof LocalDate) {
            // An ISO yyyy-MM-dd date becomes the digits yyyyMMdd.
            String strLocalDate = ((LocalDate) value).toString().replace("-", "").trim();
            scriptProcessBuilder.setParam(name, strLocalDate);
        } else if (value instanceof LocalTime) {
            // A time loses its colons, e.g. 09:30 becomes 0930 and 09:30:15 becomes 093015;
            // LocalTime omits zero seconds, so the digit count varies.
            String strLocalTime = ((LocalTime) value).toString().replace(":", "").trim();
            scriptProcessBuilder.setParam(name, strLocalTime);
        } else {
            // Types not handled above, such as Long or Float, end up here.
            throw new IllegalStateException("unsopported input value type: " + value.getClass().getName());
        }
    }

    /**
     * Returns all alert outputs from the specified process.
     *
     * @param process process
     * @return all alert outputs from the specified process
     */
    @NotNull
    public static Stream<@NotNull ResultRecord> getAlertStream(@NotNull Process process) {
        ResultRecord scriptResult = process.getResult();
        // Non-record results and typed records have no alert fields.
        if (!scriptResult.getType().isRec() || DxScriptRuntime.isTypedRecord(scriptResult)) {
            return Stream.empty();
        }
        ResultRecord scriptAttribute = getAttributes(scriptResult);
        if (scriptAttribute != null) {
            // Alerts are looked for among the attributes record's fields, not among the top-level
            // fields that getMatchedOutput scans.
            return scriptAttribute.getFields().stream().filter(DxScriptRuntime::isAlertRecord);
        }
        return Stream.empty();
    }

    /**
     * Get generated id of the alert output.
     *
     * @param alertOutput alert output
     * @return id of the alert output
     */
    @NotNull
    public static String getAlertId(@NotNull ResultRecord alertOutput) {
        return alertOutput.getGeneratedName();
    }

    public static boolean isColorAllowedForPlot(@NotNull ChartColor color) {
        // Uptick and downtick color types are rejected; every other color type is allowed.
        return color.getColorType() != ColorType.UPTICK && color.getColorType() != ColorType.DOWNTICK;
    }

    /**
     * Returns all cloud record output from the specified process.
     *
     * @param process process
     * @return all cloud record output from the specified process
     */
    @NotNull
    public static Stream<@NotNull ResultRecord> getCloudStream(@NotNull Process process) {
        return getMatchedOutput(process, DxScriptRuntime::isCloudRecord);
    }

    /**
     * Returns all vertical line record output from the specified process.
     *
     * @param process process
     * @return all vertical line record output from the specified process
     */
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

    @NotNull
    public static Stream<@NotNull ResultRecord> getChartProfileStream(@NotNull Process process) {
        return getMatchedOutput(process, DxScriptRuntime::isProfileRecord);
    }

    @NotNull
    public static Stream<@NotNull ResultRecord> getPlotCandleStream(@NotNull Process process) {
        return getMatchedOutput(process, DxScriptRuntime::isPlotCandleRecord);
    }

    private static ResultRecord getAttributes(@NotNull ResultRecord record) {
        // Returns null when the field is absent or is not a record.
        ResultRecord attributes = record.getField("attributes");
        if (attributes != null && attributes.getType().isRec()) {
            return attributes;
        }
        return null;
    }

    private static Stream<@NotNull ResultRecord> getMatchedOutput(@NotNull Process process, Predicate<ResultRecord> outputPredicate) {
        ResultRecord scriptResult = process.getResult();
        // A result that matches the predicate is returned alone; a typed record that does not
        // match is not searched for fields.
        if (outputPredicate.test(scriptResult)) {
            return Stream.of(scriptResult);
        } else if (!scriptResult.getType().isRec() || DxScriptRuntime.isTypedRecord(scriptResult)) {
            return Stream.empty();
        }
        return scriptResult.getFields().stream().filter(outputPredicate);
    }

    private static boolean isPlotOutput(@NotNull ResultRecord field) {
        // Record outputs count only if they are plot records; non-record outputs count if they are
        // numeric or boolean.
        if (field.getType().isRec()) {
            return DxScriptRuntime.isPlotRecord(field);
        } else {
            return isPlotValueField(field);
        }
    }

    private static boolean isPlotValueField(@NotNull ResultRecord valueField) {
        return valueField.getType().isNum() ||
               valueField.getType().isBool();
    }

    /**
     * Null values are not configurable; only values of the recognized class have their region
     * field read or written.
     */
    private static boolean isRegionConfigurable(ScriptParamValue value) {
        // The implementation class is recognized by its simple name
        return value != null && "ScriptParamValueImpl".equals(value.getClass().getSimpleName());
    }

    /**
     * Check if the result can be processed as individually configurable
     * @param record result to check
     * @param inputsRegions plot input regions
     * @return true if <code>record</code> is configurable by a user
     */
    public static boolean isRecordIndividuallyConfigurable(@NotNull ResultRecord record, Collection<SourceCodeRegion> inputsRegions) {
        // Const records qualify unless their series was initialised from one of the input regions.
        return record.isConst() && !isSeriesFromInputParameter(record.getSeries(), inputsRegions);
    }

    /**
     * Extracts the list of regions of the inputs from the script meta
     * @param scriptMeta script meta information
     * @return the list of regions of the inputs
     */
    @NotNull
    public static List<SourceCodeRegion> getInputParametersRegions(ScriptMeta scriptMeta) {
        List<SourceCodeRegion> result = new ArrayList<>();
        int inputParameterIndex = 0;
        while (true) {
            // Defaults are read by index from 0 until the first null; parameters whose region
            // cannot be read are skipped, so list positions need not match parameter indexes.
            ScriptParamValue paramValue = scriptMeta.getParamDefault(inputParameterIndex++);
            // An empty result is returned as Collections.emptyList(), which cannot be modified.
            if (paramValue == null) return result.isEmpty() ? Collections.emptyList() : result;

            try {
                result.add((SourceCodeRegion) ReflectionUtils.getFieldByName(paramValue, REGION_FIELD_NAME));
            } catch (Exception e) {
                // SKIP
            }
        }
    }

    private static boolean isSeriesFromInputParameter(ResultSeries series, Collection<SourceCodeRegion> inputsRegions) {
        // With no input regions no series can match, so the reflection is skipped.
        if (inputsRegions.isEmpty()) {
            return false;
        }
        try {
            Object iniSeries = ReflectionUtils.getFieldByName(series, "iniSeries");
            SourceCodeRegion region = iniSeries != null ? (SourceCodeRegion) ReflectionUtils.getFieldByName(iniSeries, REGION_FIELD_NAME) : null;
            // A missing or unknown region counts as not coming from an input, as does any
            // reflection failure below.
            if (region == null || region.equals(SourceCodeRegion.ofUnknown())) {
                return false;
            }
            return inputsRegions.contains(region);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isValueAvailableExt(ResultRecord record, int currentTick, int firstVisibleCandleIndex) {
        // When the record's prefetch equals the first visible candle index, the record's own
        // availability is used directly.
        if (record.getPrefetch() == firstVisibleCandleIndex) {
            return record.isValueAvailable();
        }

        boolean isSetOnCurrentTick = false;
        Class<? extends ResultRecord> clz = record.getClass();
        // Only the recognized series implementation is inspected; its initial series'
        // isSetOnCurrentTick method is called by reflection, and any failure leaves the flag
        // false.
        if ("ResultSeriesImpl".equals(clz.getSimpleName())) {
            try {
                Object series = ReflectionUtils.getFieldByName(record, "iniSeries");
                if (series != null) {
                    Method isSetOnCurrentTickMethod = series.getClass().getMethod("isSetOnCurrentTick");
                    isSetOnCurrentTickMethod.setAccessible(true);
                    isSetOnCurrentTick = (boolean) isSetOnCurrentTickMethod.invoke(series);
                }
            } catch (NoSuchFieldException | IllegalAccessException | NoSuchMethodException | InvocationTargetException ignored) {}
        }

        // A value set on the current tick counts as available only from the first visible candle
        // on; e.g. with first visible index 50, tick 49 gives false and tick 50 gives true.
        // Otherwise the record decides.
        return isSetOnCurrentTick ? currentTick >= firstVisibleCandleIndex : record.isValueAvailable();
    }

    private ScriptIndicatorUtils() {
        // Throwing here also blocks instantiation through reflection.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

}
