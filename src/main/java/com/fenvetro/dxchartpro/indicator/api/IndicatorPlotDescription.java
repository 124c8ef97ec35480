package com.fenvetro.dxchartpro.indicator.api;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Describes a scalar value which is displayed in chart as a colored dotted, dashed or solid line. It
 * consists of drawable segments. Every segment is a line between two adjacent indices (i, i + 1)
 * if both points are not null. Description of this plot can be used to create a {@link PlotData}
 * object which is the data itself.
 */
public final class IndicatorPlotDescription extends IndicatorMetadata {
    private final Set<IndicatorPlotAttribute> attributes;
    private final Class<?> type;
    private final IndicatorPlotStyle style;
    private final double offset;

    public IndicatorPlotDescription(
        String id,
        String name, String description, String url, String relateTo,
        @Nullable Collection<IndicatorPlotAttribute> attributes,
        @NotNull Class<?> type,
        @NotNull IndicatorPlotStyle style,
        double offset)
    {
        super(id, name, description, url, relateTo);
        // Empty input is mapped to noneOf because EnumSet.copyOf cannot infer the enum type from
        // an empty plain collection.
        if (attributes == null || attributes.isEmpty()) {
            attributes = EnumSet.noneOf(IndicatorPlotAttribute.class);
        }
        this.attributes = Collections.unmodifiableSet(EnumSet.copyOf(attributes));
        // The null checks on type and style come after the attributes step, so a missing type
        // throws NullPointerException naming "type".
        this.type = Objects.requireNonNull(type, "type");
        this.style = Objects.requireNonNull(style, "style");
        this.offset = offset;
    }

    public Set<IndicatorPlotAttribute> getAttributes() {
        return attributes;
    }

    public Class<?> getType() {
        return type;
    }

    public IndicatorPlotStyle getStyle() {
        return style;
    }

    public double getOffset() {
        return offset;
    }

}
