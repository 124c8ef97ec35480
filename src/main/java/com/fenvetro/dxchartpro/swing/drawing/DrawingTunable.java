/*
 * Wraps one drawing's model as an editable entity behind a settings panel. Removing the entity
 * goes through the subgraph controller. A memento taken at construction supports restoring the
 * model and detecting changes. Defaults come from two sources, and a custom default stored in the
 * chart configuration, keyed by the model's runtime class, takes priority over DefaultStates.
 * Every way of applying defaults skips the text, coordinates and drawing-type groups, so resetting
 * never moves or retypes a drawing.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.DefaultStates;
import com.fenvetro.dxchartpro.base.Memento;
import com.fenvetro.dxchartpro.base.OriginatorHelper;
import com.fenvetro.dxchartpro.base.Restorable;
import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.drawing.InternalDrawingType;
import com.fenvetro.dxchartpro.drawing.common.DrawingsRemoveController;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.subgraph.AxisConvertersAndModels;
import com.fenvetro.dxchartpro.swing.HostSpecificationReference;
import com.fenvetro.dxchartpro.swing.ui.EntityTunable;
import com.fenvetro.dxchartpro.swing.ui.TunableView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a model that can be edited using the corresponding settings panel.
 */
public class DrawingTunable<M extends DrawingModel> extends
     EntityTunable<M, TunableView<M>> implements Restorable {
    private static final Logger log = LoggerFactory.getLogger(DrawingTunable.class);


    /**
     * Memento groups left untouched whenever a default state is applied to a model.
     */
    private static final List<String> GROUPS_TO_EXCLUDE = Arrays.asList("TEXT", "COORDINATES", "DRAWING_TYPE");

    private final TunableDrawing<M> drawing;
    private final DrawingsSettingsFactory<JComponent> drawingsSettingsFactory;
    private final AxisConvertersAndModels converters;
    private final Memento initialModelState;
    private final DefaultStates defaultStates;
    private final ChartConfiguration chartConfiguration;

    public DrawingTunable(DrawingsRemoveController<ActivatableDrawing<?>> subgraphController, TunableDrawing<M> drawing,
        DrawingsSettingsFactory<JComponent> drawingsSettingsFactory, AxisConvertersAndModels converters,
        DefaultStates defaultStates, ChartConfiguration chartConfiguration) {
        // The removal handler wraps this single drawing in a one-element list, because the
        // controller removes drawings in batches.
        super(drawing.getModel(), (e) -> {
            //removes the drawing via the subgraph controller
            List<ActivatableDrawing<?>> drawings = new ArrayList<>(1);
            drawings.add(drawing);
            subgraphController.removeDrawings(drawings);
        });
        this.defaultStates = defaultStates;
        this.drawing = drawing;
        this.drawingsSettingsFactory = drawingsSettingsFactory;
        this.converters = converters;
        this.chartConfiguration = chartConfiguration;
        // The snapshot is taken after the superclass has stored the model. If getState returns
        // null, restore is disabled and isModelChanged throws.
        this.initialModelState = OriginatorHelper.getState(getModel());

    }

    protected TunableDrawing<M> getDrawing() {
        return this.drawing;
    }
    @Override
    protected TunableView<M> createComponent() {
        return new DrawingTunablePanel<>(drawing, drawingsSettingsFactory);
    }

    @Override
    protected void initPanel() {
        tuningPanel.fillPanel(null);
    }

    @Override
    public String getDescription(){
        // The date-time pattern is looked up from the host specification on each call, so the
        // description follows the current pattern.
        String dateTimePattern = HostSpecificationReference.getSpecification().getDateTimePatternProvider().getDateTimePattern();
        return drawing.getDescription(false, converters.getPriceFormatter(), dateTimePattern);
    }

    @Override
    public Icon getIcon() {
        Icon icon = drawing.getIcon();
        // Only internal drawing types fall back to the registered icon for their mode; other types
        // with no icon yield null.
        if((icon == null) && (drawing.getType() instanceof InternalDrawingType)){
            return DrawingToolCombo.getRegisteredIcon(((InternalDrawingType) drawing.getType()).getMode());
        }
        return icon;
    }

    @Override
    public boolean canRestoreInitialModel() {
        return initialModelState != null;
    }

    @Override
    public void restoreInitialModel() {
        if (canRestoreInitialModel()) {
            initialModelState.restore();
            getModel().fireModelChanged(DrawingEvent.REPAINT);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public boolean hasModelDefaults() {
        Class<? extends DrawingModel> clz = getModel().getClass();
        // True if DefaultStates knows defaults for this model, or if any entry, even a null one,
        // exists for its exact runtime class.
        return defaultStates.hasDefaults(getModel()) || chartConfiguration.getDefaultsForDrawingModels().containsKey(clz);
    }

    @Override
    public void resetModelToDefaults() {
        // A custom default wins. Its state is copied onto the live model, minus the excluded
        // groups. No repaint is fired if the default yields no memento, or if DefaultStates
        // reports that nothing was reset.
        DrawingModel customDefault = chartConfiguration.getDefaultsForDrawingModels().get(model.getClass());
        if (customDefault != null) {
            Memento memento = OriginatorHelper.getState(customDefault);
            if (memento != null) {
                memento.restore(getModel(), GROUPS_TO_EXCLUDE);
                getModel().fireModelChanged(DrawingEvent.REPAINT);
            }
        } else if (defaultStates.resetToDefaults(getModel(), GROUPS_TO_EXCLUDE)) {
            getModel().fireModelChanged(DrawingEvent.REPAINT);
        }
    }

    @Override
    public boolean isModelChanged() {
        if (canRestoreInitialModel()) {
            // Compares against the construction-time snapshot, so any changed group counts,
            // including one changed and then changed back only if the memento reports it so.
            return !initialModelState.getChangedGroups().isEmpty();
        } else {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public boolean isSameAsDefaults() {
        // Both sides run through cleanupDefaults before comparison. The live model is cloned
        // first, so it is never altered. A clone failure makes this return true.
        M defaultModel = getDefaultModel();
        if (defaultModel == null) {
            return false;
        }
        try {
            return OriginatorHelper.equals(cleanupDefaults((M) getModel().clone()), cleanupDefaults(defaultModel));
        } catch (CloneNotSupportedException e) {
            return true;
        }
    }

    protected DrawingsSettingsFactory<JComponent> getDrawingsSettingsFactory() {
        return this.drawingsSettingsFactory;
    }

    @Override
    public void createCustomDefaults() {
        try {
            // Stores a cleaned clone, so later edits to the live model don't leak into the
            // default, and replaces any earlier default for the same class. DrawingModelFactory
            // clones this entry when creating new models.
            chartConfiguration.getDefaultsForDrawingModels()
                .put(model.getClass(), cleanupDefaults((M) getModel().clone()));
        } catch (CloneNotSupportedException e) {
            log.error("Unable to create the model clone to save it as custom defaults", e);
        }
    }

    private M cleanupDefaults(M model) {
        model.cleanupDefaults();
        return model;
    }

    @Override
    public boolean hasCustomDefaults() {
        // Unlike hasModelDefaults, which uses containsKey, this treats a null entry as no custom
        // default.
        return chartConfiguration.getDefaultsForDrawingModels().get(model.getClass()) != null;
    }

    @Override
    public void dropCustomDefaults() {
        chartConfiguration.getDefaultsForDrawingModels().remove(model.getClass());
    }

    /**
     * Builds the expected default state on a clone, using the same priority and exclusions as
     * resetModelToDefaults. It returns null only when cloning fails.
     */
    private M getDefaultModel() {
        DrawingModel customDefault = chartConfiguration.getDefaultsForDrawingModels().get(model.getClass());
        try {
            M clonedModel = (M)getModel().clone();
            if (customDefault != null) {
                Memento memento = OriginatorHelper.getState(customDefault);
                if (memento != null) {
                    memento.restore(clonedModel, GROUPS_TO_EXCLUDE);
                }
            } else {
                defaultStates.resetToDefaults(clonedModel, GROUPS_TO_EXCLUDE);
            }
            return clonedModel;
        } catch (CloneNotSupportedException ignored) {
            // can do nothing here
        }
        return null;
    }
}
