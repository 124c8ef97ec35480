/*
 * Drawing type built from the localized message for its mode key, with a menu title looked up for
 * the title key on each call.
 */
package com.fenvetro.dxchartpro.drawing.externaldrawing;

import com.fenvetro.dxchartpro.drawing.DrawingType;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;

public class ExternalDrawingType extends DrawingType {

    protected Enum<?> title;

    public ExternalDrawingType() {
    }

    public ExternalDrawingType(Enum<?> mode, Enum<?> title) {
        super(L10N.getMessage(mode));
        this.title = title;
    }

    @Override
    public String getMenuTitle() {
        return L10N.getMessage(title);
    }
}
