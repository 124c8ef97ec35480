package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.drawing.RayModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.drawing.impl.RayPainter;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;

import javax.swing.Icon;

/**
 * Ray drawing for Swing; painting is delegated to a RayPainter built over the same
 * model and marker painter.
 */
public class SwingRay extends BaseSwingExtendedLinePainter<RayModel, RayPainter> {

    public SwingRay(RayModel model, DrawingMarkerPainter markerPainter) {
        super(new RayPainter(model, markerPainter));
    }

    /**
     * The icon is looked up under DrawingMode.RAY in DrawingToolCombo's registry.
     */
    @Override
    public Icon getIcon() {
        return DrawingToolCombo.getRegisteredIcon(DrawingMode.RAY);
    }
}
