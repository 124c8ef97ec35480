/*
 * Builds a panel with two number spinners, for top and bottom chart padding, each followed by a
 * localized label. Each spinner starts from ChartSettings, or from a style default when that value
 * is null. The component registers itself on both spinner models and relays every model change
 * event to its own listeners. setPaddings updates both values without notifying those listeners.
 * The getters read the current spinner values, not the settings.
 */
package com.fenvetro.dxchartpro.swing.base.component;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJSpinnerFactory;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

public class DefaultPaddingSettingsComponent implements PaddingSettingsComponent {
    private static final StylesParser styles = StylesParser.instantiate();
    private final Collection<ChangeListener> listeners = new ArrayList<>();
    /**
     * This is created in the field initializer, which runs before the constructor body, so the
     * constructor can add children to it directly.
     */
    protected JComponent component = DxJPanelFactory.createJPanel(new MigLayout(styles.DEFAULT_PADDING_SETTINGS_PANEL_LAYOUT_CONSTRAINT));
    protected JSpinner topPaddingSpinner;
    protected JSpinner bottomPaddingSpinner;

    public DefaultPaddingSettingsComponent(ChartSettings chartSettings) {
        // A null stored padding falls back to the style default; otherwise the stored value is
        // unboxed, so a stored 8 starts the spinner at 8.
        int paddingUpValue = chartSettings.getTopPadding() == null ? styles.DEFAULT_PADDING_SETTINGS_TOP_PADDING_SPINNER_PADDING_UP_DEFAULT : chartSettings.getTopPadding();
        // Each spinner is added before its label, so in the MigLayout flow the value box comes
        // before its caption.
        component.add(createTopPaddingSpinner(
                paddingUpValue,
                styles.DEFAULT_PADDING_SETTINGS_TOP_PADDING_SPINNER_PADDING_UP_MIN,
                styles.DEFAULT_PADDING_SETTINGS_TOP_PADDING_SPINNER_PADDING_UP_MAX));
        // Only the top label gets an extra layout constraint from styles; the bottom label uses
        // the default placement.
        component.add(createTopPaddingLabel(), styles.DEFAULT_PADDING_SETTINGS_PANEL_TOP_PADDING_LABEL_CONSTRAINT);

        int paddingDownValue = chartSettings.getBottomPadding() == null ? styles.DEFAULT_PADDING_SETTINGS_BOTTOM_PADDING_SPINNER_PADDING_DOWN_DEFAULT : chartSettings.getBottomPadding();
        component.add(createBottomPaddingSpinner(
                paddingDownValue,
                styles.DEFAULT_PADDING_SETTINGS_BOTTOM_PADDING_SPINNER_PADDING_DOWN_MIN,
                styles.DEFAULT_PADDING_SETTINGS_BOTTOM_PADDING_SPINNER_PADDING_DOWN_MAX));
        component.add(createBottomPaddingLabel());
    }

    private Component createTopPaddingLabel() {
        String message = L10N.getMessage(SettingsPanelMessageBundle.PADDING_SETTINGS_TOP);
        return DxJLabelFactory.createJLabel(
                JLabelUpdateIdUtil.buildDefaultTopPaddingLabelId(message),
                message);
    }

    private Component createBottomPaddingLabel() {
        String message = L10N.getMessage(SettingsPanelMessageBundle.PADDING_SETTINGS_BOTTOM);
        return DxJLabelFactory.createJLabel(
                JLabelUpdateIdUtil.buildDefaultBottomPaddingLabelId(message),
                message);
    }

    private Component createTopPaddingSpinner(int initialValue, int minValue, int maxValue) {
        JSpinner spinner = createPaddingSpinner(initialValue, minValue, maxValue);
        spinner.setToolTipText(L10N.getMessage(SettingsPanelMessageBundle.SELECT_TOP_PADDING));
        // This is kept in a field because getTopPadding and setPaddings read it later.
        topPaddingSpinner = spinner;
        return topPaddingSpinner;
    }

    private Component createBottomPaddingSpinner(int initialValue, int minValue, int maxValue) {
        JSpinner spinner = createPaddingSpinner(initialValue, minValue, maxValue);
        spinner.setToolTipText(L10N.getMessage(SettingsPanelMessageBundle.SELECT_BOTTOM_PADDING));
        bottomPaddingSpinner = spinner;
        return bottomPaddingSpinner;
    }

    private JSpinner createPaddingSpinner(int initialValue, int minValue, int maxValue) {
        // SpinnerNumberModel throws IllegalArgumentException when the initial value lies outside
        // min..max, so a stored padding beyond the style bounds makes construction fail.
        SpinnerModel model = new SpinnerNumberModel(initialValue, minValue, maxValue, styles.DEFAULT_PADDING_SETTINGS_PADDING_STEP);
        // The listener is registered after the model is built, so the initial value fires no
        // event; later edits reach stateChanged with the model as the source.
        model.addChangeListener(this);
        return DxJSpinnerFactory.createJSpinner(model);
    }

    @Override
    public JComponent getComponent() {
        return component;
    }

    @Override
    public Integer getTopPadding() {
        // The int-based model holds Integer values, so the cast holds for values set through this
        // class.
        return (Integer) topPaddingSpinner.getValue();
    }

    @Override
    public Integer getBottomPadding() {
        return (Integer) bottomPaddingSpinner.getValue();
    }

    @Override
    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void setPaddings(Integer topPadding, Integer bottomPadding) {
        // the listener is registered on the spinner models, so detach it there while setting values
        bottomPaddingSpinner.getModel().removeChangeListener(this);
        topPaddingSpinner.getModel().removeChangeListener(this);
        // With both models detached, neither setValue call below reaches the external listeners. A
        // null argument falls back to the same style default the constructor uses.
        topPaddingSpinner.setValue(topPadding == null ? styles.DEFAULT_PADDING_SETTINGS_TOP_PADDING_SPINNER_PADDING_UP_DEFAULT : topPadding);
        bottomPaddingSpinner.setValue(bottomPadding == null ? styles.DEFAULT_PADDING_SETTINGS_BOTTOM_PADDING_SPINNER_PADDING_DOWN_DEFAULT : bottomPadding);
        bottomPaddingSpinner.getModel().addChangeListener(this);
        topPaddingSpinner.getModel().addChangeListener(this);
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // The event is forwarded unchanged, so its source is the SpinnerNumberModel that changed,
        // not this component.
        for (ChangeListener listener : listeners) {
            listener.stateChanged(e);
        }
    }
}
