/*
 * Arrow drawing that delegates geometry and painting to an ArrowPainter through the extended-line
 * base class.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.drawing.ArrowModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.drawing.impl.ArrowPainter;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;

import javax.swing.Icon;

public class SwingArrow extends BaseSwingExtendedLinePainter<ArrowModel, ArrowPainter> {

    public SwingArrow(ArrowModel model, DrawingMarkerPainter markerPainter) {
        super(new ArrowPainter(model, markerPainter));
    }

    @Override
    public Icon getIcon() {
        // The icon is looked up from the icon registered for ARROW mode on every call.
        return DrawingToolCombo.getRegisteredIcon(DrawingMode.ARROW);
    }
}
