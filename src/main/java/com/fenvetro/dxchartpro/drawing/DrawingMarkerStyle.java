/*
 * Lists the marker styles a drawing point can show; each constant's text comes from the
 * localization bundle.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMarkerStyleMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;

public enum DrawingMarkerStyle {
    NO(L10N.getMessage(DrawingMarkerStyleMessageBundle.NO)),
    SOLID_ARROW(L10N.getMessage(DrawingMarkerStyleMessageBundle.SOLID_ARROW));

    /**
     * Looked up once, when the enum class is initialized, and returned unchanged by toString.
     */
    private final String description;

    DrawingMarkerStyle(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }

}
