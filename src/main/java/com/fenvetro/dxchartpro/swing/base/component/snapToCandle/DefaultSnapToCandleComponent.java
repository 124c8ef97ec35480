/*
 * Checkbox version of the snap-to-candle control: the checkbox selection enables or disables the
 * spinner and switches its tooltip between the enable and disable messages.
 */
package com.fenvetro.dxchartpro.swing.base.component.snapToCandle;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

public class DefaultSnapToCandleComponent extends SnapToCandleComponent {
    private AbstractButton button;

    public DefaultSnapToCandleComponent(ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    protected JComponent createToggleButton() {
        // This runs from the superclass constructor before the spinner exists, so the spinner is
        // touched only inside the listener, which fires on later selection changes. A new checkbox
        // is unselected, so the first tooltip is the enable message.
        button = new JCheckBox();
        button.setToolTipText(button.isSelected() ?
                L10N.getMessage(SettingsPanelMessageBundle.DISABLE_SNAP_TO_CANDLE) :
                L10N.getMessage(SettingsPanelMessageBundle.ENABLE_SNAP_TO_CANDLE));
        button.addChangeListener(e -> {
            spinner.setEnabled(button.isSelected());
            button.setToolTipText(button.isSelected() ?
                    L10N.getMessage(SettingsPanelMessageBundle.DISABLE_SNAP_TO_CANDLE) :
                    L10N.getMessage(SettingsPanelMessageBundle.ENABLE_SNAP_TO_CANDLE));
        });
        return button;
    }

    @Override
    public void setSelected(boolean selected) {
        button.setSelected(selected);
    }

    @Override
    public boolean isSelected() {
        return button.isSelected();
    }

    @Override
    public void addChangeListener(ChangeListener changeListener) {
        super.addChangeListener(changeListener);
        // Spinner value changes reach the listener through the superclass list, and checkbox
        // changes reach it directly, so one listener hears both.
        button.addChangeListener(changeListener);
    }
}
