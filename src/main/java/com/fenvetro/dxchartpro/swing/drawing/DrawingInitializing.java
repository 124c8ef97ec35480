/*
 * Stands for a drawing that has just been placed on the chart. It reuses all of DrawingTunable's
 * editing and default handling, but shows a DrawingInitializingPanel instead of the regular panel.
 * It also reports that there is no initial state to restore and no model defaults, so callers
 * checking those flags treat the drawing as new.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.DefaultStates;
import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingsRemoveController;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.subgraph.AxisConvertersAndModels;
import com.fenvetro.dxchartpro.swing.ui.TunableView;

import javax.swing.JComponent;

/**
 * Represents a model that has just been created on the chart and is being initialized with the corresponding settings panel.
 */
public class DrawingInitializing<M extends DrawingModel> extends DrawingTunable<M> {

    public DrawingInitializing(DrawingsRemoveController<ActivatableDrawing<?>> subgraphController, TunableDrawing<M> drawing,
        DrawingsSettingsFactory<JComponent> drawingsSettingsFactory, AxisConvertersAndModels converters,
        DefaultStates defaultStates, ChartConfiguration chartConfiguration) {
        super(subgraphController, drawing, drawingsSettingsFactory, converters, defaultStates, chartConfiguration);
    }


    @Override
    protected TunableView<M> createComponent() {
        return new DrawingInitializingPanel<>(getDrawing(), getDrawingsSettingsFactory());
    }

    @Override
    public boolean canRestoreInitialModel() {
        // Because this returns false, the inherited restoreInitialModel and isModelChanged throw
        // UnsupportedOperationException for this class.
        return false;
    }

    @Override
    public boolean hasModelDefaults() {
        return false;
    }
}
