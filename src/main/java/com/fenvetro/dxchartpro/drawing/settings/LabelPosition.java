/*
 * Places a drawing's label on one side of it, or hides it. toString returns localized text, and
 * getPositions narrows the choices by orientation.
 */
package com.fenvetro.dxchartpro.drawing.settings;

import com.fenvetro.dxchartpro.drawing.common.Orientation;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;

import java.util.EnumSet;
import java.util.Set;

public enum LabelPosition {
    LEFT(DrawingMessageBundle.LEFT),
    RIGHT(DrawingMessageBundle.RIGHT),
    TOP(DrawingMessageBundle.TOP),
    BOTTOM(DrawingMessageBundle.BOTTOM),
    DO_NOT_SHOW(DrawingMessageBundle.DO_NOT_SHOW);

    private final DrawingMessageBundle localizationId;

    LabelPosition(DrawingMessageBundle localizationId) {
        this.localizationId = localizationId;
    }

    @Override
    public String toString() {
        return L10N.getMessage(localizationId);
    }

    /**
     * HORIZONTAL gives LEFT, RIGHT and DO_NOT_SHOW. Any other orientation, including null, gives
     * TOP, BOTTOM and DO_NOT_SHOW, so DO_NOT_SHOW is always offered.
     */
    public static Set<LabelPosition> getPositions(Orientation orientation) {
        if (orientation == Orientation.HORIZONTAL) {
            return EnumSet.of(LabelPosition.LEFT, LabelPosition.RIGHT, LabelPosition.DO_NOT_SHOW);
        } else {
            return EnumSet.of(LabelPosition.TOP, LabelPosition.BOTTOM, LabelPosition.DO_NOT_SHOW);
        }
    }
}
