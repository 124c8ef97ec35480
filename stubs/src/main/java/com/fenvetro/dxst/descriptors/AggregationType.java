/*
 * Stand-in for the study library's aggregation period parameter (outside code that can't be had
 * here).
 */
package com.fenvetro.dxst.descriptors;

import com.fenvetro.dxst.api.AggregationTypeEnum;

public final class AggregationType extends AbstractParameterType {
    private final AggregationTypeEnum aggregationTypeValue;

    public AggregationType(String id, String name, AggregationTypeEnum aggregationTypeValue) {
        super(id, name);
        this.aggregationTypeValue = aggregationTypeValue;
    }

    public AggregationTypeEnum getAggregationTypeValue() {
        return aggregationTypeValue;
    }
}
