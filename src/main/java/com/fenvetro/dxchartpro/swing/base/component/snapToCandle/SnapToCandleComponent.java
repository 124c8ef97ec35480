/*
 * Builds a panel holding a toggle and a magnet-sensitivity spinner seeded from chart settings, and
 * relays spinner value changes to registered listeners. Subclasses supply the toggle and its
 * selection state. The constructor creates the toggle before the spinner, because createSpinner
 * reads isSelected(), and applies the saved snap setting last.
 */
package com.fenvetro.dxchartpro.swing.base.component.snapToCandle;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJSpinnerFactory;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

public abstract class SnapToCandleComponent implements ChangeListener {
    protected JComponent component;
    protected JSpinner spinner;
    private final static StylesParser styles = StylesParser.instantiate();
    /**
     * A plain list, so a listener added twice is notified twice for each change.
     */
    private final Collection<ChangeListener> changeListeners = new ArrayList<>();

    protected SnapToCandleComponent(ChartSettings chartSettings) {
        component = DxJPanelFactory.createJPanel(
                new MigLayout(
                        styles.SNAP_TO_CANDLE_COMPONENT_LAYOUT_CONSTRAINT
                )
        );
        component.add(createToggleButton());
        // A null saved sensitivity falls back to the style default, so createSpinner's int
        // parameter never receives a null to unbox.
        component.add(
                createSpinner(
                        chartSettings.getMagnetSensitivity() != null
                                ? chartSettings.getMagnetSensitivity()
                                : styles.SNAP_TO_CANDLE_SPINNER_MAGNET_SENSITIVITY_DEFAULT
                )
        );
        // Runs after the spinner exists, so the subclass toggle listener can enable or disable it.
        setSelected(chartSettings.getSnapToCandle());
    }

    public JComponent getComponent() {
        return component;
    }

    protected JComponent createSpinner(int initialValue) {
        // Steps by 1 between the style minimum and maximum. Because this object listens to the
        // model, every committed value reaches stateChanged, including each valid keystroke.
        SpinnerModel spinnerModel = new SpinnerNumberModel(
                initialValue,
                styles.SNAP_TO_CANDLE_SPINNER_MAGNET_SENSITIVITY_MIN,
                styles.SNAP_TO_CANDLE_SPINNER_MAGNET_SENSITIVITY_MAX,
                1
        );
        spinnerModel.addChangeListener(this);
        spinner = DxJSpinnerFactory.createJSpinner(spinnerModel);
        spinner.setEnabled(isSelected());
        spinner.setToolTipText(L10N.getMessage(SettingsPanelMessageBundle.SELECT_SNAP_TO_CANDLE));
        return spinner;
    }
    protected abstract JComponent createToggleButton();
    public abstract void setSelected(boolean selected);
    public abstract boolean isSelected();
    public Integer getMagnetSensitivity() {
        return (Integer) spinner.getValue();
    }
    /**
     * A null argument is ignored and the current value is kept.
     */
    public void setMagnetSensitivity(Integer magnetSensitivity) {
        if (magnetSensitivity != null) {
            spinner.setValue(magnetSensitivity);
        }
    }

    public void addChangeListener(ChangeListener changeListener) {
        changeListeners.add(changeListener);
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // The spinner model's event is forwarded unchanged, so its source is the model, not this
        // component.
        for (ChangeListener changeListener : changeListeners) {
            changeListener.stateChanged(e);
        }
    }
}
