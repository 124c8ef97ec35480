package com.fenvetro.dxchartpro.swing.table;

import java.util.Collection;

import javax.swing.table.TableModel;

/**
 * Table model whose rows are entities, one entity a row.
 */
public interface EntityTableModel<T> extends TableModel {

    /**
     * One entity a row, so this is also the row count.
     */
    int getSize();

    /**
     * @return the entity at the model row, or null when the row is out of range
     */
    T getEntity(int row);

    Collection<T> getEntities();

    void setEntities(Collection<T> entities);

    void addEntity(T entity);

    void removeEntity(T entity);

    void clear();
}
