package com.fenvetro.dxchartpro.swing.chart.indicators.popup.list;

import javax.swing.DefaultListModel;
import javax.swing.JList;

public class FilteredList<T> extends JList<T> {

    public FilteredList() {
        // The list always wraps a DefaultListModel in a filtering model, and the cast in getModel
        // relies on this.
        super(new IndicatorsFilteredListModel<>(new DefaultListModel<>()));
    }

    public void replaceItems(Iterable<T> newValues) {
        // The filtering model listens to this source, so each removal and addition triggers a
        // refilter.
        DefaultListModel<T> listModel = getModel().getSource();
        listModel.removeAllElements();     // Replace items
        newValues.forEach(listModel::addElement);
    }

    @SuppressWarnings("unchecked")
    @Override
    public IndicatorsFilteredListModel<T, DefaultListModel<T>> getModel() {
        return (IndicatorsFilteredListModel<T, DefaultListModel<T>>) super.getModel();
    }
}
