/*
 * Stand-in for the dxScript engine's domain series template (outside code that can't be had here):
 * a named data series with optional parameters, e.g. close(symbol, period).
 */
package com.fenvetro.dxsp;

import com.fenvetro.dxsp.type.ValueType;

public interface DomainSeriesTemplate {
    String getSimpleName();

    /** The value of the named parameter, or null when the template has no such parameter. */
    ScriptParamValue getParamValue(String name);

    interface Builder {
        Builder setSimpleName(String simpleName);

        Builder setResultType(ValueType resultType);

        /** defaultText is parsed by type: a number for NUM, the text itself for STR. */
        Builder addOptionalParam(String name, ValueType type, String defaultText);

        Builder setDelegateProvider(DomainSeriesDelegate.Provider provider);

        DomainSeriesTemplate build();
    }
}
