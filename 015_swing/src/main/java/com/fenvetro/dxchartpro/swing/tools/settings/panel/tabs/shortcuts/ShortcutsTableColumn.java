/*
 * Describes the three columns of the shortcuts table: the action title, the editable shortcut and
 * a remove button. The first two hand the whole ShortcutDefinition to their renderer, and the
 * shortcut column also hands it to its editor, so ShortcutCellEditor reads and changes the row's
 * definition directly. The remove column shows a fixed "x" and clears the row's shortcut when its
 * action fires. Column indexes are the constants' ordinals, so declaration order fixes the table
 * layout.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.panel.tabs.shortcuts;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.chart.shortcuts.ShortcutDefinition;
import com.fenvetro.dxchartpro.swing.table.EntityTableModel;
import com.fenvetro.dxchartpro.swing.table.EntityTableWrapper;
import com.fenvetro.dxchartpro.swing.table.impl.ButtonColumn;
import com.fenvetro.dxchartpro.swing.table.impl.ColumnDescriptor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * Table columns of the "Shortcuts" settings tab.
 */
public enum ShortcutsTableColumn implements ColumnDescriptor<ShortcutDefinition> {

    ACTION {
        @Override
        public String getName() {
            return L10N.getMessage(SettingsPanelMessageBundle.ACTION_TITLE);
        }

        @Override
        public ShortcutDefinition getValueAt(ShortcutDefinition e, int columnIndex) {
            // Returns the entity rather than a string, so the renderer decides what to show.
            return e;
        }

        @Override
        public Class<?> getValueClass() {
            return ShortcutDefinition.class;
        }

        @Override
        public void setupTableColumn(EntityTableWrapper<ShortcutDefinition> wrapper, int columnIndex) {
            JTable table = wrapper.getTable();
            TableColumn column = table.getColumnModel().getColumn(columnIndex);
            column.setCellRenderer(new ShortcutCellRenderer());
        }
    },

    SHORTCUT {
        @Override
        public String getName() {
            return L10N.getMessage(SettingsPanelMessageBundle.SHORTCUT);
        }

        @Override
        public ShortcutDefinition getValueAt(ShortcutDefinition e, int columnIndex) {
            // The same entity value is returned here because ShortcutCellEditor casts the cell
            // value to ShortcutDefinition.
            return e;
        }

        @Override
        public Class<?> getValueClass() {
            return ShortcutDefinition.class;
        }

        @Override
        public boolean isCellEditable(int row) {
            return true;
        }

        @Override
        public void setupTableColumn(EntityTableWrapper<ShortcutDefinition> wrapper, int columnIndex) {
            JTable table = wrapper.getTable();
            EntityTableModel<ShortcutDefinition> model = wrapper.getModel();
            TableColumn column = table.getColumnModel().getColumn(columnIndex);
            // The editor shares the wrapper's model so it can scan for conflicts and fire changes.
            column.setCellEditor(new ShortcutCellEditor(model));
            column.setCellRenderer(new ShortcutCellRenderer());
        }
    },

    REMOVE {
        @Override
        public String getName() {
            return "";
        }

        @Override
        public Object getValueAt(ShortcutDefinition e, int columnIndex) {
            // A constant label for the button cell; drawing it needs none of the row's data.
            return "x";
        }

        @Override
        public Class<?> getValueClass() {
            return String.class;
        }

        @Override
        public boolean isCellEditable(int row) {
            return true;
        }

        @Override
        public void setupTableColumn(EntityTableWrapper<ShortcutDefinition> wrapper, int columnIndex) {
            JTable table = wrapper.getTable();
            Action removeAction = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The action command is parsed as the view row number, then converted to a
                    // model index so a sorted view still clears the right entity.
                    int row = Integer.parseInt(e.getActionCommand());
                    EntityTableModel<ShortcutDefinition> model = wrapper.getModel();
                    ShortcutDefinition entity = model.getEntity(table.convertRowIndexToModel(row));
                    // A missing entity is skipped. Otherwise the full data change lets the tab's
                    // model listener save the cleared shortcut.
                    if (entity != null) {
                        entity.clearShortcut();
                        ((AbstractTableModel) model).fireTableDataChanged();
                    }
                }
            };

            ButtonColumn buttonColumn = new ButtonColumn(table, removeAction);
            buttonColumn.setToolTipText(L10N.getMessage(IndicatorsMessageBundle.REMOVE_SHORTCUT));
            TableColumn column = table.getColumnModel().getColumn(columnIndex);
            // ButtonColumn serves as both renderer and editor, so the cell is drawn and edited as
            // a button.
            column.setCellRenderer(buttonColumn);
            column.setCellEditor(buttonColumn);
        }
    };

    /**
     * Ordinals equal column indexes because the factory passes values() in declaration order, so
     * reordering the constants moves these indexes too.
     */
    public static final int SHORTCUT_COLUMN = SHORTCUT.ordinal();

    public static final int ACTION_TITLE_COLUMN = ACTION.ordinal();

}
