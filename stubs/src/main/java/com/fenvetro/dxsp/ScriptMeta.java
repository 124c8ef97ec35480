/*
 * Stand-in for the dxScript engine's script metadata (outside code that can't be had here): the
 * script's parameters with their defaults and doc strings.
 */
package com.fenvetro.dxsp;

import com.fenvetro.dxsp.type.FunType;

public interface ScriptMeta {
    FunType getType();

    /** The default of the parameter with this index, or null when there is no such parameter. */
    ScriptParamValue getParamDefault(int index);

    String getParamDocString(int index);

    /** The doc string of the script's unnamed output. */
    String getResultDocString();

    String getResultDocString(String outputName);

    String getSimpleName();
}
