/*
 * Adapts a JComboBox to EditableChartControl. Getting and setting the value and registering action
 * listeners all go straight to the combo box. The DropdownModel constructor builds a
 * DefaultComboBoxModel from the model's items and selects its default item. getComponent returns
 * the combo box here, but a subclass can return a wrapping component, and setVisible goes through
 * getComponent so that it hides that wrapper.
 */
package com.fenvetro.dxchartpro.swing.ui;

import com.fenvetro.dxchartpro.model.DropdownModel;

import java.awt.event.ActionListener;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * Chart control backed by a combo box; its value is the selected item.
 */
public class DropdownControl<T> implements EditableChartControl<T> {
    private final JComboBox<T> dropdown;

    public DropdownControl(String tooltip, JComboBox<T> dropdown) {
        this.dropdown = dropdown;
        dropdown.setToolTipText(tooltip);
    }

    public DropdownControl(String tooltip, ComboBoxModel<T> model) {
        this(tooltip, new JComboBox<>(model));
    }

    /**
     * The combo lists the model's items with its default item selected.
     */
    public DropdownControl(String tooltip, DropdownModel<T> model) {
        this(tooltip, createComboBoxModel(model));
    }

    private static <T> ComboBoxModel<T> createComboBoxModel(DropdownModel<T> model) {
        DefaultComboBoxModel<T> result = new DefaultComboBoxModel<>(model.getItems());
        // This replaces the selection made by the DefaultComboBoxModel constructor, which is its
        // first item when the list is not empty.
        result.setSelectedItem(model.getDefaultItem());
        return result;
    }

    public JComboBox<T> getDropdown() {
        return dropdown;
    }

    @Override
    public JComponent getComponent() {
        return dropdown;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T getValue() {
        // When the combo box is editable, the selected item can be typed text rather than one of
        // the listed items.
        return (T) dropdown.getSelectedItem();
    }

    @Override
    public void setValue(T value) {
        // A value that is not in the list is ignored unless the combo box is editable. A selection
        // change made here also fires the action listeners.
        dropdown.setSelectedItem(value);
    }

    @Override
    public void addActionListener(ActionListener listener) {
        dropdown.addActionListener(listener);
    }

    @Override
    public void removeActionListener(ActionListener listener) {
        dropdown.removeActionListener(listener);
    }

    @Override
    public void setEditable(boolean editable) {
        dropdown.setEditable(editable);
    }

    public void setVisible(boolean visible) {
        // Going through getComponent hides a subclass's wrapping component along with the combo
        // box.
        getComponent().setVisible(visible);
    }

    public void setModel(ComboBoxModel<T> model) {
        dropdown.setModel(model);
    }

    public int getSelectedIndex() {
        return dropdown.getSelectedIndex();
    }

    public void setSelectedIndex(int index) {
        dropdown.setSelectedIndex(index);
    }

    public T getElementAt(int index) {
        return dropdown.getItemAt(index);
    }
}
