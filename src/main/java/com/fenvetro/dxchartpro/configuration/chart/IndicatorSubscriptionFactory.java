/*
 * Builds a ChartlessIndicatorSubscription from stored settings. The package id and indicator id
 * are looked up in the Indicators catalogue, then raw input values and plot ids are checked
 * against the indicator's description and copied into a ChartlessIndicatorSubscriptionBuilder. Raw
 * values must come in loosely typed form: numbers as Double, colours as Map, and enums, dates and
 * times as strings. Each is converted to the type its input description declares. An unknown
 * package or indicator gives null, while unknown inputs and plots are skipped, and a value that
 * fails conversion is logged and left out so the other inputs still apply.
 */
package com.fenvetro.dxchartpro.configuration.chart;

import com.fenvetro.dxchartpro.configuration.chart.adapter.LocalDateAdapter;
import com.fenvetro.dxchartpro.configuration.chart.adapter.LocalTimeAdapter;
import com.fenvetro.dxchartpro.indicator.api.BooleanIndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscriptionBuilder;
import com.fenvetro.dxchartpro.indicator.api.ColorIndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.DateIndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.EnumIndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.FractionalIndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPackageDescription;
import com.fenvetro.dxchartpro.indicator.api.Indicators;
import com.fenvetro.dxchartpro.indicator.api.IntegerIndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.PositiveDoubleIndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.PositiveIntegerIndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.StringIndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.TimeIndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.UserEnumIndicatorInputDescription;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.awt.Color;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Create chart less indicator subscription
 */
public class IndicatorSubscriptionFactory {
    private static final Logger log = LoggerFactory.getLogger(IndicatorSubscriptionFactory.class);
    /**
     * While this is null, findPackage finds nothing and every createSubscription call returns
     * null.
     */
    @Nullable
    private Indicators indicators;

    public IndicatorSubscriptionFactory() {
    }

    public IndicatorSubscriptionFactory(@Nullable Indicators indicators) {
        this.indicators = indicators;
    }

    /**
     * Returns this so a no-argument construction can be chained with the catalogue assignment.
     */
    public IndicatorSubscriptionFactory setIndicators(Indicators indicators) {
        this.indicators = indicators;
        return this;
    }

    /**
     * Returns null, after a warning, when the package or the indicator is not found. Otherwise it
     * builds the subscription with the given order.
     */
    public ChartlessIndicatorSubscription createSubscription(
        int order, String packageId, String indicatorId, Map<String, ?> inputs, Iterable<String> plotIds)
    {
        IndicatorPackageDescription pack = findPackage(packageId);
        if (pack == null) {
            log.warn("Failed to find indicator package '{}'", packageId);
            return null;
        }
        IndicatorDescription indicator = pack.findIndicator(indicatorId);
        if (indicator == null) {
            log.warn("Failed to find indicator '{}' in package '{}'", indicatorId, packageId);
            return null;
        }
        return buildSubscription(order, pack, indicator, inputs, plotIds);
    }

    /**
     * Scans the catalogue's packages in order and returns the first whose id equals packageId. A
     * null catalogue gives null, and so does a null packageId, because equals with null is false.
     */
    private IndicatorPackageDescription findPackage(String packageId) {
        if (indicators != null) {
            for (IndicatorPackageDescription pack : indicators.getPackages()) {
                if (pack.getId().equals(packageId)) {
                    return pack;
                }
            }
        }
        return null;
    }

    private ChartlessIndicatorSubscription buildSubscription(
        int order, IndicatorPackageDescription pack, IndicatorDescription indicator, Map<String, ?> inputs, Iterable<String> plotIds)
    {
        ChartlessIndicatorSubscriptionBuilder builder = new ChartlessIndicatorSubscriptionBuilder(pack);
        builder.setIndicator(indicator);
        addInputValuesToBuilder(builder, inputs, indicator);
        addPlotsToBuilder(builder, plotIds, indicator);
        builder.setOrder(order);
        return builder.toSubscription();
    }

    /**
     * Each stored entry is matched to an input description by id, and the description's concrete
     * class selects the conversion. An id the indicator does not declare is ignored without a
     * warning, as is a description class that none of the branches handles.
     */
    private void addInputValuesToBuilder(ChartlessIndicatorSubscriptionBuilder builder, Map<String, ?> inputs, IndicatorDescription indicator) {
        if (inputs != null) {
            for (Map.Entry<String, ?> e : inputs.entrySet()) {
                String inputId = e.getKey();
                IndicatorInputDescription<?> input = indicator.findInput(inputId);
                Object inputValue = e.getValue();
                if (input != null) {
                    try {
                        // noinspection unchecked
                        Class<?> type = input.getType();
                        // Enum inputs are stored by constant name; for example "CLOSE" resolves to
                        // the constant of that name in the declared enum type. An unknown name
                        // throws IllegalArgumentException, which is caught below.
                        if (input instanceof EnumIndicatorInputDescription) {
                            Enum inputEnum = Enum.valueOf((Class) type, (String) inputValue);
                            addObjectToBuilder(builder, inputId, type, inputEnum);
                        } else if (input instanceof UserEnumIndicatorInputDescription) {
                            String inputValueString = (String) inputValue;
                            // A user enum value is kept only while it is still among the
                            // description's possible values. Otherwise the input is dropped with a
                            // warning instead of failing.
                            if (((UserEnumIndicatorInputDescription) input).getPossibleValues().contains(inputValueString)) {
                                addObjectToBuilder(builder, inputId, type, inputValueString);
                            } else {
                                log.warn("Selected input value {} is no longer in user enum", inputValueString);
                            }
                        } else if (input instanceof IntegerIndicatorInputDescription || input instanceof PositiveIntegerIndicatorInputDescription) {
                            // Integer inputs arrive as Double and are truncated toward zero: 14.0
                            // gives 14 and 2.7 gives 2. Values beyond the int range clamp to
                            // Integer.MAX_VALUE or MIN_VALUE, and NaN gives 0.
                            Integer inputInteger = ((Double) inputValue).intValue();
                            addObjectToBuilder(builder, inputId, type, inputInteger);
                        } else if (input instanceof FractionalIndicatorInputDescription || input instanceof StringIndicatorInputDescription
                                || input instanceof BooleanIndicatorInputDescription || input instanceof PositiveDoubleIndicatorInputDescription) {
                            // These raw objects pass through unconverted. addObjectToBuilder keeps
                            // one only if it is already an instance of the declared type.
                            addObjectToBuilder(builder, inputId, type, inputValue);
                        } else if (input instanceof ColorIndicatorInputDescription) {
                            Map mapValues = (Map) inputValue;
                            ChartColor chartColor = extractColor(mapValues);
                            addObjectToBuilder(builder, inputId, type, chartColor);
                        } else if (input instanceof DateIndicatorInputDescription) {
                            // The strings must match the FORMATTER patterns of LocalDateAdapter
                            // and LocalTimeAdapter. A mismatch throws DateTimeParseException,
                            // which is caught below.
                            LocalDate inputValueLocalDate = LocalDate.parse((CharSequence) inputValue, LocalDateAdapter.FORMATTER);
                            addObjectToBuilder(builder, inputId, type, inputValueLocalDate);
                        } else if (input instanceof TimeIndicatorInputDescription) {
                            LocalTime inputValueLocalTime = LocalTime.parse((CharSequence) inputValue, LocalTimeAdapter.FORMATTER);
                            addObjectToBuilder(builder, inputId, type, inputValueLocalTime);
                        }
                    } catch (Exception exception) {
                        log.warn("Failed to assign input value '{}' to '{}'", inputValue, input, exception);
                    }
                }
            }
        }
    }

    @NotNull
    private ChartColor extractColor(Map mapValues) {
        ChartColor chartColor;
        if (mapValues.get("value") != null) {
            // new Color(int) reads the number as 0xRRGGBB and sets alpha to opaque, so
            // transparency is lost on this path. For example, 16711680 (0xFF0000) gives pure red.
            Color color = new Color(getRgbComponentColorValue(mapValues, "value"));
            chartColor = ChartColor.valueOf(color);
        } else if (mapValues.containsKey("colorType")) {
            chartColor = ChartColor.valueOf(
                    getRgbComponentColorValue(mapValues, "r"),
                    getRgbComponentColorValue(mapValues, "g"),
                    getRgbComponentColorValue(mapValues, "b"),
                    getRgbComponentColorValue(mapValues, "a")
            );
        } else {
            chartColor = ChartColor.valueOf(Color.BLACK);
        }
        return chartColor;
    }

    private static int getRgbComponentColorValue(Map mapValues, String rgbComponent) {
        // The component is cast to Double and truncated. A missing key throws NullPointerException
        // and a non-Double value throws ClassCastException, and both are caught in
        // addInputValuesToBuilder.
        return ((Double) mapValues.get(rgbComponent)).intValue();
    }

    private static void addObjectToBuilder(ChartlessIndicatorSubscriptionBuilder builder, String inputId, Class<?> type, Object value) {
        // Adds the value only if its runtime class is the declared type or a subtype of it. A null
        // type skips the input silently, while a null value with a non-null type throws
        // NullPointerException here.
        if (type != null && type.isAssignableFrom(value.getClass())) {
            builder.addInputValue(inputId, value);
        }
    }

    /**
     * Adds only the plot ids the indicator still declares, in the iteration order of plotIds. A
     * null iterable adds none.
     */
    private static void addPlotsToBuilder(ChartlessIndicatorSubscriptionBuilder builder, Iterable<String> plotIds, IndicatorDescription indicator) {
        if (plotIds != null) {
            plotIds.forEach(plotId -> {
                if (indicator.findPlot(plotId) != null) {
                    builder.addPlot(plotId);
                }
            });
        }
    }
}
