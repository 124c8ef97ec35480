/*
 * Names three chart bubble styles whose tooltips are localized through L10N lookups.
 */
package com.fenvetro.dxchartpro.localization.dxl10n.messageBundles;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.helpers.Tooltipped;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;

public enum IndicatorChartBubbleStyle implements Tooltipped {

    BUBBLE,
    TEXT,
    BUBBLE_NO_ARROW;

    @Override
    public String getTooltip() {
        // Each constant, including BUBBLE_NO_ARROW, is looked up individually.
        return L10N.getMessage(this);
    }

}
