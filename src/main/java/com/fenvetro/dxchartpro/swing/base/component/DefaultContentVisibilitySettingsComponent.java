/*
 * Shared base for the hide/show checkboxes. It builds one JCheckBox whose selected state means
 * hidden, listens to that box itself, and passes each change event on to its registered listeners.
 * Subclasses supply the tooltip and override stateChanged to write the state into ChartSettings
 * before calling up.
 */
package com.fenvetro.dxchartpro.swing.base.component;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class DefaultContentVisibilitySettingsComponent implements ContentVisibilitySettingsComponent {

    private final ChartSettings chartSettings;
    private final Enum<?> message;
    private final AbstractButton hideButton;
    private final Collection<ChangeListener> listeners = new ArrayList<>();

    protected DefaultContentVisibilitySettingsComponent(Enum<?> message, boolean hide, ChartSettings chartSettings) {
        this.message = message;
        this.chartSettings = chartSettings;
        // The button must exist before setTooltip runs, because subclass implementations read it
        // through getHideButton.
        hideButton = createToggleButton(hide);
        // This is called from the constructor, so an override runs before the subclass's own
        // constructor body.
        setTooltip();
    }

    private AbstractButton createToggleButton(boolean hide) {
        AbstractButton result = new JCheckBox();
        result.setSelected(hide);
        // A ButtonModel fires change events for press, arm and rollover as well as for selection,
        // so stateChanged and the forwarding below can run several times per click.
        result.addChangeListener(this);
        return result;
    }

    @Override
    public JComponent getControl() {
        return hideButton;
    }

    @Override
    public Enum<?> getMessage() {
        return message;
    }

    @Override
    public boolean isHidden() {
        return hideButton.isSelected();
    }

    @Override
    public void setHidden(boolean hide) {
        hideButton.setSelected(hide);
    }

    @Override
    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        listeners.forEach(listener -> listener.stateChanged(e));
    }

    public AbstractButton getHideButton() {
        return hideButton;
    }

    protected abstract void setTooltip();

    protected ChartSettings getChartSettings() {
        return chartSettings;
    }
}
