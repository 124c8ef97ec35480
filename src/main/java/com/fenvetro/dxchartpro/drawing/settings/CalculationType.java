/*
 * Chooses whether a drawing's calculation counts in bars or in time. toString returns the
 * localized label for the enum's message key.
 */
package com.fenvetro.dxchartpro.drawing.settings;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;

public enum CalculationType {

    BARS(DrawingMessageBundle.BARS),
    TIME(DrawingMessageBundle.TIME);

    private final DrawingMessageBundle localizationId;

    CalculationType(DrawingMessageBundle localizationId) {
        this.localizationId = localizationId;
    }

    @Override
    public String toString() {
        return L10N.getMessage(localizationId);
    }
}
