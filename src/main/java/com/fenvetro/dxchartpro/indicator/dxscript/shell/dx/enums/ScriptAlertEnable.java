package com.fenvetro.dxchartpro.indicator.dxscript.shell.dx.enums;

/**
 * Enable/disable alerts enum
 */
public enum ScriptAlertEnable {
    /** Disable alerts */
    NO,
    /** Enable alerts */
    YES
}
