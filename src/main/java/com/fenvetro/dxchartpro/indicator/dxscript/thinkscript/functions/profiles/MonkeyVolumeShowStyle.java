/*
 * The choices stored as MonkeyProfileWithVolume's state for how its volume profile is shown.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.profiles;

public enum MonkeyVolumeShowStyle {
    ALL, LAST, NONE
}
