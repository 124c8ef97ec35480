/*
 * Renders an indicator as a display label: a name, then optionally input values in parentheses and
 * selected plot names after a colon. Callers chain setters to set flags and then call build, which
 * reads the indicator description, the changed input values and the chosen plots given at
 * construction. Every flag starts false, so a bare build yields only the shortened name.
 */
package com.fenvetro.dxchartpro.indicator.api;

import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class IndicatorStringBuilder {
    /**
     * Matches each run of characters that are not uppercase letters, so deleting the matches keeps
     * only the capitals, e.g. "Moving Average" becomes "MA".
     */
    private static Pattern ALL_NON_UPPERCASE = Pattern.compile("[^\\p{Lu}]+");

    private final IndicatorDescription indicator;
    private final Map<IndicatorInputDescription<?>, ?> inputValues;
    private final Set<IndicatorPlotDescription> plots;

    private boolean withPackage;
    private boolean fullIndicatorName;
    private boolean withInputValues;
    private boolean withInputNames;
    private boolean withDefaultInputs;
    private boolean withPlotNames;
    private boolean hideDescription;

    IndicatorStringBuilder(IndicatorDescription indicator, Map<IndicatorInputDescription<?>, ?> inputValues,
                           Set<IndicatorPlotDescription> plots) {
        this.indicator = indicator;
        this.inputValues = inputValues;
        this.plots = plots;
    }

    public IndicatorStringBuilder setWithPackage(boolean withPackage) {
        this.withPackage = withPackage;
        return this;
    }

    public IndicatorStringBuilder setFullIndicatorName(boolean fullIndicatorName) {
        this.fullIndicatorName = fullIndicatorName;
        return this;
    }

    public IndicatorStringBuilder setWithInputValues(boolean withInputValues) {
        this.withInputValues = withInputValues;
        return this;
    }

    public IndicatorStringBuilder setWithInputNames(boolean withInputNames) {
        this.withInputNames = withInputNames;
        return this;
    }

    public IndicatorStringBuilder setWithDefaultInputs(boolean withDefaultInputs) {
        this.withDefaultInputs = withDefaultInputs;
        return this;
    }

    public IndicatorStringBuilder setWithPlotNames(boolean withPlotNames) {
        this.withPlotNames = withPlotNames;
        return this;
    }

    public IndicatorStringBuilder setHideDescription(boolean hideDescription) {
        this.hideDescription = hideDescription;
        return this;
    }

    public String build() {
        StringBuilder sb = new StringBuilder();
        String indicatorName = indicator.getName();
        sb.append(fullIndicatorName ? indicatorName : createShortName(indicatorName));

        // Colour inputs are left out of the label, so an indicator whose only inputs are colours
        // gets no parenthesised part.
        List<IndicatorInputDescription<?>> inputs = indicator.getInputs().stream().
                filter(input -> !input.getType().equals(ChartColor.class)).collect(Collectors.toList());
        // Checked after the name was appended, yet it returns the raw indicator name, ignoring
        // every other flag including fullIndicatorName.
        if (hideDescription) return indicatorName;
        // With no changed values and withDefaultInputs off, the whole value section is skipped,
        // since the per-input check below would filter out every input anyway.
        if (!inputs.isEmpty() && withInputValues && (!inputValues.isEmpty() || withDefaultInputs)) {
            int start = sb.length();
            sb.append(" (");
            for (IndicatorInputDescription<?> input : inputs) {
                if (withDefaultInputs || inputValues.containsKey(input)) {
                    if (withInputNames) sb.append(input.getName()).append('=');
                    appendInputValue(sb, input, inputValues);
                }
            }
            int len = sb.length();
            // Removes the trailing ", " left by the last value. If no listed input has a value,
            // the opening " (" is removed instead.
            if (len == start + 2) sb.setLength(start);
            else sb.delete(len - 2, len).append(')');
        }
        // A single selected plot adds no names; the loop walks the indicator's own plot list, so
        // names appear in that order rather than the set's, and the last ", " is trimmed.
        if (withPlotNames && plots.size() >= 2) {
            sb.append(" : ");
            for (IndicatorPlotDescription plot : indicator.getPlots()) {
                if (plots.contains(plot)) sb.append(plot.getName()).append(", ");
            }
            int len = sb.length();
            return sb.delete(len - 2, len).toString();
        }
        return sb.toString();
    }

    private static String createShortName(String indicatorName) {
        return ALL_NON_UPPERCASE.matcher(indicatorName).replaceAll("");
    }

    private static <T> void appendInputValue(StringBuilder sb, IndicatorInputDescription<T> input,
                                             Map<IndicatorInputDescription<?>, ?> inputValues) {
        T defaultValue = input.getDefaultValue();
        // The map holds values of mixed types, so the value is cast to this input's type T; a null
        // or missing entry selects the default.
        T changedValue = (T) inputValues.get(input);
        sb.append(input.formatValue(changedValue != null ? changedValue : defaultValue)).append(", ");
    }
}
