/*
 * Builds a script Shell that knows the chart-specific vocabulary: price series, output and alert
 * functions, enums, color and aggregation-period constants, update modes and chart bubbles.
 * build() forks the default shell builder, hands that one builder to every configurer in the list
 * in insertion order, and then unwraps the built result. Each nested configurer writes into the
 * shared Shell.Builder by registering enum types, named constants, domain series templates,
 * classpath .dxs sources or annotated JVM methods. extend() appends more configurers, which run
 * after the built-in ones on every later build() call.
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
import com.fenvetro.dxchartpro.indicator.dxscript.ChartScriptCustomDataKt;
import com.fenvetro.dxchartpro.indicator.dxscript.shell.dx.enums.ScriptAlertEnable;
import com.fenvetro.dxchartpro.indicator.dxscript.shell.dx.enums.ScriptAlertSoundType;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.ThinkScriptRuntime;
import com.fenvetro.dxchartpro.indicator.dxscript.utils.DxScriptColorUtils;
import com.fenvetro.dxchartpro.indicator.dxscript.utils.DxScriptDataUtils;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorChartBubblePlacement;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.fenvetro.dxchartpro.theme.color.ColorType;
import com.fenvetro.dxsp.Shell;
import com.fenvetro.dxsp.ji.Fun;
import com.fenvetro.dxsp.ji.In;
import com.fenvetro.dxsp.ji.JvmMethodSourceCode;
import com.fenvetro.dxsp.source.SourceCode;
import com.fenvetro.dxsp.type.FunKind;
import com.fenvetro.dxsp.type.PrimType;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleType;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.springframework.core.io.ClassPathResource;

/**
 * Each instance owns its own configurer list, so extending one builder does not change others;
 * build() can be called repeatedly and each call starts again from a fresh fork of the default
 * shell.
 */
public class DxShellBuilder {

    /**
     * The list order is the order in which configure() is called on the shared builder; an
     * instance initializer of an anonymous ArrayList subclass fills it, so the list stays mutable
     * for extend().
     */
    private final List<DxShellConfigurer> chartRuntime = new ArrayList<DxShellConfigurer>() {{
        add(new RegisterPriceInputs());
        add(new DefineOutputFunctions());
        add(new DefineAlertRuntime());
        add(new RegisterIndicatorAttributesRuntime());
        add(new DefineColorRuntime());
        add(new DefineAggregationPeriodRuntime());
        add(new RegisterUpdateModesRuntime());
        add(new ThinkScriptRuntime());
        add(new DefineChartBubbleRuntime());
    }};

    @NotNull
    public Shell build() {
        // Forking gives a new builder preloaded with the default shell, so registrations from an
        // earlier build() never leak into this one.
        Shell.Builder ctxBuilder = Shell.forkDefaultShell();
        // Every configurer receives the same builder, so later configurers see whatever earlier
        // ones registered.
        chartRuntime.forEach(dxShellConfigurer -> dxShellConfigurer.configure(ctxBuilder));
        // build() returns a result wrapper; getValueOrThrow unwraps it and throws when the build
        // produced no value, so configuration problems surface here rather than inside the
        // configure calls.
        return ctxBuilder.build().getValueOrThrow();
    }

    /**
     * Appends at the end, after the built-in configurers, and returns this for chaining; the same
     * configurer added twice will run twice.
     */
    public DxShellBuilder extend(DxShellConfigurer configurer) {
        this.chartRuntime.add(configurer);
        return this;
    }

    /**
     * Exposes IndicatorAttribute to scripts as the PlotPlacement enum, plus two bare constants
     * bound to its LOWER and ON_VOLUME values.
     */
    static class RegisterIndicatorAttributesRuntime implements DxShellConfigurer {

        @Override
        public void configure(@NotNull Shell.Builder shell) {
            shell.addEnumType("PlotPlacement", IndicatorAttribute.class);
            shell.addConstValue("drawLower", IndicatorAttribute.LOWER);
            shell.addConstValue("drawOnVolume", IndicatorAttribute.ON_VOLUME);
        }

    }

    /**
     * Exposes IndicatorUpdateMode as the UpdateMode enum, with defaultMode and fullRecalculateMode
     * as bare aliases for two of its values.
     */
    static class RegisterUpdateModesRuntime implements DxShellConfigurer {

        @Override
        public void configure(@NotNull Shell.Builder shell) {
            shell.addEnumType("UpdateMode", IndicatorUpdateMode.class);
            shell.addConstValue("defaultMode", IndicatorUpdateMode.DEFAULT_RECALCULATE);
            shell.addConstValue("fullRecalculateMode", IndicatorUpdateMode.FULL_RECALCULATE);
        }

    }

    /**
     * Registers one numeric series template per IndicatorPriceInputType value, so adding an enum
     * value adds a script series automatically.
     */
    static class RegisterPriceInputs implements DxShellConfigurer {

        @Override
        public void configure(@NotNull Shell.Builder builder) {
            for (IndicatorPriceInputType inputType : IndicatorPriceInputType.values()) {
                // The script-visible series name comes from DxScriptDataUtils.toScriptDataName,
                // not from the enum constant name.
                String name = DxScriptDataUtils.toScriptDataName(inputType);
                // The extractor is looked up by input type and wrapped in a
                // ChartScriptCustomDataFactory, which becomes the delegate provider for that
                // series.
                CandleFieldExtractor candleFieldExtractor = ChartScriptCustomDataKt.CANDLE_FIELD_EXTRACTORS.get(inputType);
                // Both parameters are optional: symbol defaults to an empty string, and period
                // defaults to the text form of CHART_PERIOD even though the parameter is typed
                // NUM.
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

    /**
     * Adds the output functions written in script form, plus the Line and Marker enums for plot
     * styling.
     */
    static class DefineOutputFunctions implements DxShellConfigurer {
        /**
         * Static, so the five sources are created once per class load and shared by every build;
         * each ClassPathResource resolves relative to DxShellBuilder's package, so the .dxs files
         * must sit in that same package path on the classpath.
         */
        private static final Collection<SourceCode> SCRIPT_SOURCES = Arrays.asList(
                DxScriptSourceCodeFactory.create("plot", new ClassPathResource("plot.dxs", DxShellBuilder.class)),
                DxScriptSourceCodeFactory.create("signal", new ClassPathResource("signal.dxs", DxShellBuilder.class)),
                DxScriptSourceCodeFactory.create("cloud", new ClassPathResource("cloud.dxs", DxShellBuilder.class)),
                DxScriptSourceCodeFactory.create("verticalLine", new ClassPathResource("verticalLine.dxs", DxShellBuilder.class)),
                DxScriptSourceCodeFactory.create("label", new ClassPathResource("label.dxs", DxShellBuilder.class))
        );

        @Override
        public void configure(@NotNull Shell.Builder shell) {
            shell.addEnumType("Line", IndicatorPlotLineStyle.class);
            shell.addEnumType("Marker", IndicatorPlotMarkerStyle.class);
            // All five sources go in through one addSources call on the builder that already holds
            // the two enums.
            shell.addSources(SCRIPT_SOURCES);
        }

    }

    /**
     * Registers the alert script function from alert.dxs, along with the trigger-strategy, sound
     * and enable enums.
     */
    static class DefineAlertRuntime implements DxShellConfigurer {
        /**
         * Loaded once, statically, from the same package path as the other .dxs resources.
         */
        private static final SourceCode ALERT_FUNCTION = DxScriptSourceCodeFactory.create(
                "alert", new ClassPathResource("alert.dxs", DxShellBuilder.class));

        @Override
        public void configure(@NotNull Shell.Builder shell) {
            shell.addEnumType("Alert", AlertTriggerStrategy.class);
            shell.addEnumType("Sound", ScriptAlertSoundType.class);
            shell.addEnumType("AlertEnable", ScriptAlertEnable.class);
            shell.addSources(ALERT_FUNCTION);
        }

    }

    /**
     * Registers the chartBubble script function and its BubblePlacement enum, which comes from the
     * localization message bundle package.
     */
    static class DefineChartBubbleRuntime implements DxShellConfigurer {
        private static final SourceCode CHART_BUBBLE_FUNCTION = DxScriptSourceCodeFactory.create(
                "chartBubble", new ClassPathResource("chartBubble.dxs", DxShellBuilder.class));

        @Override
        public void configure(@NotNull Shell.Builder shell) {
            shell.addEnumType("BubblePlacement", IndicatorChartBubblePlacement.class);
            shell.addSources(CHART_BUBBLE_FUNCTION);
        }

    }

    /**
     * Public, so it can be reused as a configurer outside this class; it provides colorFromRgb
     * plus a table of named color constants.
     */
    public static class DefineColorRuntime implements DxShellConfigurer {

        @Fun(name = "colorFromRgb", kind = FunKind.PURE)
        public static double colorFromRgb(@In(name = "red") double red,
                                          @In(name = "green") double green,
                                          @In(name = "blue") double blue) {
            // The double-to-int casts truncate toward zero, so 12.9 becomes 12 and -0.5 becomes 0;
            // no range check happens here, so values outside 0..255 are passed to toScriptColor
            // unchanged.
            return DxScriptColorUtils.toScriptColor((int) red, (int) green, (int) blue);
        }

        @Override
        public void configure(@NotNull Shell.Builder shell) {
            // Scans this class for annotated static methods; in the shown code that is
            // colorFromRgb alone.
            shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(DefineColorRuntime.class));
            // The constant names contain a dot, so scripts refer to them as Color.X; the values
            // mix java.awt presets with explicit RGB triples, for example ORANGE is (255, 165, 0).
            shell.addConstValue("Color.BLACK", DxScriptColorUtils.toScriptColor(Color.BLACK));
            shell.addConstValue("Color.BLUE", DxScriptColorUtils.toScriptColor(Color.BLUE));
            shell.addConstValue("Color.CYAN", DxScriptColorUtils.toScriptColor(Color.CYAN));
            shell.addConstValue("Color.DARK_GREEN", DxScriptColorUtils.toScriptColor(new Color(0, 100, 0)));
            shell.addConstValue("Color.LIGHT_GREEN", DxScriptColorUtils.toScriptColor(new Color(51, 255, 51)));
            shell.addConstValue("Color.DARK_RED", DxScriptColorUtils.toScriptColor(new Color(139, 0, 0)));
            shell.addConstValue("Color.LIGHT_RED", DxScriptColorUtils.toScriptColor(new Color(255, 51, 51)));
            shell.addConstValue("Color.GRAY", DxScriptColorUtils.toScriptColor(Color.GRAY));
            shell.addConstValue("Color.LIGHT_GRAY", DxScriptColorUtils.toScriptColor(Color.LIGHT_GRAY));
            shell.addConstValue("Color.GREEN", DxScriptColorUtils.toScriptColor(Color.GREEN));
            shell.addConstValue("Color.MAGENTA", DxScriptColorUtils.toScriptColor(Color.MAGENTA));
            shell.addConstValue("Color.ORANGE", DxScriptColorUtils.toScriptColor(new Color(255, 165, 0)));
            shell.addConstValue("Color.RED", DxScriptColorUtils.toScriptColor(Color.RED));
            shell.addConstValue("Color.WHITE", DxScriptColorUtils.toScriptColor(Color.WHITE));
            shell.addConstValue("Color.YELLOW", DxScriptColorUtils.toScriptColor(Color.YELLOW));
            shell.addConstValue("Color.VIOLET", DxScriptColorUtils.toScriptColor(new Color(238, 130, 238)));
            // LIME uses (0, 255, 0), which is the same RGB as java.awt.Color.GREEN, so Color.LIME
            // and Color.GREEN yield the same script value.
            shell.addConstValue("Color.LIME", DxScriptColorUtils.toScriptColor(new Color(0, 255, 0)));
            shell.addConstValue("Color.BUTTERMILK", DxScriptColorUtils.toScriptColor(new Color(249, 233, 167)));
            shell.addConstValue("Color.BITTERGREEN", DxScriptColorUtils.toScriptColor(new Color(162, 230, 101)));
            shell.addConstValue("Color.BITTERSWEET", DxScriptColorUtils.toScriptColor(new Color(255, 95, 95)));
            shell.addConstValue("Color.SWEETBLUE", DxScriptColorUtils.toScriptColor(new Color(45, 155, 240)));
            shell.addConstValue("Color.PINK", DxScriptColorUtils.toScriptColor(Color.PINK));
            // CURRENT maps to the null sentinel color rather than to any RGB value.
            shell.addConstValue("Color.CURRENT", DxScriptColorUtils.NULL_SCRIPT_COLOR);
            // DOWNTICK and UPTICK are converted from theme color types rather than fixed RGB, so
            // their values come from whatever DxScriptColorUtils resolves for those ColorType
            // entries.
            shell.addConstValue("Color.DOWNTICK", DxScriptColorUtils.toScriptColor(ColorType.DOWNTICK));
            shell.addConstValue("Color.UPTICK", DxScriptColorUtils.toScriptColor(ColorType.UPTICK));
        }
    }

    /**
     * Defines AggregationPeriod.* numeric constants, each a CandlePeriod encoded by the Kotlin
     * toScriptValue helper and unboxed to double.
     */
    public static class DefineAggregationPeriodRuntime implements DxShellConfigurer {

        @Override
        public void configure(@NotNull Shell.Builder shell) {
            // ------ min ------
            shell.addConstValue("AggregationPeriod.MIN", toScriptValue(CandlePeriod.valueOf(1, CandleType.MINUTE)).doubleValue());
            // doubleValue unboxes the Double; if toScriptValue ever returned null, this would
            // throw NullPointerException during configure.
            shell.addConstValue("AggregationPeriod.TWO_MIN", toScriptValue(CandlePeriod.valueOf(2, CandleType.MINUTE)).doubleValue());
            shell.addConstValue("AggregationPeriod.THREE_MIN", toScriptValue(CandlePeriod.valueOf(3, CandleType.MINUTE)).doubleValue());
            shell.addConstValue("AggregationPeriod.FOUR_MIN", toScriptValue(CandlePeriod.valueOf(4, CandleType.MINUTE)).doubleValue());
            shell.addConstValue("AggregationPeriod.FIVE_MIN", toScriptValue(CandlePeriod.valueOf(5, CandleType.MINUTE)).doubleValue());
            shell.addConstValue("AggregationPeriod.SIX_MIN", toScriptValue(CandlePeriod.valueOf(6, CandleType.MINUTE)).doubleValue());
            shell.addConstValue("AggregationPeriod.TEN_MIN", toScriptValue(CandlePeriod.valueOf(10, CandleType.MINUTE)).doubleValue());
            shell.addConstValue("AggregationPeriod.TWELVE_MIN", toScriptValue(CandlePeriod.valueOf(12, CandleType.MINUTE)).doubleValue());
            shell.addConstValue("AggregationPeriod.FIFTEEN_MIN", toScriptValue(CandlePeriod.valueOf(15, CandleType.MINUTE)).doubleValue());
            shell.addConstValue("AggregationPeriod.TWENTY_MIN", toScriptValue(CandlePeriod.valueOf(20, CandleType.MINUTE)).doubleValue());
            shell.addConstValue("AggregationPeriod.THIRTY_MIN", toScriptValue(CandlePeriod.valueOf(30, CandleType.MINUTE)).doubleValue());

            // ------ hour ------
            shell.addConstValue("AggregationPeriod.HOUR", toScriptValue(CandlePeriod.valueOf(1, CandleType.HOUR)).doubleValue());
            // Hour periods follow the same count-times-unit pattern, for example TWO_HOURS is
            // CandlePeriod.valueOf(2, HOUR).
            shell.addConstValue("AggregationPeriod.TWO_HOURS", toScriptValue(CandlePeriod.valueOf(2, CandleType.HOUR)).doubleValue());
            shell.addConstValue("AggregationPeriod.THREE_HOURS", toScriptValue(CandlePeriod.valueOf(3, CandleType.HOUR)).doubleValue());
            shell.addConstValue("AggregationPeriod.FOUR_HOURS", toScriptValue(CandlePeriod.valueOf(4, CandleType.HOUR)).doubleValue());
            shell.addConstValue("AggregationPeriod.SIX_HOURS", toScriptValue(CandlePeriod.valueOf(6, CandleType.HOUR)).doubleValue());
            shell.addConstValue("AggregationPeriod.EIGHT_HOURS", toScriptValue(CandlePeriod.valueOf(8, CandleType.HOUR)).doubleValue());
            shell.addConstValue("AggregationPeriod.TWELVE_HOURS", toScriptValue(CandlePeriod.valueOf(12, CandleType.HOUR)).doubleValue());

            // ------ day/week/month ------
            shell.addConstValue("AggregationPeriod.DAY", toScriptValue(CandlePeriod.valueOf(1, CandleType.DAY)).doubleValue());
            shell.addConstValue("AggregationPeriod.TWO_DAYS", toScriptValue(CandlePeriod.valueOf(2, CandleType.DAY)).doubleValue());
            shell.addConstValue("AggregationPeriod.THREE_DAYS", toScriptValue(CandlePeriod.valueOf(3, CandleType.DAY)).doubleValue());
            shell.addConstValue("AggregationPeriod.FOUR_DAYS", toScriptValue(CandlePeriod.valueOf(4, CandleType.DAY)).doubleValue());
            // WEEK and MONTH are registered only for a count of one; multi-week or multi-month
            // periods get no named constant.
            shell.addConstValue("AggregationPeriod.WEEK", toScriptValue(CandlePeriod.valueOf(1, CandleType.WEEK)).doubleValue());
            shell.addConstValue("AggregationPeriod.MONTH", toScriptValue(CandlePeriod.valueOf(1, CandleType.MONTH)).doubleValue());
        }

        /**
         * Thin private wrapper that delegates to the Kotlin top-level toScriptValue, which keeps
         * the constant lines above short.
         */
        private static Double toScriptValue(CandlePeriod candlePeriod) {
            return CandlePeriodScriptUtilsKt.toScriptValue(candlePeriod);
        }
    }
}
