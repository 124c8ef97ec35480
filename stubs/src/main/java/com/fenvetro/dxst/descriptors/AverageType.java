/*
 * Stand-in for the study library's moving average kind parameter (outside code that can't be had
 * here).
 */
package com.fenvetro.dxst.descriptors;

import com.fenvetro.dxst.api.AverageTypeEnum;

public final class AverageType extends AbstractParameterType {
    private final AverageTypeEnum averageTypeValue;

    public AverageType(String id, String name, AverageTypeEnum averageTypeValue) {
        super(id, name);
        this.averageTypeValue = averageTypeValue;
    }

    public AverageTypeEnum getAverageTypeValue() {
        return averageTypeValue;
    }
}
