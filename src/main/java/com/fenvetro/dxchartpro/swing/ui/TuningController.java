/*
 * Opens a settings popup for the current Tunable and tells the tunable when the popup is shown and
 * hidden. setTunable must be called before onTuningClick; every click creates a new popup through
 * the chart specification.
 */
package com.fenvetro.dxchartpro.swing.ui;

import com.fenvetro.dxchartpro.swing.chart.GuiChartSpecification;
import com.fenvetro.dxchartpro.swing.chart.TuningPopup;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JComponent;

public class TuningController {
    private final JComponent parent;
    private final ComponentListener listener;
    private final GuiChartSpecification<?> chartSpecification;

    /**
     * Refers to the open popup, or is null once it has been hidden.
     */
    private TuningPopup tuningPopup;
    private Tunable<?, ?> tunable;

    public TuningController(JComponent parent, ComponentListener listener,
        GuiChartSpecification<?> chartSpecification) {
        this.parent = parent;
        this.listener = listener;
        this.chartSpecification = chartSpecification;
    }

    public void setTunable(Tunable<?, ?> tunable) {
        this.tunable = tunable;
    }

    public Tunable<?, ?> getTunable() {
        return tunable;
    }

    /**
     * Asserts that a tunable is set; each call builds a new popup with the tunable's panel,
     * tooltip and icon, then calls onShow after the popup has been shown.
     */
    public void onTuningClick() {
        assert tunable != null;
        tuningPopup = chartSpecification
            .createSettingsPopup(parent, tunable, tunable.getTunableToolTip(), tunable.getIcon());
        // The caller's listener is optional; TuningButton uses it to unselect itself when the
        // popup hides.
        if (listener != null) {
            tuningPopup.addComponentListener(listener);
        }
        tuningPopup.showWithContent(tunable.getTuningPanel());
        tunable.onShow();
        // whenever the popup gets hidden, notify the tunable and clear the popup reference
        tuningPopup.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentHidden(ComponentEvent e) {
                // The null check on tuningPopup makes onClose run only once per popup, because the
                // reference is cleared here.
                if (tunable != null && tuningPopup != null) {
                    tunable.onClose();
                    tuningPopup = null;
                }
            }
        });
    }
}
