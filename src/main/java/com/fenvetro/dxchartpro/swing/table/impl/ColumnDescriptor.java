package com.fenvetro.dxchartpro.swing.table.impl;

import com.fenvetro.dxchartpro.swing.table.EntityTableWrapper;

/**
 * Provides access to a column content for {@link DefaultEntityTableModel}.
 */
public interface ColumnDescriptor<T> {
    /**
     * Gets name of the column.
     *
     * @return is name of the column
     */
    String getName();

    /**
     * Gets class for cells values of the column.
     *
     * @return is class for cells values of the column
     */
    Class<?> getValueClass();

    /**
     * Gets value at the given column and entity.
     *
     * @param entity specifies entity
     * @param columnIndex specifies column
     * @return value at the given column and entity
     */
    Object getValueAt(T entity, int columnIndex);

    /**
     * By default this does nothing; implementations may configure the table column here.
     */
    default void setupTableColumn(EntityTableWrapper<T> table, int column) {}

    /**
     * By default all cells are uneditable.
     */
    default boolean isCellEditable(int row, T entity) {
        // Row and entity are ignored by this default.
        return false;
    }
}
