/*
 * Keeps the selected tunable indicator model together with the defaults it can be reset to. Lets
 * the user save it as the stored default, reset it to those defaults, or drop the stored entry in
 * favour of factory values. Stored defaults live in the chart configuration, keyed by an
 * IndicatorId. Volume models are keyed by their own id and name, all others by subscription pack
 * and indicator. setSelectedModel must come first, since it computes the defaults that every other
 * operation compares with or copies from. Listeners of this model are notified after a reset.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.dialog;

import com.fenvetro.dxchartpro.base.SimpleModel;
import com.fenvetro.dxchartpro.core.indicators.StudyModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.TunableIndicatorModel;
import com.fenvetro.dxchartpro.core.indicators.volume.VolumeModel;
import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.IndicatorAttribute;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPackageDescription;
import com.fenvetro.dxchartpro.indicator.api.Indicators;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.IndicatorId;
import com.fenvetro.dxchartpro.swing.chart.DefaultsProcessor;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class IndicatorDefaultsProcessor extends SimpleModel<TunableIndicatorModel>
    implements DefaultsProcessor<TunableIndicatorModel> {
    private static final Logger log = LoggerFactory.getLogger(IndicatorDefaultsProcessor.class);

    /**
     * Null until setSelectedModel is called; every operation checks this directly or through
     * getIndicatorId.
     */
    private TunableIndicatorModel selectedModel;
    /**
     * A private clone of the stored default or freshly built factory values, never the stored
     * object itself, so edits here cannot leak into the configuration.
     */
    private TunableIndicatorModel selectedModelDefaults;

    private final Indicators indicators;
    private final ChartConfiguration chartConfiguration;

    public IndicatorDefaultsProcessor(ChartConfiguration chartConfiguration, Indicators indicators) {
        this.chartConfiguration = chartConfiguration;
        this.indicators = indicators;
    }

    @Override
    public void saveAsDefault() {

        // The instanceof check inside this guard also rules out a null selection and makes the
        // StudyModel cast below valid.
        if (isSaveAsDefaultsEnabled()) {
            StudyModel modelCopy;
            // A separate copy is stored so later edits of the selected model do not change the
            // saved default. Volume models are rebuilt from their own fields, including the
            // colours and alpha.
            if (selectedModel instanceof VolumeModel) {
                VolumeModel vm = (VolumeModel)selectedModel;
                modelCopy = new VolumeModel(vm.getId(), vm.getName(), vm.getDescription(), vm.getIndicatorAttribute(),
                    vm.getUptickColor(), vm.getDowntickColor(), vm.getNeutralColor(), vm.getAlpha(), vm.getInfoboxColor());
            } else {
                modelCopy = IndicatorsUtils.createStudyModelCopy((StudyModel)selectedModel);
            }

            IndicatorId id = getIndicatorId();
            chartConfiguration.getDefaultsForIndicatorModels().put(id, modelCopy);

            // Recomputed from the map just written, so the next isSaveAsDefaultsEnabled compares
            // against the newly saved values.
            selectedModelDefaults = getDefaults();
        }
    }

    @Override
    public void resetDefaultsToFactory() {
        IndicatorId id = getIndicatorId();
        if (id != null) {
            chartConfiguration.getDefaultsForIndicatorModels().remove(id);
            // May become null when no package provides the indicator, which then disables
            // resetToDefaults.
            selectedModelDefaults = getFactoryDefaults();
        }
    }

    @Override
    public void resetToDefaults() {
        if (isResetToDefaultsEnabled()) {
            // The order is saved and put back so the model keeps its position among indicators
            // after taking every other value from the defaults.
            int order = selectedModel.getOrder();
            selectedModel.assignFrom(selectedModelDefaults);
            selectedModel.setOrder(order);
            // Recalculation is requested on the indicator itself first, then this processor's own
            // listeners are told which model changed.
            selectedModel.fireModelChanged(IndicatorEvent.RECALCULATE);
            fireModelChanged(selectedModel);
        }
    }

    @Override
    public boolean isSaveAsDefaultsEnabled() {
        // False with no selection, and false while the model already equals its defaults.
        return selectedModel instanceof StudyModel && !Objects.equals(selectedModel, selectedModelDefaults);
    }

    @Override
    public boolean isResetDefaultsToFactoryEnabled() {
        IndicatorId id = getIndicatorId();
        return id != null && chartConfiguration.getDefaultsForIndicatorModels().containsKey(id);
    }

    @Override
    public boolean isResetToDefaultsEnabled() {
        return selectedModel != null && selectedModelDefaults != null;
    }

    private IndicatorId getIndicatorId() {
        if (selectedModel == null)
            return null;

        // Both branches must match how keys were built in saveAsDefault, or stored defaults would
        // not be found again.
        return selectedModel instanceof VolumeModel
            ? new IndicatorId(((VolumeModel)selectedModel).getId(), ((VolumeModel)selectedModel).getName())
            : new IndicatorId(selectedModel.getIndicatorSubscription().getPack(), selectedModel.getIndicatorSubscription().getIndicator());
    }

    private StudyModel getFactoryDefaults() {
        IndicatorId id = getIndicatorId();
        if (id == null)
            return null;

        // built-in Volume
        if (L10N.getMessage(IndicatorsMessageBundle.BUILTIN_INDICATORS_GROUP_NAME).equals(id.getPackageName()) && selectedModel instanceof VolumeModel) {
            IndicatorAttribute attribute = ((VolumeModel)selectedModel).getIndicatorAttribute();
            return IndicatorsPanelDataStructureFactory.buildFactoryVolumeModel((attribute));
        }

        // The first package with a matching name decides the result. If it lacks the indicator,
        // null is returned without searching other packages.
        for (IndicatorPackageDescription pkg : indicators.getPackages()) {
            if (id.getPackageName().equals(pkg.getName())) {
                IndicatorDescription indicator = pkg.findIndicator(id.getIndicator());
                return indicator == null ? null : IndicatorsUtils.createStudyModelWithDefaultValues(pkg, indicator);
            }
        }

        return null;
    }

    private StudyModel getDefaults() {
        IndicatorId id = getIndicatorId();
        if (id == null)
            return null;

        StudyModel model = chartConfiguration.getDefaultsForIndicatorModels().get(id);

        if (model != null) {
            try {
                // Cloning keeps the stored default untouched when the selected defaults are later
                // modified.
                return (StudyModel)model.clone();
            } catch (CloneNotSupportedException e) {
                log.warn("Can't clone the indicator model {}", id);
                // A failed clone returns null instead of falling back to factory values, which
                // disables resetToDefaults.
                return null;
            }
        }

        return getFactoryDefaults();
    }

    @Override
    public void setSelectedModel(TunableIndicatorModel selectedModel) {
        this.selectedModel = selectedModel;
        this.selectedModelDefaults = getDefaults();
    }

    public TunableIndicatorModel getSelectedModel() {
        return selectedModel;
    }

    public TunableIndicatorModel getSelectedModelDefaults() {
        return selectedModelDefaults;
    }
}
