/*
 * The two chart bubble placements, whose tooltips are looked up through `L10N.getMessage` with the
 * constant as the key.
 */
package com.fenvetro.dxchartpro.localization.dxl10n.messageBundles;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.helpers.Tooltipped;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;

public enum IndicatorChartBubblePlacement implements Tooltipped {
    ABOVE,
    BELOW;

    @Override
    public String getTooltip() {
        return L10N.getMessage(this);
    }
}
