/*
 * Checks that a table wrapper with a single button column removes the row whose button is pressed.
 * The column descriptor installs one ButtonColumn as both the renderer and the editor of its
 * column. The button's action parses the view row from the action command, converts it to a model
 * row and removes that entity from the wrapper's model.
 */
package com.fenvetro.dxchartpro.swing.table.impl;

import com.fenvetro.dxchartpro.swing.table.EntityTableWrapper;

import org.junit.jupiter.api.Test;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DefaultEntityTableWrapperTest {
    /** One column: a remove button on each row, as the studies and shortcuts tables have. */
    private static final ColumnDescriptor<String> REMOVE = new ColumnDescriptor<>() {
        public String getName() { return ""; }
        public Class<?> getValueClass() { return String.class; }
        // Every cell shows the same text; the action cares only about which row was clicked.
        public Object getValueAt(String entity, int columnIndex) { return "x"; }
        public boolean isCellEditable(int row, String entity) { return true; }
        public void setupTableColumn(EntityTableWrapper<String> wrapper, int column) {
            JTable table = wrapper.getTable();
            ButtonColumn buttonColumn = new ButtonColumn(table, new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    // The action command carries the view row as a decimal string; converting it
                    // to the model index keeps the removal on the right entity if the table is
                    // sorted or filtered.
                    int row = table.convertRowIndexToModel(Integer.parseInt(e.getActionCommand()));
                    wrapper.getModel().removeEntity(wrapper.getModel().getEntity(row));
                }
            });
            table.getColumnModel().getColumn(column).setCellRenderer(buttonColumn);
            table.getColumnModel().getColumn(column).setCellEditor(buttonColumn);
        }
    };

    @Test
    void clickOnARowsButtonRunsTheActionForThatRow() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            EntityTableWrapper<String> wrapper = new DefaultEntityTableWrapper<>(List.of(REMOVE));
            wrapper.getModel().addEntity("SMA");
            wrapper.getModel().addEntity("EMA");
            wrapper.getModel().addEntity("RSI");
            JTable table = wrapper.getTable();

            // Starting an edit on row 1 makes the button the editor component, so doClick runs the
            // action for the middle entity, "EMA".
            table.editCellAt(1, 0);
            ((JButton) table.getEditorComponent()).doClick();

            assertEquals(List.of("SMA", "RSI"), List.copyOf(wrapper.getModel().getEntities()));
            assertEquals(2, table.getRowCount());
            // After the removal only indexes 0 and 1 hold entities, and the model answers index 2
            // with null rather than an exception.
            assertEquals(null, wrapper.getModel().getEntity(2));
        });
    }
}
