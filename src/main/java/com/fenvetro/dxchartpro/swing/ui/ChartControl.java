package com.fenvetro.dxchartpro.swing.ui;

import java.awt.event.ActionListener;

import javax.swing.JComponent;

/**
 * Read-only view of a chart control's value; callers learn about changes through action listeners.
 */
public interface ChartControl<T> {

    JComponent getComponent();

    T getValue();

    void addActionListener(ActionListener listener);

    void removeActionListener(ActionListener listener);

    void setEditable(boolean editable);

    default void setVisibility(boolean visible) {
        getComponent().setVisible(visible);
    }

    /**
     * Controls made of an aggregation and a period part show or hide one part; others have none.
     */
    default void setPeriodControlVisibility(boolean visible) {
    }

    default void setAggregationControlVisibility(boolean visible) {
    }
}
