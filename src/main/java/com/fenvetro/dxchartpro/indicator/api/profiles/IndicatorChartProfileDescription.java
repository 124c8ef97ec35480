package com.fenvetro.dxchartpro.indicator.api.profiles;

import com.fenvetro.dxchartpro.indicator.api.IndicatorMetadata;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

/**
 * Describes a price profile of an indicator. Its type is known only once the script has computed
 * the profile, so it is set then.
 */
@Getter
public final class IndicatorChartProfileDescription extends IndicatorMetadata {
    /**
     * Fixed at construction; only profileType can change afterwards.
     */
    private final boolean onExpansion;
    /**
     * Stays null until set, because the builder takes no type.
     */
    @Setter
    private ChartProfileType profileType;

    @Builder
    public IndicatorChartProfileDescription(String id, String name, String description, String url, String relateTo,
                                            boolean onExpansion) {
        super(id, name, description, url, relateTo);
        this.onExpansion = onExpansion;
    }
}
