/*
 * Sets up the tuning view used while a drawing is first being initialized. It reuses
 * DrawingTunable's wiring but builds an initialization panel as its component, and exposes that
 * panel through getInitPanel. It also reports that there is no initial model to restore and no
 * model defaults.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.DefaultStates;
import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingsRemoveController;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.subgraph.AxisConvertersAndModels;
import com.fenvetro.dxchartpro.swing.ui.TunableView;

import java.awt.Container;

import javax.swing.JComponent;

public class DrawingInitializing<M extends DrawingModel> extends DrawingTunable<M> {
    public DrawingInitializing(DrawingsRemoveController<ActivatableDrawing<?>> subgraphController,
                               TunableDrawing<M> drawing,
                               DrawingsSettingsFactory<JComponent> drawingsSettingsFactory,
                               AxisConvertersAndModels converters,
                               DefaultStates defaultStates)
    {
        super(subgraphController, drawing, drawingsSettingsFactory, converters, defaultStates);
    }

    @Override
    protected TunableView<M> createComponent() {
        // The panel takes its center content from the drawing's createInitializePanel.
        return new DrawingInitializingPanel<>(getDrawing(), getDrawingsSettingsFactory());
    }

    public Container getInitPanel() {
        return getTuningPanel();
    }

    @Override
    public boolean canRestoreInitialModel() {
        // Both answers are fixed at false, whatever the drawing or its model.
        return false;
    }

    @Override
    public boolean hasModelDefaults() {
        return false;
    }
}
