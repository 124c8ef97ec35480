/*
 * Builds localized volume study names from an indicator attribute.
 */
package com.fenvetro.dxchartpro.core.indicators.volume;

import com.fenvetro.dxchartpro.indicator.api.IndicatorAttribute;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ChartControlsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;

public class VolumeConstants {
    private VolumeConstants() {}

    /**
     * Resolved once at class load, while buildVolumeName looks up the attribute text on every
     * call.
     */
    private static final String VOLUME_NAME_PATTERN = L10N.getMessage(ChartControlsMessageBundle.VOLUME) + " (%s)";

    public static String buildVolumeName(IndicatorAttribute indicatorAttribute) {
        String formattedAttribute = L10N.getMessage(indicatorAttribute.getMessageKey());
        return String.format(VOLUME_NAME_PATTERN, formattedAttribute);
    }
}
