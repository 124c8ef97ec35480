/*
 * A drawing type whose name is the localized message for one enum constant and whose menu title is
 * the localized message for another, looked up on each getMenuTitle call.
 */
package com.fenvetro.dxchartpro.drawing.externaldrawing;

import com.fenvetro.dxchartpro.drawing.DrawingType;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;

public class ExternalDrawingType extends DrawingType {
    private Enum title;

    public ExternalDrawingType() {
    }

    public ExternalDrawingType(Enum mode, Enum title) {
        super(L10N.getMessage(mode));
        this.title = title;
    }

    @Override
    public String getMenuTitle() {
        return L10N.getMessage(title);
    }
}
