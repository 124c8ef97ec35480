/*
 * Declares the two action groups; each constant gets its tooltip by passing itself to
 * L10N.getMessage.
 */
package com.fenvetro.dxchartpro.localization.dxl10n.messageBundles;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.helpers.Tooltipped;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;

/**
 * Group of actions's descriptions messages bundle
 */
public enum ActionsGroup implements Tooltipped {
    DRAWING_ACTION,
    GENERAL_ACTION;

    @Override
    public String getTooltip() {
        // The lookup key is the constant itself, not a stored string.
        return L10N.getMessage(this);
    }
}
