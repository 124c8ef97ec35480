package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;

/**
 * Where the median line of a pitchfork starts; shown under the name of its drawing mode.
 */
public enum PitchforkType {
    ORIGINAL(DrawingMode.PITCHFORK),
    SCHIFF(DrawingMode.SCHIFF_PITCHFORK),
    MODIFIED_SCHIFF(DrawingMode.MODIFIED_SCHIFF_PITCHFORK);

    private final DrawingMode mode;

    PitchforkType(DrawingMode mode) {
        this.mode = mode;
    }

    /**
     * Returns the localized mode name, so the text changes with the language; name() gives a
     * stable key.
     */
    @Override
    public String toString() {
        return L10N.getMessage(mode);
    }
}
