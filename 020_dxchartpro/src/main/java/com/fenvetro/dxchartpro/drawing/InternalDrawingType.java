/*
 * Drawing type for built-in drawing modes. Its display name comes from the localized plurals
 * bundle, and every instance reports delitable as true.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingModePluralsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;

public class InternalDrawingType extends DrawingType {

    private DrawingMode mode;

    @SuppressWarnings("unused")
    public InternalDrawingType() {

    }

    public InternalDrawingType(DrawingMode mode) {
        // The bundle constant is found by the mode's enum name, so valueOf throws
        // IllegalArgumentException if no constant of that name exists.
        super(L10N.getMessage(DrawingModePluralsMessageBundle.valueOf(mode.name())));
        this.mode = mode;
    }

    public DrawingMode getMode() {
        return mode;
    }

    @Override
    public boolean delitable() {
        return true;
    }

}
