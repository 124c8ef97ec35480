/*
 * Message keys for volume and comparison tunables, mapped to "indicator_tunable".
 */
package com.fenvetro.dxchartpro.localization.dxl10n.messageBundles;

public enum IndicatorTunableMessageBundle {
    VOLUME,
    COMPARISON;
}
