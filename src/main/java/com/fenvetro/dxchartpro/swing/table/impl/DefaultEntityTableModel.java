/*
 * Holds table rows as an internal list of entities and serves them to Swing tables. Each column's
 * name, value class, cell value and editability come from its ColumnDescriptor. Every mutator
 * changes the list and fires the matching AbstractTableModel event so listening tables refresh.
 * The column list is stored as passed in and only read afterwards.
 */
package com.fenvetro.dxchartpro.swing.table.impl;

import com.fenvetro.dxchartpro.swing.table.EntityTableModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A simple {@link EntityTableModel} implementation using {@link ColumnDescriptor}s.
 */
public class DefaultEntityTableModel<T> extends AbstractTableModel implements EntityTableModel<T> {

    private final List<T> entities = new ArrayList<>();
    private final List<ColumnDescriptor<T>> columns;

    /**
     * Creates the model with the specified columns.
     *
     * @param columns specifies columns
     */
    public DefaultEntityTableModel(List<ColumnDescriptor<T>> columns) {
        this.columns = columns;
    }

    @Override
    public int getSize() {
        return entities.size();
    }

    @Override
    public T getEntity(int row) {
        // Out-of-range rows give null here, whereas getValueAt and isCellEditable index the list
        // directly.
        return row >= 0 && row < entities.size() ? entities.get(row) : null;
    }

    @Override
    public Collection<T> getEntities() {
        // A read-only view, so later changes to the model show through it.
        return Collections.unmodifiableList(entities);
    }

    @Override
    public void setEntities(Collection<T> entities) {
        this.entities.clear();
        this.entities.addAll(entities);
        fireTableDataChanged();
    }

    @Override
    public void addEntity(T entity) {
        // The row index is taken before adding, so it equals the new last index. With 3 entities
        // the new row is 3.
        int row = entities.size();
        entities.add(entity);
        fireTableRowsInserted(row, row);
    }

    @Override
    public void removeEntity(T entity) {
        // indexOf uses equals, so with duplicates only the first equal entity is removed.
        int row = entities.indexOf(entity);
        if (row == -1)
            return; // no such entity to remove
        fireTableRowsDeleted(row, row);
        entities.remove(row);
        fireTableRowsUpdated(row, row);
    }

    @Override
    public void clear() {
        entities.clear();
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return entities.size();
    }

    @Override
    public String getColumnName(int columnIndex) {
        return getColumnDescriptor(columnIndex).getName();
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return getColumnDescriptor(columnIndex).getValueClass();
    }

    @Override
    public int getColumnCount() {
        return columns.size();
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        ColumnDescriptor<T> descriptor = getColumnDescriptor(columnIndex);
        return descriptor.isCellEditable(rowIndex, entities.get(rowIndex));
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        T entity = entities.get(rowIndex);
        ColumnDescriptor<T> column = columns.get(columnIndex);
        // The descriptor also gets the table column index, so one descriptor instance can serve
        // several columns.
        return column.getValueAt(entity, columnIndex);
    }

    ColumnDescriptor<T> getColumnDescriptor(int columnIndex) {
        return columns.get(columnIndex);
    }
}
