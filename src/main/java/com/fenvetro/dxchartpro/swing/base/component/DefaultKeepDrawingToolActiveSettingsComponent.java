/*
 * Provides a settings-panel toggle bound to the ChartSettings keep-drawing-tool-active flag. It
 * reuses the content-visibility component, so that component's hidden state stands for the flag's
 * value.
 */
package com.fenvetro.dxchartpro.swing.base.component;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;

import javax.swing.AbstractButton;
import javax.swing.event.ChangeEvent;

public class DefaultKeepDrawingToolActiveSettingsComponent extends DefaultContentVisibilitySettingsComponent {

    public DefaultKeepDrawingToolActiveSettingsComponent(ChartSettings chartSettings) {
        super(SettingsPanelMessageBundle.KEEP_DRAWING_TOOL_ACTIVE, chartSettings.getKeepDrawingToolActive(), chartSettings);
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Writes the flag from the current hidden state before the parent handles the event, so
        // the parent acts on an already updated setting.
        getChartSettings().setKeepDrawingToolActive(isHidden());
        super.stateChanged(e);
    }

    @Override
    protected void setTooltip() {
        AbstractButton button = getHideButton();
        button.setToolTipText(button.isSelected() ?
                L10N.getMessage(SettingsPanelMessageBundle.DONT_KEEP_DRAWING_TOOL_ACTIVE) :
                L10N.getMessage(SettingsPanelMessageBundle.KEEP_DRAWING_TOOL_ACTIVE_HINT));
        // Keeps the tooltip in step with later selection changes. Each call to setTooltip adds one
        // more listener.
        button.addChangeListener(e -> button.setToolTipText(button.isSelected() ?
                L10N.getMessage(SettingsPanelMessageBundle.DONT_KEEP_DRAWING_TOOL_ACTIVE) :
                L10N.getMessage(SettingsPanelMessageBundle.KEEP_DRAWING_TOOL_ACTIVE_HINT)));
    }

    @Override
    public void onControlsChanged() {
        // Reloads the toggle from the stored flag when controls change elsewhere, pulling the UI
        // back in line with ChartSettings.
        setHidden(getChartSettings().getKeepDrawingToolActive());
    }
}
