package com.fenvetro.dxchartpro.swing.ui;

import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Something with a settings panel: the model the panel edits, the panel (created on first use and
 * dropped when the settings popup closes, so each opening gets a fresh one) and the action that
 * removes the tuned object.
 */
public abstract class Tunable<M, V extends JComponent> {
    protected final M model;
    protected V tuningPanel;
    private final ActionListener removeListener;

    protected Tunable(M model, ActionListener removeListener) {
        this.model = model;
        this.removeListener = removeListener;
    }

    protected abstract V createComponent();

    public abstract String getDescription();

    public abstract Icon getIcon();

    /**
     * Called once after the panel is created.
     */
    protected void initPanel() {
    }

    /**
     * Builds the panel on first call and runs initPanel once for it; after onClose the next call
     * builds a new panel and runs initPanel again.
     */
    public V getTuningPanel() {
        if (tuningPanel == null) {
            tuningPanel = createComponent();
            initPanel();
        }
        return tuningPanel;
    }

    public M getModel() {
        return model;
    }

    public ActionListener getRemoveListener() {
        return removeListener;
    }

    /**
     * Defaults to the description; subclasses may give a different tooltip.
     */
    public String getTunableToolTip() {
        return getDescription();
    }

    public void onShow() {
    }

    /**
     * Dropping the reference makes the next getTuningPanel build a fresh panel instead of reusing
     * this one.
     */
    public void onClose() {
        tuningPanel = null;
    }
}
