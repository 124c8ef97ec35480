/*
 * Wraps a JList as an EditableChartControl whose value is a collection. A single selection
 * listener on the list turns each completed selection change, but not the intermediate ones while
 * adjusting, into an action event whose source is the list. setValue selects every model element
 * that is contained in the given collection.
 */
package com.fenvetro.dxchartpro.swing.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionListener;

/**
 * Chart control over a list with multiple selection; its value is the selected items, and the
 * action listeners hear each finished selection change.
 */
public class MultiSelectionList<T> implements EditableChartControl<Collection<T>> {
    private final JList<T> list;
    private final List<ActionListener> listeners = new ArrayList<>();

    public MultiSelectionList(JList<T> list) {
        this.list = list;
        ListSelectionListener selectionListener = e -> {
            if (!e.getValueIsAdjusting()) {
                ActionEvent event = new ActionEvent(list, ActionEvent.ACTION_PERFORMED, null);
                // The listener list is copied so that a listener can add or remove listeners
                // during notification without breaking the iteration.
                new ArrayList<>(listeners).forEach(listener -> listener.actionPerformed(event));
            }
        };
        list.addListSelectionListener(selectionListener);
    }

    @Override
    public JComponent getComponent() {
        return list;
    }

    @Override
    public Collection<T> getValue() {
        // The items come back in increasing index order.
        return list.getSelectedValuesList();
    }

    @Override
    public void setValue(Collection<T> value) {
        ListModel<T> model = list.getModel();
        List<Integer> indices = new ArrayList<>();
        for (int i = 0; i < model.getSize(); i++) {
            // Membership uses the collection's contains, items of the collection that are absent
            // from the model are ignored, and an empty collection selects nothing.
            if (value.contains(model.getElementAt(i))) {
                indices.add(i);
            }
        }
        // A selection change made here also reaches the action listeners through the selection
        // listener.
        list.setSelectedIndices(indices.stream().mapToInt(Integer::intValue).toArray());
    }

    @Override
    public void addActionListener(ActionListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeActionListener(ActionListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setEditable(boolean editable) {
        // Turning off editing disables the whole list.
        list.setEnabled(editable);
    }
}
