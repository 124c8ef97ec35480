/*
 * Acts as both renderer and editor of a button column. One button paints every cell and a second
 * one is handed out for the cell being edited. Clicks reach buttonPressed only when this object is
 * installed as the column's cell editor. The editor hands back the value it was given, so stopping
 * the edit writes the same value back to the model.
 */
package com.fenvetro.dxchartpro.swing.table.impl;

import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJButtonFactory;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Renders the cells of a column as buttons showing the cell value, and as their editor runs the
 * action on a click, with the clicked view row as the action command.
 */
public class ButtonColumn extends AbstractCellEditor implements TableCellRenderer, TableCellEditor {
    private final JTable table;
    private final Action action;
    /**
     * One button is reused for every rendered cell, which is why its text is reset on each call.
     */
    private final JButton renderButton = DxJButtonFactory.createJButton();
    private final JButton editButton = DxJButtonFactory.createJButton();
    private Object editorValue;

    public ButtonColumn(JTable table, Action action) {
        this.table = table;
        this.action = action;
        editButton.addActionListener(this::buttonPressed);
    }

    public void setToolTipText(String text) {
        renderButton.setToolTipText(text);
        editButton.setToolTipText(text);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        // A null value becomes empty text so that the previous cell's text does not carry over.
        renderButton.setText(value == null ? "" : value.toString());
        return renderButton;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        editorValue = value;
        editButton.setText(value == null ? "" : value.toString());
        return editButton;
    }

    @Override
    public Object getCellEditorValue() {
        return editorValue;
    }

    private void buttonPressed(ActionEvent e) {
        // The row is read before fireEditingStopped because ending the edit resets the table's
        // editing row. It is a view row, which differs from the model row when the table is sorted
        // or filtered.
        int row = table.getEditingRow();
        fireEditingStopped();
        action.actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, String.valueOf(row)));
    }
}
