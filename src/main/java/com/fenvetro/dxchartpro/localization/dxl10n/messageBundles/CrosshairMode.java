/*
 * Crosshair modes, each of which gets its tooltip by passing the constant itself to
 * `L10N.getMessage`, under the bundle name "crosshair_mode".
 */
package com.fenvetro.dxchartpro.localization.dxl10n.messageBundles;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.helpers.Tooltipped;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;

public enum CrosshairMode implements Tooltipped {
    NO,
    NO_CROSS_NO_DATABOX,
    CROSSHAIR,
    WITH_DATABOX,
    WITHOUT_DATABOX;

    @Override
    public String getTooltip() {
        return L10N.getMessage(this);
    }
}
