/*
 * Creates the model, the table over it and the scroll pane around the table once in the
 * constructor, and every getter returns those same instances.
 */
package com.fenvetro.dxchartpro.swing.table.impl;

import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJScrollPaneFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJTableFactory;
import com.fenvetro.dxchartpro.swing.table.EntityTableModel;
import com.fenvetro.dxchartpro.swing.table.EntityTableWrapper;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * Themed table over a {@link DefaultEntityTableModel} of the given columns, shown in a scroll pane;
 * each column descriptor sets up its own table column.
 */
public class DefaultEntityTableWrapper<T> implements EntityTableWrapper<T> {
    private final DefaultEntityTableModel<T> model;
    private final JTable table;
    private final JComponent view;

    public DefaultEntityTableWrapper(List<ColumnDescriptor<T>> columns) {
        // The model is built from the same descriptor list that configures the table columns
        // below.
        model = new DefaultEntityTableModel<>(columns);
        table = DxJTableFactory.createJTable(model);
        view = DxJScrollPaneFactory.createJScrollPane(table);
        // Descriptors are set up only after the table and view exist, so each one can reach them
        // through this wrapper. The index passed is the descriptor's position in the list.
        for (int column = 0; column < columns.size(); column++) {
            columns.get(column).setupTableColumn(this, column);
        }
    }

    @Override
    public JTable getTable() {
        return table;
    }

    @Override
    public EntityTableModel<T> getModel() {
        return model;
    }

    @Override
    public JComponent getView() {
        return view;
    }
}
