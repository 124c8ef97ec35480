/*
 * Checkbox for hiding all chart drawings. Its state starts from ChartSettings and is written back
 * there on every change, and its tooltip switches between the show and hide messages.
 */
package com.fenvetro.dxchartpro.swing.base.component.hideAllDrawings;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.base.component.DefaultContentVisibilitySettingsComponent;

import javax.swing.AbstractButton;
import javax.swing.event.ChangeEvent;

public class DefaultHideAllDrawingsSettingsComponent extends DefaultContentVisibilitySettingsComponent {

    public DefaultHideAllDrawingsSettingsComponent(ChartSettings chartSettings) {
        super(SettingsPanelMessageBundle.HIDE_ALL_DRAWINGS, chartSettings.getHideAllDrawings(), chartSettings);
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // The setting is written before forwarding, so any listener that reads ChartSettings
        // already sees the new value.
        getChartSettings().setHideAllDrawings(isHidden());
        super.stateChanged(e);
    }

    @Override
    protected void setTooltip() {
        AbstractButton button = getHideButton();
        button.setToolTipText(button.isSelected() ? L10N.getMessage(SettingsPanelMessageBundle.SHOW_ALL_DRAWINGS)
                : L10N.getMessage(SettingsPanelMessageBundle.HIDE_ALL_DRAWINGS));
        // The tooltip is recomputed on every button change event: SHOW_ALL_DRAWINGS while the box
        // is checked, otherwise HIDE_ALL_DRAWINGS.
        button.addChangeListener(e -> {
            button.setToolTipText(button.isSelected() ? L10N.getMessage(SettingsPanelMessageBundle.SHOW_ALL_DRAWINGS)
                    : L10N.getMessage(SettingsPanelMessageBundle.HIDE_ALL_DRAWINGS));
        });
    }

    @Override
    public void onControlsChanged() {
        // setSelected fires an event only when the value differs; stateChanged then writes that
        // same value back and notifies listeners.
        setHidden(getChartSettings().getHideAllDrawings());
    }
}
