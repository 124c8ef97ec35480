/*
 * Places the combo box and a tuning button side by side in one MetaCompressible panel, which
 * becomes the control's component. The button is pointed at the selected tunable at construction
 * and again on every action event of the combo box.
 */
package com.fenvetro.dxchartpro.swing.ui;

import com.fenvetro.dxchartpro.swing.chart.GuiChartSpecification;
import com.fenvetro.dxchartpro.swing.chart.TuningControlsFactory;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * Dropdown of tunables with a settings button beside it that opens the settings of the selected
 * one.
 */
public class DropdownControlWithTuning<T extends Tunable<?, ?>> extends DropdownControl<T> {
    private final TuningButton tuning;
    /**
     * A MetaCompressible lets the combo box and the button compress as one unit.
     */
    private final JComponent component = new MetaCompressible();

    public DropdownControlWithTuning(String tooltip, JComboBox<T> dropdown,
        GuiChartSpecification<?> chartSpecification, TuningControlsFactory tuningControlsFactory) {
        super(tooltip, dropdown);
        this.tuning = tuningControlsFactory.createTuningButton(chartSpecification);
        component.add(dropdown);
        component.add(tuning);
        // The initial selection produces no action event, so the button is set here directly.
        tuning.setTunable(getValue());
        dropdown.addActionListener(e -> tuning.setTunable(getValue()));
    }

    public TuningButton getTuning() {
        return tuning;
    }

    @Override
    public JComponent getComponent() {
        return component;
    }
}
