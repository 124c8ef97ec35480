/*
 * Wraps a tunable drawing as an editable entity for the settings UI. The base class gets the
 * drawing's model and a removal callback that passes this one drawing to the remove controller.
 * The model's state is captured once, at the end of construction, so later edits can be detected
 * or undone. createComponent builds the settings panel from the drawing and the settings factory.
 * The description combines the drawing's text with the host's date-time pattern and the axis price
 * formatter. Restoring the initial state and resetting to defaults both end by firing a repaint
 * event on the model.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.DefaultStates;
import com.fenvetro.dxchartpro.base.Memento;
import com.fenvetro.dxchartpro.base.OriginatorHelper;
import com.fenvetro.dxchartpro.base.Restorable;
import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingsRemoveController;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.subgraph.AxisConvertersAndModels;
import com.fenvetro.dxchartpro.swing.HostSpecificationReference;
import com.fenvetro.dxchartpro.swing.ui.EntityTunable;
import com.fenvetro.dxchartpro.swing.ui.TunableView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Tunable drawing.
 */
public class DrawingTunable<M extends DrawingModel> extends EntityTunable<M, TunableView<M>> implements Restorable {

    private final TunableDrawing<M> drawing;
    private final DrawingsSettingsFactory<JComponent> drawingsSettingsFactory;
    private final AxisConvertersAndModels converters;

    private final Memento initialModelState;
    private final DefaultStates defaultStates;

    public DrawingTunable(DrawingsRemoveController<ActivatableDrawing<?>> subgraphController,
        TunableDrawing<M> drawing,
        DrawingsSettingsFactory<JComponent> drawingsSettingsFactory,
        AxisConvertersAndModels converters,
        DefaultStates defaultStates)
    {
        // The removal action handed to the base class wraps the drawing in a one-element list,
        // because removeDrawings takes a list rather than a single drawing.
        super(drawing.getModel(), e -> {
            List<ActivatableDrawing<?>> drawings = new ArrayList<>(1);
            drawings.add(drawing);
            subgraphController.removeDrawings(drawings);
        });
        this.defaultStates = defaultStates;
        this.drawing = drawing;
        this.drawingsSettingsFactory = drawingsSettingsFactory;
        this.converters = converters;

        // The snapshot is taken after all fields are set, so it reflects the model as first handed
        // in. A null snapshot disables restoring and makes isModelChanged throw.
        initialModelState = OriginatorHelper.getState(getModel());
    }

    protected TunableDrawing<M> getDrawing() {
        return drawing;
    }

    @Override
    protected TunableView<M> createComponent() {
        return new DrawingTunablePanel<>(drawing, drawingsSettingsFactory);
    }

    @Override
    public String getDescription() {
        // The pattern is read on every call rather than cached, so a change in the host
        // specification appears in the next description.
        String dateTimePattern = HostSpecificationReference.getSpecification().getDateTimePatternProvider().
            getDateTimePattern();
        return drawing.getDescription(false, converters.getPriceFormatter(), dateTimePattern);
    }

    @Override
    public Icon getIcon() {
        return drawing.getIcon();
    }

    @Override
    public boolean canRestoreInitialModel() {
        // Restore support depends only on whether a snapshot was captured at construction.
        return initialModelState != null;
    }

    @Override
    public void restoreInitialModel() {
        // REPAINT is fired after restoring so listeners redraw with the restored values.
        if (canRestoreInitialModel()) {
            initialModelState.restore();
            getModel().fireModelChanged(DrawingEvent.REPAINT);
        } else {
            // Callers must check canRestoreInitialModel first; without a snapshot this path always
            // throws.
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public boolean hasModelDefaults() {
        return defaultStates.hasDefaults(getModel());
    }

    @Override
    public void resetModelToDefaults() {
        // Groups named here are left untouched by the reset, so text, coordinates and drawing type
        // survive. REPAINT fires only when resetToDefaults returns true.
        List<String> excludeGroups = Arrays.asList("TEXT", "COORDINATES", "DRAWING_TYPE");
        if (defaultStates.resetToDefaults(getModel(), excludeGroups)) {
            getModel().fireModelChanged(DrawingEvent.REPAINT);
        }
    }

    @Override
    public boolean isModelChanged() {
        if (canRestoreInitialModel()) {
            // The model counts as changed when the snapshot reports at least one changed group; an
            // empty set means unchanged. Like restoreInitialModel, this throws when no snapshot
            // exists.
            Set<String> changedGroups = initialModelState.getChangedGroups();
            return !changedGroups.isEmpty();
        } else {
            throw new UnsupportedOperationException();
        }
    }

    protected DrawingsSettingsFactory<JComponent> getDrawingsSettingsFactory() {
        return drawingsSettingsFactory;
    }
}
