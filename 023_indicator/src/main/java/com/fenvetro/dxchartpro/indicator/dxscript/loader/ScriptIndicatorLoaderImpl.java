/*
 * Turns a script's source code into an indicator calculator factory. It compiles the source
 * through the shell, creates and patches a process, and then reads that process's result record
 * and metadata to build one indicator description. The description covers plots, inputs, alerts,
 * clouds, vertical lines, labels, chart bubbles, profiles and attributes. Each output kind is
 * taken from a stream supplied by ScriptIndicatorUtils and mapped by its own create method.
 * Styling fields are honoured only when constant, and non-constant or out-of-range values fall
 * back to defaults, usually with a logged warning. Display names, descriptions and relateTo links
 * come from parsed docstrings where present.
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
import com.fenvetro.dxchartpro.indicator.api.profiles.IndicatorChartProfileDescription;
import com.fenvetro.dxchartpro.indicator.dxscript.shell.DxScriptRuntime;
import com.fenvetro.dxchartpro.indicator.dxscript.shell.dx.enums.ScriptAlertSoundType;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.enums.DateType;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.enums.TimeType;
import com.fenvetro.dxchartpro.indicator.dxscript.utils.DateTimePatternConstants;
import com.fenvetro.dxchartpro.indicator.dxscript.utils.Docstring;
import com.fenvetro.dxchartpro.indicator.dxscript.utils.DocstringUtils;
import com.fenvetro.dxchartpro.indicator.dxscript.utils.DxScriptColorUtils;
import com.fenvetro.dxchartpro.indicator.dxscript.utils.DxScriptDataUtils;
import com.fenvetro.dxchartpro.indicator.dxscript.utils.ScriptIndicatorUtils;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorChartBubblePlacement;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorChartBubbleStyle;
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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiredArgsConstructor
public final class ScriptIndicatorLoaderImpl implements ScriptIndicatorLoader {

	private static final Logger log = LoggerFactory.getLogger(ScriptIndicatorLoaderImpl.class);

	/**
	 * Applied in createAlertDescriptor when the script's trigger strategy field is not constant.
	 */
	@NotNull
	public static final AlertTriggerStrategy DEFAULT_ALERT_TRIGGER_STRATEGY = AlertTriggerStrategy.ONCE;

	/**
	 * Used when the alert text is non-constant, null or empty, because empty strings are turned
	 * into null before this fallback.
	 */
	@Nullable
	public static final String DEFAULT_ALERT_TEXT = null;

	/**
	 * Sound stays off unless the script's constant sound value is BELL.
	 */
	public static final boolean DEFAULT_ALERT_SOUND = false;

	@NonNull
	private final Shell shell;

	/**
	 * Optional source of indicator ids; when absent, or when it yields null, the source's simple
	 * name is used instead.
	 */
	private final ScriptIndicatorNameProvider nameProvider;

	@NonNull
	private final ScriptIndicatorLoaderDefaultStylesProvider scriptIndicatorLoaderDefaultStylesProvider;

	/**
	 * Compiles, creates a process, patches it, and only then builds the descriptor, so the
	 * description is read from the patched process. The factory receives the shell, the finished
	 * description and the compiled script.
	 */
	@Override
	@NotNull
	public IndicatorCalculatorFactory loadScriptIndicator(@NotNull SourceCode sourceCode) {
		// The report is kept so its script can be passed on to the factory at the end.
		Report<Script> scriptReport = shell.createScript(sourceCode);
		Script script = scriptReport.getValueOrThrow();

		com.fenvetro.dxsp.Process process = script.createProcess().getValueOrThrow();

		LoopsPatcher.apply(process);

		IndicatorDescription descriptor = createIndicatorDescriptor(sourceCode, process);

		return new ScriptIndicatorCalculatorFactory(shell, descriptor, scriptReport.getValueOrNull());
	}

	/**
	 * The id is the provider name or the simple name. The suffix is whatever the id adds to the
	 * simple name: id "RSI (v2)" with simple name "RSI" leaves suffix "(v2)" after trimming, while
	 * a missing provider gives an empty suffix. Description and relateTo of the indicator itself
	 * are always empty here. The remaining parts are gathered one by one from the same process.
	 */
	private IndicatorDescription createIndicatorDescriptor(@NotNull SourceCode sourceCode,
			@NotNull com.fenvetro.dxsp.Process process) {
		String indicatorId = getName(sourceCode);
		// String.replace removes every occurrence of the simple name, not only a leading one.
		String suffix = indicatorId.replace(sourceCode.getSimpleName(), "").trim();
		String indicatorName = getIndicatorName(process, sourceCode, suffix);
		String description = "";
		String relateTo = "";
		String indicatorSearchableTitles = getIndicatorSearchableTitles(process, sourceCode).trim();

		IndicatorBuilder indicatorBuilder = new IndicatorBuilder(indicatorId,
				indicatorName,
				description,
				relateTo,
				indicatorSearchableTitles);
		// Default styles are fetched once per load and shared by every plot built below.
		ScriptIndicatorDefaultStyles defaultStyles = scriptIndicatorLoaderDefaultStylesProvider.getDefaultStyles();
		indicatorBuilder.addPlots(getPlots(process, defaultStyles));
		indicatorBuilder.addInputs(getInputs(process));
		indicatorBuilder.addAlerts(getAlerts(process));
		indicatorBuilder.addPlotGroups(getClouds(process));
		indicatorBuilder.addVerticalLines(getVerticalLines(process));
		indicatorBuilder.addLabels(getLabels(process));
		indicatorBuilder.addChartBubbles(getChartBubbles(process));
		indicatorBuilder.addChartProfiles(getChartProfiles(process));
		indicatorBuilder.addAttributes(getIndicatorAttributes(process));
		// Only the presence of a priceColor attribute matters here, not its value.
		indicatorBuilder.addDoesIndicatorOverrideColorSettings(getPriceColor(process) != null);
		indicatorBuilder.setCustomCandleSourceId(getCustomCandleSource(process));

		return indicatorBuilder.toIndicator();
	}

	/**
	 * Looks up the priceColor attribute record. It returns null when the result is not a record,
	 * has no attributes field, or lacks that attribute.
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

	/**
	 * Same lookup as getPriceColor but for the title attribute, which feeds the indicator's
	 * display name.
	 */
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
	 * Starts from the id from getName and replaces it only when a title attribute with a series
	 * exists. In that case the title's current value is joined to the suffix with no separator;
	 * title "My RSI" with suffix "(v2)" yields "My RSI(v2)".
	 */
	@Nullable
	private String getIndicatorName(@NotNull com.fenvetro.dxsp.Process process,
			@NotNull SourceCode sourceCode,
			String packageNameSuffix) {
		String indicatorName = getName(sourceCode);
		ResultRecord setTitleAttribute = getTitle(process);
		if (setTitleAttribute != null) {
			ResultSeries titleAttributeSeries = setTitleAttribute.getSeries();
			if (titleAttributeSeries != null) {
				indicatorName = titleAttributeSeries.getCurrentValue() + packageNameSuffix;
			}
		}
		return indicatorName;
	}

	/**
	 * Uses the display name without the suffix, then appends ", " and the searchableTitles value
	 * when present. Title "My RSI" with searchable titles "rsi, momentum" gives "My RSI, rsi,
	 * momentum".
	 */
	private String getIndicatorSearchableTitles(@NotNull com.fenvetro.dxsp.Process process,
			@NotNull SourceCode sourceCode) {
		String indicatorSearchableTitles = getIndicatorName(process, sourceCode, "");
		ResultRecord setSearchableTitlesAttribute = getSearchableTitles(process);
		if (setSearchableTitlesAttribute != null) {
			ResultSeries searchableTitlesAttributeSeries = setSearchableTitlesAttribute.getSeries();
			if (searchableTitlesAttributeSeries != null) {
				indicatorSearchableTitles +=
						", " + searchableTitlesAttributeSeries.getCurrentValue();
			}
		}
		return indicatorSearchableTitles;
	}

	/**
	 * Same lookup pattern as getTitle, reading the searchableTitles attribute.
	 */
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
	 * Generic form of the attribute lookups above that also casts the attribute's current value. A
	 * value of the wrong type is logged and treated as absent rather than failing the load.
	 */
	@Nullable
	private static <T> T getScriptAttribute(com.fenvetro.dxsp.Process process,
			String attributeName,
			Class<T> valueType) {
		ResultRecord scriptResult = process.getResult();
		if (!scriptResult.getType().isRec()) {
			return null;
		}
		ResultRecord attributes = scriptResult.getField("attributes");
		if (attributes != null) {
			ResultRecord attribute = attributes.getField(attributeName);
			if (attribute != null) {
				try {
					return valueType.cast(attribute.getSeries().getCurrentValue());
				} catch (ClassCastException e) {
					log.warn("Unexpected value for script attribute {}:{}", attributeName, attribute);
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Only plotPlacement is read. A non-record result or a missing or mistyped attribute yields an
	 * empty collection.
	 */
	private static Collection<IndicatorAttribute> getIndicatorAttributes(com.fenvetro.dxsp.Process process) {
		ResultRecord scriptResult = process.getResult();
		if (!scriptResult.getType().isRec()) {
			return Collections.emptyList();
		}
		Collection<IndicatorAttribute> result = new ArrayList<>();
		Optional.ofNullable(getScriptAttribute(process,
				"plotPlacement",
				IndicatorAttribute.class)).ifPresent(result::add);
		return result;
	}

	/**
	 * May be null, which the builder receives as is when the script sets no customCandleSource
	 * string.
	 */
	private static String getCustomCandleSource(com.fenvetro.dxsp.Process process) {
		return getScriptAttribute(process,
				"customCandleSource",
				String.class);
	}

	/**
	 * The provider's answer wins. A null provider or a null answer falls back to the source's
	 * simple name, so the result is null only if that name is null too.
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
	 * One plot description per element of the plot stream, in stream order, all sharing the
	 * script's metadata and the given default styles.
	 */
	@NotNull
	private static Collection<IndicatorPlotDescription> getPlots(@NotNull com.fenvetro.dxsp.Process process,
			@NotNull ScriptIndicatorDefaultStyles defaultStyles) {
		ScriptMeta scriptMeta = process.getMeta();

		return ScriptIndicatorUtils.getPlotStream(process)
				.map(output -> createPlotDescriptor(output, scriptMeta, defaultStyles))
				.collect(Collectors.toList());
	}

	/**
	 * A non-constant hide-bubble value cannot be resolved at load time. Its fallback hides bubbles
	 * for Boolean (signal) plots and shows them for numeric ones.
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
	 * The value type decides both the Java type of the plot and which default style applies:
	 * Boolean plots use the signal style and numeric plots the plot style. Record outputs also
	 * derive customization attributes from their fields. Non-record outputs take the plain default
	 * style with no attributes. Name, description and relateTo come from parseSeriesProperties in
	 * both cases.
	 */
	private static IndicatorPlotDescription createPlotDescriptor(@NotNull ResultRecord output,
			@NotNull ScriptMeta scriptMeta,
			@NotNull ScriptIndicatorDefaultStyles defaultStyles) {
		ResultRecord valueField = ScriptIndicatorUtils.getPlotValueField(output);
		Collection<IndicatorPlotAttribute> plotAttributes = new ArrayList<>();

		// Throws for any type other than number or Boolean, which aborts the whole indicator load.
		Class<?> valueType = getPlotValueType(valueField);

		IndicatorPlotStyle plotStyle;

		if (output.getType().isRec()) {
			plotStyle = getIndicatorPlotStyleOfRecordOutput(output,
					valueType.equals(Boolean.class) ? defaultStyles.getDefaultIndicatorSignalStyle()
							: defaultStyles.getDefaultIndicatorPlotStyle());

			boolean hideBubble = getHideBubble(output, valueType);

			if (hideBubble) {
				plotAttributes.add(IndicatorPlotAttribute.HIDE_BUBBLE);
			}

			ResultRecord color = DxScriptRuntime.PlotRecord.getColor(output);

			// A color that changes over time cannot be edited by the user, so customization is
			// blocked.
			if (!color.isConst()) {
				plotAttributes.add(IndicatorPlotAttribute.COLOR_CUSTOMIZATION_FORBIDDEN);
			}

			ResultRecord lineStyleValue = DxScriptRuntime.PlotRecord.getLineStyle(output);
			if (lineStyleValue == null) { // plots without a line style field can't have their line style customized
				plotAttributes.add(IndicatorPlotAttribute.LINE_STYLE_CUSTOMIZATION_FORBIDDEN);
			}

			// The docstring is keyed by the output's generated name; an empty docstring counts as
			// none, so the plot stays visible.
			String resultDocString = Strings.emptyToNull(scriptMeta.getResultDocString(output.getGeneratedName()));
			Optional<Docstring> docstring = Optional.ofNullable(resultDocString).map(Docstring::parse);
			if (docstring.isPresent() && !DocstringUtils.isVisible(docstring.get())) {
				plotAttributes.add(IndicatorPlotAttribute.INVISIBLE);
			}
		} else {
			plotStyle = valueType.equals(Boolean.class) ? defaultStyles.getDefaultIndicatorSignalStyle()
					: defaultStyles.getDefaultIndicatorPlotStyle();
		}

		SeriesProperties properties = parseSeriesProperties(output, scriptMeta);

		return new IndicatorPlotBuilder(properties.id, properties.name, properties.description, properties.relateTo).setStyle(plotStyle)
				.setType(valueType)
				.addAttributes(plotAttributes)
				.toIndicatorPlot();
	}

	/**
	 * Each field is resolved independently: a constant valid value is used, and otherwise the
	 * matching default from the given style applies. The line style field may be missing entirely,
	 * which silently uses the default.
	 */
	@NotNull
	private static IndicatorPlotStyle getIndicatorPlotStyleOfRecordOutput(@NotNull ResultRecord plotRecordOutput,
			@NotNull IndicatorPlotStyle defaultIndicatorPlotStyle) {
		ChartColor chartColor;
		ResultRecord colorValue = DxScriptRuntime.PlotRecord.getColor(plotRecordOutput);

		// Color.CURRENT-style values convert to null and are replaced by the default. Colors
		// rejected by isColorAllowedForPlot are replaced the same way.
		if (colorValue.isConst()) {
			chartColor = DxScriptColorUtils.
					fromScriptColor(colorValue.getSeries().getCurrentValueAsDouble());


			if (chartColor == null) {
				chartColor = defaultIndicatorPlotStyle.getDefaultColor();
				log.warn("Output color value is null (very likely script color defined as a Color.CURRENT)! " +
						"Default value is used {}", chartColor);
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
			// The cast truncates, so 2.9 becomes width 2 and 0.5 becomes 0, which then fails the
			// [1,5] check and uses the default.
			lineWidth = (int) lineWidthValue.getSeries().getCurrentValueAsDouble();
			if (lineWidth < 1 || lineWidth > 5) {
				lineWidth = defaultIndicatorPlotStyle.getDefaultWidth();
				log.warn("Output line width value isn't in required range [1,5]! Default value is used {}",
						lineWidth);
			}
		} else {
			lineWidth = defaultIndicatorPlotStyle.getDefaultWidth();
			log.warn("Output line width value isn't a const! Default value is used {}", lineWidth);
		}

		IndicatorPlotMarkerStyle marker;
		ResultRecord markerValue = DxScriptRuntime.PlotRecord.getMarker(plotRecordOutput);
		if (markerValue.isConst()) {
			// The constant's current value is cast directly to the marker enum. The same applies
			// to the line style below.
			marker = (IndicatorPlotMarkerStyle) markerValue.getSeries().getCurrentValue();
		} else {
			marker = defaultIndicatorPlotStyle.getDefaultMarkerStyle();
			log.warn("Output marker value isn't a const! Default value is used {}", marker);
		}

		IndicatorPlotLineStyle lineStyle;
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

	/**
	 * Maps script numbers to Double and Booleans to Boolean. Strings, enums and any other type
	 * throw.
	 */
	private static Class<?> getPlotValueType(@NotNull ResultRecord valueField) {
		ValueType scriptValueType = valueField.getType();
		Class<?> javaValueType;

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
	 * Keeps the text before the first dot: "Upper.value" becomes "Upper". A dot at index 0, as in
	 * ".x", or no dot leaves the name unchanged.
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
	 * Builds one input per script parameter in parameter order. A parameter is skipped, with a
	 * warning, when it has no default or when setDefaultValue could not set one, for example an
	 * unmapped price data name. Unnamed parameters use their index as id, and docstring name and
	 * relateTo fall back to that id.
	 */
	@NotNull
	private static Collection<IndicatorInputDescription<?>> getInputs(@NotNull com.fenvetro.dxsp.Process process) {
		ScriptMeta scriptMeta = process.getMeta();
		FunType scriptFunType = scriptMeta.getType();
		List<FunType.Param> scriptParameters = scriptFunType.getParams();

		Collection<IndicatorInputDescription<?>> result = new ArrayList<>(scriptParameters.size());

		for (FunType.Param param : scriptFunType.getParams()) {
			ScriptParamValue defaultParamValue = scriptMeta.getParamDefault(param.getIndex());
			if (defaultParamValue == null) {
				log.warn("Script input {} does not have default value.", param.getName());
				continue;
			}

			Optional<Docstring> docstring = Optional.ofNullable(Strings.emptyToNull(scriptMeta.getParamDocString(param.getIndex())))
					.map(Docstring::parse);

			String inputId = param.getName();
			if (inputId == null) {
				inputId = Integer.toString(param.getIndex());
			}

			String inputName = docstring.map(DocstringUtils::getName).orElse(inputId);
			String inputDescription = extractDescription(docstring);
			String relateTo = docstring.map(DocstringUtils::getRelateTo).orElse(inputId);

			IndicatorInputDescriptionBuilder inputDescriptionBuilder = new IndicatorInputDescriptionBuilder(inputId,
					inputName,
					inputDescription,
					relateTo);
			setDefaultValue(inputDescriptionBuilder, defaultParamValue, docstring);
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

	/**
	 * Constant defaults are dispatched by type: string, Boolean, number or enum. Numbers are
	 * further split by docstring type tags, checked in the order color, integer, positive integer,
	 * positive double, date, time. The first match wins, and untagged numbers become plain
	 * doubles. Data defaults map to a price input type. Any other case leaves the builder's
	 * default null, so getInputs drops the input.
	 */
	private static void setDefaultValue(@NotNull IndicatorInputDescriptionBuilder inputDescriptionBuilder,
			@NotNull ScriptParamValue defaultParamValue,
			@NotNull Optional<Docstring> docstring) {
		ValueType parameterType = defaultParamValue.getType();
		if (defaultParamValue.getKind() == ScriptParamValue.Kind.CONST) {
			if (parameterType.isStr()) {
				String defaultValueAsStr = defaultParamValue.getValueAsString();
				// When the docstring lists enum options, the string becomes a choice among those
				// values with their descriptions.
				Optional<DocstringUtils.UserEnumOptionsParseResult> userEnumOptionsOptional = docstring.map(DocstringUtils::getEnumOptions);
				if (userEnumOptionsOptional.isPresent()) {
					DocstringUtils.UserEnumOptionsParseResult userEnumOptions = userEnumOptionsOptional.get();
					inputDescriptionBuilder.setDefaultValue(defaultValueAsStr,
							userEnumOptions.getPossibleValues(),
							userEnumOptions.getDescriptions());
				} else {
					inputDescriptionBuilder.setDefaultValue(defaultValueAsStr);
				}
			} else if (parameterType.isBool()) {
				inputDescriptionBuilder.setDefaultValue(defaultParamValue.getValueAsBoolean());
			} else if (parameterType.isNum()) {
				double valueAsNum = defaultParamValue.getValueAsDouble();
				if (docstring.map(DocstringUtils::isTypeColor).orElse(false)) {
					ChartColor color = DxScriptColorUtils.fromScriptColor(valueAsNum);
					inputDescriptionBuilder.setDefaultValue(color);
				} else if (docstring.map(DocstringUtils::isTypeInteger).orElse(false)) {
					// In the numeric overloads the first flag is true only for the double kinds,
					// and the second only for the positive kinds.
					inputDescriptionBuilder.setDefaultValue(valueAsNum, false, false);
				} else if (docstring.map(DocstringUtils::isTypePositiveInteger).orElse(false)) {
					inputDescriptionBuilder.setDefaultValue(valueAsNum, false, true);
				} else if (docstring.map(DocstringUtils::isTypePositiveDouble).orElse(false)) {
					inputDescriptionBuilder.setDefaultValue(valueAsNum, true, true);
				} else if (docstring.map(DocstringUtils::isTypeDate).orElse(false)) {
					DateTimeFormatter dtf = DateTimeFormatter.ofPattern(DateTimePatternConstants.YYYY_MM_DD);
					// Values at or below TODAY's relative offset count as days back from today: v
					// = -3 subtracts round(3 - 1) = 2 days. Larger values are read as digits via
					// convertToString and parsed with the date pattern.
					LocalDate localDate = valueAsNum <= DateType.TODAY.getRelativeOffset().doubleValue()
							? LocalDate.now().minusDays(Math.round(-valueAsNum - 1))
							: LocalDate.parse(convertToString(valueAsNum), dtf);

					inputDescriptionBuilder.setDefaultValue(localDate);
				} else if (docstring.map(DocstringUtils::isTypeTime).orElse(false)) {
					DateTimeFormatter dtf = DateTimeFormatter.ofPattern(DateTimePatternConstants.K_MM);
					// Only an exact match with NOW's offset means the current time. Other values
					// are parsed as digits with the time pattern, and seconds are then dropped by
					// rebuilding from hour and minute.
					LocalTime localTime = valueAsNum == TimeType.NOW.getRelativeOffset().doubleValue()
							? LocalTime.now()
							: LocalTime.parse(convertToString(valueAsNum), dtf);
					inputDescriptionBuilder.setDefaultValue(LocalTime.of(localTime.getHour(), localTime.getMinute()));
				} else {
					inputDescriptionBuilder.setDefaultValue(valueAsNum, true, false);
				}
			} else if (parameterType.isEnum()) {
				setDefaultEnumValue(inputDescriptionBuilder, defaultParamValue);
			}
		} else if (defaultParamValue.getKind() == ScriptParamValue.Kind.DATA) {
			DomainSeriesTemplate scriptDataTemplate = defaultParamValue.getValueAsDomainSeriesTemplate();
			// The data template's simple name selects the price input, offered among all
			// IndicatorPriceInputType values. An unknown name gives null, so no default is set.
			IndicatorPriceInputType inputType = DxScriptDataUtils.fromScriptDataName(scriptDataTemplate.getSimpleName());
			if (inputType != null) {
				inputDescriptionBuilder.setDefaultValue(
						IndicatorPriceInputType.class,
						inputType,
						Arrays.asList(IndicatorPriceInputType.values())
				);
			}
		}
	}

	/**
	 * Drops the fraction by truncation toward zero, so 930.7 gives "930". BigDecimal avoids the
	 * exponent form that Double.toString would produce for large values.
	 */
	private static String convertToString(double valueAsNum) {
		return BigDecimal.valueOf(valueAsNum).toBigInteger().toString();
	}

	/**
	 * The enum type is inferred from the call site, so getValueAsEnum's result is passed to the
	 * builder without a cast.
	 */
	private static <E extends Enum<E>> void setDefaultEnumValue(@NotNull IndicatorInputDescriptionBuilder inputDescriptionBuilder,
			@NotNull ScriptParamValue defaultParamValue) {
		E valueAsEnum = getValueAsEnum(defaultParamValue);
		inputDescriptionBuilder.setDefaultValue(valueAsEnum);
	}

	private static <E extends Enum<E>> E getValueAsEnum(@NotNull ScriptParamValue defaultParamValue) {
		return defaultParamValue.getValueAsEnum();
	}

	/**
	 * Wraps a field only when it is constant. Otherwise it logs a warning and returns empty, so
	 * callers fall back to their default.
	 */
	private static Optional<ResultRecord> getConstField(@NotNull ResultRecord field) {
		if (!field.isConst()) {
			log.warn("The script output '{}' has non-constant value which is not supported",
					field.getGeneratedName());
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
	 * Clouds must be records. Non-constant colors default to yellow for the first and red for the
	 * second, and they are passed to IndicatorCloudStyle second-then-first. The plot group gets
	 * SCRIPT_CLOUD type and an empty member list.
	 */
	@NotNull
	private static IndicatorPlotGroupDescription createCloudDescriptor(@NotNull ResultRecord output,
			@NotNull ScriptMeta scriptMeta) {
		if (!output.getType().isRec()) {
			throw new IllegalStateException("Trying to create cloud description from single value output");
		}
		SeriesProperties properties = parseSeriesProperties(output, scriptMeta);

		ResultRecord color1Record = DxScriptRuntime.CloudRecord.getColor1(output);
		ChartColor color1 = color1Record.isConst()
				? DxScriptColorUtils.fromScriptColor(color1Record.getSeries().getCurrentValueAsDouble())
				: ChartColor.valueOf(Color.YELLOW);

		ResultRecord color2Series = DxScriptRuntime.CloudRecord.getColor2(output);
		ChartColor color2 = color2Series.isConst()
				? DxScriptColorUtils.fromScriptColor(color2Series.getSeries().getCurrentValueAsDouble())
				: ChartColor.valueOf(Color.RED);
		IndicatorCloudStyle style = new IndicatorCloudStyle(color2, color1);
		return new IndicatorPlotGroupDescription(properties.id,
				properties.name,
				properties.description,
				null,
				properties.relateTo,
				IndicatorPlotGroupType.SCRIPT_CLOUD,
				style,
				Collections.emptyList());
	}

	@NotNull
	private static Collection<IndicatorVerticalLineDescription> getVerticalLines(@NotNull com.fenvetro.dxsp.Process process) {
		ScriptMeta scriptMeta = process.getMeta();

		return ScriptIndicatorUtils.getVerticalLineStream(process)
				.map(output -> createVerticalLineDescriptor(output, scriptMeta))
				.collect(Collectors.toList());
	}

	/**
	 * Vertical lines must be records and carry only identity text, with no style fields read here.
	 */
	@NotNull
	private static IndicatorVerticalLineDescription createVerticalLineDescriptor(@NotNull ResultRecord output,
			@NotNull ScriptMeta scriptMeta) {
		if (!output.getType().isRec()) {
			throw new IllegalStateException("Trying to create vertical line description from single value output");
		}
		SeriesProperties properties = parseSeriesProperties(output, scriptMeta);

		return new IndicatorVerticalLineDescription(properties.id,
				properties.name,
				properties.description,
				null,
				properties.relateTo);
	}

	@NotNull
	private static Collection<IndicatorLabelDescription> getLabels(@NotNull com.fenvetro.dxsp.Process process) {
		ScriptMeta scriptMeta = process.getMeta();

		return ScriptIndicatorUtils.getLabels(process)
				.map(output -> createLabelDescriptor(output, scriptMeta))
				.collect(Collectors.toList());
	}

	@NotNull
	private static IndicatorLabelDescription createLabelDescriptor(@NotNull ResultRecord output,
			@NotNull ScriptMeta scriptMeta) {
		if (output.getType().isRec()) {
			SeriesProperties properties = parseSeriesProperties(output, scriptMeta);
			return new IndicatorLabelDescription(properties.id,
					properties.name,
					properties.description,
					null,
					properties.relateTo);
		} else {
			throw new IllegalStateException("Trying to create label description from single value output");
		}
	}

	/**
	 * One alert description per element of the alert stream, in stream order.
	 */
	private static Collection<AlertDescription> getAlerts(@NotNull com.fenvetro.dxsp.Process process) {
		return ScriptIndicatorUtils.getAlertStream(process)
				.map(ScriptIndicatorLoaderImpl::createAlertDescriptor)
				.collect(Collectors.toList());
	}

	/**
	 * The alert id doubles as the name, and description and relateTo are empty. Each of trigger
	 * strategy, text and sound is read only when constant, otherwise the class default applies.
	 */
	private static AlertDescription createAlertDescriptor(@NotNull ResultRecord alertOutput) {
		String alertId = ScriptIndicatorUtils.getAlertId(alertOutput);
		String alertDescription = "";
		String relateTo = "";

		AlertTriggerStrategy alertTriggerStrategy = getConstField(DxScriptRuntime.AlertRecord.getTriggerStrategy(alertOutput))
				.map(x -> (x.getSeries().getCurrentValue()))
				.map(AlertTriggerStrategy.class::cast)
				.orElse(DEFAULT_ALERT_TRIGGER_STRATEGY);

		String alertText = (String) getConstField(DxScriptRuntime.AlertRecord.getText(alertOutput))
				.map(x -> (x.getSeries().getCurrentValue()))
				.map(String.class::cast)
				.map(Strings::emptyToNull)
				.orElse(DEFAULT_ALERT_TEXT);

		// NO maps to off and BELL to on. Any other sound constant throws, failing the load.
		boolean isSoundOn = getConstField(DxScriptRuntime.AlertRecord.getSound(alertOutput))
				.map(x -> (x.getSeries().getCurrentValue()))
				.map(ScriptAlertSoundType.class::cast)
				.map(scriptAlertSoundType -> {
					switch (scriptAlertSoundType) {
						case NO: return false;
						case BELL: return true;
						default: throw new IllegalStateException(scriptAlertSoundType.name());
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
	private static Collection<IndicatorChartBubbleDescription> getChartBubbles(@NotNull com.fenvetro.dxsp.Process process) {
		return ScriptIndicatorUtils.getChartBubbleStream(process)
				.map(output -> createChartBubbleDescriptor(output, process.getMeta()))
				.collect(Collectors.toList());
	}

	@NotNull
	private static Collection<IndicatorChartProfileDescription> getChartProfiles(@NotNull com.fenvetro.dxsp.Process process) {
		return ScriptIndicatorUtils.getChartProfileStream(process)
				.map(output -> createChartProfileDescriptor(output, process.getMeta()))
				.collect(Collectors.toList());
	}

	/**
	 * Placement is read without a constancy check, so its fallback ABOVE applies only when the
	 * current value is null. Style falls back to BUBBLE when non-constant or null, and color falls
	 * back to ChartBubbleUtils.DEFAULT_COLOR when non-constant.
	 */
	private static IndicatorChartBubbleDescription createChartBubbleDescriptor(@NotNull ResultRecord chartBubbleOutput, @NotNull ScriptMeta scriptMeta) {
		SeriesProperties properties = parseSeriesProperties(chartBubbleOutput, scriptMeta);

		IndicatorChartBubblePlacement placement = Optional.of(DxScriptRuntime.ChartBubbleRecord.getPlacement(chartBubbleOutput))
				.map(x -> (x.getSeries().getCurrentValue()))
				.map(IndicatorChartBubblePlacement.class::cast)
				.orElse(IndicatorChartBubblePlacement.valueOf("ABOVE"));

		IndicatorChartBubbleStyle bubbleStyle = getConstField(DxScriptRuntime.ChartBubbleRecord.getStyle(chartBubbleOutput))
				.map(x -> (x.getSeries().getCurrentValue()))
				.map(IndicatorChartBubbleStyle.class::cast)
				.orElse(IndicatorChartBubbleStyle.valueOf("BUBBLE"));

		ResultRecord colorRecord = DxScriptRuntime.ChartBubbleRecord.getColor(chartBubbleOutput);
		ChartColor color = colorRecord.isConst() ? DxScriptColorUtils.fromScriptColor(colorRecord.getSeries().getCurrentValueAsDouble())
				: ChartColor.valueOf(ChartBubbleUtils.DEFAULT_COLOR);

		ChartBubbleStyle style = new ChartBubbleStyle(color, placement, bubbleStyle);

		return IndicatorChartBubbleDescription.builder().id(properties.id).name(properties.name).description(properties.description)
				.relateTo(properties.relateTo).style(style).build();
	}

	/**
	 * A non-constant onExpansion value defaults to true.
	 */
	private static IndicatorChartProfileDescription createChartProfileDescriptor(@NotNull ResultRecord chartProfileOutput,
			@NotNull ScriptMeta scriptMeta) {
		SeriesProperties properties = parseSeriesProperties(chartProfileOutput, scriptMeta);

		ResultRecord onExpansionRecord = DxScriptRuntime.ChartProfileRecord.getOnExpansion(chartProfileOutput);
		boolean onExpansion = onExpansionRecord.isConst() ? onExpansionRecord.getSeries().getCurrentValueAsBoolean() : true;

		return IndicatorChartProfileDescription.builder().id(properties.id).name(properties.name).description(properties.description)
				.relateTo(properties.relateTo).onExpansion(onExpansion).build();
	}

	/**
	 * The id always comes from getPlotId. With a generated name, the output's own docstring
	 * supplies name, description and relateTo, and the name defaults to the part before the first
	 * dot. Without one, the script-level result docstring is used and the name defaults to "Plot".
	 * Empty docstrings count as absent, leaving description and relateTo empty.
	 */
	private static SeriesProperties parseSeriesProperties(ResultRecord record, ScriptMeta scriptMeta) {
		String id = ScriptIndicatorUtils.getPlotId(record);
		String finalName;
		String description;
		String relateTo;

		String outputName = record.getGeneratedName();
		if (!Strings.isNullOrEmpty(outputName)) {
			Optional<Docstring> docstring = Optional.ofNullable(Strings.emptyToNull(scriptMeta.getResultDocString(outputName)))
					.map(Docstring::parse);
			finalName = docstring.map(DocstringUtils::getName).orElseGet(() -> convertPlotOutputNameToPlotName(outputName));
			description = docstring.map(Docstring::getDescription).orElse("");
			relateTo = docstring.map(DocstringUtils::getRelateTo).orElse("");
		} else {
			Optional<Docstring> docstring = Optional.ofNullable(Strings.emptyToNull(scriptMeta.getResultDocString()))
					.map(Docstring::parse);
			finalName = docstring.map(DocstringUtils::getName).orElse("Plot");
			description = docstring.map(Docstring::getDescription).orElse("");
			relateTo = docstring.map(DocstringUtils::getRelateTo).orElse("");
		}

		return new SeriesProperties(id, finalName, description, relateTo);
	}

	@Value
	private static class SeriesProperties {

		String id;
		String name;
		String description;
		String relateTo;

	}

}
