package com.fenvetro.dxchartpro.indicator.dxscript.loader;

import com.fenvetro.dxchartpro.SystemTimeProvider;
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
import com.fenvetro.dxchartpro.indicator.api.plotcandles.IndicatorPlotCandleAttribute;
import com.fenvetro.dxchartpro.indicator.api.plotcandles.IndicatorPlotCandleDescription;
import com.fenvetro.dxchartpro.indicator.api.profiles.IndicatorChartProfileDescription;
import com.fenvetro.dxchartpro.indicator.dxscript.patcher.ScriptPatcher;
import com.fenvetro.dxchartpro.indicator.dxscript.shell.dx.enums.ScriptAlertSoundType;
import com.fenvetro.dxchartpro.indicator.dxscript.shell.preprocessor.ChangeHistory;
import com.fenvetro.dxchartpro.indicator.dxscript.shell.preprocessor.ChangeHistoryHolder;
import com.fenvetro.dxchartpro.indicator.dxscript.shell.records.AlertRecord;
import com.fenvetro.dxchartpro.indicator.dxscript.shell.records.ChartBubbleRecord;
import com.fenvetro.dxchartpro.indicator.dxscript.shell.records.ChartProfileRecord;
import com.fenvetro.dxchartpro.indicator.dxscript.shell.records.CloudRecord;
import com.fenvetro.dxchartpro.indicator.dxscript.shell.records.PlotCandleRecord;
import com.fenvetro.dxchartpro.indicator.dxscript.shell.records.PlotRecord;
import com.fenvetro.dxchartpro.indicator.dxscript.shell.records.VerticalLineRecord;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.enums.DateType;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.enums.TimeType;
import com.fenvetro.dxchartpro.indicator.dxscript.utils.DateTimePatternConstants;
import com.fenvetro.dxchartpro.indicator.dxscript.utils.Docstring;
import com.fenvetro.dxchartpro.indicator.dxscript.utils.DocstringUtils;
import com.fenvetro.dxchartpro.indicator.dxscript.utils.DxScriptColorUtils;
import com.fenvetro.dxchartpro.indicator.dxscript.utils.DxScriptDataUtils;
import com.fenvetro.dxchartpro.indicator.dxscript.utils.ScriptIndicatorUtils;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorBarAlignment;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorChartBubblePlacement;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorChartBubbleStyle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.util.ChartBubbleUtils;
import com.fenvetro.dxchartpro.util.ChartProfileUtils;
import com.fenvetro.dxchartpro.util.PlotCandleUtils;
import com.fenvetro.dxsp.DomainSeriesTemplate;
import com.fenvetro.dxsp.Process;
import com.fenvetro.dxsp.Report;
import com.fenvetro.dxsp.ResultRecord;
import com.fenvetro.dxsp.ResultSeries;
import com.fenvetro.dxsp.Script;
import com.fenvetro.dxsp.ScriptError;
import com.fenvetro.dxsp.ScriptException;
import com.fenvetro.dxsp.ScriptMeta;
import com.fenvetro.dxsp.ScriptParamValue;
import com.fenvetro.dxsp.Shell;
import com.fenvetro.dxsp.source.SourceCode;
import com.fenvetro.dxsp.source.SourceCodeRegion;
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
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.NonNull;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Chart indicator loader for dxScript modules.
 */
public final class ScriptIndicatorLoaderImpl implements ScriptIndicatorLoader {

    private static final Logger log = LoggerFactory.getLogger(ScriptIndicatorLoaderImpl.class);

    @NotNull public static final AlertTriggerStrategy DEFAULT_ALERT_TRIGGER_STRATEGY = AlertTriggerStrategy.ONCE;
    @Nullable public static final String DEFAULT_ALERT_TEXT = null;
    public static final boolean DEFAULT_ALERT_SOUND = false;

    @NonNull
    private final Shell shell;
    private final ScriptIndicatorNameProvider nameProvider;

    @NonNull
    private final ScriptIndicatorLoaderDefaultStylesProvider scriptIndicatorLoaderDefaultStylesProvider;

    @NonNull
    private final SystemTimeProvider timeProvider;

    @NotNull
    @Override
    public IndicatorCalculatorFactory loadScriptIndicator(@NotNull SourceCode sourceCode) {
        Report<Script> scriptReport = shell.createScript(sourceCode);
        Script script;
        try {
            script = scriptReport.getValueOrThrow();
        } catch (ScriptException e) {
            // Errors can only be mapped back to the user's positions when the source carries
            // preprocessor change history. Any other source rethrows the original exception
            // unchanged.
            if (!(sourceCode instanceof ChangeHistoryHolder)) {
                throw e;
            }
            Map<Integer, ChangeHistory> history = ((ChangeHistoryHolder) sourceCode).getHistory();
            Collection<ScriptError> dstErrors = new ArrayList<>();
            String sourceCodeId = sourceCode.getSourceCodeId();
            for (ScriptError error : e.getErrors()) {
                SourceCodeRegion region = convertRegion(error.getRegion(), history);
                dstErrors.add(ScriptError.of(region, convertError(sourceCodeId, error.getMessage(), history)));
            }
            throw ScriptException.of(dstErrors);
        }
        Process process = script.createProcess().getValueOrThrow();
        // The patcher runs on the process before any descriptor is read from it, so every output
        // below sees the patched process.
        ScriptPatcher.apply(process);
        IndicatorDescription descriptor = createIndicatorDescriptor(sourceCode, process);
        // The factory is built from the script in the report, which getValueOrThrow above has
        // already shown to be present.
        return new ScriptIndicatorCalculatorFactory(shell, descriptor, scriptReport.getValueOrNull());
    }

    /**
     * Maps the begin and end columns of a region back to the positions before preprocessing, one
     * line at a time. A line with no history gets an empty ChangeHistory as its fallback. Regions
     * with no id or no bounds are returned unchanged.
     */
    private static SourceCodeRegion convertRegion(
        SourceCodeRegion region,
        Map<Integer, ChangeHistory> history
    ) {
        SourceCodeRegion.Bounds bounds = region.getBounds();
        if (region.getSourceCodeId() == null || bounds == null) {
            return region;
        }
        int newBeginChar = history.getOrDefault(bounds.getBeginLine(), new ChangeHistory())
            .findInitialPosition(bounds.getBeginChar());
        int newEndChar = history.getOrDefault(bounds.getEndLine(), new ChangeHistory())
            .findInitialPosition(bounds.getEndChar());
        return SourceCodeRegion.withBounds(
            region.getSourceCodeId(),
            bounds.getBeginLine(),
            newBeginChar,
            bounds.getEndLine(),
            newEndChar);
    }

    /**
     * Rewrites every "<sourceCodeId>[line:column]" marker in an error message so that the column
     * refers to the source as the user wrote it, not to the preprocessed text. Lines are never
     * remapped, only columns. Lines without change history are left as they are.
     */
    private static String convertError(String sourceCodeId, String message, Map<Integer, ChangeHistory> history) {
        int startPosition = 0;
        final String searchStr = sourceCodeId + "[";
        try {
            for (int position; (position = message.indexOf(searchStr, startPosition)) >= 0;) {
                startPosition = position + searchStr.length();
                int endPosition = message.indexOf(']', startPosition);
                // A ']' that is missing, or that sits at index 0, leaves this match alone. The
                // search goes on from just past the current "id[", so each opening bracket is
                // visited once and the loop always ends.
                if (endPosition <= 0) {
                    continue;
                }
                String subStr = message.substring(startPosition, endPosition);
                int separatorPosition = subStr.indexOf(':');
                if (separatorPosition < 0) {
                    continue;
                }
                int y = Integer.parseInt(subStr.substring(0, separatorPosition));
                int x = Integer.parseInt(subStr.substring(separatorPosition + 1));
                ChangeHistory lineHistory = history.get(y);
                if (lineHistory == null) {
                    continue;
                }
                // findInitialPosition takes zero-based columns while the message shows one-based
                // ones, so the column is shifted down by one before the lookup and back up after.
                // For example, "[3:10]" looks up column 9; if that maps back to 6, the message
                // then reads "[3:7]".
                int newX = lineHistory.findInitialPosition(x - 1) + 1;
                if (newX == x) {
                    continue;
                }
                // The rewritten text may be shorter or longer than the old one, but startPosition
                // already points at the first digit after the "[" and stays valid, because only
                // the part after it changes. The next search then resumes inside the replaced
                // coordinates and moves on from there.
                message = message.substring(0, startPosition) + y + ':' + newX + message.substring(endPosition);
            }
        } catch (NumberFormatException nfe) {
            log.warn("Unable to convert error position for {}. Error message is '{}'", sourceCodeId, message);
        }
        return message;
    }

    private IndicatorDescription createIndicatorDescriptor(
        @NotNull SourceCode sourceCode,
        @NotNull Process process
    ) {
        String indicatorId = getIndicatorId(sourceCode);
        String indicatorName = getIndicatorDisplayName(process, sourceCode);
        String description = "";
        String relateTo = "";
        // The search text is trimmed. Its leading part is the same display name that is computed
        // for the indicator name.
        String indicatorSearchableTitles = getIndicatorSearchableTitles(process, sourceCode).trim();
        IndicatorBuilder indicatorBuilder = new IndicatorBuilder(indicatorId, indicatorName, description, relateTo,
            indicatorSearchableTitles);
        ScriptIndicatorDefaultStyles defaultStyles = scriptIndicatorLoaderDefaultStylesProvider.getDefaultStyles();

        Collection<SourceCodeRegion> inputsRegions = ScriptIndicatorUtils.getInputParametersRegions(process.getMeta());

        indicatorBuilder
            .addPlots(getPlots(process, inputsRegions, defaultStyles))
            .addInputs(getInputs(process))
            .addAlerts(getAlerts(process))
            .addPlotGroups(getClouds(process, inputsRegions))
            .addVerticalLines(getVerticalLines(process, inputsRegions))
            .addLabels(getLabels(process, inputsRegions))
            .addChartBubbles(getChartBubbles(process, inputsRegions))
            .addChartProfiles(getChartProfiles(process))
            .addPlotCandles(getPlotCandles(process, inputsRegions))
            .addAttributes(getIndicatorAttributes(process))
            .addDoesIndicatorOverrideColorSettings(getPriceColor(process) != null)
            .setCustomCandleSourceId(getCustomCandleSource(process));

        return indicatorBuilder.toIndicator();
    }

    @Nullable
    public static ResultRecord getPriceColor(@NotNull Process process) {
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
    public static ResultRecord getTitle(@NotNull Process process) {
        ResultRecord scriptResult = process.getResult();
        if (scriptResult.getType().isRec()) {
            ResultRecord scriptAttributes = scriptResult.getField("attributes");
            if (scriptAttributes != null) {
                return scriptAttributes.getField("title");
            }
        }
        return null;
    }

    private String getIndicatorDisplayName(@NotNull Process process, @NotNull SourceCode sourceCode)  {
        String defaultDisplayName = getIndicatorTitle(process);
        if (defaultDisplayName == null) {
            defaultDisplayName = sourceCode.getSimpleName();
        }
        // A name supplied by nameProvider overrides the script title. The script title in turn
        // overrides the source's simple name. nameProvider may be null.
        String displayName = nameProvider != null ? nameProvider.getName(sourceCode) : null;
        return displayName != null ? displayName : defaultDisplayName;
    }

    private static String getIndicatorTitle(@NotNull Process process)  {
        ResultRecord setTitleAttribute = getTitle(process);
        if (setTitleAttribute != null) {
            ResultSeries titleAttributeSeries = setTitleAttribute.getSeries();
            if (titleAttributeSeries != null) {
                Object title = titleAttributeSeries.getCurrentValue();
                return title != null ? title.toString(): null;
            }
        }
        return null;
    }

    private String getIndicatorSearchableTitles(@NotNull Process process, @NotNull SourceCode sourceCode) {
        String indicatorSearchableTitles = getIndicatorDisplayName(process, sourceCode);
        ResultRecord setSearchableTitlesAttribute = getSearchableTitles(process);
        if (setSearchableTitlesAttribute != null) {
            ResultSeries searchableTitlesAttributeSeries = setSearchableTitlesAttribute.getSeries();
            if (searchableTitlesAttributeSeries != null) {
                // Searchable titles are appended to the display name after ", ". The value is
                // concatenated as it stands, so a null current value becomes the text "null".
                indicatorSearchableTitles = indicatorSearchableTitles + ", "
                    + searchableTitlesAttributeSeries.getCurrentValue();
            }
        }
        return indicatorSearchableTitles;
    }

    @Nullable
    public static ResultRecord getSearchableTitles(@NotNull Process process) {
        ResultRecord scriptResult = process.getResult();
        if (scriptResult.getType().isRec()) {
            ResultRecord scriptAttributes = scriptResult.getField("attributes");
            if (scriptAttributes != null) {
                return scriptAttributes.getField("searchableTitles");
            }
        }
        return null;
    }

    @Nullable
    private static <T> T getScriptAttribute(Process process, String attributeName, Class<T> valueType) {
        ResultRecord scriptResult = process.getResult();
        if (!scriptResult.getType().isRec()) {
            return null;
        }
        ResultRecord attributes = scriptResult.getField("attributes");
        if (attributes != null) {
            ResultRecord attribute = attributes.getField(attributeName);
            if (attribute != null) {
                try {
                    // A value of the wrong type is logged and treated as absent instead of failing
                    // the load. The series is assumed to be present once the attribute exists.
                    return valueType.cast(attribute.getSeries().getCurrentValue());
                } catch (ClassCastException e) {
                    log.warn("Unexpected value for script attribute {}:{}", attributeName, attribute);
                }
            }
        }
        return null;
    }

    private static Collection<IndicatorAttribute> getIndicatorAttributes(Process process) {
        ResultRecord scriptResult = process.getResult();
        if (!scriptResult.getType().isRec()) {
            return Collections.emptyList();
        }
        Collection<IndicatorAttribute> result = new ArrayList<>();
        Optional.ofNullable(getScriptAttribute(process,
            "plotPlacement", IndicatorAttribute.class))
            .ifPresent(result::add);
        return result;
    }

    private static String getCustomCandleSource(Process process) {
        return getScriptAttribute(process, "customCandleSource",
            String.class);
    }

    private String getIndicatorId(@NotNull SourceCode sourceCode) {
        String name = null;
        if (nameProvider != null) {
            name = nameProvider.getName(sourceCode);
        }
        if (name == null) {
            name = sourceCode.getSimpleName();
        }
        return name;
    }

    @NotNull
    private static Collection<IndicatorPlotDescription> getPlots(@NotNull Process process,
        Collection<SourceCodeRegion> inputsRegions,
        @NotNull ScriptIndicatorDefaultStyles defaultStyles) {
        return ScriptIndicatorUtils.getPlotStream(process)
            .map(output -> createPlotDescriptor(output, process.getMeta(), defaultStyles, inputsRegions))
            .collect(Collectors.toList());
    }

    private static boolean getHideBubble(@NotNull ResultRecord output, Class<?> valueType) {
        ResultRecord hideBubbleSeries = PlotRecord.getHideBubble(output);
        boolean hideBubble;
        // A hide flag computed at runtime cannot be known at load time. It then defaults to true
        // for Boolean (signal) plots and to false for numeric plots.
        if (!hideBubbleSeries.isConst()) {
            hideBubble = valueType.equals(Boolean.class);
            log.warn("Output hide bubble value isn't a const! Default value is used: {}.", hideBubble);
        } else {
            hideBubble = hideBubbleSeries.getSeries().getCurrentValueAsBoolean();
        }
        return hideBubble;
    }

    private static IndicatorPlotDescription createPlotDescriptor(
        @NotNull ResultRecord output,
        @NotNull ScriptMeta scriptMeta,
        @NotNull ScriptIndicatorDefaultStyles defaultStyles,
        @NotNull Collection<SourceCodeRegion> inputsRegions) {

        ResultRecord valueField = ScriptIndicatorUtils.getPlotValueField(output);

        IndicatorPlotStyle plotStyle;
        Collection<IndicatorPlotAttribute> plotAttributes = new ArrayList<>();

        Class<?> valueType = getPlotValueType(valueField);
        // Only record outputs carry style fields. A bare value output gets the default signal
        // style or the default plot style, based only on its value type.
        if (output.getType().isRec()) {

            plotStyle = getIndicatorPlotStyleOfRecordOutput(output,
                valueType.equals(Boolean.class) ? defaultStyles.getDefaultIndicatorSignalStyle() : defaultStyles.getDefaultIndicatorPlotStyle()
            );

            boolean hideBubble = getHideBubble(output, valueType);
            if (hideBubble) {
                plotAttributes.add(IndicatorPlotAttribute.HIDE_BUBBLE);
            }

            ResultRecord color = PlotRecord.getColor(output);
            // A constant color that does not come from an input region cannot be changed by the
            // user, so color customization is marked forbidden.
            if (color != null && !ScriptIndicatorUtils.isRecordIndividuallyConfigurable(color, inputsRegions)) {
                plotAttributes.add(IndicatorPlotAttribute.COLOR_CUSTOMIZATION_FORBIDDEN);
            }

            ResultRecord lineStyleValue = PlotRecord.getLineStyle(output);
            // A plot with no line style field cannot be restyled by the user. The style still
            // falls back to the default in getIndicatorPlotStyleOfRecordOutput.
            if (lineStyleValue == null)
                plotAttributes.add(IndicatorPlotAttribute.LINE_STYLE_CUSTOMIZATION_FORBIDDEN);

            String resultDocString = Strings.emptyToNull(scriptMeta.getResultDocString(output.getGeneratedName()));
            Optional<Docstring> docstring = Optional.ofNullable(resultDocString).map(Docstring::parse);
            if (docstring.isPresent() && !DocstringUtils.isVisible(docstring.get())) {
                plotAttributes.add(IndicatorPlotAttribute.INVISIBLE);
            }

        } else {
            plotStyle = valueType.equals(Boolean.class) ? defaultStyles.getDefaultIndicatorSignalStyle() : defaultStyles.getDefaultIndicatorPlotStyle();
        }

        SeriesProperties properties = parseSeriesProperties(output, scriptMeta);

        return new IndicatorPlotBuilder(properties.id, properties.name, properties.description, properties.relateTo)
            .setStyle(plotStyle)
            .setType(valueType)
            .addAttributes(plotAttributes)
            .toIndicatorPlot();
    }

    @NotNull
    private static IndicatorPlotStyle getIndicatorPlotStyleOfRecordOutput(
        @NotNull ResultRecord plotRecordOutput,
        @NotNull IndicatorPlotStyle defaultIndicatorPlotStyle
    ) {
        ChartColor chartColor;
        ResultRecord colorValue = PlotRecord.getColor(plotRecordOutput);
        // A color that is not constant, has no chart equivalent, or is rejected by
        // isColorAllowedForPlot falls back to the default plot color.
        if (colorValue.isConst()) {
            chartColor = DxScriptColorUtils.fromScriptColor(colorValue.getSeries().getCurrentValueAsDouble());
            if (chartColor == null) {
                chartColor = defaultIndicatorPlotStyle.getDefaultColor();
                log.warn("Output color value is null (very likely script color defined as a Color.CURRENT)! Default value is used {}", chartColor);
            } else if (!ScriptIndicatorUtils.isColorAllowedForPlot(chartColor)) {
                log.warn("Invalid output color value is set: {}! Default value is used: {}", chartColor, defaultIndicatorPlotStyle.getDefaultColor());
                chartColor = defaultIndicatorPlotStyle.getDefaultColor();
            }
        } else {
            chartColor = defaultIndicatorPlotStyle.getDefaultColor();
        }

        int lineWidth;
        ResultRecord lineWidthValue = PlotRecord.getLineWidth(plotRecordOutput);
        if (lineWidthValue.isConst()) {
            // The width is truncated to an int before the range check, so 5.9 becomes 5 and is
            // accepted, while 0.5 becomes 0 and is replaced by the default.
            lineWidth = (int) lineWidthValue.getSeries().getCurrentValueAsDouble();
            if (lineWidth < 1 || lineWidth > 5) {
                lineWidth = defaultIndicatorPlotStyle.getDefaultWidth();
                log.warn("Output line width value isn't in required range [1,5]! Default value is used {}", lineWidth);
            }
        } else {
            lineWidth = defaultIndicatorPlotStyle.getDefaultWidth();
            log.warn("Output line width value isn't a const! Default value is used {}", lineWidth);
        }

        IndicatorPlotMarkerStyle marker;
        ResultRecord markerValue = PlotRecord.getMarker(plotRecordOutput);
        if (markerValue.isConst()) {
            // A constant marker is cast directly. The script is expected to have typed this field
            // as IndicatorPlotMarkerStyle, and any other type fails here with ClassCastException.
            marker = (IndicatorPlotMarkerStyle) markerValue.getSeries().getCurrentValue();
        } else {
            marker = defaultIndicatorPlotStyle.getDefaultMarkerStyle();
            log.warn("Output marker value isn't a const! Default value is used {}", marker);
        }

        IndicatorPlotLineStyle lineStyle;
        ResultRecord lineStyleValue = PlotRecord.getLineStyle(plotRecordOutput);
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

    /**
     * Only numeric and boolean outputs can be plotted. Any other result type stops the whole
     * indicator from loading.
     */
    private static Class<?> getPlotValueType(@NotNull ResultRecord valueField) {
        ValueType scriptValueType = valueField.getType();
        Class<?> javaValueType;
        if (scriptValueType.isNum()) {
            javaValueType =  Double.class;
        } else if (scriptValueType.isBool()) {
            javaValueType = Boolean.class;
        } else {
            throw new IllegalStateException("[dxScript] result type is not supported: " + scriptValueType);
        }
        return javaValueType;
    }

    @NotNull
    private static String convertPlotOutputNameToPlotName(@NotNull String plotOutputName) {
        String plotName = plotOutputName;
        int dotIndex = plotName.indexOf('.');
        if (dotIndex > 0) {
            plotName = plotName.substring(0, dotIndex);
        }
        return plotName;
    }

    @NotNull
    private Collection<IndicatorInputDescription<?>> getInputs(@NotNull Process process) {
        ScriptMeta scriptMeta = process.getMeta();
        FunType scriptFunType = scriptMeta.getType();
        List<FunType.Param> scriptParameters = scriptFunType.getParams();
        Collection<IndicatorInputDescription<?>> result = new ArrayList<>(scriptParameters.size());
        // Inputs keep the order of the script parameters. A parameter with no name falls back to
        // its index as the id.
        for (FunType.Param param : scriptFunType.getParams()) {

            ScriptParamValue defaultParamValue = scriptMeta.getParamDefault(param.getIndex());
            if (defaultParamValue == null) {
                log.warn("Script input {} does not have default value.", param.getName());
                continue;
            }

            // An empty docstring is treated the same as a missing one, so Docstring.parse is never
            // handed an empty string.
            Optional<Docstring> docstring = Optional.ofNullable(Strings.emptyToNull(scriptMeta.getParamDocString(param.getIndex()))).map(Docstring::parse);

            // field info
            String inputId = param.getName();
            if (inputId == null) {
                inputId = Integer.toString(param.getIndex());
            }
            String inputName = docstring.map(DocstringUtils::getName).orElse(inputId);
            String inputDescription = extractDescription(docstring);
            String relateTo = docstring.map(DocstringUtils::getRelateTo).orElse(inputId);
            IndicatorInputDescriptionBuilder inputDescriptionBuilder =
                new IndicatorInputDescriptionBuilder(inputId, inputName, inputDescription, relateTo);
            setDefaultValue(inputDescriptionBuilder, defaultParamValue, docstring);

            // setDefaultValue can leave the builder with no default, for example an unknown price
            // data name or an unhandled parameter kind or type. Such inputs are skipped rather
            // than exposed with no value.
            if (inputDescriptionBuilder.getDefaultValue() == null) {
                log.warn("Script input {} does not have default value.", param.getName());
                continue;
            }

            result.add(inputDescriptionBuilder.build());
        }
        return result;
    }

    @NotNull
    private static String extractDescription(Optional<Docstring> docstring) {
        String inputDescription = docstring.map(DocstringUtils::getDescription).orElse("");

        if (inputDescription.isEmpty()) {
            inputDescription = docstring.map(Docstring::getDescription).orElse("");
        }
        return inputDescription;
    }

    private void setDefaultValue(
        @NotNull IndicatorInputDescriptionBuilder inputDescriptionBuilder,
        @NotNull ScriptParamValue defaultParamValue,
        @NotNull Optional<Docstring> docstring) {

        ValueType parameterType = defaultParamValue.getType();
        if (defaultParamValue.getKind() == ScriptParamValue.Kind.CONST) {
            if (parameterType.isStr()) {
                String defaultValueAsStr = defaultParamValue.getValueAsString();
                Optional<DocstringUtils.UserEnumOptionsParseResult> userEnumOptionsOptional =
                    docstring.map(DocstringUtils::getEnumOptions);
                if (userEnumOptionsOptional.isPresent()) {
                    DocstringUtils.UserEnumOptionsParseResult userEnumOptions = userEnumOptionsOptional.get();
                    inputDescriptionBuilder.setDefaultValue(defaultValueAsStr,
                        userEnumOptions.getPossibleValues(),
                        userEnumOptions.getDescriptions()
                    );
                } else {
                    inputDescriptionBuilder.setDefaultValue(defaultValueAsStr);
                }
            } else if (parameterType.isBool()) {
                inputDescriptionBuilder.setDefaultValue(defaultParamValue.getValueAsBoolean());
            } else if (parameterType.isNum()) {
                double valueAsNum = defaultParamValue.getValueAsDouble();
                // Both bounds are parsed as exact BigDecimal values from the docstring text. A
                // bound that is missing stays null, which means that side has no limit.
                BigDecimal minValue = docstring.map(DocstringUtils::getMin).map(BigDecimal::new).orElse(null);
                BigDecimal maxValue = docstring.map(DocstringUtils::getMax).map(BigDecimal::new).orElse(null);
                inputDescriptionBuilder.setMinValue(minValue);
                inputDescriptionBuilder.setMaxValue(maxValue);
                // The docstring type checks run in a fixed order and the first match wins: color,
                // integer, positive integer, positive double, date, time. Anything else falls back
                // to an unbounded double. The two booleans passed to setDefaultValue differ
                // between branches and select the numeric variant.
                if (docstring.map(DocstringUtils::isTypeColor).orElse(false)) {
                    ChartColor color = DxScriptColorUtils.fromScriptColor(valueAsNum);
                    inputDescriptionBuilder.setDefaultValue(color);
                } else if (docstring.map(DocstringUtils::isTypeInteger).orElse(false)) {
                    inputDescriptionBuilder.setDefaultValue(valueAsNum, false, false);
                } else if (docstring.map(DocstringUtils::isTypePositiveInteger).orElse(false)) {
                    inputDescriptionBuilder.setDefaultValue(valueAsNum, false, true);
                } else if (docstring.map(DocstringUtils::isTypePositiveDouble).orElse(false)) {
                    inputDescriptionBuilder.setDefaultValue(valueAsNum, true, true);
                } else if (docstring.map(DocstringUtils::isTypeDate).orElse(false)) {
                    DateTimeFormatter dtf = DateTimeFormatter.ofPattern(DateTimePatternConstants.YYYY_MM_DD);
                    // Any value at or below the TODAY offset counts as a relative date. The
                    // expression -valueAsNum - 1 turns it into "days ago": if the offset were -1,
                    // then -1 gives today and -3 gives two days back. Larger values are read as a
                    // yyyyMMdd-style integer through convertToString.
                    LocalDate localDate = valueAsNum <= DateType.TODAY.getRelativeOffset().doubleValue() ?
                        timeProvider.dateNow().minusDays(Math.round(-valueAsNum - 1)) :
                        LocalDate.parse(convertToString(valueAsNum), dtf);
                    inputDescriptionBuilder.setDefaultValue(localDate);
                } else if (docstring.map(DocstringUtils::isTypeTime).orElse(false)) {
                    DateTimeFormatter dtf = DateTimeFormatter.ofPattern(DateTimePatternConstants.K_MM);
                    // noinspection NumberEquality
                    LocalTime localTime = valueAsNum == TimeType.NOW.getRelativeOffset().doubleValue() ?
                        timeProvider.timeNow() :
                        LocalTime.parse(convertToString(valueAsNum), dtf);
                    // Seconds and nanoseconds are dropped, so that "now" and parsed times both
                    // come down to hour and minute.
                    inputDescriptionBuilder.setDefaultValue(LocalTime.of(localTime.getHour(), localTime.getMinute()));
                } else {
                    inputDescriptionBuilder.setDefaultValue(valueAsNum, true, false);
                }
            } else if (parameterType.isEnum()) {
                setDefaultEnumValue(inputDescriptionBuilder, defaultParamValue);
            }
        } else if (defaultParamValue.getKind() == ScriptParamValue.Kind.DATA) {
            DomainSeriesTemplate scriptDataTemplate = defaultParamValue
                .getValueAsDomainSeriesTemplate();
            IndicatorPriceInputType inputType =
                DxScriptDataUtils.fromScriptDataName(scriptDataTemplate.getSimpleName());
            if (inputType != null) {
                inputDescriptionBuilder.setDefaultValue(IndicatorPriceInputType.class,
                    inputType,
                    Arrays.asList(IndicatorPriceInputType.values()));
            }
        }
    }

    /**
     * The value is truncated toward zero with no rounding, so 20240115.9 turns into "20240115".
     * BigDecimal is used so that large values are never printed in exponent notation.
     */
    private static String convertToString(double valueAsNum) {
        return BigDecimal.valueOf(valueAsNum).toBigInteger().toString();
    }

    private static <E extends Enum<E>> void setDefaultEnumValue(
        @NotNull IndicatorInputDescriptionBuilder inputDescriptionBuilder,
        @NotNull ScriptParamValue defaultParamValue) {
        E valueAsEnum = getValueAsEnum(defaultParamValue);
        inputDescriptionBuilder.setDefaultValue(valueAsEnum);
    }

    @SuppressWarnings("unchecked")
    private static <E extends Enum<E>> E getValueAsEnum(@NotNull ScriptParamValue defaultParamValue) {
        return (E) defaultParamValue.getValueAsEnum();
    }

    /**
     * Empty means the field is not constant. Callers then use their own default and log a warning
     * instead of failing.
     */
    private static Optional<ResultRecord> getConstField(@NotNull ResultRecord field) {
        if (!field.isConst()) {
            log.warn("The script output '{}' has non-constant value which is not supported", field.getGeneratedName());
            return Optional.empty();
        }
        return Optional.of(field);
    }

    @NotNull
    private static Collection<IndicatorPlotGroupDescription> getClouds(@NotNull Process process,
        Collection<SourceCodeRegion> inputsRegions) {
        return ScriptIndicatorUtils.getCloudStream(process)
            .map(output -> createCloudDescriptor(output, process.getMeta(), inputsRegions))
            .collect(Collectors.toList());
    }

    @NotNull
    private static IndicatorPlotGroupDescription createCloudDescriptor(@NotNull ResultRecord output,
        @NotNull ScriptMeta scriptMeta, @NotNull Collection<SourceCodeRegion> inputsRegions) {
        if (!output.getType().isRec()) {
            throw new IllegalStateException("Trying to create cloud description from single value output");
        }

        SeriesProperties properties = parseSeriesProperties(output, scriptMeta);

        ResultRecord color1Series = CloudRecord.getColor1(output);
        // A cloud color that is not constant falls back to yellow for the first color and red for
        // the second.
        ChartColor color1 = color1Series.isConst()
            ? DxScriptColorUtils.fromScriptColor(Double.valueOf(color1Series.getSeries().getCurrentValueAsDouble()))
            : ChartColor.valueOf(Color.YELLOW);

        ResultRecord color2Series = CloudRecord.getColor2(output);
        ChartColor color2 = color2Series.isConst()
            ? DxScriptColorUtils.fromScriptColor(Double.valueOf(color2Series.getSeries().getCurrentValueAsDouble()))
            : ChartColor.valueOf(Color.RED);

        IndicatorCloudStyle style = new IndicatorCloudStyle(
            color1,
            ScriptIndicatorUtils.isRecordIndividuallyConfigurable(color1Series, inputsRegions),
            color2,
            ScriptIndicatorUtils.isRecordIndividuallyConfigurable(color2Series, inputsRegions)
        );
        return new IndicatorPlotGroupDescription(
            properties.id, properties.name, properties.description, null, properties.relateTo,
            IndicatorPlotGroupType.SCRIPT_CLOUD,
            style,
            Collections.emptyList()
        );
    }

    @NotNull
    private static Collection<IndicatorVerticalLineDescription> getVerticalLines(@NotNull Process process,
        Collection<SourceCodeRegion> inputsRegions) {
        return ScriptIndicatorUtils.getVerticalLineStream(process)
            .map(output -> createVerticalLineDescriptor(output, process.getMeta(), inputsRegions))
            .collect(Collectors.toList());
    }

    @NotNull
    private static IndicatorVerticalLineDescription createVerticalLineDescriptor(@NotNull ResultRecord output,
        @NotNull ScriptMeta scriptMeta,
        @NotNull Collection<SourceCodeRegion> inputsRegions) {
        if (!output.getType().isRec()) {
            throw new IllegalStateException("Trying to create vertical line description from single value output");
        }

        SeriesProperties properties = parseSeriesProperties(output, scriptMeta);

        ResultRecord colorRecord = VerticalLineRecord.getColor(output);
        // The vertical line color is read as the current value even when it is not constant.
        return new IndicatorVerticalLineDescription(
            properties.id, properties.name, properties.description, null, properties.relateTo,
            DxScriptColorUtils.fromScriptColor(colorRecord.getSeries().getCurrentValueAsDouble()),
            ScriptIndicatorUtils.isRecordIndividuallyConfigurable(colorRecord, inputsRegions));
    }

    @NotNull
    private static Collection<IndicatorLabelDescription> getLabels(@NotNull Process process,
        Collection<SourceCodeRegion> inputsRegions) {
        return ScriptIndicatorUtils.getLabels(process)
            .map(output -> createLabelDescriptor(output, process.getMeta(), inputsRegions))
            .collect(Collectors.toList());
    }

    @NotNull
    private static IndicatorLabelDescription createLabelDescriptor(@NotNull ResultRecord output,
        @NotNull ScriptMeta scriptMeta, @NotNull Collection<SourceCodeRegion> inputsRegions) {
        if (output.getType().isRec()) {
            SeriesProperties properties = parseSeriesProperties(output, scriptMeta);
            // The label color is read through the PlotCandleRecord accessor.
            ResultRecord colorRecord = PlotCandleRecord.getColor(output);
            return new IndicatorLabelDescription(
                properties.id, properties.name, properties.description, null, properties.relateTo,
                DxScriptColorUtils.fromScriptColor(colorRecord.getSeries().getCurrentValueAsDouble()),
                ScriptIndicatorUtils.isRecordIndividuallyConfigurable(colorRecord, inputsRegions));
        }
        throw new IllegalStateException("Trying to create label description from single value output");
    }

    private static Collection<AlertDescription> getAlerts(@NotNull Process process) {
        return ScriptIndicatorUtils.getAlertStream(process)
            .map(ScriptIndicatorLoaderImpl::createAlertDescriptor)
            .collect(Collectors.toList());
    }

    private static AlertDescription createAlertDescriptor(@NotNull ResultRecord alertOutput) {
        String alertId = ScriptIndicatorUtils.getAlertId(alertOutput);
        String alertDescription = "";
        String relateTo = "";

        AlertTriggerStrategy alertTriggerStrategy = getConstField(AlertRecord.getTriggerStrategy(alertOutput))
            .map(x -> x.getSeries().getCurrentValue())
            .map(AlertTriggerStrategy.class::cast)
            .orElse(DEFAULT_ALERT_TRIGGER_STRATEGY);

        String alertText = getConstField(AlertRecord.getText(alertOutput))
            .map(x -> x.getSeries().getCurrentValue())
            .map(String.class::cast)
            .map(Strings::emptyToNull)
            .orElse(DEFAULT_ALERT_TEXT);

        // Only NO and BELL are mapped. Any other sound constant fails the load.
        boolean isSoundOn = getConstField(AlertRecord.getSound(alertOutput))
            .map(x -> x.getSeries().getCurrentValue())
            .map(ScriptAlertSoundType.class::cast)
            .map(scriptAlertSoundType -> {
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

        return new AlertDescriptionBuilder(alertId, alertId, alertDescription, relateTo)
            .setAlertTriggerStrategy(alertTriggerStrategy)
            .setText(alertText)
            .setIsSoundOn(isSoundOn)
            .toAlertDescription();
    }

    @NotNull
    private static Collection<IndicatorChartBubbleDescription> getChartBubbles(@NotNull Process process,
        Collection<SourceCodeRegion> inputsRegions) {
        return ScriptIndicatorUtils.getChartBubbleStream(process)
            .map(output -> createChartBubbleDescriptor(output, process.getMeta(), inputsRegions))
            .collect(Collectors.toList());
    }

    private static IndicatorChartBubbleDescription createChartBubbleDescriptor(@NotNull ResultRecord chartBubbleOutput,
        @NotNull ScriptMeta scriptMeta,
        @NotNull Collection<SourceCodeRegion> inputsRegions) {
        SeriesProperties properties = parseSeriesProperties(chartBubbleOutput, scriptMeta);

        // Parse mandatory parameters
        ResultRecord placementRecord = ChartBubbleRecord.getPlacement(chartBubbleOutput);
        // The placement and alignment are always read from the current value. Optional.of never
        // falls back unless that value is null. Whether each one was constant is passed on to the
        // style separately.
        IndicatorChartBubblePlacement placement = Optional.of(placementRecord)
            .map(x -> x.getSeries().getCurrentValue())
            .map(IndicatorChartBubblePlacement.class::cast)
            .orElse(IndicatorChartBubblePlacement.valueOf(ChartBubbleUtils.getDefaultPlacement()));

        // Parse optional parameters
        IndicatorChartBubbleStyle bubbleStyle = getConstField(ChartBubbleRecord.getStyle(chartBubbleOutput))
            .map(x -> x.getSeries().getCurrentValue())
            .map(IndicatorChartBubbleStyle.class::cast)
            .orElse(IndicatorChartBubbleStyle.valueOf(ChartBubbleUtils.getDefaultStyle()));

        ResultRecord colorRecord = ChartBubbleRecord.getColor(chartBubbleOutput);
        ChartColor color = colorRecord.isConst()
            ? DxScriptColorUtils.fromScriptColor(Double.valueOf(colorRecord.getSeries().getCurrentValueAsDouble()))
            : ChartColor.valueOf(ChartBubbleUtils.getDefaultColor());

        ResultRecord alignmentRecord  = ChartBubbleRecord.getAlignment(chartBubbleOutput);
        IndicatorBarAlignment alignment = Optional.of(alignmentRecord)
            .map(x -> x.getSeries().getCurrentValue())
            .map(IndicatorBarAlignment.class::cast)
            .orElse(IndicatorBarAlignment.valueOf(ChartBubbleUtils.getDefaultAlignment()));

        ChartBubbleStyle style = new ChartBubbleStyle(
            color,
            placement,
            bubbleStyle,
            alignment,
            ScriptIndicatorUtils.isRecordIndividuallyConfigurable(colorRecord, inputsRegions),
            placementRecord.isConst(),
            alignmentRecord.isConst()
        );

        return IndicatorChartBubbleDescription.builder()
            .id(properties.id)
            .name(properties.name)
            .description(properties.description)
            .relateTo(properties.relateTo)
            .style(style)
            .build();
    }

    @NotNull
    private static Collection<IndicatorChartProfileDescription> getChartProfiles(@NotNull Process process) {
        return ScriptIndicatorUtils.getChartProfileStream(process)
            .map(output -> createChartProfileDescriptor(output, process.getMeta()))
            .collect(Collectors.toList());
    }

    private static IndicatorChartProfileDescription createChartProfileDescriptor(@NotNull ResultRecord chartProfileOutput,
        @NotNull ScriptMeta scriptMeta) {
        SeriesProperties properties = parseSeriesProperties(chartProfileOutput, scriptMeta);

        ResultRecord onExpansionRecord = ChartProfileRecord.getOnExpansion(chartProfileOutput);
        boolean onExpansion = onExpansionRecord.isConst()
            ? onExpansionRecord.getSeries().getCurrentValueAsBoolean()
            : ChartProfileUtils.isDefaultOnExpansion();

        return IndicatorChartProfileDescription.builder()
            .id(properties.id)
            .name(properties.name)
            .description(properties.description)
            .relateTo(properties.relateTo)
            .onExpansion(onExpansion)
            .build();
    }

    @NotNull
    private static Collection<IndicatorPlotCandleDescription> getPlotCandles(
        @NotNull Process process,
        Collection<SourceCodeRegion> inputsRegions
    ) {
        return ScriptIndicatorUtils.getPlotCandleStream(process)
            .map(output -> createPlotCandleDescriptor(output, process.getMeta(), inputsRegions))
            .collect(Collectors.toList());
    }

    private static IndicatorPlotCandleDescription createPlotCandleDescriptor(
        @NotNull ResultRecord plotCandleOutput,
        @NotNull ScriptMeta scriptMeta,
        @NotNull Collection<SourceCodeRegion> inputsRegions
    ) {
        SeriesProperties properties = parseSeriesProperties(plotCandleOutput, scriptMeta);

        Collection<IndicatorPlotCandleAttribute> attributes = new ArrayList<>();

        ChartColor color;
        ResultRecord colorRecord = PlotCandleRecord.getColor(plotCandleOutput);
        // Candle colors are read from the script only when an input region can configure them.
        // Otherwise the default is used and customization is marked forbidden.
        if (ScriptIndicatorUtils.isRecordIndividuallyConfigurable(colorRecord, inputsRegions)) {
            color = DxScriptColorUtils.fromScriptColor(colorRecord.getSeries().getCurrentValueAsDouble());
        } else {
            color = ChartColor.valueOf(PlotCandleUtils.getDefaultColor());
            attributes.add(IndicatorPlotCandleAttribute.COLOR_CUSTOMIZATION_FORBIDDEN);
        }

        ChartColor wickColor;
        ResultRecord wickColorRecord = PlotCandleRecord.getWickColor(plotCandleOutput);
        if (ScriptIndicatorUtils.isRecordIndividuallyConfigurable(wickColorRecord, inputsRegions)) {
            wickColor = DxScriptColorUtils.fromScriptColor(wickColorRecord.getSeries().getCurrentValueAsDouble());
        } else {
            wickColor = ChartColor.valueOf(PlotCandleUtils.getDefaultWickColor());
            attributes.add(IndicatorPlotCandleAttribute.WICK_COLOR_CUSTOMIZATION_FORBIDDEN);
        }

        ChartColor borderColor;
        ResultRecord borderColorRecord = PlotCandleRecord.getBorderColor(plotCandleOutput);
        if (ScriptIndicatorUtils.isRecordIndividuallyConfigurable(borderColorRecord, inputsRegions)) {
            borderColor = DxScriptColorUtils.fromScriptColor(borderColorRecord.getSeries().getCurrentValueAsDouble());
        } else {
            // The border falls back to the default wick color, not to a separate border default.
            borderColor = ChartColor.valueOf(PlotCandleUtils.getDefaultWickColor());
            attributes.add(IndicatorPlotCandleAttribute.BORDER_COLOR_CUSTOMIZATION_FORBIDDEN);
        }

        return IndicatorPlotCandleDescription.builder()
            .id(properties.id)
            .name(properties.name)
            .description(properties.description)
            .relateTo(properties.relateTo)
            .attributes(attributes)
            .color(color)
            .wickColor(wickColor)
            .borderColor(borderColor)
            .build();
    }

    /**
     * Builds the id, display name, description and relateTo for an output. The name comes from the
     * docstring first, then from the output name cut at its first dot. An output with no name uses
     * the script-level docstring and finally "Plot".
     */
    private static SeriesProperties parseSeriesProperties(ResultRecord record, ScriptMeta scriptMeta) {
        String id = ScriptIndicatorUtils.getPlotId(record);

        String outputName = record.getGeneratedName();
        Optional<Docstring> docstring;
        String finalName;
        if (!Strings.isNullOrEmpty(outputName)) {
            docstring = Optional.ofNullable(Strings.emptyToNull(scriptMeta.getResultDocString(outputName)))
                .map(Docstring::parse);
            finalName = docstring.map(DocstringUtils::getName).orElseGet(() -> convertPlotOutputNameToPlotName(outputName));
        } else {
            docstring = Optional.ofNullable(Strings.emptyToNull(scriptMeta.getResultDocString())).map(Docstring::parse);
            finalName = docstring.map(DocstringUtils::getName).orElse("Plot");
        }

        String description = docstring.map(Docstring::getDescription).orElse("");
        String relateTo = docstring.map(DocstringUtils::getRelateTo).orElse("");
        return new SeriesProperties(id, finalName, description, relateTo);
    }


    /**
     * @param shell dxScript module Shell
     * @param nameProvider provide name of the Indicator in the system
     */
    public ScriptIndicatorLoaderImpl(@NonNull Shell shell,
        ScriptIndicatorNameProvider nameProvider,
        @NonNull ScriptIndicatorLoaderDefaultStylesProvider scriptIndicatorLoaderDefaultStylesProvider,
        @NonNull SystemTimeProvider timeProvider) {
        this.shell = shell;
        this.nameProvider = nameProvider;
        this.scriptIndicatorLoaderDefaultStylesProvider = scriptIndicatorLoaderDefaultStylesProvider;
        this.timeProvider = timeProvider;
    }

    @Data
    private static final class SeriesProperties  {
        private final String id;
        private final String name;
        private final String description;
        private final String relateTo;
    }

}
