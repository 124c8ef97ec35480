/*
 * Rebuilds the indicator subscription held by the tunable model whenever an input editor stops
 * editing, an action event fires, or the study selection model reports a change. Each rebuild
 * reads input values from the inputs panel or, when there is no panel, from the current
 * subscription. It then converts AWT colors on color inputs to ChartColor and adds back any
 * current inputs the panel left out. Finally it swaps in a new subscription with the same id, pack
 * and indicator plus a plot set from the selection model. Cancelling an edit leaves the
 * subscription unchanged.
 */
package com.fenvetro.dxchartpro.swing.indicator;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.core.indicators.StudySelectionModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.TunableIndicatorModel;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.ColorIndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorInputEditorListener;
import com.fenvetro.dxchartpro.swing.chart.indicators.settings.IndicatorInputsPanel;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class IndicatorTunableSubscriptionListener implements IndicatorInputEditorListener,
        ActionListener,
        ModelListener<StudySelectionModel.SelectionEvent> {
    private final TunableIndicatorModel model;
    private final IndicatorInputsPanel inputsPanel;
    private final StudySelectionModel plotSelectionModel;

    public IndicatorTunableSubscriptionListener(TunableIndicatorModel model, IndicatorInputsPanel inputsPanel,
                                                StudySelectionModel plotSelectionModel) {
        this.model = model;
        this.inputsPanel = inputsPanel;
        this.plotSelectionModel = plotSelectionModel;
    }

    @Override
    public void editingStopped() {
        changeSubscription();
    }

    private void changeSubscription() {
        ChartlessIndicatorSubscription sub = model.getIndicatorSubscription();
        // Null when there is no panel and the subscription has no values; both helpers then skip
        // their work and the new subscription gets null inputs.
        Map<IndicatorInputDescription<?>, Object> inputValues = extractInputValues(sub);
        // Runs before completion, so entries that completeInputValues copies from the old
        // subscription are added without color conversion.
        transformToChartColor(inputValues);
        completeInputValues(sub, inputValues);
        IndicatorDescription indicator = sub.getIndicator();
        // Plots are recomputed from the current selection on every rebuild, which is why a
        // selection change alone is enough to trigger one.
        model.setIndicatorSubscription(new ChartlessIndicatorSubscription(
                sub.getId(),
                sub.getPack(),
                indicator,
                inputValues,
                plotSelectionModel.createPlotsSet(indicator)
        ));
    }

    @Override
    public void editingCanceled() {

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        changeSubscription();
    }

    @Override
    public void onModelChange(StudySelectionModel.SelectionEvent event) {
        changeSubscription();
    }

    @Nullable
    private Map<IndicatorInputDescription<?>, Object> extractInputValues(ChartlessIndicatorSubscription sub) {
        Map<IndicatorInputDescription<?>, Object> inputValues
                = inputsPanel != null ? inputsPanel.getInputValues() : null;
        if (sub.getInputValues() != null && inputValues == null) {
            inputValues = sub.getInputValues();
        }
        return inputValues;
    }

    private static void completeInputValues(ChartlessIndicatorSubscription sub, Map<IndicatorInputDescription<?>, Object> inputValues) {
        if (inputValues != null) {
            for (Map.Entry<IndicatorInputDescription<?>, ?> subInputValues : sub.getInputValues().entrySet()) {
                String id = subInputValues.getKey().getId();
                boolean haveInputId = false;
                for (Map.Entry<IndicatorInputDescription<?>, Object> inputValue : inputValues.entrySet()) {
                    // Ids compare ignoring case: if the panel gives "period" and the subscription
                    // holds "Period" and "source", only "source" is copied over.
                    if (id.equalsIgnoreCase(inputValue.getKey().getId())) {
                        haveInputId = true;
                        break;
                    }
                }
                if (!haveInputId) {
                    inputValues.putIfAbsent(subInputValues.getKey(), subInputValues.getValue());
                }
            }
        }
    }

    private static void transformToChartColor(Map<IndicatorInputDescription<?>, Object> inputValues) {
        if (inputValues != null) {
            // setValue replaces values in place, which is allowed during iteration because the
            // map's structure does not change.
            for (Map.Entry<IndicatorInputDescription<?>, Object> inputValue : inputValues.entrySet()) {
                if ((inputValue.getKey() instanceof ColorIndicatorInputDescription) &&
                        (inputValue.getValue() instanceof Color)) {
                    inputValue.setValue(ChartColor.valueOf((Color)inputValue.getValue()));
                }
            }
        }
    }
}
