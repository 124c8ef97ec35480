/*
 * Describes the three columns of the shortcuts table and how each reads, renders and edits a
 * ShortcutDefinition row. ACTION and SHORTCUT both hand the whole entity to their renderers, only
 * SHORTCUT gets a ShortcutCellEditor, and REMOVE is a button column that clears a row's shortcut.
 * Declaration order matters, since the ordinals double as column indices in SHORTCUT_COLUMN and
 * ACTION_TITLE_COLUMN.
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

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.NotNull;

public enum ShortcutsTableColumn implements ColumnDescriptor<ShortcutDefinition> {

    ACTION {
        @Override
        public String getName() {
            return L10N.getMessage(SettingsPanelMessageBundle.ACTION_TITLE);
        }

        @Override
        public ShortcutDefinition getValueAt(ShortcutDefinition entity, int columnIndex) {
            // The whole entity is returned rather than a string, so the renderer receives the full
            // definition, header rows included.
            return entity;
        }

        @Override
        public void setupTableColumn(EntityTableWrapper<ShortcutDefinition> tableWrapper, int columnIndex) {
            JTable table = tableWrapper.getTable();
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
        public ShortcutDefinition getValueAt(ShortcutDefinition entity, int columnIndex) {
            // The editor receives this same entity in getTableCellEditorComponent and casts it
            // back to ShortcutDefinition.
            return entity;
        }

        @Override
        public boolean isCellEditable(int row, ShortcutDefinition entity) {
            // Header rows are never editable, so the editor only sees action rows through this
            // column.
            return !entity.isGroupHeader();
        }

        @Override
        public void setupTableColumn(EntityTableWrapper<ShortcutDefinition> tableWrapper, int columnIndex) {
            JTable table = tableWrapper.getTable();
            EntityTableModel<ShortcutDefinition> model = tableWrapper.getModel();
            TableColumn column = table.getColumnModel().getColumn(columnIndex);
            // The editor is given the table model so it can check a new shortcut against every
            // other row.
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
        public Object getValueAt(ShortcutDefinition entity, int columnIndex) {
            // An empty string marks a header row; the renderer below keys on it to draw a plain
            // panel instead of a button.
            return entity.isGroupHeader() ? "" : "x";
        }

        @Override
        public Class<?> getValueClass() {
            // Overrides the enum-wide ShortcutDefinition class, since this column's values are
            // strings.
            return String.class;
        }

        @Override
        public boolean isCellEditable(int row, ShortcutDefinition entity) {
            return !entity.isGroupHeader();
        }

        @Override
        public void setupTableColumn(EntityTableWrapper<ShortcutDefinition> tableWrapper, int columnIndex) {
            JTable table = tableWrapper.getTable();
            // Action that clears the shortcut of the clicked row
            Action button = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The action command is parsed as a view row and converted to a model index
                    // before the entity is fetched, so a sorted or filtered view still reaches the
                    // right row.
                    int row = Integer.parseInt(e.getActionCommand());
                    EntityTableModel<ShortcutDefinition> model = tableWrapper.getModel();
                    ShortcutDefinition entity = model.getEntity(table.convertRowIndexToModel(row));
                    // Null entities and header rows are ignored; otherwise the cleared shortcut is
                    // announced with a full data change, which the shortcuts tab's model listener
                    // persists.
                    if (entity != null && !entity.isGroupHeader()) {
                        entity.clearShortcut();
                        ((AbstractTableModel)model).fireTableDataChanged();
                    }
                }
            };

            ButtonColumn buttonColumn = new ButtonColumn(table, button) {
                @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                    return "".equals(value) ? createHeadingComponent(table) : super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                }

                @NotNull
                private JComponent createHeadingComponent(JTable table) {
                    JComponent component = new JPanel();
                    // Header rows borrow the table header's colors, so the button cell blends in
                    // with the header row.
                    component.setBorder(null);
                    JTableHeader tableHeader = table.getTableHeader();
                    component.setForeground(tableHeader.getForeground());
                    component.setBackground(tableHeader.getBackground());
                    return component;
                }
            };

            buttonColumn.setToolTipText(L10N.getMessage(IndicatorsMessageBundle.REMOVE_SHORTCUT));
            TableColumn column = table.getColumnModel().getColumn(columnIndex);
            // The same ButtonColumn serves as renderer and editor, so a click on an editable cell
            // runs the action above.
            column.setCellRenderer(buttonColumn);
            column.setCellEditor(buttonColumn);
        }
    };

    /**
     * Ordinals serve as column indices, SHORTCUT being 1 and ACTION 0, which match the table
     * because its columns are built from values() in declaration order.
     */
    public static final int SHORTCUT_COLUMN = SHORTCUT.ordinal();
    public static final int ACTION_TITLE_COLUMN = ACTION.ordinal();

    @Override
    public Class<?> getValueClass() {
        return ShortcutDefinition.class;
    }
}
