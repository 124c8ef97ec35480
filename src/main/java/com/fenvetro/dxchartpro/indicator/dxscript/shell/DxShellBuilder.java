/*
 * Assembles a dxScript Shell by applying an ordered list of configurers to a Shell.Builder forked
 * from the default shell. Each configurer registers enum types, named constants, price series
 * templates or script sources loaded from class-relative .dxs resources. build runs every
 * configurer in list order and then builds the shell while the global DxPreprocessor flag is
 * switched off. extend appends further configurers, and addEnumConstants exposes any enum's values
 * as numeric constants named Class.VALUE.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.shell;

import com.fenvetro.dxchartpro.SystemTimeProvider;
import com.fenvetro.dxchartpro.indicator.api.IndicatorAttribute;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotMarkerStyle;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPriceInputType;
import com.fenvetro.dxchartpro.indicator.api.IndicatorUpdateMode;
import com.fenvetro.dxchartpro.indicator.api.alerts.AlertTriggerStrategy;
import com.fenvetro.dxchartpro.indicator.dxscript.CandleFieldExtractor;
import com.fenvetro.dxchartpro.indicator.dxscript.CandlePeriodScriptUtilsKt;
import com.fenvetro.dxchartpro.indicator.dxscript.ChartScriptCustomDataFactory;
import com.fenvetro.dxchartpro.indicator.dxscript.ChartScriptCustomDataKt;
import com.fenvetro.dxchartpro.indicator.dxscript.shell.dx.enums.AggregationPeriod;
import com.fenvetro.dxchartpro.indicator.dxscript.shell.dx.enums.ScriptAlertEnable;
import com.fenvetro.dxchartpro.indicator.dxscript.shell.dx.enums.ScriptAlertSoundType;
import com.fenvetro.dxchartpro.indicator.dxscript.shell.preprocessor.DxPreprocessor;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.ScriptRuntime;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.MathSeriesComputations;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.profiles.PricePerRow;
import com.fenvetro.dxchartpro.indicator.dxscript.utils.DxScriptDataUtils;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorBarAlignment;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorChartBubblePlacement;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorChartBubbleStyle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.fenvetro.dxsp.Shell;
import com.fenvetro.dxsp.ji.JvmReflectSourceCode;
import com.fenvetro.dxsp.source.SourceCode;
import com.fenvetro.dxsp.type.PrimType;
import com.dxfeed.event.candle.CandlePeriod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.springframework.core.io.ClassPathResource;

/**
 * Builds {@link Shell} instance compatible with dxScript
 */
public class DxShellBuilder {

    /**
     * Configurers in the order they are applied; extend appends to this list, and every build call
     * reapplies all of them, so a configurer added after one build also takes part in later
     * builds.
     */
    private final List<DxShellConfigurer> chartRuntime;

    /**
     * Creates a builder that uses {@link SystemTimeProvider#DEFAULT}.
     */
    public DxShellBuilder() {
        this(SystemTimeProvider.DEFAULT);
    }

    public DxShellBuilder(SystemTimeProvider timeProvider) {
        // The add order below is the order in which build calls configure, so later configurers
        // see the builder already holding the registrations of earlier ones.
        this.chartRuntime = new ArrayList<>() {{
            add(new RegisterPriceInputs());
            add(new DefineOutputFunctions());
            add(new DefineAlertRuntime());
            add(new RegisterIndicatorAttributesRuntime());
            add(new DxScriptColorRuntime());
            add(new DefineAggregationPeriodRuntime());
            add(new RegisterUpdateModesRuntime());
            // The thinkScript runtime is the only default configurer that needs the time provider,
            // so it is created through a helper rather than a plain constructor.
            add(createThinkScriptRuntime(timeProvider));
            add(new DefineChartBubbleRuntime());
            add(new MathSeriesRuntime());
            add(new DefineChartProfileRuntime());
            add(new DefinePlotCandleRuntime());
        }};
    }

    /**
     * Sets the time provider on a new ScriptRuntime before returning it, so the runtime holds it
     * before build ever calls configure.
     */
    private DxShellConfigurer createThinkScriptRuntime(SystemTimeProvider timeProvider) {
        ScriptRuntime configurer = new ScriptRuntime();
        configurer.setTimeProvider(timeProvider);
        return configurer;
    }

    /**
     * Builds an isolated shell instance with custom chart runtime.
     */
    @NotNull
    public Shell build() {
        // Each build starts from a fresh fork of the default shell, so registrations from one call
        // are not piled onto a builder used by an earlier call.
        final Shell.Builder ctxBuilder = Shell.forkDefaultShell();
        chartRuntime.forEach(dxShellConfigurer -> dxShellConfigurer.configure(ctxBuilder));

        // The preprocessor flag is a static field, so while it is false any DxPreprocessor.process
        // call anywhere returns its source unchanged; the finally block sets it to true
        // afterwards, even when the build fails, whatever its value was before.
        DxPreprocessor.setEnabled(false);
        try {
            // The build result is unwrapped here; the finally block still runs if this throws.
            return ctxBuilder.build().getValueOrThrow();
        } finally {
            DxPreprocessor.setEnabled(true);
        }
    }

    /**
     * Allows to extend default chart runtime with additional scripting features, e.g. screen drawing functions.
     */
    public DxShellBuilder extend(DxShellConfigurer configurer) {
        // The new configurer runs after all defaults and after earlier extensions; returning this
        // allows chained extend calls before build.
        chartRuntime.add(configurer);
        return this;
    }

    /**
     * Registers the PlotPlacement enum and three short constants that scripts can use in place of
     * the full enum values.
     */
    private static class RegisterIndicatorAttributesRuntime implements DxShellConfigurer {

        @Override
        public void configure(@NotNull Shell.Builder shell) {
            shell.addEnumType("PlotPlacement", IndicatorAttribute.class);
            shell.addConstValue("drawLower", IndicatorAttribute.LOWER);
            shell.addConstValue("drawOnVolume", IndicatorAttribute.ON_VOLUME);
            shell.addConstValue("drawOverlapped", IndicatorAttribute.OVERLAPPED_INDIVIDUALLY);
        }
    }

    /**
     * Registers the UpdateMode enum plus defaultMode, fullRecalculateMode and
     * scrollRecalculateMode aliases for its three recalculation values.
     */
    private static class RegisterUpdateModesRuntime implements DxShellConfigurer {

        @Override
        public void configure(@NotNull Shell.Builder shell) {
            shell.addEnumType("UpdateMode", IndicatorUpdateMode.class);
            shell.addConstValue("defaultMode", IndicatorUpdateMode.DEFAULT_RECALCULATE);
            shell.addConstValue("fullRecalculateMode", IndicatorUpdateMode.FULL_RECALCULATE);
            shell.addConstValue("scrollRecalculateMode", IndicatorUpdateMode.SCROLL_RECALCULATE);
        }
    }

    /**
     * Creates one numeric series template per IndicatorPriceInputType value, each reading its
     * candle field through the extractor mapped to that input type.
     */
    private static class RegisterPriceInputs implements DxShellConfigurer {
        @Override
        public void configure(@NotNull Shell.Builder builder) {
            for (IndicatorPriceInputType inputType: IndicatorPriceInputType.values()) {
                String name = DxScriptDataUtils.toScriptDataName(inputType);
                CandleFieldExtractor candleFieldExtractor = ChartScriptCustomDataKt.CANDLE_FIELD_EXTRACTORS.get(inputType);
                // Both parameters are optional; the period default is the string form of the
                // CHART_PERIOD marker, and values are produced by a ChartScriptCustomDataFactory
                // wrapping the extractor.
                builder.addDomainSeriesTemplate(builder.createDomainSeriesTemplateBuilder()
                    .setSimpleName(name)
                    .setResultType(PrimType.NUM)
                    .addOptionalParam("symbol", PrimType.STR, "")
                    .addOptionalParam("period", PrimType.NUM,
                        DxScriptRuntime.PriceInputScriptDataParameterValues.CHART_PERIOD.toString())
                    .setDelegateProvider(new ChartScriptCustomDataFactory(candleFieldExtractor))
                    .build());
            }
        }
    }

    private static class DefineOutputFunctions implements DxShellConfigurer {

        /**
         * Script sources are created once when the class is initialised and shared by every shell
         * built afterwards; resources are resolved relative to DxShellBuilder's package.
         */
        private static final Collection<SourceCode> SCRIPT_SOURCES = Arrays.asList(
            DxScriptSourceCodeFactory.create("plot", new ClassPathResource("plot.dxs", DxShellBuilder.class)),
            DxScriptSourceCodeFactory.create("signal", new ClassPathResource("signal.dxs", DxShellBuilder.class)),
            DxScriptSourceCodeFactory.create("cloud", new ClassPathResource("cloud.dxs", DxShellBuilder.class)),
            DxScriptSourceCodeFactory.create("verticalLine", new ClassPathResource("verticalLine.dxs", DxShellBuilder.class)),
            DxScriptSourceCodeFactory.create("label", new ClassPathResource("label.dxs", DxShellBuilder.class)));

        @Override
        public void configure(@NotNull Shell.Builder shell) {
            // Line and Marker enums are registered before the plot, signal, cloud, verticalLine
            // and label sources are added.
            shell.addEnumType("Line", IndicatorPlotLineStyle.class);
            shell.addEnumType("Marker", IndicatorPlotMarkerStyle.class);
            shell.addSources(SCRIPT_SOURCES);
        }
    }

    private static class DefineAlertRuntime implements DxShellConfigurer {

        /**
         * Loaded once from alert.dxs and reused by every build.
         */
        private static final SourceCode ALERT_FUNCTION =
            DxScriptSourceCodeFactory.create("alert", new ClassPathResource("alert.dxs", DxShellBuilder.class));

        @Override
        public void configure(@NotNull Shell.Builder shell) {
            // The Alert, Sound and AlertEnable enums are registered together with the alert
            // source.
            shell.addEnumType("Alert", AlertTriggerStrategy.class);
            shell.addEnumType("Sound", ScriptAlertSoundType.class);
            shell.addEnumType("AlertEnable", ScriptAlertEnable.class);
            shell.addSources(ALERT_FUNCTION);
        }
    }

    private static class DefineChartBubbleRuntime implements DxShellConfigurer {

        private static final SourceCode CHART_BUBBLE_FUNCTION =
            DxScriptSourceCodeFactory.create("chartBubble", new ClassPathResource("chartBubble.dxs", DxShellBuilder.class));

        @Override
        public void configure(@NotNull Shell.Builder shell) {
            // The BubblePlacement, BubbleStyle and BarAlignment enums are registered before the
            // chartBubble source is added.
            shell.addEnumType("BubblePlacement", IndicatorChartBubblePlacement.class);
            shell.addEnumType("BubbleStyle", IndicatorChartBubbleStyle.class);
            shell.addEnumType("BarAlignment", IndicatorBarAlignment.class);
            shell.addSources(CHART_BUBBLE_FUNCTION);
        }
    }

    private static class MathSeriesRuntime implements DxShellConfigurer {

        @Override
        public void configure(@NotNull Shell.Builder shellBuilder) {
            // Adds dxcp.math to the prelude, then registers the annotated members of two different
            // MathSeriesComputations classes; the second is fully qualified because both share a
            // simple name.
            shellBuilder.addModuleToPrelude("dxcp.math");
            shellBuilder.addSources(JvmReflectSourceCode.collectAnnotated(MathSeriesComputations.class));
            shellBuilder.addSources(JvmReflectSourceCode.collectAnnotated(com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.dxstudies.MathSeriesComputations.class));
        }

    }

    private static class DefineChartProfileRuntime implements DxShellConfigurer {

        private static final SourceCode CHART_PROFILE_FUNCTION =
            DxScriptSourceCodeFactory.create("chartProfile", new ClassPathResource("chartProfile.dxs", DxShellBuilder.class));

        @Override
        public void configure(@NotNull Shell.Builder shell) {
            shell.addSources(CHART_PROFILE_FUNCTION);
            // Exposes each PricePerRow value as a constant such as PricePerRow.NAME, bound to that
            // value's id.
            addEnumConstants(shell, PricePerRow.class, PricePerRow::getId);
        }
    }

    /**
     * Uses the enum's simple name as the script prefix, so for AggregationPeriod every constant is
     * named AggregationPeriod.<constant name>.
     */
    public static <T extends Enum<T>> void addEnumConstants(Shell.Builder shell, Class<T> aEnum, Function<T, Double> getter) {
        addEnumConstants(shell, aEnum, aEnum.getSimpleName(), getter);
    }

    /**
     * Walks the constants in declaration order and binds each name to the getter's value unboxed
     * to double; a getter returning null fails here with a NullPointerException.
     */
    public static <T extends Enum<T>> void addEnumConstants(Shell.Builder shell, Class<T> aEnum, String scriptClassName, Function<T, Double> getter) {
        for (T value : aEnum.getEnumConstants()) {
            shell.addConstValue(scriptClassName + "." + value.name(), getter.apply(value).doubleValue());
        }
    }

    private static class DefineAggregationPeriodRuntime implements DxShellConfigurer {

        @Override
        public void configure(@NotNull Shell.Builder shell) {
            // Each AggregationPeriod constant is bound to its CandlePeriod converted to a number,
            // so scripts compare periods as plain numbers.
            addEnumConstants(shell, AggregationPeriod.class, item -> toScriptValue(item.getPeriod()));
        }

        /**
         * Delegates to the shared CandlePeriodScriptUtilsKt conversion, so these constants follow
         * the same numeric encoding as other period values passed to scripts.
         */
        private static Double toScriptValue(CandlePeriod candlePeriod) {
            return CandlePeriodScriptUtilsKt.toScriptValue(candlePeriod);
        }
    }

    private static class DefinePlotCandleRuntime implements DxShellConfigurer {

        private static final SourceCode PLOT_CANDLE_FUNCTION =
            DxScriptSourceCodeFactory.create("plotCandle", new ClassPathResource("plotCandle.dxs", DxShellBuilder.class));

        @Override
        public void configure(@NotNull Shell.Builder shell) {
            // Only adds the plotCandle source; it registers no enums of its own.
            shell.addSources(PLOT_CANDLE_FUNCTION);
        }
    }

}
