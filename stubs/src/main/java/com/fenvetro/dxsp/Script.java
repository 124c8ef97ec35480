/*
 * Stand-in for the dxScript engine's compiled script (outside code that can't be had here).
 */
package com.fenvetro.dxsp;

public interface Script {
    /** The current value of the named parameter, or null when the script has no such parameter. */
    ScriptParamValue getParamValue(String name);

    /** A builder for a copy of this script with other parameter values. */
    Builder forkBuilder();

    Report<Process> createProcess();

    /** A process whose functions see env as FunContext.getEnv(). */
    Report<Process> createProcess(Object env);

    interface Builder {
        /** Sets a parameter from script text, e.g. "14" or "\"abc\"" or "close". */
        void setParam(String name, String valueText);

        void setParam(String name, ScriptParamValue value);

        Report<Script> createScript();
    }
}
