/*
 * Holds one indicator of a package, with chosen input values and plots, and no chart. The
 * constructor checks that the package contains the indicator and that each given input id and plot
 * belongs to it. It then copies and freezes the inputs and plots and creates one plot subscription
 * per plot that points back at this object. Equality and the cached hash use only package,
 * indicator, inputs and plots, so the id and the mutable order stay outside them.
 */
package com.fenvetro.dxchartpro.indicator.api;

import com.fenvetro.dxchartpro.util.StringUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;

/**
 * Indicator subscription that is not bound to a chart.
 * Stores related package, indicator, its input values and plots.
 */
public final class ChartlessIndicatorSubscription {
    /**
     * Each call draws a new random id, so two subscriptions built from the same arguments are
     * equal yet keep different ids.
     */
    public ChartlessIndicatorSubscription(IndicatorPackageDescription pack, IndicatorDescription indicator, Map<IndicatorInputDescription<?>, ?> inputValues, Set<IndicatorPlotDescription> plots) {
        this(UUID.randomUUID(), pack, indicator, inputValues, plots);
    }

    /**
     * A copy of a subscription keeps its id, so the copy reaches the same engine state and chart
     * data.
     */
    public ChartlessIndicatorSubscription(UUID id, IndicatorPackageDescription pack, IndicatorDescription indicator, Map<IndicatorInputDescription<?>, ?> inputValues, Set<IndicatorPlotDescription> plots) {
        // Validate input
        validateArguments(pack, indicator, plots);
        // Fields are assigned before the loops below because validateIndicatorInput and
        // validateExistingPlotForIndicator read this.indicator.
        this.id = id;
        this.pack = pack;
        this.indicator = indicator;
        // The caller's map is copied, so the VWAP rewrite below never touches it; a null map
        // becomes an empty one.
        inputValues = inputValues != null ? new HashMap<>(inputValues) : Collections.emptyMap();

        for (Map.Entry<IndicatorInputDescription<?>, ?> e : inputValues.entrySet()) {
            IndicatorInputDescription<?> input = e.getKey();
            validateIndicatorInput(input);
        }
        // One plot subscription per requested plot; a plot that the indicator lacks throws before
        // the remaining fields are set.
        plotSubscriptions = new HashMap<>(plots.size());
        plots.forEach(plot -> {
            validateExistingPlotForIndicator(plot);
            plotSubscriptions.put(plot, new IndicatorPlotSubscription(this, plot));
        });

        // Runs on the mutable copy before it is wrapped, since setValue on an entry of an
        // unmodifiable map throws UnsupportedOperationException. The cast is needed because the
        // copy's declared value type is a wildcard.
        replaceVWAPInputForDxStudies(pack, (Map<IndicatorInputDescription<?>, Object>) inputValues);

        this.inputValues = inputValues.isEmpty() ? Collections.emptyMap() : Collections.unmodifiableMap(inputValues);
        this.plots = Collections.unmodifiableSet(new HashSet<>(plots));
        // Uses the same four fields as equals, so id and order are left out and a later setOrder
        // keeps the hash unchanged.
        hashCode = Objects.hash(this.pack, this.indicator, this.inputValues, this.plots);
    }

    /**
     * Stays -1 until setOrder is called and is not part of equality.
     */
    private int order = -1;
    private final IndicatorPackageDescription pack;
    private final IndicatorDescription indicator;
    private final Map<IndicatorInputDescription<?>, Object> inputValues;
    private final Set<IndicatorPlotDescription> plots;
    private final Map<IndicatorPlotDescription, IndicatorPlotSubscription> plotSubscriptions;
    private final int hashCode;
    /**
     * Identity of this subscription, outside equals; it keys the subscription's engine state and
     * chart data.
     */
    private final UUID id;

    public UUID getId() {
        return id;
    }

    /**
     * Returns null for a plot that was not part of the subscription.
     */
    public IndicatorPlotSubscription getPlotSubcription(IndicatorPlotDescription description) {
        return plotSubscriptions.get(description);
    }

    /**
     * Returns true when the indicator has the ON_VOLUME or LOWER attribute, or when any input
     * value is the VOLUME price type. For example, an indicator with neither attribute but a price
     * input set to VOLUME gives true.
     */
    public boolean isForVolume() {
        if (
                indicator.getAttributes().contains(IndicatorAttribute.ON_VOLUME)
                || indicator.getAttributes().contains(IndicatorAttribute.LOWER)
        ) {
            return true;
        }

        return inputValues.values().stream().anyMatch(input -> IndicatorPriceInputType.VOLUME == input);
    }

    /**
     * True for indicators drawn over the main graph with their own price scale.
     */
    public boolean isOverlappedIndividually() {
        return indicator.getAttributes().contains(IndicatorAttribute.OVERLAPPED_INDIVIDUALLY);
    }

    public IndicatorStringBuilder getLinkedIndicatorStringBuilder() {
        return new IndicatorStringBuilder(indicator, inputValues, plots);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Requires an exact class match; the class is final, so this behaves like instanceof.
        if (o == null || !getClass().equals(o.getClass()))
            return false;

        ChartlessIndicatorSubscription that = (ChartlessIndicatorSubscription) o;
        return Objects.equals(pack, that.pack) &&
                Objects.equals(indicator, that.indicator) &&
                Objects.equals(inputValues, that.inputValues) &&
                Objects.equals(plots, that.plots);
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public String toString() {
        // Turns on every option used here: package, full indicator name, input names and values
        // including defaults, and plot names.
        return getLinkedIndicatorStringBuilder()
            .setWithPackage(true)
            .setFullIndicatorName(true)
            .setWithInputValues(true)
            .setWithInputNames(true)
            .setWithDefaultInputs(true)
            .setWithPlotNames(true)
            .build();
    }

    /**
     * For the DX Studies package replaces every "VWAP" price input value with "CLOSE".
     */
    private void replaceVWAPInputForDxStudies(IndicatorPackageDescription pack,
        Map<IndicatorInputDescription<?>, Object> inputValues)
    {
        // The name match ignores case. Example: inputs {price: VWAP, length: 14} in that package
        // are stored as {price: CLOSE, length: 14}, while any other package keeps VWAP.
        if (StringUtils.DX_STUDIES_PACKAGE_NAME.equalsIgnoreCase(pack.getName())) {
            for (Map.Entry<IndicatorInputDescription<?>, Object> inVal : inputValues.entrySet()) {
                Object priceValue = inVal.getValue();

                if (priceValue instanceof IndicatorPriceInputType) {
                    IndicatorPriceInputType in = (IndicatorPriceInputType) priceValue;
                    if (IndicatorPriceInputType.VWAP == in) {
                        inVal.setValue(IndicatorPriceInputType.CLOSE);
                    }
                }
            }
        }
    }

    private void validateArguments(IndicatorPackageDescription pack, IndicatorDescription indicator, Set<IndicatorPlotDescription> plots) {
        if (pack == null || indicator == null || plots == null)
            throw new IllegalArgumentException("Passed arguments should not be null");
        // The indicator must be listed in the package, otherwise construction fails.
        if (!pack.getIndicators().contains(indicator))
            throw new IllegalArgumentException("Package " + pack + " doesn't contain indicator " + indicator);
    }

    private void validateIndicatorInput(IndicatorInputDescription<?> input) {
        boolean haveInput = false;
        for (IndicatorInputDescription<?> in : indicator.getInputs()) {
            // Inputs are matched by id, ignoring case, whereas plots are checked with contains on
            // the indicator's plot list.
            if (in.getId().equalsIgnoreCase(input.getId())) {
                haveInput = true;
                break;
            }
        }

        if (!haveInput)
            throw new IllegalArgumentException("Indicator " + indicator + " doesn't have input " + input);
    }

    private void validateExistingPlotForIndicator(IndicatorPlotDescription plot) {
        if (!indicator.getPlots().contains(plot)) {
            throw new IllegalArgumentException("Indicator " + indicator + " doesn't have plot " + plot);
        }
    }

    public int getOrder() {
        return order;
    }

    public IndicatorPackageDescription getPack() {
        return pack;
    }

    public IndicatorDescription getIndicator() {
        return indicator;
    }

    /**
     * Read-only view of the constructor's copy, with VWAP already replaced where it applies.
     */
    public Map<IndicatorInputDescription<?>, Object> getInputValues() {
        return inputValues;
    }

    public Set<IndicatorPlotDescription> getPlots() {
        return plots;
    }

    public Map<IndicatorPlotDescription, IndicatorPlotSubscription> getPlotSubscriptions() {
        return plotSubscriptions;
    }

    public int getHashCode() {
        return hashCode;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Pairs a plot with its owning subscription; equality covers both fields, and the private
     * constructor leaves creation to the enclosing class.
     */
    @EqualsAndHashCode
    @AllArgsConstructor(access = AccessLevel.PRIVATE)
    public static class IndicatorPlotSubscription {
        private final ChartlessIndicatorSubscription indicator;
        private final IndicatorPlotDescription plot;
    }
}
