/*
 * Gathers plot settings step by step and builds an IndicatorPlotDescription from them; each setter
 * returns the builder so calls can be chained.
 */
package com.fenvetro.dxchartpro.indicator.api;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

public class IndicatorPlotBuilder extends IndicatorMetadataBuilder<IndicatorPlotBuilder> {
    /**
     * Being an EnumSet, adding the same attribute twice keeps one entry.
     */
    private final Set<IndicatorPlotAttribute> attributes = EnumSet.noneOf(IndicatorPlotAttribute.class);
    /**
     * type and style start null and the plot description requires both, so toIndicatorPlot throws
     * NullPointerException unless setType and setStyle were called first.
     */
    private Class<?> type;
    private IndicatorPlotStyle style;
    /**
     * Stays 0.0 when setOffset is never called.
     */
    private double offset;

    public IndicatorPlotBuilder(String id, String name, String description, String relateTo) {
        super(id, name, description, relateTo);
    }

    public IndicatorPlotBuilder addAttributes(Collection<IndicatorPlotAttribute> attributes) {
        this.attributes.addAll(attributes);
        return this;
    }

    public IndicatorPlotBuilder addAttributes(IndicatorPlotAttribute... attributes) {
        return addAttributes(Arrays.asList(attributes));
    }

    public IndicatorPlotBuilder setType(Class<?> type) {
        this.type = type;
        return this;
    }

    public IndicatorPlotBuilder setStyle(IndicatorPlotStyle style) {
        this.style = style;
        return this;
    }

    /**
     * Sets the offset of the plot. Use negative offset if the plot should be drawn at the previous candlesticks.
     */
    public IndicatorPlotBuilder setOffset(double offset) {
        this.offset = offset;
        return this;
    }

    public IndicatorPlotDescription toIndicatorPlot() {
        // The description copies the attributes, so attributes added after this call don't change
        // plots already built.
        return new IndicatorPlotDescription(id, name, description, url, relateTo, attributes, type, style, offset);
    }
}
