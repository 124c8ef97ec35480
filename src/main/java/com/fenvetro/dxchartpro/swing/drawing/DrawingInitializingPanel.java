/*
 * Initialization variant of the drawing tuning panel. It keeps the parent's construction but fills
 * its center from the drawing's createInitializePanel, and DrawingInitializing uses it as its
 * component.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;

import java.awt.Component;

import javax.swing.JComponent;

public class DrawingInitializingPanel<M extends DrawingModel> extends DrawingTunablePanel<M> {
    public DrawingInitializingPanel(TunableDrawing<M> drawing,
                                    DrawingsSettingsFactory<JComponent> settingsFactory) {
        super(drawing, settingsFactory);
    }

    @Override
    protected Component createCenterPanel() {
        return getDrawing().createInitializePanel();
    }
}
