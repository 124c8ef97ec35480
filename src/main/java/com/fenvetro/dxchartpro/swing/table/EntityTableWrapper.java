package com.fenvetro.dxchartpro.swing.table;

import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * A table of entities together with its model and the component to put on screen.
 */
public interface EntityTableWrapper<T> {

    JTable getTable();

    EntityTableModel<T> getModel();

    /**
     * Put this on screen rather than getTable(); it can wrap the table, for example in a scroll
     * pane.
     */
    JComponent getView();
}
