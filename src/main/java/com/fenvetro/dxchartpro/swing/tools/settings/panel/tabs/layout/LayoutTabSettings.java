/*
 * Creates the layout tab's controls from a TuningControlsFactory and keeps them in step with a
 * ChartSettings object in both directions. The margin, snap, padding and drawings controls call
 * updateModel on any change, which copies every control into chartSettings at once. The three fit
 * toggles instead write only their own value through a setter on each item event. updateControls
 * copies chartSettings back into the controls and raises the updatingControls flag, so the
 * listener callbacks it triggers do not write half-updated state. Each toggle's tooltip names the
 * action a click would take.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.panel.tabs.layout;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.DrawingType;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.PriceAxisMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.base.RightExpansionMargin;
import com.fenvetro.dxchartpro.swing.base.component.PaddingSettingsComponent;
import com.fenvetro.dxchartpro.swing.base.component.snapToCandle.SnapToCandleComponent;
import com.fenvetro.dxchartpro.swing.chart.TuningControlsFactory;
import com.fenvetro.dxchartpro.swing.ui.EditableChartControl;

import java.util.Collection;
import java.util.function.Consumer;

import javax.swing.AbstractButton;

public class LayoutTabSettings {
	private SnapToCandleComponent snapToCandleComponent;
	private RightExpansionMargin rightMargin;
	private EditableChartControl<Collection<DrawingType>> displayedDrawingsControl;
	private PaddingSettingsComponent paddingSettingsComponent;
	private AbstractButton fitDrawings;
	private AbstractButton fitHighLowButton;
	private AbstractButton fitOrdersPositions;
	private ChartSettings chartSettings;
	private TuningControlsFactory controlsFactory;
	/**
	 * True only while updateControls runs; updateModel reads it to skip writing.
	 */
	private boolean updatingControls;

	public LayoutTabSettings(ChartSettings chartSettings, TuningControlsFactory controlsFactory) {
		// Both fields are set before the create helpers run, because those helpers pass the
		// chartSettings field to the factory.
		this.chartSettings = chartSettings;
		this.controlsFactory = controlsFactory;

		snapToCandleComponent = createSnapToCandleComponent(controlsFactory);
		rightMargin = createRightMarginSpinner(controlsFactory);
		displayedDrawingsControl = createDisplayedDrawingsSelector(controlsFactory);
		paddingSettingsComponent = createPaddingSettingsComponent(controlsFactory);

		// Starts from the stored value. The tooltip below offers the opposite action, so a
		// selected button reads as disable and an unselected one as enable.
		fitDrawings = createBooleanSetting(chartSettings::setFitDrawings,
				controlsFactory, chartSettings.isFitDrawings());
		fitDrawings.setToolTipText(fitDrawings.isSelected()
				? L10N.getMessage(PriceAxisMessageBundle.DISABLE_FIT_DRAWINGS)
				: L10N.getMessage(PriceAxisMessageBundle.ENABLE_FIT_DRAWINGS));
		// Recomputes the tooltip on every change event, keeping it matched to the selection after
		// clicks and after updateControls.
		fitDrawings.addChangeListener(e -> fitDrawings.setToolTipText(fitDrawings.isSelected()
				? L10N.getMessage(PriceAxisMessageBundle.DISABLE_FIT_DRAWINGS)
				: L10N.getMessage(PriceAxisMessageBundle.ENABLE_FIT_DRAWINGS)));

		fitHighLowButton = createBooleanSetting(chartSettings::setFitHighLow,
				controlsFactory, chartSettings.isFitHighLow());
		fitHighLowButton.setToolTipText(fitHighLowButton.isSelected()
				? L10N.getMessage(PriceAxisMessageBundle.DISABLE_FIT_HIGH_LOW)
				: L10N.getMessage(PriceAxisMessageBundle.ENABLE_FIT_HIGH_LOW));
		fitHighLowButton.addChangeListener(e -> fitHighLowButton.setToolTipText(fitHighLowButton.isSelected()
				? L10N.getMessage(PriceAxisMessageBundle.DISABLE_FIT_HIGH_LOW)
				: L10N.getMessage(PriceAxisMessageBundle.ENABLE_FIT_HIGH_LOW)));

		fitOrdersPositions = createBooleanSetting(chartSettings::setFitOrdersPositions,
				controlsFactory, chartSettings.isFitOrdersPositions());
		fitOrdersPositions.setToolTipText(fitOrdersPositions.isSelected()
				? L10N.getMessage(PriceAxisMessageBundle.DISABLE_FIT_ORDERS_POSITIONS)
				: L10N.getMessage(PriceAxisMessageBundle.ENABLE_FIT_ORDERS_POSITIONS));
		fitOrdersPositions.addChangeListener(e -> fitOrdersPositions.setToolTipText(fitOrdersPositions.isSelected()
				? L10N.getMessage(PriceAxisMessageBundle.DISABLE_FIT_ORDERS_POSITIONS)
				: L10N.getMessage(PriceAxisMessageBundle.ENABLE_FIT_ORDERS_POSITIONS)));
	}

	/**
	 * Called by the listeners of the margin, snap, padding and drawings controls, and stores each
	 * control's current value in chartSettings.
	 */
	public void updateModel() {
		// A control set by updateControls already shows what chartSettings holds, while the
		// controls set after it are still old.
		if (updatingControls) {
			return;
		}
		// Writes all fields in one pass, so a change in any single control also rewrites the
		// others with their current values. This includes the fit flags that the item listeners
		// already stored.
		chartSettings.setRightMarginSelected(rightMargin.isSelected());
		chartSettings.setRightMarginValue(rightMargin.getValue());

		chartSettings.setDrawingsToAdjust(displayedDrawingsControl.getValue());
		chartSettings.setSnapToCandle(snapToCandleComponent.isSelected());
		chartSettings.setMagnetSensitivity(snapToCandleComponent.getMagnetSensitivity());

		chartSettings.setTopPadding(paddingSettingsComponent.getTopPadding());
		chartSettings.setBottomPadding(paddingSettingsComponent.getBottomPadding());

		chartSettings.setFitDrawings(fitDrawings.isSelected());
		chartSettings.setFitHighLow(fitHighLowButton.isSelected());
		chartSettings.setFitOrdersPositions(fitOrdersPositions.isSelected());
	}

	/**
	 * Reverse of updateModel: pushes chartSettings into the controls. A control's setter may fire
	 * its listener; updateModel then returns without writing, so the old values of the controls
	 * not yet set never reach chartSettings.
	 */
	public void updateControls() {
		updatingControls = true;
		rightMargin.setSelected(chartSettings.getRightMarginSettings().isRightMarginSelected());
		rightMargin.setValue(chartSettings.getRightMarginSettings().getRightMarginValue());
		snapToCandleComponent.setSelected(chartSettings.getSnapToCandle());
		snapToCandleComponent.setMagnetSensitivity(chartSettings.getMagnetSensitivity());

		paddingSettingsComponent.setPaddings(chartSettings.getTopPadding(), chartSettings.getBottomPadding());

		// The flag does not guard the fit toggles: their item listeners still write through the
		// setter, but only the value just read from chartSettings.
		fitDrawings.setSelected(chartSettings.isFitDrawings());
		fitHighLowButton.setSelected(chartSettings.isFitHighLow());
		fitOrdersPositions.setSelected(chartSettings.isFitOrdersPositions());
		displayedDrawingsControl.setValue(chartSettings.getDrawingsToAdjust());
		updatingControls = false;
	}

	private SnapToCandleComponent createSnapToCandleComponent(TuningControlsFactory controlsFactory) {
		SnapToCandleComponent snapToCandleComponent = controlsFactory.createSnapToCandleComponent(chartSettings);
		// Any change in the snap component triggers a full updateModel rather than a single field
		// write.
		snapToCandleComponent.addChangeListener(e -> updateModel());
		return snapToCandleComponent;
	}

	private RightExpansionMargin createRightMarginSpinner(TuningControlsFactory controlsFactory) {
		RightExpansionMargin rightExpansionMargin = controlsFactory.createRightExpansionMargin(chartSettings);
		rightExpansionMargin.addListener(e -> updateModel());
		return rightExpansionMargin;
	}

	private PaddingSettingsComponent createPaddingSettingsComponent(TuningControlsFactory controlsFactory) {
		PaddingSettingsComponent paddingSettingsComponent = controlsFactory.createPaddingSettingsComponent(chartSettings);
		paddingSettingsComponent.addChangeListener(e -> updateModel());
		return paddingSettingsComponent;
	}

	private EditableChartControl<Collection<DrawingType>> createDisplayedDrawingsSelector(TuningControlsFactory controlsFactory) {
		EditableChartControl<Collection<DrawingType>> drawingsSelector =
				controlsFactory.createDrawingsToAdjustSelector(chartSettings);
		// The drawings selector reports edits through action events rather than change events.
		drawingsSelector.addActionListener(e -> updateModel());
		return drawingsSelector;
	}

	private AbstractButton createBooleanSetting(Consumer<Boolean> consumer,
												TuningControlsFactory controlsFactory,
												boolean selected) {
		AbstractButton button = controlsFactory.createToggleableButton();
		// Selection is set before the listener is attached, so the initial value is not echoed
		// back into chartSettings.
		button.setSelected(selected);
		button.addItemListener(e -> consumer.accept(button.isSelected()));
		return button;
	}

	public SnapToCandleComponent getSnapToCandleComponent() {
		return snapToCandleComponent;
	}

	public RightExpansionMargin getRightMargin() {
		return rightMargin;
	}

	public EditableChartControl<Collection<DrawingType>> getDisplayedDrawingsControl() {
		return displayedDrawingsControl;
	}

	public PaddingSettingsComponent getPaddingSettingsComponent() {
		return paddingSettingsComponent;
	}

	public AbstractButton getFitDrawings() {
		return fitDrawings;
	}

	public AbstractButton getFitHighLowButton() {
		return fitHighLowButton;
	}

	public AbstractButton getFitOrdersPositions() {
		return fitOrdersPositions;
	}

	public ChartSettings getChartSettings() {
		return chartSettings;
	}

	public TuningControlsFactory getControlsFactory() {
		return controlsFactory;
	}
}
