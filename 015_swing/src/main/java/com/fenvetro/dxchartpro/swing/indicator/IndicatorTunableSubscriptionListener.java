/*
 * Rebuilds a tunable indicator's subscription when input editing stops, when an action fires, or
 * when plot selection changes. Each rebuild takes input values from the panel and falls back to
 * the current subscription's values. It then turns AWT colors into ChartColor and adds inputs
 * whose ids the panel lacks. Finally it replaces the model's subscription with a new one that
 * keeps the pack and indicator, with its plot set taken from the selection model. A cancelled edit
 * leaves the subscription unchanged.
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

public class IndicatorTunableSubscriptionListener implements IndicatorInputEditorListener, ActionListener,
	ModelListener<StudySelectionModel.SelectionEvent> {
	private final TunableIndicatorModel model;
	private final IndicatorInputsPanel inputsPanel;
	private final StudySelectionModel plotSelectionModel;

	public IndicatorTunableSubscriptionListener(TunableIndicatorModel model,
												IndicatorInputsPanel inputsPanel,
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

		// This is null when there is no panel values map and the old subscription has none. The
		// later steps skip a null map, so the new subscription is then built with null input
		// values.
		Map<IndicatorInputDescription<?>, Object> inputValues = extractInputValues(sub);

		// Conversion runs before completion, so values copied from the old subscription in the
		// next step are not converted.
		transformToChartColor(inputValues);

		completeInputValues(sub, inputValues);

		IndicatorDescription indicator = sub.getIndicator();
		ChartlessIndicatorSubscription chartlessIndicatorSubscription = new

			ChartlessIndicatorSubscription(
			sub.getPack(),
			indicator,
			inputValues,
			plotSelectionModel.createPlotsSet(indicator)
		);
		model.setIndicatorSubscription(chartlessIndicatorSubscription);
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
		// Only the six select and deselect events for plots, plot groups and vertical lines
		// rebuild the subscription; any other event is ignored.
		switch (event) {
			case SELECT_PLOT:
			case DESELECT_PLOT:
			case SELECT_PLOT_GROUP:
			case DESELECT_PLOT_GROUP:
			case SELECT_VERTICAL_LINE:
			case DESELECT_VERTICAL_LINE:
				changeSubscription();
				return;
			default:
		}
	}


	@Nullable
	private Map<IndicatorInputDescription<?>, Object> extractInputValues(ChartlessIndicatorSubscription sub) {
		Map<IndicatorInputDescription<?>, Object> inputValues = null;
		if (inputsPanel != null) {
			// Panel values take priority. The subscription's values are used only when the panel
			// is absent or returns null.
			inputValues = inputsPanel.getInputValues();
		}

		if (sub.getInputValues() != null && inputValues == null) {
			inputValues = sub.getInputValues();
		}
		return inputValues;
	}

	private void completeInputValues(ChartlessIndicatorSubscription sub, Map<IndicatorInputDescription<?>, Object> inputValues) {
		if (inputValues != null && sub.getInputValues() != null) {
			// Each old input whose id matches no key in inputValues, ignoring case, is copied
			// across. For example, old {period=14, source=CLOSE} and panel {PERIOD=20} give
			// {PERIOD=20, source=CLOSE}. When inputValues is the old map itself, every id matches
			// and nothing is added.
			for (Map.Entry<IndicatorInputDescription<?>, ?> subInputValues : sub.getInputValues().entrySet()) {
				String id = subInputValues.getKey().getId();
				boolean haveInputId = false;

				for (Map.Entry<IndicatorInputDescription<?>, Object> inputValue : inputValues.entrySet()) {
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

	private void transformToChartColor(Map<IndicatorInputDescription<?>, Object> inputValues) {
		if (inputValues != null) {
			for (Map.Entry<IndicatorInputDescription<?>, Object> inputValue : inputValues.entrySet()) {
				if (inputValue.getKey() instanceof ColorIndicatorInputDescription && inputValue.getValue() instanceof Color) {
					// Entry.setValue replaces only the value, so the map is not structurally
					// changed while it is being iterated.
					inputValue.setValue(ChartColor.valueOf((Color) inputValue.getValue()));
				}
			}
		}
	}
}
