/*
 * Builds the script shell for chart indicators by running an ordered list of configurers over a
 * builder forked from the default shell. Each configurer registers some mix of enum types, named
 * numeric constants, per-candle-field series templates and script function sources. build()
 * applies them in list order and turns the result into a Shell or throws, while extend() appends
 * extra configurers that run after the built-in ones. The static addEnumConstants helpers expose
 * each constant of an enum to scripts as a number named "Prefix.CONSTANT".
 */
package com.fenvetro.dxchartpro.indicator.dxscript.shell;

import com.fenvetro.dxchartpro.indicator.api.IndicatorAttribute;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotMarkerStyle;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPriceInputType;
import com.fenvetro.dxchartpro.indicator.api.IndicatorUpdateMode;
import com.fenvetro.dxchartpro.indicator.api.alerts.AlertTriggerStrategy;
import com.fenvetro.dxchartpro.indicator.dxscript.CandleFieldExtractor;
import com.fenvetro.dxchartpro.indicator.dxscript.CandlePeriodScriptUtilsKt;
import com.fenvetro.dxchartpro.indicator.dxscript.ChartScriptCustomDataFactory;
import com.fenvetro.dxchartpro.indicator.dxscript.shell.dx.enums.AggregationPeriod;
import com.fenvetro.dxchartpro.indicator.dxscript.shell.dx.enums.Color;
import com.fenvetro.dxchartpro.indicator.dxscript.shell.dx.enums.ScriptAlertEnable;
import com.fenvetro.dxchartpro.indicator.dxscript.shell.dx.enums.ScriptAlertSoundType;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.ThinkScriptRuntime;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.MathSeriesComputations;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.profiles.PricePerRow;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorChartBubblePlacement;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorChartBubbleStyle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxsp.Shell;
import com.fenvetro.dxsp.ji.Fun;
import com.fenvetro.dxsp.ji.In;
import com.fenvetro.dxsp.ji.JvmMethodSourceCode;
import com.fenvetro.dxsp.ji.JvmReflectSourceCode;
import com.fenvetro.dxsp.source.SourceCode;
import com.dxfeed.event.candle.CandlePeriod;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.springframework.core.io.ClassPathResource;

import static com.fenvetro.dxchartpro.indicator.dxscript.ChartScriptCustomDataKt.CANDLE_FIELD_EXTRACTORS;
import static com.fenvetro.dxchartpro.indicator.dxscript.shell.DxScriptRuntime.PriceInputScriptDataParameterValues.CHART_PERIOD;
import static com.fenvetro.dxchartpro.indicator.dxscript.shell.DxScriptSourceCodeFactory.create;
import static com.fenvetro.dxchartpro.indicator.dxscript.utils.DxScriptColorUtils.fromScriptColor;
import static com.fenvetro.dxchartpro.indicator.dxscript.utils.DxScriptColorUtils.toScriptColor;
import static com.fenvetro.dxchartpro.indicator.dxscript.utils.DxScriptDataUtils.toScriptDataName;
import static com.fenvetro.dxsp.type.FunKind.PURE;
import static com.fenvetro.dxsp.type.PrimType.NUM;
import static com.fenvetro.dxsp.type.PrimType.STR;

public class DxShellBuilder {
    /**
     * Instance state shared by build() and extend(): an anonymous ArrayList subclass filled at
     * construction, whose order is the order configure() is called on each build.
     */
    private final List<DxShellConfigurer> chartRuntime = new ArrayList<>() {{
        add(new RegisterPriceInputs());
        add(new DefineOutputFunctions());
        add(new DefineAlertRuntime());

        add(new RegisterIndicatorAttributesRuntime());
        add(new DefineColorRuntime());
        add(new DefineAggregationPeriodRuntime());
        add(new RegisterUpdateModesRuntime());
        add(new ThinkScriptRuntime());

        add(new DefineChartBubbleRuntime());
        add(new MathSeriesRuntime());

        add(new DefineChartProfileRuntime());
    }};

    @NotNull
    public Shell build() {
        // Every build() call starts from the builder returned by Shell.forkDefaultShell() and
        // re-applies the whole current list, so configurers added through extend() take effect on
        // later builds.
        Shell.Builder ctxBuilder = Shell.forkDefaultShell();
        chartRuntime.forEach(dxShellConfigurer -> dxShellConfigurer.configure(ctxBuilder));
        // getValueOrThrow() turns a failed build result into an exception instead of returning a
        // partial shell.
        return ctxBuilder.build().getValueOrThrow();
    }

    /**
     * Appended after the defaults, so the new configurer runs last. Returns this to allow chained
     * extend calls.
     */
    public DxShellBuilder extend(DxShellConfigurer configurer) {
        chartRuntime.add(configurer);
        return this;
    }

    static class RegisterIndicatorAttributesRuntime implements DxShellConfigurer {
        @Override
        public void configure(@NotNull Shell.Builder shell) {
            // Besides the PlotPlacement enum type, two bare constants bind script names directly
            // to the LOWER and ON_VOLUME values of the same enum.
            shell.addEnumType("PlotPlacement", IndicatorAttribute.class);
            shell.addConstValue("drawLower", IndicatorAttribute.LOWER);
            shell.addConstValue("drawOnVolume", IndicatorAttribute.ON_VOLUME);
        }
    }

    static class RegisterUpdateModesRuntime implements DxShellConfigurer {
        @Override
        public void configure(@NotNull Shell.Builder shell) {
            // Same pattern as the plot placement runtime: an enum type plus two named shortcuts
            // for its values.
            shell.addEnumType("UpdateMode", IndicatorUpdateMode.class);
            shell.addConstValue("defaultMode", IndicatorUpdateMode.DEFAULT_RECALCULATE);
            shell.addConstValue("fullRecalculateMode", IndicatorUpdateMode.FULL_RECALCULATE);
        }
    }

    static class RegisterPriceInputs implements DxShellConfigurer {
        @Override
        public void configure(@NotNull Shell.Builder builder) {
            // One domain series template is registered per IndicatorPriceInputType value, named by
            // toScriptDataName and backed by that type's entry in CANDLE_FIELD_EXTRACTORS.
            for (IndicatorPriceInputType inputType : IndicatorPriceInputType.values()) {
                String name = toScriptDataName(inputType);
                CandleFieldExtractor candleFieldExtractor = CANDLE_FIELD_EXTRACTORS.get(inputType);

                // Both parameters are optional, so scripts may call the series with no arguments.
                // The defaults are passed as source text, with the period default taken from
                // CHART_PERIOD's string form. The delegate provider wraps the extractor that pulls
                // this input's field from each candle.
                var priceInputFunction = builder.createDomainSeriesTemplateBuilder()
                        .setSimpleName(name)
                        .setResultType(NUM)
                        .addOptionalParam("symbol", STR, "")
                        .addOptionalParam("period", NUM, CHART_PERIOD.toString())
                        .setDelegateProvider(new ChartScriptCustomDataFactory(candleFieldExtractor))
                        .build();
                builder.addDomainSeriesTemplate(priceInputFunction);
            }
        }
    }

    static class DefineOutputFunctions implements DxShellConfigurer {
        /**
         * Created once per class load. Each entry pairs a script function name with a .dxs
         * resource resolved relative to the DxShellBuilder class's package on the classpath.
         */
        private static final Collection<SourceCode> SCRIPT_SOURCES = List.of(
                create("plot", new ClassPathResource("plot.dxs", DxShellBuilder.class)),
                create("signal", new ClassPathResource("signal.dxs", DxShellBuilder.class)),
                create("cloud", new ClassPathResource("cloud.dxs", DxShellBuilder.class)),
                create("verticalLine", new ClassPathResource("verticalLine.dxs", DxShellBuilder.class)),
                create("label", new ClassPathResource("label.dxs", DxShellBuilder.class))
        );

        @Override
        public void configure(@NotNull Shell.Builder shell) {
            shell.addEnumType("Line", IndicatorPlotLineStyle.class);
            shell.addEnumType("Marker", IndicatorPlotMarkerStyle.class);
            shell.addSources(SCRIPT_SOURCES);
        }
    }

    static class DefineAlertRuntime implements DxShellConfigurer {

        /**
         * Loaded from alert.dxs next to DxShellBuilder, alongside three enum types that scripts
         * can name as Alert, Sound and AlertEnable.
         */
        private static final SourceCode ALERT_FUNCTION = create("alert", new ClassPathResource("alert.dxs", DxShellBuilder.class));

        @Override
        public void configure(@NotNull Shell.Builder shell) {
            shell.addEnumType("Alert", AlertTriggerStrategy.class);
            shell.addEnumType("Sound", ScriptAlertSoundType.class);
            shell.addEnumType("AlertEnable", ScriptAlertEnable.class);
            shell.addSources(List.of(ALERT_FUNCTION));
        }
    }

    static class DefineChartBubbleRuntime implements DxShellConfigurer {

        private static final SourceCode CHART_BUBBLE_FUNCTION =
                create("chartBubble", new ClassPathResource("chartBubble.dxs", DxShellBuilder.class));

        @Override
        public void configure(@NotNull Shell.Builder shell) {
            shell.addEnumType("BubblePlacement", IndicatorChartBubblePlacement.class);
            shell.addEnumType("BubbleStyle", IndicatorChartBubbleStyle.class);
            shell.addSources(List.of(CHART_BUBBLE_FUNCTION));
        }
    }

    public static class MathSeriesRuntime implements DxShellConfigurer {
        @Override
        public void configure(@NotNull Shell.Builder shellBuilder) {
            // Puts the dxcp.math module into the prelude and registers the annotated methods of
            // MathSeriesComputations found by reflection as script sources.
            shellBuilder.addModuleToPrelude("dxcp.math");
            shellBuilder.addSources(JvmReflectSourceCode.collectAnnotated(MathSeriesComputations.class));
        }
    }

    static class DefineChartProfileRuntime implements DxShellConfigurer {

        private static final SourceCode CHART_PROFILE_FUNCTION =
                create("chartProfile", new ClassPathResource("chartProfile.dxs", DxShellBuilder.class));


        @Override
        public void configure(@NotNull Shell.Builder shell) {
            shell.addSources(List.of(CHART_PROFILE_FUNCTION));
            // Registers one constant per PricePerRow value, named PricePerRow.<NAME> and valued by
            // getId.
            addEnumConstants(shell, PricePerRow.class, PricePerRow::getId);
        }
    }

    /**
     * Uses the enum's simple class name as the prefix, so a constant X of PricePerRow becomes the
     * script constant PricePerRow.X.
     */
    public static <T extends Enum<T>> void addEnumConstants(Shell.Builder shell, Class<T> aEnum, Function<T, Double> getter) {
        addEnumConstants(shell, aEnum, aEnum.getSimpleName(), getter);
    }

    /**
     * Register all Enum values with scriptClassName as s1.s2
     */
    public static <T extends Enum<T>> void addEnumConstants(Shell.Builder shell, Class<T> aEnum, String scriptClassName, Function<T, Double> getter) {
        for (T value : aEnum.getEnumConstants()) {
            // The getter result is unboxed with doubleValue(), so a getter that returns null
            // throws a NullPointerException here and stops configuration.
            shell.addConstValue(scriptClassName + "." + value.name(), getter.apply(value).doubleValue());
        }
    }

    public static class DefineColorRuntime implements DxShellConfigurer {
        /**
         * Script numbers arrive as doubles and are truncated by the int casts, e.g. 12.9 becomes
         * 12. The fourth argument to toScriptColor is fixed at 0.
         */
        @Fun(name = "colorFromRgb", kind = PURE)
        public static double colorFromRgb(
                @In(name = "red") double red,
                @In(name = "green") double green,
                @In(name = "blue") double blue) {
            return toScriptColor((int) red, (int) green, (int) blue, 0);
        }

        @Fun(name = "colorFromRgbo", kind = PURE)
        public static double colorFromRgbo(
                @In(name = "red") double red,
                @In(name = "green") double green,
                @In(name = "blue") double blue,
                @In(name = "opacity") double opacity) {
            // Same as colorFromRgb, but the fourth channel comes from the opacity argument, also
            // truncated to int.
            return toScriptColor((int) red, (int) green, (int) blue, (int) opacity);
        }

        @Fun(name = "colorFromGradient", kind = PURE, doc = "Returns a color from the gradient defined by bottomColor to topColor.")
        public static double colorFromGradient(
                @In(name = "value") double value,
                @In(name = "bottomValue") double bottomValue,
                @In(name = "topValue") double topValue,
                @In(name = "bottomColor") double bottomColor,
                @In(name = "topColor") double topColor) {
            // Both colors are decoded up front, since a null from either conversion selects a
            // fallback below.
            ChartColor topChartColor = fromScriptColor(topColor);
            ChartColor bottomChartColor = fromScriptColor(bottomColor);
            // Early exits come in order: equal bounds (which also avoids dividing by zero), a
            // value above the top, or an undecodable bottom color give topColor. A value below the
            // bottom or an undecodable top color give bottomColor. A value exactly at topValue
            // interpolates with percent 1.
            if (topValue == bottomValue || value > topValue || bottomChartColor == null) return topColor;
            if (value < bottomValue || topChartColor == null) return bottomColor;

            // position of value within [bottomValue, topValue], from 0 to 1
            double percent = (value - bottomValue) / (topValue - bottomValue);
            // Each channel is interpolated separately, e.g. bounds 0..100, value 25, bottom red 0,
            // top red 200 gives percent 0.25 and red 50. The later int casts truncate fractions.
            double red = getPercent(bottomChartColor.getRed(), topChartColor.getRed(), percent);
            double green = getPercent(bottomChartColor.getGreen(), topChartColor.getGreen(), percent);
            double blue = getPercent(bottomChartColor.getBlue(), topChartColor.getBlue(), percent);
            double alpha = getPercent(bottomChartColor.getAlpha(), topChartColor.getAlpha(), percent);

            return toScriptColor(
                    ChartColor.valueOf((int) red, (int) green, (int) blue, (int) alpha)
            );
        }

        @Fun(name = "colorSetAlpha", kind = PURE, doc = "Sets alpha channel for the specified color.")
        public static double colorSetAlpha(@In(name = "color") double color, @In(name = "alpha") double alpha) {
            // An undecodable color is returned unchanged, so the function never fails on bad
            // input.
            ChartColor srcColor = fromScriptColor(color);
            if (srcColor == null) return color;
            // Mutates the decoded ChartColor in place before re-encoding it; alpha is truncated to
            // int.
            srcColor.setA((int) alpha);
            return toScriptColor(srcColor);
        }

        /**
         * Linear interpolation: from 10 to 20 at percent 0.5 gives 15, percent 0 gives from and
         * percent 1 gives to.
         */
        private static double getPercent(double from, double to, double percent) {
            return from + percent * (to - from);
        }

        @Override
        public void configure(@NotNull Shell.Builder shell) {
            // Collects this class's @Fun-annotated static methods and exposes them under their
            // annotation names. Color constants follow as Color.<NAME>, valued by getScriptColor.
            shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(DefineColorRuntime.class));
            addEnumConstants(shell, Color.class, Color::getScriptColor);
        }
    }

    public static class DefineAggregationPeriodRuntime implements DxShellConfigurer {
        @Override
        public void configure(@NotNull Shell.Builder shell) {
            // Each AggregationPeriod constant becomes AggregationPeriod.<NAME>, holding the script
            // value of its CandlePeriod.
            addEnumConstants(shell, AggregationPeriod.class, item -> toScriptValue(item.getPeriod()));
        }

        /**
         * Adapts the conversion in CandlePeriodScriptUtilsKt to the Double-returning getter that
         * addEnumConstants expects.
         */
        private static Double toScriptValue(CandlePeriod period) {
            return CandlePeriodScriptUtilsKt.toScriptValue(period);
        }
    }
}
