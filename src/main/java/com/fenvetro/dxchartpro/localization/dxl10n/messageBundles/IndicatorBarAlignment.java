/*
 * Names three bar alignment options, each returning its localized tooltip from L10N.
 */
package com.fenvetro.dxchartpro.localization.dxl10n.messageBundles;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.helpers.Tooltipped;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;

public enum IndicatorBarAlignment implements Tooltipped {
    BAR_START,
    BAR_MEDIAN,
    BAR_END,
    /**
     * The lone semicolon lets constants be added above without touching other lines.
     */
    ;

    @Override
    public String getTooltip() {
        return L10N.getMessage(this);
    }
}
