/*
 * Picks whether a ratio is measured from the drawing's begin point or its end point. toString
 * returns the localized label for each choice.
 */
package com.fenvetro.dxchartpro.drawing.settings;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;

public enum RatioStart {

    BEGIN_POINT(DrawingMessageBundle.BEGIN_POINT),
    END_POINT(DrawingMessageBundle.END_POINT);

    private final DrawingMessageBundle localizationId;

    RatioStart(DrawingMessageBundle localizationId) {
        this.localizationId = localizationId;
    }

    @Override
    public String toString() {
        return L10N.getMessage(localizationId);
    }
}
