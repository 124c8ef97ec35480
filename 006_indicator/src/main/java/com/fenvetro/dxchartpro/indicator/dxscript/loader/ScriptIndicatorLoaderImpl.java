/*
 * Turns compiled script source into an indicator calculator factory by building an indicator
 * description from what a script process exposes. loadScriptIndicator compiles the source, starts
 * one process, and hands it to createIndicatorDescriptor, which reads the process result record
 * and metadata to build plots, inputs, alerts, clouds, vertical lines, labels, chart bubbles and
 * attributes. Each output kind has a small pipeline: a ScriptIndicatorUtils stream picks the
 * matching outputs, a create…Descriptor method turns each one into an API description, and
 * parseSeriesProperties derives the shared id, name, description and relateTo. Script values that
 * are not constants or not valid generally fall back to defaults and log a warning. Unsupported
 * shapes throw IllegalStateException and abort the load.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.loader;

import com.fenvetro.dxchartpro.indicator.api.IndicatorAttribute;
import com.fenvetro.dxchartpro.indicator.api.IndicatorBuilder;
import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculatorFactory;
import com.fenvetro.dxchartpro.indicator.api.IndicatorCloudStyle;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorLabelDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotAttribute;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotBuilder;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotGroupDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotGroupType;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotMarkerStyle;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotStyle;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPriceInputType;
import com.fenvetro.dxchartpro.indicator.api.IndicatorVerticalLineDescription;
import com.fenvetro.dxchartpro.indicator.api.alerts.AlertDescription;
import com.fenvetro.dxchartpro.indicator.api.alerts.AlertDescriptionBuilder;
import com.fenvetro.dxchartpro.indicator.api.alerts.AlertTriggerStrategy;
import com.fenvetro.dxchartpro.indicator.api.chartbubbles.ChartBubbleStyle;
import com.fenvetro.dxchartpro.indicator.api.chartbubbles.IndicatorChartBubbleDescription;
import com.fenvetro.dxchartpro.indicator.dxscript.shell.DxScriptRuntime;
import com.fenvetro.dxchartpro.indicator.dxscript.shell.dx.enums.ScriptAlertSoundType;
import com.fenvetro.dxchartpro.indicator.dxscript.utils.DateTimePatternConstants;
import com.fenvetro.dxchartpro.indicator.dxscript.utils.Docstring;
import com.fenvetro.dxchartpro.indicator.dxscript.utils.DocstringUtils;
import com.fenvetro.dxchartpro.indicator.dxscript.utils.DxScriptColorUtils;
import com.fenvetro.dxchartpro.indicator.dxscript.utils.DxScriptDataUtils;
import com.fenvetro.dxchartpro.indicator.dxscript.utils.ScriptIndicatorUtils;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorChartBubblePlacement;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.util.ChartBubbleUtils;
import com.fenvetro.dxsp.DomainSeriesTemplate;
import com.fenvetro.dxsp.Report;
import com.fenvetro.dxsp.ResultRecord;
import com.fenvetro.dxsp.ResultSeries;
import com.fenvetro.dxsp.Script;
import com.fenvetro.dxsp.ScriptMeta;
import com.fenvetro.dxsp.ScriptParamValue;
import com.fenvetro.dxsp.Shell;
import com.fenvetro.dxsp.source.SourceCode;
import com.fenvetro.dxsp.type.FunType;
import com.fenvetro.dxsp.type.ValueType;
import com.google.common.base.Strings;

import java.awt.Color;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;
import lombok.extern.slf4j.Slf4j;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Slf4j
@RequiredArgsConstructor
public final class ScriptIndicatorLoaderImpl implements ScriptIndicatorLoader {

    /**
     * Fallback used when an alert's trigger-strategy output is not a constant.
     */
    @NotNull
    public static final AlertTriggerStrategy DEFAULT_ALERT_TRIGGER_STRATEGY = AlertTriggerStrategy.ONCE;
    /**
     * Fallback alert text when the text output is not constant or is an empty string; null means
     * the alert has no text.
     */
    @Nullable
    public static final String DEFAULT_ALERT_TEXT = null;
    /**
     * Sound stays off unless the script sets a constant BELL sound.
     */
    public static final boolean DEFAULT_ALERT_SOUND = false;

    /**
     * Fallback chart bubble text, used for non-constant and empty text alike.
     */
    @Nullable
    public static final String DEFAULT_CHARTBUBBLE_TEXT = null;

    @NonNull
    private final Shell shell;

    /**
     * Optional: getName checks it for null and falls back to the source's simple name.
     */
    private final ScriptIndicatorNameProvider nameProvider;

    /**
     * Queried once per descriptor build for the default plot and signal styles.
     */
    @NonNull
    private final ScriptIndicatorLoaderDefaultStylesProvider scriptIndicatorLoaderDefaultStylesProvider;

    /**
     * Compiles the source and creates one process. That process is used only to read metadata and
     * result shape for the description. getValueOrThrow makes a compile or process-creation
     * failure propagate to the caller, so by the time getValueOrNull runs on the same report it
     * yields the compiled script.
     */
    @NotNull
    @Override
    public IndicatorCalculatorFactory loadScriptIndicator(@NotNull SourceCode sourceCode) {
        Report<Script> scriptReport = shell.createScript(sourceCode);
        Script script = scriptReport.getValueOrThrow();

        com.fenvetro.dxsp.Process process = script.createProcess().getValueOrThrow();
        IndicatorDescription descriptor = createIndicatorDescriptor(sourceCode, process);

        return new ScriptIndicatorCalculatorFactory(shell, descriptor, scriptReport.getValueOrNull());
    }

    /**
     * The builder calls run in a fixed sequence, and every getter reads the same process. The id
     * comes from the name provider and the display name from the title attribute. Description and
     * relateTo of the indicator itself are always empty strings.
     */
    private IndicatorDescription createIndicatorDescriptor(
            @NotNull SourceCode sourceCode, @NotNull com.fenvetro.dxsp.Process process)
    {
        String id = getName(sourceCode);
        // Whatever the provided id adds around the simple name is kept as a suffix, after all
        // occurrences of the simple name are removed and the rest is trimmed. Example: id "Foo
        // (x)" with simple name "Foo" gives "(x)", so a script title "Bar" becomes "Bar(x)". With
        // no name provider the id equals the simple name and the suffix is empty.
        String packageNameSuffix = id.replace(sourceCode.getSimpleName(), "").trim();

        String name = getIndicatorName(process, sourceCode, packageNameSuffix);

        String description = "";
        String relateTo = "";

        String searchableTitles = getIndicatorSearchableTitles(process, sourceCode).trim();

        IndicatorBuilder indicatorBuilder = new IndicatorBuilder(id, name, description, relateTo, searchableTitles);

        ScriptIndicatorDefaultStyles defaultStyles = scriptIndicatorLoaderDefaultStylesProvider.getDefaultStyles();

        Collection<IndicatorPlotDescription> plots = getPlots(process, defaultStyles);
        indicatorBuilder.addPlots(plots);

        Collection<IndicatorInputDescription<?>> inputs = getInputs(process);
        indicatorBuilder.addInputs(inputs);

        Collection<AlertDescription> alerts = getAlerts(process);
        indicatorBuilder.addAlerts(alerts);

        Collection<IndicatorPlotGroupDescription> clouds = getClouds(process);
        indicatorBuilder.addPlotGroups(clouds);

        Collection<IndicatorVerticalLineDescription> verticalLines = getVerticalLines(process);
        indicatorBuilder.addVerticalLines(verticalLines);

        indicatorBuilder.addLabels(getLabels(process));

        Collection<IndicatorChartBubbleDescription> chartBubbles = getChartBubbles(process);
        indicatorBuilder.addChartBubbles(chartBubbles);

        Collection<IndicatorAttribute> attributes = getIndicatorAttributes(process);
        indicatorBuilder.addAttributes(attributes);

        // The flag is true when the script's attributes record has a priceColor field at all; the
        // field's value is not examined.
        indicatorBuilder.addDoesIndicatorOverrideColorSettings(getPriceColor(process) != null);

        indicatorBuilder.setCustomCandleSourceId(getCustomCandleSource(process));

        return indicatorBuilder.toIndicator();
    }

    /**
     * Follows the path result record, then its "attributes" field, then "priceColor". Returns null
     * when the result is not a record or has no attributes. getTitle and getSearchableTitles use
     * the same path with a different field name.
     */
    @Nullable
    public static ResultRecord getPriceColor(@NotNull com.fenvetro.dxsp.Process process) {
        ResultRecord scriptResult = process.getResult();
        if (scriptResult.getType().isRec()) {
            ResultRecord scriptAttributes = scriptResult.getField("attributes");
            if (scriptAttributes != null) {
                return scriptAttributes.getField("priceColor");
            }
        }
        return null;
    }

    @Nullable
    public static ResultRecord getTitle(@NotNull com.fenvetro.dxsp.Process process) {
        ResultRecord scriptResult = process.getResult();
        if (scriptResult.getType().isRec()) {
            ResultRecord scriptAttributes = scriptResult.getField("attributes");
            if (scriptAttributes != null) {
                return scriptAttributes.getField("title");
            }
        }
        return null;
    }

    /**
     * Starts from the id from getName. When the script declares a title attribute with a series,
     * the title's current value plus the suffix replaces it, so a title always wins over the
     * provider's name.
     */
    @Nullable
    private String getIndicatorName(
            @NotNull com.fenvetro.dxsp.Process process, @NotNull SourceCode sourceCode,
            String packageNameSuffix)
    {
        String name = getName(sourceCode);

        ResultRecord setTitleAttribute = getTitle(process);
        if (setTitleAttribute != null) {
            ResultSeries titleAttributeSeries = setTitleAttribute.getSeries();
            if (titleAttributeSeries != null) {
                name = titleAttributeSeries.getCurrentValue() + packageNameSuffix;
            }
        }
        return name;
    }

    /**
     * Combines the unsuffixed display name with the searchableTitles attribute, separated by ", ".
     * Example: title "RSI" and searchable titles "strength" give "RSI, strength". Without that
     * attribute only the name remains. The caller trims the result.
     */
    private String getIndicatorSearchableTitles(@NotNull com.fenvetro.dxsp.Process process,
            @NotNull SourceCode sourceCode)
    {
        String searchableTitles = getIndicatorName(process, sourceCode, "");
        ResultRecord setSearchableTitlesAttribute = getSearchableTitles(process);

        if (setSearchableTitlesAttribute != null) {
            ResultSeries searchableTitlesAttributeSeries = setSearchableTitlesAttribute.getSeries();
            if (searchableTitlesAttributeSeries != null) {
                searchableTitles += ", " + searchableTitlesAttributeSeries.getCurrentValue();
            }
        }
        return searchableTitles;
    }

    @Nullable
    public static ResultRecord getSearchableTitles(@NotNull com.fenvetro.dxsp.Process process) {
        ResultRecord scriptResult = process.getResult();
        if (scriptResult.getType().isRec()) {
            ResultRecord scriptAttributes = scriptResult.getField("attributes");
            if (scriptAttributes != null) {
                return scriptAttributes.getField("searchableTitles");
            }
        }
        return null;
    }

    /**
     * Generic lookup of a single attribute value in the result's "attributes" record. A value of
     * the wrong Java type is logged and treated as absent instead of failing the load.
     */
    @Nullable
    private static <T> T getScriptAttribute(
            com.fenvetro.dxsp.Process process, String recordField, Class<T> tClass)
    {
        ResultRecord scriptResult = process.getResult();
        if (!scriptResult.getType().isRec()) {
            return null;
        }
        ResultRecord attributes = scriptResult.getField("attributes");
        if (attributes != null) {
            ResultRecord attribute = attributes.getField(recordField);
            if (attribute != null) {
                try {
                    // Class.cast throws ClassCastException on a mismatch, which is what the catch
                    // below relies on to turn a wrong type into null.
                    return tClass.cast(attribute.getSeries().getCurrentValue());
                } catch (ClassCastException e) {
                    log.warn("Unexpected value for script attribute {}:{}", recordField, attribute);
                }
            }
        }
        return null;
    }

    /**
     * At most one attribute is produced: the plotPlacement value, when present and of type
     * IndicatorAttribute.
     */
    private static Collection<IndicatorAttribute> getIndicatorAttributes(com.fenvetro.dxsp.Process process) {
        ResultRecord scriptResult = process.getResult();
        if (!scriptResult.getType().isRec()) {
            return Collections.emptyList();
        }
        Collection<IndicatorAttribute> result = new ArrayList<>();
        Optional.ofNullable(getScriptAttribute(
                process, "plotPlacement", IndicatorAttribute.class))
                .ifPresent(result::add);
        return result;
    }

    /**
     * Returns null when the script sets no customCandleSource string, and the builder receives
     * that null as is.
     */
    private static String getCustomCandleSource(com.fenvetro.dxsp.Process process) {
        return getScriptAttribute(process, "customCandleSource", String.class);
    }

    /**
     * A null from the provider, like an absent provider, falls back to the source's simple name.
     */
    private String getName(@NotNull SourceCode sourceCode) {
        String name = null;
        if (nameProvider != null) {
            name = nameProvider.getName(sourceCode);
        }
        if (name == null) {
            name = sourceCode.getSimpleName();
        }
        return name;
    }

    /**
     * One plot description per plot output, in stream order. The script metadata is read once and
     * shared by all of them for docstring lookup.
     */
    @NotNull
    private static Collection<IndicatorPlotDescription> getPlots(
            @NotNull com.fenvetro.dxsp.Process process, @NotNull ScriptIndicatorDefaultStyles defaultStyles)
    {
        ScriptMeta scriptMeta = process.getMeta();

        return ScriptIndicatorUtils.getPlotStream(process)
                .map(output -> createPlotDescriptor(output, scriptMeta, defaultStyles))
                .collect(Collectors.toList());
    }

    /**
     * A non-constant hide-bubble value cannot be resolved when loading, so the default depends on
     * the value type: signal (Boolean) plots hide the bubble and numeric plots show it.
     */
    private static boolean getHideBubble(@NotNull ResultRecord output, Class<?> valueType) {
        ResultRecord hideBubbleSeries = DxScriptRuntime.PlotRecord.getHideBubble(output);
        boolean hideBubble;
        if (!hideBubbleSeries.isConst()) {
            hideBubble = valueType.equals(Boolean.class);
            log.warn("Output hide bubble value isn't a const! Default value is used: {}.", hideBubble);
        } else {
            hideBubble = hideBubbleSeries.getSeries().getCurrentValueAsBoolean();
        }
        return hideBubble;
    }

    /**
     * A record output carries its own style fields and yields customization attributes. A
     * single-value output only gets the default style for its type. Boolean values select the
     * signal style and numbers select the plot style, both for the base style and for record
     * fallbacks.
     */
    private static IndicatorPlotDescription createPlotDescriptor(
            @NotNull ResultRecord output, @NotNull ScriptMeta scriptMeta,
            @NotNull ScriptIndicatorDefaultStyles defaultStyles)
    {
        ResultRecord valueField = ScriptIndicatorUtils.getPlotValueField(output);
        IndicatorPlotStyle plotStyle;
        Collection<IndicatorPlotAttribute> plotAttributes = new ArrayList<>();

        // Throws for value types other than number or boolean, which aborts the whole indicator
        // load.
        Class<?> valueType = getPlotValueType(valueField);

        if (output.getType().isRec()) {
            plotStyle = getIndicatorPlotStyleOfRecordOutput(
                    output,
                    valueType.equals(Boolean.class) ?
                            defaultStyles.getDefaultIndicatorSignalStyle() : defaultStyles.getDefaultIndicatorPlotStyle());

            boolean hideBubble = getHideBubble(output, valueType);
            if (hideBubble) {
                plotAttributes.add(IndicatorPlotAttribute.HIDE_BUBBLE);
            }

            ResultRecord color = DxScriptRuntime.PlotRecord.getColor(output);
            // A color computed per bar cannot be overridden by the user, so customization is
            // forbidden.
            if (!color.isConst()) {
                plotAttributes.add(IndicatorPlotAttribute.COLOR_CUSTOMIZATION_FORBIDDEN);
            }

            ResultRecord lineStyleValue = DxScriptRuntime.PlotRecord.getLineStyle(output);
            // A line style field that is absent, rather than non-constant, also locks line style
            // customization. A non-constant one only falls back to the default style.
            if (lineStyleValue == null) {
                plotAttributes.add(IndicatorPlotAttribute.LINE_STYLE_CUSTOMIZATION_FORBIDDEN);
            }

        } else {
            plotStyle = valueType.equals(Boolean.class) ?
                    defaultStyles.getDefaultIndicatorSignalStyle() : defaultStyles.getDefaultIndicatorPlotStyle();
        }

        SeriesProperties properties = parseSeriesProperties(output, scriptMeta);

        return new IndicatorPlotBuilder(
                properties.getId(), properties.getName(), properties.getDescription(), properties.getRelateTo())
                .setStyle(plotStyle)
                .setType(valueType)
                .addAttributes(plotAttributes)
                .toIndicatorPlot();
    }

    /**
     * Each style component is resolved on its own: a constant valid script value is used, and
     * anything else falls back to the matching part of the given default style.
     */
    @NotNull
    private static IndicatorPlotStyle getIndicatorPlotStyleOfRecordOutput(
            @NotNull ResultRecord plotRecordOutput,
            @NotNull IndicatorPlotStyle defaultIndicatorPlotStyle) {
        ResultRecord colorValue = DxScriptRuntime.PlotRecord.getColor(plotRecordOutput);
        ChartColor chartColor;
        if (colorValue.isConst()) {
            // fromScriptColor may return null, which is handled just below as the default color.
            chartColor = DxScriptColorUtils.fromScriptColor(colorValue.getSeries().getCurrentValueAsDouble());
            if (chartColor == null) {
                chartColor = defaultIndicatorPlotStyle.getDefaultColor();
                log.warn("Output color value is null (very likely script color defined as a Color.CURRENT)!"
                        + " Default value is used {}", chartColor);
            } else if (!ScriptIndicatorUtils.isColorAllowedForPlot(chartColor)) {
                log.warn("Invalid output color value is set: {}! Default value is used: {}",
                        chartColor, defaultIndicatorPlotStyle.getDefaultColor());
                chartColor = defaultIndicatorPlotStyle.getDefaultColor();
            }
        } else {
            chartColor = defaultIndicatorPlotStyle.getDefaultColor();
        }

        int lineWidth;
        ResultRecord lineWidthValue = DxScriptRuntime.PlotRecord.getLineWidth(plotRecordOutput);
        if (lineWidthValue.isConst()) {
            // The double is truncated toward zero before the range check, so 2.9 becomes 2 and 0.5
            // becomes 0. The 0 is then rejected, as is 6, and both fall back to the default width.
            lineWidth = (int) lineWidthValue.getSeries().getCurrentValueAsDouble();
            if (!(lineWidth >= 1 && lineWidth <= 5)) {
                lineWidth = defaultIndicatorPlotStyle.getDefaultWidth();
                log.warn("Output line width value isn't in required range [1,5]! Default value is used {}", lineWidth);
            }
        } else {
            lineWidth = defaultIndicatorPlotStyle.getDefaultWidth();
            log.warn("Output line width value isn't a const! Default value is used {}", lineWidth);
        }

        IndicatorPlotMarkerStyle marker;
        ResultRecord markerValue = DxScriptRuntime.PlotRecord.getMarker(plotRecordOutput);
        if (markerValue.isConst()) {
            // The cast assumes a constant marker value is already an IndicatorPlotMarkerStyle; any
            // other type throws ClassCastException.
            marker = (IndicatorPlotMarkerStyle) markerValue.getSeries().getCurrentValue();
        } else {
            marker = defaultIndicatorPlotStyle.getDefaultMarkerStyle();
            log.warn("Output marker value isn't a const! Default value is used {}", marker);
        }

        IndicatorPlotLineStyle lineStyle;
        // Unlike color, width and marker, the line style field may be absent. The null check here
        // matches the LINE_STYLE_CUSTOMIZATION_FORBIDDEN test in createPlotDescriptor.
        ResultRecord lineStyleValue = DxScriptRuntime.PlotRecord.getLineStyle(plotRecordOutput);
        if (lineStyleValue != null) {
            if (lineStyleValue.isConst()) {
                lineStyle = (IndicatorPlotLineStyle) lineStyleValue.getSeries().getCurrentValue();
            } else {
                lineStyle = defaultIndicatorPlotStyle.getDefaultLineStyle();
                log.warn("Output line style value isn't a const! Default value is used {}", lineStyle);
            }
        } else {
            lineStyle = defaultIndicatorPlotStyle.getDefaultLineStyle();
        }

        return new IndicatorPlotStyle(chartColor, lineWidth, marker, lineStyle);
    }

    private static Class<?> getPlotValueType(@NotNull ResultRecord valueField) {
        Class<?> javaValueType;
        ValueType scriptValueType = valueField.getType();
        if (scriptValueType.isNum()) {
            javaValueType = Double.class;
        } else if (scriptValueType.isBool()) {
            javaValueType = Boolean.class;
        } else {
            throw new IllegalStateException("[dxScript] result type is not supported: " + scriptValueType);
        }
        return javaValueType;
    }

    /**
     * Keeps the part before the first dot. "macd.value" becomes "macd", while "rsi" and ".x" are
     * unchanged because the dot must come after index 0.
     */
    @NotNull
    private static String convertPlotOutputNameToPlotName(@NotNull String plotOutputName) {
        String plotName = plotOutputName;
        int dotIndex = plotName.indexOf('.');
        if (dotIndex > 0) {
            plotName = plotName.substring(0, dotIndex);
        }
        return plotName;
    }

    /**
     * Builds one input per script parameter that has a usable default, keeping parameter order.
     * Parameters are dropped with a warning if they have no default at all, or if setDefaultValue
     * could not derive a default from the one they have.
     */
    @NotNull
    private static Collection<IndicatorInputDescription<?>> getInputs(
            @NotNull com.fenvetro.dxsp.Process process)
    {
        ScriptMeta scriptMeta = process.getMeta();

        FunType scriptFunType = scriptMeta.getType();

        List<FunType.Param> scriptParameters = scriptFunType.getParams();
        Collection<IndicatorInputDescription<?>> result = new ArrayList<>(scriptParameters.size());
        for (FunType.Param param : scriptFunType.getParams()) {
            ScriptParamValue defaultParamValue = scriptMeta.getParamDefault(param.getIndex());
            if (defaultParamValue == null) {
                log.warn("Script input {} does not have default value.", param.getName());
                // skip this parameter
                continue;
            }
            // An empty docstring is treated like a missing one, so Docstring.parse only runs on
            // non-empty text.
            Optional<Docstring> docstring = Optional.ofNullable(Strings.emptyToNull(scriptMeta.getParamDocString(param.getIndex())))
                    .map(Docstring::parse);
            String inputId = param.getName();
            if (inputId == null) {
                // Unnamed parameters are identified by their index, e.g. "2". That id also serves
                // as the fallback name and relateTo.
                inputId = Integer.toString(param.getIndex());
            }
            String inputName = docstring.map(DocstringUtils::getName)
                    .orElse(inputId);

            String inputDescription = extractDescription(docstring);
            String relateTo = docstring.map(DocstringUtils::getRelateTo)
                    .orElse(inputId);

            IndicatorInputDescriptionBuilder inputDescriptionBuilder =
                    new IndicatorInputDescriptionBuilder(inputId, inputName, inputDescription, relateTo);

            setDefaultValue(inputDescriptionBuilder, defaultParamValue, docstring);

            // Reached when the default's kind or type has no branch in setDefaultValue, or when a
            // DATA default names unknown price data.
            if (inputDescriptionBuilder.getDefaultValue() == null) {
                log.warn("Script input {} does not have default value.", param.getName());
                // skip this parameter
                continue;
            }
            result.add(inputDescriptionBuilder.build());
        }
        return result;
    }

    /**
     * Prefers the description given by DocstringUtils and falls back to the parsed docstring's own
     * description if that one is empty. It returns "" when there is no docstring.
     */
    @NotNull
    private static String extractDescription(Optional<Docstring> docstring) {
        String inputDescription = docstring
                .map(DocstringUtils::getDescription)
                .orElse("");
        if (inputDescription.isEmpty()) {
            inputDescription = docstring
                    .map(Docstring::getDescription)
                    .orElse("");
        }
        return inputDescription;
    }

    /**
     * Chooses the input type from the default's kind and type, with docstring hints refining
     * numbers and strings. Only CONST and DATA kinds set anything. Within CONST, only string,
     * bool, number and enum types set a default, and any other combination leaves it unset.
     */
    private static void setDefaultValue(
            @NotNull IndicatorInputDescriptionBuilder inputDescriptionBuilder,
            @NotNull ScriptParamValue defaultParamValue,
            @NotNull Optional<Docstring> docstring) {
        ValueType parameterType = defaultParamValue.getType();

        if (defaultParamValue.getKind() == ScriptParamValue.Kind.CONST) {
            if (parameterType.isStr()) {
                String defaultValueAsStr = defaultParamValue.getValueAsString();

                // A string parameter becomes an enumerated choice when the docstring defines enum
                // options. The default string is passed with the possible values and their
                // descriptions.
                Optional<DocstringUtils.UserEnumOptionsParseResult> userEnumOptionsOptional =
                        docstring.map(DocstringUtils::getEnumOptions);
                if (userEnumOptionsOptional.isPresent()) {
                    DocstringUtils.UserEnumOptionsParseResult userEnumOptions = userEnumOptionsOptional.get();

                    inputDescriptionBuilder.setDefaultValue(
                            defaultValueAsStr,
                            userEnumOptions.getPossibleValues(),
                            userEnumOptions.getDescriptions());
                } else {
                    inputDescriptionBuilder.setDefaultValue(defaultValueAsStr);
                }
            } else if (parameterType.isBool()) {
                boolean defaultValueAsBoolean = defaultParamValue.getValueAsBoolean();
                inputDescriptionBuilder.setDefaultValue(defaultValueAsBoolean);
            } else if (parameterType.isNum()) {
                double valueAsNum = defaultParamValue.getValueAsDouble();
                // The hints are checked in order: color, integer, positive integer, date, time,
                // and then plain number. The first hint that matches wins. The integer and
                // positive-integer cases differ only in the third flag, and the plain number case
                // passes true as the second.
                if (docstring.map(DocstringUtils::isTypeColor).orElse(false)) {
                    ChartColor color = DxScriptColorUtils.fromScriptColor(valueAsNum);
                    inputDescriptionBuilder.setDefaultValue(color);
                } else if (docstring.map(DocstringUtils::isTypeInteger).orElse(false)) {
                    inputDescriptionBuilder.setDefaultValue(valueAsNum, false, false);
                } else if (docstring.map(DocstringUtils::isTypePositiveInteger).orElse(false)) {
                    inputDescriptionBuilder.setDefaultValue(valueAsNum, false, true);
                } else if (docstring.map(DocstringUtils::isTypeDate).orElse(false)) {
                    DateTimeFormatter dtf = DateTimeFormatter.ofPattern(DateTimePatternConstants.YYYY_MM_DD);
                    // The number is turned into an integer string and parsed with the date pattern
                    // constant. A string that does not match makes LocalDate.parse throw
                    // DateTimeParseException, which aborts the load.
                    LocalDate localDate = LocalDate.parse(convertToString(valueAsNum), dtf);
                    inputDescriptionBuilder.setDefaultValue(localDate);
                } else if (docstring.map(DocstringUtils::isTypeTime).orElse(false)) {
                    DateTimeFormatter dtf = DateTimeFormatter.ofPattern(DateTimePatternConstants.K_MM);
                    // Same conversion as the date case, parsed with the time pattern constant; a
                    // mismatch throws DateTimeParseException too.
                    LocalTime localTime = LocalTime.parse(convertToString(valueAsNum), dtf);
                    inputDescriptionBuilder.setDefaultValue(localTime);
                } else {
                    inputDescriptionBuilder.setDefaultValue(valueAsNum, true, false);
                }
            } else if (parameterType.isEnum()) {
                setDefaultEnumValue(inputDescriptionBuilder, defaultParamValue);
            }
        } else if (defaultParamValue.getKind() == ScriptParamValue.Kind.DATA) {
            // A DATA default names a price series template. Only names that DxScriptDataUtils maps
            // to an IndicatorPriceInputType produce a choice input over all price types. Other
            // names leave the default unset, and getInputs then drops the input.
            DomainSeriesTemplate scriptDataTemplate = defaultParamValue.getValueAsDomainSeriesTemplate();
            IndicatorPriceInputType inputType = DxScriptDataUtils.fromScriptDataName(scriptDataTemplate.getSimpleName());
            if (inputType != null) {
                inputDescriptionBuilder.setDefaultValue(
                        IndicatorPriceInputType.class, inputType, Arrays.asList(IndicatorPriceInputType.values()));
            }
        }
    }

    /**
     * Truncates toward zero with no rounding and no exponent notation: 1234.7 gives "1234" and
     * -2.9 gives "-2".
     */
    private static String convertToString(double valueAsNum) {
        return BigDecimal.valueOf(valueAsNum).toBigInteger().toString();
    }

    /**
     * The type parameter only exists so the enum can reach the builder with a concrete enum type.
     * The actual enum class is whatever the script value holds.
     */
    private static <E extends Enum<E>> void setDefaultEnumValue(
            @NotNull IndicatorInputDescriptionBuilder inputDescriptionBuilder, @NotNull ScriptParamValue defaultParamValue) {
        E valueAsEnum = getValueAsEnum(defaultParamValue);
        inputDescriptionBuilder.setDefaultValue(valueAsEnum);
    }

    private static <E extends Enum<E>> E getValueAsEnum(@NotNull ScriptParamValue defaultParamValue) {
        @SuppressWarnings("unchecked")
        E valueAsEnum = (E) defaultParamValue.getValueAsEnum();
        return valueAsEnum;
    }

    /**
     * Wraps constant fields and logs non-constant ones as unsupported. Callers map the empty
     * result to their default value.
     */
    private static Optional<ResultRecord> getConstField(@NotNull ResultRecord field) {
        if (!field.isConst()) {
            log.warn("The script output '{}' has non-constant value which is not supported", field.getGeneratedName());
            return Optional.empty();
        }

        return Optional.of(field);
    }

    @NotNull
    private static Collection<IndicatorPlotGroupDescription> getClouds(@NotNull com.fenvetro.dxsp.Process process) {
        ScriptMeta scriptMeta = process.getMeta();

        return ScriptIndicatorUtils.getCloudStream(process)
                .map(output -> createCloudDescriptor(output, scriptMeta))
                .collect(Collectors.toList());
    }

    /**
     * Clouds must be record outputs. The two colors fall back to yellow and red when they are not
     * constant.
     */
    @NotNull
    private static IndicatorPlotGroupDescription createCloudDescriptor(
            @NotNull ResultRecord output, @NotNull ScriptMeta scriptMeta)
    {
        if (!output.getType().isRec()) {
            throw new IllegalStateException("Trying to create cloud description from single value output");
        }
        SeriesProperties seriesProperties = parseSeriesProperties(output, scriptMeta);
        String id = seriesProperties.getId();
        String name = seriesProperties.getName();
        String description = seriesProperties.getDescription();
        String relateTo = seriesProperties.getRelateTo();

        ResultRecord color1Record = DxScriptRuntime.CloudRecord.getColor1(output);
        ChartColor color1 = color1Record.isConst() ?
                DxScriptColorUtils.fromScriptColor(Double.valueOf(color1Record.getSeries().getCurrentValueAsDouble())) :
                ChartColor.valueOf(Color.YELLOW);

        ResultRecord color2Series = DxScriptRuntime.CloudRecord.getColor2(output);
        ChartColor color2 = color2Series.isConst() ?
                DxScriptColorUtils.fromScriptColor(Double.valueOf(color2Series.getSeries().getCurrentValueAsDouble())) :
                ChartColor.valueOf(Color.RED);

        // The constructor receives the colors in the order color2, color1.
        IndicatorCloudStyle style = new IndicatorCloudStyle(color2, color1);

        // The cloud is built with an empty plot list and a null fourth argument.
        return new IndicatorPlotGroupDescription(
                id, name, description, null, relateTo, IndicatorPlotGroupType.SCRIPT_CLOUD,
                style, Collections.emptyList());
    }

    @NotNull
    private static Collection<IndicatorVerticalLineDescription> getVerticalLines(
            @NotNull com.fenvetro.dxsp.Process process)
    {
        ScriptMeta scriptMeta = process.getMeta();

        return ScriptIndicatorUtils.getVerticalLineStream(process)
                .map(output -> createVerticalLineDescriptor(output, scriptMeta))
                .collect(Collectors.toList());
    }

    /**
     * Only record outputs are accepted. The description holds just the shared series properties,
     * with null for the fourth argument.
     */
    @NotNull
    private static IndicatorVerticalLineDescription createVerticalLineDescriptor(
            @NotNull ResultRecord output, @NotNull ScriptMeta scriptMeta)
    {
        if (!output.getType().isRec()) {
            throw new IllegalStateException("Trying to create vertical line description from single value output");
        }

        SeriesProperties seriesProperties = parseSeriesProperties(output, scriptMeta);
        String id = seriesProperties.getId();
        String name = seriesProperties.getName();
        String description = seriesProperties.getDescription();
        String relateTo = seriesProperties.getRelateTo();

        return new IndicatorVerticalLineDescription(id, name, description, null, relateTo);
    }

    @NotNull
    private static Collection<IndicatorLabelDescription> getLabels(@NotNull com.fenvetro.dxsp.Process process) {
        ScriptMeta scriptMeta = process.getMeta();

        return ScriptIndicatorUtils.getLabels(process)
                .map(output -> createLabelDescriptor(output, scriptMeta))
                .collect(Collectors.toList());
    }

    /**
     * Single-value outputs are rejected with IllegalStateException, in the same way as clouds and
     * vertical lines.
     */
    @NotNull
    private static IndicatorLabelDescription createLabelDescriptor(
            @NotNull ResultRecord output, @NotNull ScriptMeta scriptMeta)
    {
        if (output.getType().isRec()) {
            SeriesProperties seriesProperties = parseSeriesProperties(output, scriptMeta);

            String id = seriesProperties.getId();
            String name = seriesProperties.getName();
            String description = seriesProperties.getDescription();
            String relateTo = seriesProperties.getRelateTo();
            return new IndicatorLabelDescription(id, name, description, null, relateTo);
        }
        throw new IllegalStateException("Trying to create label description from single value output");
    }

    /**
     * One alert description per alert output. Unlike plots, alerts take their name from the alert
     * id and do not consult docstrings.
     */
    private static Collection<AlertDescription> getAlerts(@NotNull com.fenvetro.dxsp.Process process) {
        return ScriptIndicatorUtils.getAlertStream(process).map(ScriptIndicatorLoaderImpl::createAlertDescriptor)
                .collect(Collectors.toList());
    }

    private static AlertDescription createAlertDescriptor(@NotNull ResultRecord alertOutput) {
        String alertId = ScriptIndicatorUtils.getAlertId(alertOutput);
        String alertName = alertId;
        String alertDescription = "";
        String relateTo = "";

        // A constant of another type fails the cast with ClassCastException instead of falling
        // back.
        AlertTriggerStrategy alertTriggerStrategy = getConstField(DxScriptRuntime.AlertRecord.getTriggerStrategy(alertOutput))
                                                            .map(x -> x.getSeries().getCurrentValue())
                                                            .map(AlertTriggerStrategy.class::cast)
                                                            .orElse(DEFAULT_ALERT_TRIGGER_STRATEGY);


        // An empty text goes through emptyToNull, so the Optional becomes empty and ends at the
        // null default.
        String alertText = getConstField(DxScriptRuntime.AlertRecord.getText(alertOutput))
                                   .map(x -> x.getSeries().getCurrentValue())
                                   .map(String.class::cast)
                                   .map(Strings::emptyToNull)
                                   .orElse(DEFAULT_ALERT_TEXT);

        boolean isSoundOn = getConstField(DxScriptRuntime.AlertRecord.getSound(alertOutput))
                                    .map(x -> x.getSeries().getCurrentValue())
                                    .map(ScriptAlertSoundType.class::cast)
                                    .map(scriptAlertSoundType -> {
                                        // NO and BELL map to off and on. Any other constant of the
                                        // sound enum throws IllegalStateException carrying its
                                        // name.
                                        switch (scriptAlertSoundType) {
                                            case NO:
                                                return false;
                                            case BELL:
                                                return true;
                                            default:
                                                throw new IllegalStateException(scriptAlertSoundType.name());
                                        }
                                    })
                                    .orElse(DEFAULT_ALERT_SOUND);

        return new AlertDescriptionBuilder(
                alertId, alertName, alertDescription, relateTo)
                       .setAlertTriggerStrategy(alertTriggerStrategy)
                       .setText(alertText)
                       .setIsSoundOn(isSoundOn)
                       .toAlertDescription();
    }

    /**
     * Metadata is fetched from the process inside the mapping for each bubble output, not once
     * beforehand.
     */
    @NotNull
    private static Collection<IndicatorChartBubbleDescription> getChartBubbles(
            @NotNull com.fenvetro.dxsp.Process process) {

        return ScriptIndicatorUtils.getChartBubbleStream(process)
                       .map(output -> createChartBubbleDescriptor(output, process.getMeta()))
                       .collect(Collectors.toList());
    }

    private static IndicatorChartBubbleDescription createChartBubbleDescriptor(
            @NotNull ResultRecord chartBubbleOutput, @NotNull ScriptMeta scriptMeta) {

        SeriesProperties seriesProperties = parseSeriesProperties(chartBubbleOutput, scriptMeta);

        // Non-constant placement falls back to the ABOVE constant, looked up by name.
        IndicatorChartBubblePlacement placement = getConstField(DxScriptRuntime.ChartBubbleRecord.getPlacement(chartBubbleOutput))
                                                          .map(x -> x.getSeries().getCurrentValue())
                                                          .map(IndicatorChartBubblePlacement.class::cast)
                                                          .orElse(IndicatorChartBubblePlacement.valueOf("ABOVE"));

        ResultRecord colorRecord = DxScriptRuntime.ChartBubbleRecord.getColor(chartBubbleOutput);
        // Non-constant colors use the shared chart bubble default color. A constant is converted
        // the same way as plot and cloud colors.
        ChartColor color = colorRecord.isConst() ?
                                   DxScriptColorUtils.fromScriptColor(Double.valueOf(colorRecord.getSeries().getCurrentValueAsDouble())) :
                                   ChartColor.valueOf(ChartBubbleUtils.DEFAULT_COLOR);

        ChartBubbleStyle style = new ChartBubbleStyle(color, placement);

        String chartBubbleText = getConstField(DxScriptRuntime.ChartBubbleRecord.getText(chartBubbleOutput))
                                         .map(x -> x.getSeries().getCurrentValue())
                                         .map(String.class::cast)
                                         .map(Strings::emptyToNull)
                                         .orElse(DEFAULT_CHARTBUBBLE_TEXT);

        return IndicatorChartBubbleDescription.builder()
                       .id(seriesProperties.getId())
                       .name(seriesProperties.getName())
                       .description(seriesProperties.getDescription())
                       .relateTo(seriesProperties.getRelateTo())

                       .text(chartBubbleText)
                       .style(style)
                       .build();
    }

    /**
     * The id comes from the record in every case. When the output has a generated name, its
     * docstring is looked up by that name, and the name falls back to the output name cut at the
     * first dot. When it has none, the script's main result docstring is used with "Plot" as the
     * fallback. Description and relateTo default to "".
     */
    private static SeriesProperties parseSeriesProperties(ResultRecord record, ScriptMeta scriptMeta) {
        String id = ScriptIndicatorUtils.getPlotId(record);

        String name;
        String description;
        String relateTo;
        Optional<Docstring> docstring;

        String outputName = record.getGeneratedName();
        if (!Strings.isNullOrEmpty(outputName)) {
            docstring = Optional.ofNullable(Strings.emptyToNull(scriptMeta.getResultDocString(outputName)))
                                                    .map(Docstring::parse);

            name = docstring.map(DocstringUtils::getName)
                           .orElseGet(() -> convertPlotOutputNameToPlotName(outputName));
        } else {
            docstring = Optional.ofNullable(Strings.emptyToNull(scriptMeta.getResultDocString()))
                                                    .map(Docstring::parse);
            name = docstring.map(DocstringUtils::getName).orElse("Plot");
        }

        description = docstring.map(Docstring::getDescription).orElse("");
        relateTo = docstring.map(DocstringUtils::getRelateTo).orElse("");

        return new SeriesProperties(id, name, description, relateTo);
    }

    @Value
    private static class SeriesProperties {
        String id;
        String name;
        String description;
        String relateTo;
    }

}
