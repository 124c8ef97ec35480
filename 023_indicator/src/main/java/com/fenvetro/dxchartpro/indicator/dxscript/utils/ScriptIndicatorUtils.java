/*
 * Bridges script inputs and finished script runs to the indicator layer. Before a run,
 * setScriptInput turns Java input values into parameter text or values on a script builder. After
 * the run, the stream methods pick records out of Process.getResult through getMatchedOutput,
 * which accepts either the result itself or the direct fields of an untyped record result; alerts
 * are read instead from that result's attributes record. The id helpers then name each picked
 * record, and no member keeps state.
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

public final class ScriptIndicatorUtils {

    /**
     * A plot is either a plot record or a bare numeric or boolean value, as decided by
     * isPlotOutput.
     */
    public static @NotNull Stream<@NotNull ResultRecord> getPlotStream(@NotNull Process process) {
        return getMatchedOutput(process, ScriptIndicatorUtils::isPlotOutput);
    }

    public static @NotNull String getPlotId(@NotNull ResultRecord output) {
        String plotOutputName = output.getGeneratedName();

        boolean namedPlotOutput = !Strings.isNullOrEmpty(plotOutputName);
        return namedPlotOutput ? plotOutputName : "@default";
    }

    /**
     * Unwraps a plot record to its value field and passes a bare number or boolean through
     * unchanged; any other record throws, so callers should pass only records taken from
     * getPlotStream.
     */
    public static @NotNull ResultRecord getPlotValueField(@NotNull ResultRecord output) {
        if (DxScriptRuntime.isPlotRecord(output)) {
            return DxScriptRuntime.PlotRecord.getValue(output);
        } else if (isPlotValueField(output)) {
            return output;
        } else {
            throw new UnsupportedOperationException("ResultRecord output has unexpected type !");
        }
    }

    /**
     * Each Java type is tested in turn and mapped to the script's literal form. The shell is used
     * only for enum values, and a type outside the list throws IllegalStateException.
     */
    public static void setScriptInput(Shell shell, @NotNull Script script, @NotNull Script.Builder scriptProcessBuilder,
            @NotNull String name, @NotNull Object value)
    {
        if (value instanceof String) {
            // Strings are wrapped in double quotes, so abc is passed as "abc".
            scriptProcessBuilder.setParam(name, "\"" + value + "\"");
        } else if (value instanceof Boolean || value instanceof Double) {
            scriptProcessBuilder.setParam(name, String.valueOf(value));
        } else if (value instanceof IndicatorPriceInputType) {
            // IndicatorPriceInputType is tested before the generic Enum branch, so a value of that
            // type is passed as a data-source name.
            String dataSourceName = DxScriptDataUtils.toScriptDataName((IndicatorPriceInputType) value);
            scriptProcessBuilder.setParam(name, dataSourceName);
        } else if (value instanceof ChartColor) {
            double scriptColor = DxScriptColorUtils.toScriptColor((ChartColor) value);
            scriptProcessBuilder.setParam(name, String.valueOf(scriptColor));
        } else if (value instanceof Color) {
            // An AWT Color is first turned into a ChartColor, so it gets the same numeric encoding
            // as the branch above.
            double scriptColor = DxScriptColorUtils.toScriptColor(ChartColor.valueOf((Color) value));
            scriptProcessBuilder.setParam(name, String.valueOf(scriptColor));

        } else if (value instanceof Enum) {
            // The script's own declared value for this name is read to check that the parameter is
            // an enum before any value is built.
            ScriptParamValue defaultValue = script.getParamValue(name);

            Preconditions.checkState(defaultValue != null, "Cannot get default value for parameter %s", name);
            // Only checks that the parameter is of some enum type, not that it is this enum's type.
            Preconditions.checkState(defaultValue.getType().isEnum(), "Enum value cannot be used for parameter %s", name);
            try {
                ScriptParamValue
                        paramValue = shell.getParamValueFactory().createEnum((Enum<?>) value);

                scriptProcessBuilder.setParam(name, paramValue);
            } catch (Exception ex) {
                // Any failure from the factory or the builder is rethrown unchecked with its cause
                // kept.
                throw new IllegalStateException(ex);
            }

        } else if (value instanceof Integer) {
            String strInteger = ((Integer) value).toString();
            scriptProcessBuilder.setParam(name, strInteger);
        } else if (value instanceof LocalDate) {
            // ISO dates lose their dashes, which gives an eight-digit yyyyMMdd string for
            // four-digit years.
            String strLocalDate = ((LocalDate) value).toString().replace("-", "").trim();
            scriptProcessBuilder.setParam(name, strLocalDate);
        } else if (value instanceof LocalTime) {
            // Colons are dropped, so 09:30 becomes 0930 and 09:30:15 becomes 093015, since
            // LocalTime.toString omits zero seconds.
            String strLocalTime = ((LocalTime) value).toString().replace(":", "").trim();
            scriptProcessBuilder.setParam(name, strLocalTime);
        } else {
            throw new IllegalStateException("unsopported input value type: " + value.getClass().getName());
        }
    }

    /**
     * Alerts are not matched at the top level. Only the fields of the attributes record inside an
     * untyped record result are searched, and any other shape yields an empty stream.
     */
    public static @NotNull Stream<@NotNull ResultRecord> getAlertStream(@NotNull Process process) {
        ResultRecord scriptResult = process.getResult();

        if (scriptResult.getType().isRec() && !DxScriptRuntime.isTypedRecord(scriptResult)) {
            ResultRecord scriptAttribute = getAttributes(scriptResult);

            if (scriptAttribute != null) {

                return scriptAttribute.getFields().stream()
                        .filter(DxScriptRuntime::isAlertRecord);
            }
        }

        return Stream.empty();
    }

    public static @NotNull String getAlertId(@NotNull ResultRecord alertOutput) {
        return alertOutput.getGeneratedName();
    }

    /**
     * Uptick and downtick named colors are rejected for plots; every other color type, custom
     * included, is allowed.
     */
    public static boolean isColorAllowedForPlot(@NotNull ChartColor color) {
        return color.getColorType() != ColorType.UPTICK && color.getColorType() != ColorType.DOWNTICK;
    }

    public static @NotNull Stream<@NotNull ResultRecord> getCloudStream(@NotNull Process process) {
        return getMatchedOutput(process, DxScriptRuntime::isCloudRecord);
    }

    public static @NotNull Stream<@NotNull ResultRecord> getVerticalLineStream(@NotNull Process process) {
        return getMatchedOutput(process, DxScriptRuntime::isVerticalLineRecord);
    }

    public static @NotNull Stream<@NotNull ResultRecord> getLabels(@NotNull Process process) {
        return getMatchedOutput(process, DxScriptRuntime::isLabelRecord);
    }

    public static @NotNull Stream<@NotNull ResultRecord> getChartBubbleStream(@NotNull Process process) {
        return getMatchedOutput(process, DxScriptRuntime::isChartBubbleRecord);
    }

    public static @NotNull Stream<@NotNull ResultRecord> getChartProfileStream(@NotNull Process process) {
        return getMatchedOutput(process, DxScriptRuntime::isProfileRecord);
    }

    /**
     * Returns null when the field is absent or is not itself a record.
     */
    private static ResultRecord getAttributes(@NotNull ResultRecord record) {
        ResultRecord attributes = record.getField("attributes");

        if (attributes != null && attributes.getType().isRec()) {
            return attributes;
        } else {
            return null;
        }
    }

    private static Stream<@NotNull ResultRecord> getMatchedOutput(@NotNull Process process,
            Predicate<ResultRecord> outputPredicate)
    {
        ResultRecord scriptResult = process.getResult();

        // A matching result is returned alone. Otherwise only one level of fields is searched, and
        // typed records are never broken into fields.
        if (outputPredicate.test(scriptResult)) {
            return Stream.of(scriptResult);
        } else if (scriptResult.getType().isRec() && !DxScriptRuntime.isTypedRecord(scriptResult)) {
            return scriptResult.getFields().stream()
                    .filter(outputPredicate);
        } else {
            return Stream.empty();
        }
    }

    private static boolean isPlotOutput(@NotNull ResultRecord field) {
        if (field.getType().isRec()) {
            return DxScriptRuntime.isPlotRecord(field);
        } else {
            return isPlotValueField(field);
        }
    }

    /**
     * Plot values are numeric or boolean; values of other types do not count as plots.
     */
    private static boolean isPlotValueField(@NotNull ResultRecord valueField) {
        return valueField.getType().isNum() || valueField.getType().isBool();
    }

    private ScriptIndicatorUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

}
