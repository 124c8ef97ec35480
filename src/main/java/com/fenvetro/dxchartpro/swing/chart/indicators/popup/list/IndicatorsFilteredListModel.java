/*
 * Presents a filtered view of another list model. It listens to the source and stores the source
 * indices of the elements the current filter accepts. Any change in the source, and any setFilter
 * call, rebuilds that index list from scratch and fires events. Removal of all old rows is fired
 * first, then addition of all new rows. With a null filter, size and element lookups go straight
 * to the source.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.popup.list;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class IndicatorsFilteredListModel<T, M extends ListModel<T>>
    extends AbstractListModel<T> implements ListDataListener
{
    private final M source;
    /**
     * Source indices in ascending order, one for each accepted element.
     */
    private final List<Integer> filtered;
    private Filter<T> filter = new AcceptAllFilter<>();

    public IndicatorsFilteredListModel(M source) {
        this.source = source;
        // Registered before the first filtering pass, so every later change in the source triggers
        // doFilter.
        source.addListDataListener(this);
        this.filtered = new ArrayList<>(source.getSize());
        this.doFilter();
    }

    public void doFilter() {
        if (filter == null) return;
        int oldSize = filtered.size();
        // Old rows are reported as removed before the new ones are added. If 5 rows were visible
        // and 3 now pass, this fires removed 0..4, then added 0..2.
        if (oldSize > 0) {
            filtered.clear();
            fireIntervalRemoved(this, 0, oldSize - 1);
        }
        for (int i = 0, size = source.getSize(); i < size; i++) {
            T elem = source.getElementAt(i);
            if (filter.accept(elem))
                filtered.add(i);
        }
        int size = filtered.size();
        if (size > 0) {
            fireIntervalAdded(this, 0, size - 1);
        }
    }

    public M getSource() {
        return source;
    }

    @Override
    public int getSize() {
        return filter == null ? source.getSize() : filtered.size();
    }

    @Override
    public T getElementAt(int index) {
        // Maps a view index to a source index. With filtered [1, 4], view index 1 returns source
        // element 4.
        if (filter != null)
            index = filtered.get(index);
        return source.getElementAt(index);
    }

    public void setFilter(Filter<T> filter) {
        this.filter = filter;
        doFilter();
    }

    @Override
    public void intervalAdded(ListDataEvent e) {
        // The event's range is ignored; every source change rebuilds the whole filtered list.
        doFilter();
    }

    @Override
    public void intervalRemoved(ListDataEvent e) {
        doFilter();
    }

    @Override
    public void contentsChanged(ListDataEvent e) {
        doFilter();
    }

    public interface Filter<T> {
        boolean accept(T e);
    }

    public class AcceptAllFilter<T> implements Filter<T> {

        @Override
        public boolean accept(T elem) {
            return true;
        }
    }
}
