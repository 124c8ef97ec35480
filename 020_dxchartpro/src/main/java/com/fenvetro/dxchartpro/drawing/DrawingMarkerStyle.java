/*
 * Lists the marker shapes a drawing point can show, each carrying a localized label that serves as
 * its text; the label is looked up once, when the enum is first loaded.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMarketStyleMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;

public enum DrawingMarkerStyle {

    NO(L10N.getMessage(DrawingMarketStyleMessageBundle.NO)),
    SOLID_ARROW(L10N.getMessage(DrawingMarketStyleMessageBundle.SOLID_ARROW));

    private final String description;

    DrawingMarkerStyle(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
