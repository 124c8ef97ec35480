/*
 * Describes a plot candle indicator: metadata passed to IndicatorMetadata, body, wick and border
 * colors, an offset, and the color customizations it forbids. Instances come from the Lombok
 * builder, which rejects a null id, name or description. hasConfigurableSettings reads the stored
 * set.
 */
package com.fenvetro.dxchartpro.indicator.api.plotcandles;

import com.fenvetro.dxchartpro.indicator.api.IndicatorMetadata;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

import org.jetbrains.annotations.Nullable;

@Getter
public class IndicatorPlotCandleDescription extends IndicatorMetadata {

    private final Set<IndicatorPlotCandleAttribute> attributes;

    private final ChartColor color;
    private final ChartColor wickColor;
    private final ChartColor borderColor;

    private final double offset;

    @Builder
    public IndicatorPlotCandleDescription(
            @NonNull String id,
            @NonNull String name,
            @NonNull String description,
            String url,
            String relateTo,
            @Nullable Collection<IndicatorPlotCandleAttribute> attributes,
            ChartColor color,
            ChartColor wickColor,
            ChartColor borderColor,
            double offset
    ) {
        super(id, name, description, url, relateTo);
        // EnumSet.copyOf throws on an empty collection that is not an EnumSet, so null or empty
        // input becomes an empty EnumSet first.
        if (attributes == null || attributes.isEmpty()) {
            attributes = EnumSet.noneOf(IndicatorPlotCandleAttribute.class);
        }

        this.attributes = Collections.unmodifiableSet(EnumSet.copyOf(attributes));
        this.color = color;
        this.wickColor = wickColor;
        this.borderColor = borderColor;
        this.offset = offset;
    }

    public boolean hasConfigurableSettings() {
        // True unless all three attributes are present; the set drops duplicates, so forbidding
        // only body and wick gives 2 != 3.
        return attributes.size() != IndicatorPlotCandleAttribute.values().length;
    }

}
