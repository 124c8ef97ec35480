/*
 * Keeps the chart's horizontal-grid setting and an inherited visibility toggle in step. The
 * constructor seeds the toggle from ChartSettings. stateChanged copies the toggle's isHidden()
 * value into setShowHorizontalGrid, and onControlsChanged copies the setting back through
 * setHidden, passing the same boolean unchanged in both directions. The hide button's tooltip
 * tracks the button's selected state.
 */
package com.fenvetro.dxchartpro.swing.base.component;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;

import javax.swing.AbstractButton;
import javax.swing.event.ChangeEvent;

public class ShowHorizontalGridSettingsComponent extends DefaultContentVisibilitySettingsComponent {

    public ShowHorizontalGridSettingsComponent(ChartSettings chartSettings) {
        super(SettingsPanelMessageBundle.SHOW_HORIZONTAL_GRID, chartSettings.isShowHorizontalGrid(), chartSettings);
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // The setting is written before delegating, so the parent's handling runs with the
        // settings already updated.
        getChartSettings().setShowHorizontalGrid(isHidden());
        super.stateChanged(e);
    }

    @Override
    public void onControlsChanged() {
        setHidden(getChartSettings().isShowHorizontalGrid());
    }

    @Override
    protected void setTooltip() {
        AbstractButton button = getHideButton();
        button.setToolTipText(getTooltipMessage(button));
        // The call above sets the initial text; this listener recomputes it on every change event,
        // so the text follows selection afterwards.
        button.addChangeListener(__ -> button.setToolTipText(getTooltipMessage(button)));
    }

    private static String getTooltipMessage(AbstractButton button) {
        // A selected button shows the "don't show" text and an unselected one shows the "show"
        // text.
        return button.isSelected() ?
                L10N.getMessage(SettingsPanelMessageBundle.DONT_SHOW_HORIZONTAL_GRID) :
                L10N.getMessage(SettingsPanelMessageBundle.SHOW_HORIZONTAL_GRID);
    }

}
