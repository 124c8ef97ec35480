/*
 * Static helpers connect chart indicators to the dxsp script engine. They pick plot, alert, cloud,
 * vertical line, label, bubble, profile and candle outputs out of a finished Process result, turn
 * chart-side input values into parameters on a Script.Builder, and answer availability and
 * configurability questions about result records. The output getters share getMatchedOutput, which
 * accepts either the whole result or the fields of an untyped result record. Several helpers read
 * private fields such as "region" and "iniSeries" by reflection and check runtime class simple
 * names, so they depend on the engine's implementation classes.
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
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

public final class ScriptIndicatorUtils {

    /**
     * Field name read and written by reflection on parameter values and series objects to reach
     * their SourceCodeRegion.
     */
    public static final String REGION_FIELD_NAME = "region";

    @NotNull
    public static Stream<@NotNull ResultRecord> getPlotStream(@NotNull Process process) {
        // A plot output is either a plot record or a bare number or boolean field, so isPlotOutput
        // branches on whether the field is a record.
        return getMatchedOutput(process, ScriptIndicatorUtils::isPlotOutput);
    }

    @NotNull
    public static String getPlotId(@NotNull ResultRecord output) {
        String plotOutputName = output.getGeneratedName();
        boolean namedPlotOutput = !Strings.isNullOrEmpty(plotOutputName);
        // A null or empty generated name gives "@default", so every unnamed plot output gets that
        // same id.
        return namedPlotOutput ? plotOutputName : "@default";
    }

    @NotNull
    public static ResultRecord getPlotValueField(@NotNull ResultRecord output) {
        // Plot records carry their value in a nested field that PlotRecord.getValue extracts,
        // while bare number or boolean outputs already are the value; anything else throws, so
        // callers should pass only outputs that isPlotOutput accepts.
        if (DxScriptRuntime.isPlotRecord(output)) {
            return PlotRecord.getValue(output);
        } else if (isPlotValueField(output)) {
            return output;
        } else {
            throw new UnsupportedOperationException("ResultRecord output has unexpected type !");
        }
    }

    public static void setScriptInput(Shell shell, @NotNull Script script, @NotNull Script.Builder scriptProcessBuilder,
                                      @NotNull String name, @NotNull Object value)
    {
        // Captures the source region of the script's current value for this parameter before it is
        // replaced, so a rebuilt color value can keep that region; it is read only for the
        // engine's ScriptParamValueImpl, and reflection errors leave it null.
        var initialValue = script.getParamValue(name);
        SourceCodeRegion initialRegion = null;
        if (isRegionConfigurable(initialValue)) {
            try {
                initialRegion = (SourceCodeRegion) ReflectionUtils.getFieldByName(initialValue, REGION_FIELD_NAME);
            } catch (NoSuchFieldException | IllegalAccessException ignored) {}
        }

        if (value instanceof String) {
            // Strings are passed as quoted literals, e.g. abc becomes "abc".
            scriptProcessBuilder.setParam(name, '\"' + (String) value + '\"');
        } else if (value instanceof Boolean || value instanceof Double) {
            // Booleans and doubles use their Java text form, e.g. true or 1.5.
            scriptProcessBuilder.setParam(name, String.valueOf(value));
        } else if (value instanceof IndicatorPriceInputType) {
            // Price input types become the script data source name and are passed without the
            // quotes that strings get.
            String dataSourceName = DxScriptDataUtils.toScriptDataName((IndicatorPriceInputType) value);
            scriptProcessBuilder.setParam(name, dataSourceName);
        } else if (value instanceof ChartColor || value instanceof Color) {
            // AWT colors are wrapped as ChartColor first, then both kinds are encoded into the
            // script's numeric color value.
            double scriptColor = DxScriptColorUtils.toScriptColor(
                value instanceof ChartColor? (ChartColor) value:
                    ChartColor.valueOf((Color) value));

            try {
                var paramValue = shell.getParamValueFactory().createNum(scriptColor);
                // Colors become typed numeric param values instead of text so the captured region
                // can be copied onto them; any failure from the factory or reflection is rethrown
                // as IllegalStateException.
                if ((initialRegion != null) && isRegionConfigurable(paramValue)) {
                    ReflectionUtils.setFieldByName(paramValue, REGION_FIELD_NAME, initialRegion);
                }

                scriptProcessBuilder.setParam(name, paramValue);
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        } else if (value instanceof Enum) {
            var defaultValue = script.getParamValue(name);
            // Enums are accepted only when the script declares this parameter with an enum
            // default; otherwise checkState throws IllegalStateException naming the parameter.
            Preconditions.checkState(defaultValue != null, "Cannot get default value for parameter %s", name);
            Preconditions.checkState(defaultValue.getType().isEnum(), "Enum value cannot be used for parameter %s", name);

            try {
                var paramValue = shell.getParamValueFactory().createEnum((Enum<?>) value);
                scriptProcessBuilder.setParam(name, paramValue);
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        } else if (value instanceof Integer) {
            String strInteger = ((Integer) value).toString();
            scriptProcessBuilder.setParam(name, strInteger);
        } else if (value instanceof LocalDate) {
            // The ISO date text loses its dashes, so yyyy-MM-dd becomes the eight digits yyyyMMdd.
            String strLocalDate = ((LocalDate) value).toString().replace("-", "").trim();
            scriptProcessBuilder.setParam(name, strLocalDate);
        } else if (value instanceof LocalTime) {
            // LocalTime.toString omits zero seconds, so 09:30 gives 0930 while 09:30:15 gives
            // 093015; fractional seconds keep their dot.
            String strLocalTime = ((LocalTime) value).toString().replace(":", "").trim();
            scriptProcessBuilder.setParam(name, strLocalTime);
        } else {
            // Any type not matched above, such as Long or Float, is rejected here.
            throw new IllegalStateException("unsopported input value type: " + value.getClass().getName());
        }
    }

    @NotNull
    public static Stream<@NotNull ResultRecord> getAlertStream(@NotNull Process process) {
        var scriptResult = process.getResult();
        // Alerts are searched only in an untyped record result; a scalar or typed record result
        // yields no alerts.
        if (!scriptResult.getType().isRec() || DxScriptRuntime.isTypedRecord(scriptResult)) {
            return Stream.empty();
        }

        // Alerts sit under the "attributes" sub-record rather than at the top level; a missing or
        // non-record attributes field gives an empty stream.
        var scriptAttribute = getAttributes(scriptResult);
        if (scriptAttribute != null) {
            return scriptAttribute.getFields().stream().filter(DxScriptRuntime::isAlertRecord);
        } else {
            return Stream.empty();
        }
    }

    @NotNull
    public static String getAlertId(@NotNull ResultRecord alertOutput) {
        // No "@default" fallback is applied here, unlike getPlotId.
        return alertOutput.getGeneratedName();
    }

    public static boolean isColorAllowedForPlot(@NotNull ChartColor color) {
        // Only the uptick and downtick color types are excluded from plots; every other color type
        // is allowed.
        return color.getColorType() != ColorType.UPTICK &&
            color.getColorType() != ColorType.DOWNTICK;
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

    @NotNull
    public static Stream<@NotNull ResultRecord> getChartProfileStream(@NotNull Process process) {
        return getMatchedOutput(process, DxScriptRuntime::isProfileRecord);
    }

    @NotNull
    public static Stream<@NotNull ResultRecord> getPlotCandleStream(@NotNull Process process) {
        return getMatchedOutput(process, DxScriptRuntime::isPlotCandleRecord);
    }

    private static ResultRecord getAttributes(@NotNull ResultRecord record) {
        var attributes = record.getField("attributes");
        // A non-record attributes field is reported as null, so callers need only one null check.
        return (attributes != null) && attributes.getType().isRec()? attributes: null;
    }

    private static Stream<@NotNull ResultRecord> getMatchedOutput(@NotNull Process process,
                                                                  Predicate<ResultRecord> outputPredicate)
    {
        var scriptResult = process.getResult();
        // The whole result is tested first, so a script returning a single matching output yields
        // a one-element stream; otherwise only the direct fields of an untyped record are scanned,
        // one level deep.
        if (outputPredicate.test(scriptResult)) {
            return Stream.of(scriptResult);
        }

        if (!scriptResult.getType().isRec() || DxScriptRuntime.isTypedRecord(scriptResult)) {
            return Stream.empty();
        }

        return scriptResult.getFields().stream().filter(outputPredicate);
    }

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

    private static boolean isRegionConfigurable(ScriptParamValue value) {
        // Matched by simple class name, so null and any other implementation are treated as
        // carrying no region.
        return (value != null) && "ScriptParamValueImpl".equals(value.getClass().getSimpleName());
    }

    public static boolean isRecordIndividuallyConfigurable(@NotNull ResultRecord record, ScriptMeta scriptMeta) {
        // A record is individually configurable only if it is constant and its series does not
        // come from an input parameter default.
        return record.isConst() && !isSeriesFromInputParameter(record.getSeries(), scriptMeta);
    }

    private static boolean isSeriesFromInputParameter(ResultSeries series, ScriptMeta scriptMeta) {
        try {
            // compares the source region of the series with the regions of the input parameter defaults
            Object iniSeries = ReflectionUtils.getFieldByName(series, "iniSeries");
            // A missing iniSeries, a missing region or the unknown region means no link can be
            // shown, so the answer is false.
            SourceCodeRegion sourceCodeRegion = (iniSeries != null)? (SourceCodeRegion) ReflectionUtils.getFieldByName(iniSeries, REGION_FIELD_NAME): null;
            if ((sourceCodeRegion == null) || sourceCodeRegion.equals(SourceCodeRegion.ofUnknown())) {
                return false;
            }

            // Walks parameter defaults by index until getParamDefault returns null, and the first
            // default whose region equals the series region gives true; any reflection or cast
            // failure ends the search with false.
            for (int paramIndex = 0; ; ++paramIndex) {
                ScriptParamValue paramValue = scriptMeta.getParamDefault(paramIndex);
                if (paramValue == null) {
                    return false;
                }

                SourceCodeRegion inputRegion = (SourceCodeRegion) ReflectionUtils.getFieldByName(paramValue, REGION_FIELD_NAME);
                if (Objects.equals(sourceCodeRegion, inputRegion)) {
                    return true;
                }
            }
        } catch (Exception ex) {
            return false;
        }
    }

    public static boolean isValueAvailableExt(ResultRecord record, int currentTick, int firstVisibleCandleIndex) {
        // When the record's prefetch equals the first visible candle index, the engine's own
        // availability answer is used directly.
        if (record.getPrefetch() == firstVisibleCandleIndex) {
            return record.isValueAvailable();
        }

        boolean isSetOnCurrentTick = false;
        Class<? extends ResultRecord> clz = record.getClass();
        // For the engine's series implementation, asks its iniSeries by reflection whether it was
        // set on the current tick; any reflective failure leaves the flag false.
        if ("ResultSeriesImpl".equals(clz.getSimpleName())) {
            try {
                Object series = ReflectionUtils.getFieldByName(record, "iniSeries");
                if (series != null) {
                    Method isSetOnCurrentTickMethod = series.getClass().getMethod("isSetOnCurrentTick");
                    isSetOnCurrentTickMethod.setAccessible(true);

                    isSetOnCurrentTick = (boolean) isSetOnCurrentTickMethod.invoke(series);
                }
            } catch (NoSuchFieldException | IllegalAccessException
                    | NoSuchMethodException | InvocationTargetException ignored) { }
        }

        // A series set on the current tick counts as available once currentTick reaches the first
        // visible candle, e.g. with index 50, tick 49 gives false and tick 50 gives true;
        // otherwise isValueAvailable decides.
        return isSetOnCurrentTick? currentTick >= firstVisibleCandleIndex: record.isValueAvailable();
    }

    private ScriptIndicatorUtils() {
        // Throwing here also blocks instantiation through reflection, not just through normal
        // construction.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
