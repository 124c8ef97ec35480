package com.fenvetro.dxchartpro.swing.ui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

/**
 * Settings panel of a model: fillPanel puts the optional top component and the center panel the
 * subclass builds into it.
 */
public abstract class TunableView<M> extends JPanel {
    protected final M model;

    protected TunableView(M model) {
        super(new BorderLayout());
        this.model = model;
    }

    protected abstract Component createCenterPanel();

    /**
     * removeAll first, so repeated calls replace the content instead of stacking it; a new center
     * panel is built on every call.
     */
    public void fillPanel(Component top) {
        removeAll();
        if (top != null) {
            add(top, BorderLayout.NORTH);
        }
        add(createCenterPanel(), BorderLayout.CENTER);
        revalidate();
    }

    public M getModel() {
        return model;
    }
}
