/*
 * Turns a stored indicator setting into a ChartlessIndicatorSubscription; the setting is a package
 * id, an indicator id, a map of raw input values and a list of plot ids. createSubscription looks
 * up the package in the Indicators registry and the indicator inside it. buildSubscription then
 * fills a builder, inputs first and plots second. Raw values are converted by input kind (enum
 * names, Double numbers, color maps, date and time strings) and are added only when their class
 * fits the input's declared type. Entries that are unknown, fail to convert or do not fit are
 * skipped, so they never fail the whole subscription.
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

public class IndicatorSubscriptionFactory {
    private static final Logger log = LoggerFactory.getLogger(IndicatorSubscriptionFactory.class);

    /**
     * While this is null, no package can be found, so createSubscription returns null for every
     * request.
     */
    @Nullable
    private Indicators indicators;

    public IndicatorSubscriptionFactory() {
    }

    public IndicatorSubscriptionFactory(@Nullable Indicators indicators) {
        this.indicators = indicators;
    }

    /**
     * Replaces the registry used by later lookups and returns this so calls can be chained.
     */
    public IndicatorSubscriptionFactory setIndicators(Indicators indicators) {
        this.indicators = indicators;
        return this;
    }

    /**
     * Create a subscription for the specified indicator.
     *
     * @param packageId id of the indicator package
     * @param indicatorId id of the indicator
     * @param inputs input values of the subscription
     * @param plotIds names (ids) of plots of the subscription
     *
     * @return new chartless indicator subscription or null if package or indicator not found
     */
    public ChartlessIndicatorSubscription createSubscription(String packageId, String indicatorId, Map<String, ?> inputs, Iterable<String> plotIds) {
        // A null result from either lookup is logged and returned as null, and no builder is
        // created.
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

        return buildSubscription(pack, indicator, inputs, plotIds);
    }

    private IndicatorPackageDescription findPackage(String packageId) {
        if (indicators != null) {
            for (IndicatorPackageDescription pack : indicators.getPackages()) {
                // The first package with an equal id wins, so duplicates later in the registry are
                // never reached.
                if (pack.getId().equals(packageId)) {
                    return pack;
                }
            }
        }
        return null;
    }

    private ChartlessIndicatorSubscription buildSubscription(IndicatorPackageDescription pack,
                                                             IndicatorDescription indicator,
                                                             Map<String, ?> inputs,
                                                             Iterable<String> plotIds) {
        // The builder is bound to the package; the indicator is set before inputs and plots
        // because both steps read only from the given indicator description.
        ChartlessIndicatorSubscriptionBuilder builder = new ChartlessIndicatorSubscriptionBuilder(pack);
        builder.setIndicator(indicator);
        addInputValuesToBuilder(builder, inputs, indicator);
        addPlotsToBuilder(builder, plotIds, indicator);
        return builder.toSubscription();
    }

    private void addInputValuesToBuilder(ChartlessIndicatorSubscriptionBuilder builder, Map<String, ?> inputs, IndicatorDescription indicator) {
        // A null map leaves every input at the builder's defaults.
        if (inputs != null) {
            for (Map.Entry<String, ?> e : inputs.entrySet()) {
                String inputId = e.getKey();
                IndicatorInputDescription<?> input = indicator.findInput(inputId);
                Object inputValue = e.getValue();
                // Ids the indicator does not declare are dropped silently, with no log entry.
                if (input != null) {
                    try {
                        Class<?> type = input.getType();
                        if (input instanceof EnumIndicatorInputDescription) {
                            // The stored string must match an enum constant name exactly;
                            // otherwise valueOf throws and the catch below skips this input.
                            Enum inputEnum = Enum.valueOf((Class<? extends Enum>) type, (String) inputValue);
                            addObjectToBuilder(builder, inputId, type, inputEnum);
                        } else if (input instanceof UserEnumIndicatorInputDescription) {
                            String inputValueString = (String)inputValue;
                            // The value is kept only if it is still among the indicator's current
                            // choices.
                            if (((UserEnumIndicatorInputDescription) input).getPossibleValues().contains(inputValueString)) {
                                addObjectToBuilder(builder, inputId, type, inputValueString);
                            } else {
                                log.warn("Selected input value {} is no longer in user enum", inputValueString);
                            }
                        } else if ((input instanceof IntegerIndicatorInputDescription)
                                || (input instanceof PositiveIntegerIndicatorInputDescription)) {
                            // Numbers arrive as Double, so 14.0 becomes 14 and 14.7 is truncated
                            // to 14; any value that is not a Double throws ClassCastException and
                            // is skipped.
                            Integer inputInteger = ((Double) inputValue).intValue();
                            addObjectToBuilder(builder, inputId, type, inputInteger);
                        } else if ((input instanceof FractionalIndicatorInputDescription)
                                || (input instanceof StringIndicatorInputDescription)
                                || (input instanceof BooleanIndicatorInputDescription)
                                || (input instanceof PositiveDoubleIndicatorInputDescription)) {
                            // These kinds are passed through unchanged and rely on the type check
                            // in addObjectToBuilder.
                            addObjectToBuilder(builder, inputId, type, inputValue);
                        } else if (input instanceof ColorIndicatorInputDescription) {
                            Map mapValues = (Map) inputValue;
                            ChartColor chartColor = extractColor(mapValues);
                            addObjectToBuilder(builder, inputId, type, chartColor);
                        } else if (input instanceof DateIndicatorInputDescription) {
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
        // A non-null "value" entry is read as one packed RGB int; the AWT Color(int) constructor
        // makes it opaque, for example 16711680.0 gives red 255, green 0, blue 0.
        if (mapValues.get("value") != null) {
            final Color color = new Color(getRgbComponentColorValue(mapValues, "value"));
            chartColor = ChartColor.valueOf(color);
        } else if (mapValues.containsKey("colorType")) {
            chartColor = ChartColor.valueOf(
                    getRgbComponentColorValue(mapValues, "r"),
                    getRgbComponentColorValue(mapValues, "g"),
                    getRgbComponentColorValue(mapValues, "b"),
                    getRgbComponentColorValue(mapValues, "a"));
        } else {
            // A map with neither key falls back to black.
            chartColor = ChartColor.valueOf(Color.BLACK);
        }
        return chartColor;
    }

    private static int getRgbComponentColorValue(Map mapValues, String rgbComponent) {
        // Each component must be stored as a Double and is truncated to int.
        return ((Double) mapValues.get(rgbComponent)).intValue();
    }

    private static void addObjectToBuilder(ChartlessIndicatorSubscriptionBuilder builder, String inputId, Class<?> type, Object chartColor) {
        // A null declared type or a class that does not fit drops the value silently; a null value
        // throws here and is caught by the caller.
        if (type != null && type.isAssignableFrom(chartColor.getClass())) {
            builder.addInputValue(inputId, chartColor);
        }
    }

    private static void addPlotsToBuilder(ChartlessIndicatorSubscriptionBuilder builder, Iterable<String> plotIds, IndicatorDescription indicator) {
        if (plotIds != null) {
            plotIds.forEach(plotId -> {
                // Plot ids the indicator does not define are ignored, and the order of the
                // remaining ids is kept.
                if (indicator.findPlot(plotId) != null) {
                    builder.addPlot(plotId);
                }
            });
        }
    }
}
