package com.fenvetro.dxchartpro.swing.base.component;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;

import javax.swing.AbstractButton;
import javax.swing.event.ChangeEvent;

/**
 * Adds a high/low visibility toggle to the chart settings panel. The hide button's state is
 * written into ChartSettings whenever it changes, and onControlsChanged pushes the stored value
 * back into the button. The button's tooltip follows its selection.
 */
public class DefaultShowHighLowSettingsComponent extends DefaultContentVisibilitySettingsComponent {

	public DefaultShowHighLowSettingsComponent(ChartSettings chartSettings) {
		super(SettingsPanelMessageBundle.SHOW_HIGH_LOW, chartSettings.isShowHighLow(), chartSettings);
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// The settings are updated before the superclass handles the event, so anything it
		// triggers already sees the new value.
		getChartSettings().setShowHighLow(isHidden());
		super.stateChanged(e);
	}

	@Override
	protected void setTooltip() {
		AbstractButton button = getHideButton();
		button.setToolTipText(getTooltipMessage(button));
		// The listener runs on every button state change, so the tooltip text keeps in step with
		// the selection after a click.
		button.addChangeListener(e -> button.setToolTipText(getTooltipMessage(button)));
	}

	@Override
	public void onControlsChanged() {
		setHidden(getChartSettings().isShowHighLow());
	}

	private static String getTooltipMessage(AbstractButton button) {
		// A selected button shows the "don't show" text; an unselected one shows the "show" text.
		return button.isSelected() ? L10N.getMessage(SettingsPanelMessageBundle.DONT_SHOW_HIGH_LOW)
			: L10N.getMessage(SettingsPanelMessageBundle.SHOW_HIGH_LOW);
	}

}
