package com.fenvetro.dxchartpro.swing.tools.settings.panel.tabs.shortcuts;

import com.fenvetro.dxchartpro.swing.chart.shortcuts.ShortcutDefinition;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * Shows a shortcut definition: its key combination in the shortcut column, its action title in the
 * others; group header rows show the group name with the colours of the table header.
 */
public class ShortcutCellRenderer extends DefaultTableCellRenderer {
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int column) {
        ShortcutDefinition definition = (ShortcutDefinition) value;
        boolean shortcutColumn = table.convertColumnIndexToModel(column) == ShortcutsTableColumn.SHORTCUT_COLUMN;
        // a group header keeps its group name where a shortcut would be, and shows it as its title
        String text = definition.isGroupHeader() ? (shortcutColumn ? "" : definition.getShortcut()) :
            shortcutColumn ? definition.getShortcut() : definition.getTitle();
        // the header colours set below would else stay as the colours of the rows rendered after it
        setForeground(null);
        setBackground(null);
        super.getTableCellRendererComponent(table, text == null ? "" : text, isSelected, hasFocus, row, column);
        if (definition.isGroupHeader()) {
            JTableHeader header = table.getTableHeader();
            setForeground(header.getForeground());
            setBackground(header.getBackground());
        }
        return this;
    }
}
