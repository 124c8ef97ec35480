package com.fenvetro.dxchartpro.indicator.dxscript.shell.dx.enums;

/** Alert sound type */
public enum ScriptAlertSoundType {
    /** Disable alert sound */
    NO,
    /** Plays sound as bell */
    BELL
}
