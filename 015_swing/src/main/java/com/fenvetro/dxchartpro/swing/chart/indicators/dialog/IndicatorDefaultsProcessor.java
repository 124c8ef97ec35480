/*
 * Tracks the indicator model selected in a dialog together with its current defaults. It lets the
 * user save the model as the stored default, drop the stored default so the factory values apply,
 * or reset the model to its defaults. setSelectedModel has to come first: it sets selectedModel
 * and loads selectedModelDefaults, either from a clone of the chart configuration's stored entry
 * or from factory values built from the indicator descriptions. Entries are keyed by an
 * IndicatorId derived from the model. The is...Enabled methods gate each of the three operations.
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

/**
 * Makes control over indicator defaults values
 */
class IndicatorDefaultsProcessor extends SimpleModel<TunableIndicatorModel>
    implements DefaultsProcessor<TunableIndicatorModel> {
    private static final Logger log = LoggerFactory.getLogger(IndicatorDefaultsProcessor.class);

    /**
     * Null until setSelectedModel is called; each of the three operations then does nothing.
     */
    private TunableIndicatorModel selectedModel;
    /**
     * The target that the selected model is compared with and reset to. It is refreshed on
     * selection, on save and on a reset to factory.
     */
    private TunableIndicatorModel selectedModelDefaults;
    private final Indicators indicators;
    private final ChartConfiguration chartConfiguration;

    public IndicatorDefaultsProcessor(
        ChartConfiguration chartConfiguration, Indicators indicators) {
        this.chartConfiguration = chartConfiguration;
        this.indicators = indicators;
    }

    @Override
    public void saveAsDefault() {
        if (isSaveAsDefaultsEnabled()) {
            StudyModel modelCopy;
            // Volume models are copied field by field through the VolumeModel constructor; other
            // study models go through IndicatorsUtils.
            if (selectedModel instanceof VolumeModel) {
                VolumeModel vm = (VolumeModel) selectedModel;
                modelCopy = new VolumeModel(vm.getId(), vm.getName(), vm.getDescription(), vm.getIndicatorAttribute(),
                    vm.getUptickColor(), vm.getDowntickColor(), vm.getNeutralColor(), vm.getAlpha(),
                    vm.getInfoboxColor());
            } else {
                modelCopy = IndicatorsUtils.createStudyModelCopy((StudyModel) selectedModel);
            }
            IndicatorId id = getIndicatorId();
            // Replaces any stored default that has the same id.
            chartConfiguration.getDefaultsForIndicatorModels().put(id, modelCopy);
            // Re-read through getDefaults, which clones the stored entry, so selectedModelDefaults
            // follows the saved state.
            selectedModelDefaults = getDefaults();
        }
    }

    @Override
    public void resetDefaultsToFactory() {
        IndicatorId id = getIndicatorId();
        if (id != null) {
            chartConfiguration.getDefaultsForIndicatorModels().remove(id);
            // After removal the factory defaults become the reset target. This is null when no
            // matching package or built-in volume model is found.
            selectedModelDefaults = getFactoryDefaults();
        }
    }

    @Override
    public void resetToDefaults() {
        if (isResetToDefaultsEnabled()) {
            // The subscription order is saved before assignFrom and restored after it, so the
            // reset leaves the model's order unchanged.
            int order = selectedModel.getIndicatorSubscription().getOrder();
            selectedModel.assignFrom(selectedModelDefaults);
            selectedModel.getIndicatorSubscription().setOrder(order);
            // The model first fires RECALCULATE itself; then this processor notifies its own
            // listeners with the model.
            selectedModel.fireModelChanged(IndicatorEvent.RECALCULATE);
            fireModelChanged(selectedModel);
        }
    }

    @Override
    public boolean isSaveAsDefaultsEnabled() {
        // Enabled only for study models that differ from the current defaults. Because
        // Objects.equals(model, null) is false, saving is also allowed when no defaults exist.
        return selectedModel instanceof StudyModel && !Objects.equals(selectedModel, selectedModelDefaults);
    }

    @Override
    public boolean isResetDefaultsToFactoryEnabled() {
        IndicatorId id = getIndicatorId();
        // Enabled only when the configuration map holds an entry for this id, such as one written
        // by saveAsDefault.
        return id != null && chartConfiguration.getDefaultsForIndicatorModels().containsKey(id);
    }

    @Override
    public boolean isResetToDefaultsEnabled() {
        return selectedModel != null && selectedModelDefaults != null;
    }


    /**
     * Example: a VolumeModel yields IndicatorId(getId(), getName()), while any other model yields
     * IndicatorId(pack, indicator) from its subscription.
     */
    private IndicatorId getIndicatorId() {
        if (selectedModel == null) {
            return null;
        } else {
            return selectedModel instanceof VolumeModel
                ? new IndicatorId(((VolumeModel) selectedModel).getId(), ((VolumeModel) selectedModel).getName())
                : new IndicatorId(selectedModel.getIndicatorSubscription().getPack(),
                selectedModel.getIndicatorSubscription().getIndicator());
        }
    }

    private StudyModel getFactoryDefaults() {
        IndicatorId id = getIndicatorId();
        if (id == null) {
            return null;
        }
        // Returns from the first package whose name matches, even when the indicator isn't found
        // there, so later packages with the same name are never searched.
        for (IndicatorPackageDescription pkg : indicators.getPackages()) {
            if (id.getPackageName().equals(pkg.getName())) {
                IndicatorDescription indicator = pkg.findIndicator(id.getIndicator());
                return indicator == null ? null : IndicatorsUtils.createStudyModelWithDefaultValues(pkg, indicator);
            }
        }
        // When no package matched, a volume model whose package part equals the localized built-in
        // group name gets a factory volume model built from its attribute.
        if (L10N.getMessage(IndicatorsMessageBundle.BUILTIN_INDICATORS_GROUP_NAME).equals(id.getPackageName())
            && selectedModel instanceof VolumeModel) {
            IndicatorAttribute attribute = ((VolumeModel) selectedModel).getIndicatorAttribute();
            return IndicatorsPanelDataStructureFactory.buildFactoryVolumeModel(attribute);
        }
        return null;
    }

    private StudyModel getDefaults() {
        IndicatorId id = getIndicatorId();
        if (id == null) {
            return null;
        }
        StudyModel model = (StudyModel) chartConfiguration.getDefaultsForIndicatorModels().get(id);
        if (model != null) {
            // Works on a clone of the stored entry. If cloning fails, a warning is logged and null
            // is returned without falling back to the factory defaults.
            try {
                return (StudyModel) model.clone();
            } catch (CloneNotSupportedException e) {
                log.warn("Can't clone the indicator model {}", id);
                return null;
            }
        }
        return getFactoryDefaults();
    }

    @Override
    public void setSelectedModel(TunableIndicatorModel model) {
        selectedModel = model;
        // Defaults are reloaded on every selection; selecting null clears them.
        selectedModelDefaults = getDefaults();
    }

    public TunableIndicatorModel getSelectedModel() {
        return selectedModel;
    }

    public TunableIndicatorModel getSelectedModelDefaults() {
        return selectedModelDefaults;
    }

}
