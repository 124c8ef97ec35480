package com.fenvetro.dxchartpro.swing.ui;

/**
 * Chart control whose value can also be set from outside.
 */
public interface EditableChartControl<T> extends ChartControl<T> {

    /**
     * Replaces the control's current value.
     */
    void setValue(T value);
}
