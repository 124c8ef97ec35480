/*
 * Mirrors the horizontal-grid component for the vertical grid. The constructor seeds the toggle
 * from isShowVerticalGrid. stateChanged writes isHidden() into setShowVerticalGrid and then
 * delegates to the parent, while onControlsChanged pushes the stored setting back into the toggle.
 * A change listener keeps the hide button's tooltip in step with its selected state.
 */
package com.fenvetro.dxchartpro.swing.base.component;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;

import javax.swing.AbstractButton;
import javax.swing.event.ChangeEvent;

public class ShowVerticalGridSettingsComponent extends DefaultContentVisibilitySettingsComponent {

    public ShowVerticalGridSettingsComponent(ChartSettings chartSettings) {
        super(SettingsPanelMessageBundle.SHOW_VERTICAL_GRID, chartSettings.isShowVerticalGrid(), chartSettings);
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Writing the setting before super.stateChanged lets the parent act on the updated value.
        getChartSettings().setShowVerticalGrid(isHidden());
        super.stateChanged(e);
    }

    @Override
    public void onControlsChanged() {
        setHidden(getChartSettings().isShowVerticalGrid());
    }

    @Override
    protected void setTooltip() {
        AbstractButton button = getHideButton();
        button.setToolTipText(getTooltipMessage(button));
        // The initial text comes from the line above; later selection changes rewrite it through
        // this listener.
        button.addChangeListener(__ -> button.setToolTipText(getTooltipMessage(button)));
    }

    private static String getTooltipMessage(AbstractButton button) {
        return button.isSelected() ?
                L10N.getMessage(SettingsPanelMessageBundle.DONT_SHOW_VERTICAL_GRID) :
                L10N.getMessage(SettingsPanelMessageBundle.SHOW_VERTICAL_GRID);
    }

}
