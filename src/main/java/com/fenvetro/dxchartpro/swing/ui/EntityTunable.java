package com.fenvetro.dxchartpro.swing.ui;

import java.awt.event.ActionListener;

import javax.swing.JComponent;

/**
 * Tunable of a chart entity (a drawing, a chart type) whose panel is a TunableView of its model.
 */
public abstract class EntityTunable<M, V extends JComponent> extends Tunable<M, V> {

    /**
     * The model and the remove listener are passed unchanged to Tunable.
     */
    protected EntityTunable(M model, ActionListener removeListener) {
        super(model, removeListener);
    }
}
