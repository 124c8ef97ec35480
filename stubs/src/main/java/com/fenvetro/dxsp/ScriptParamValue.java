/*
 * Stand-in for the dxScript engine's parameter value (outside code that can't be had here): a
 * constant, or a data series template such as close or high.
 */
package com.fenvetro.dxsp;

import com.fenvetro.dxsp.type.ValueType;

public interface ScriptParamValue {
    Kind getKind();

    ValueType getType();

    String getValueAsString();

    boolean getValueAsBoolean();

    double getValueAsDouble();

    Enum<?> getValueAsEnum();

    DomainSeriesTemplate getValueAsDomainSeriesTemplate();

    enum Kind {
        CONST,
        DATA
    }
}
