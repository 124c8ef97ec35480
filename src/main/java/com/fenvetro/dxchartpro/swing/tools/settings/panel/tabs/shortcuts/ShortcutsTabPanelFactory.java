/*
 * Builds the Shortcuts settings tab: a labeled, single-selection table with one row per UI action
 * plus a header row for each run of actions in the same group. Rows are ShortcutDefinition
 * entities filled from UIActionsManager; edits reach the entities through the cell editor, the
 * remove button or the Delete key, each followed by a full table-change event. A model listener
 * then compares every row with the mapping ShortcutsManager holds, pushes the differences and
 * saves the configuration. Keyboard and mouse handlers add editing keys, wrapping Tab navigation
 * and commit-on-click around the table.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.panel.tabs.shortcuts;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ActionsGroup;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;
import com.fenvetro.dxchartpro.swing.chart.actions.UIAction;
import com.fenvetro.dxchartpro.swing.chart.actions.UIActionsManager;
import com.fenvetro.dxchartpro.swing.chart.shortcuts.ShortcutDefinition;
import com.fenvetro.dxchartpro.swing.chart.shortcuts.ShortcutsManager;
import com.fenvetro.dxchartpro.swing.table.EntityTableModel;
import com.fenvetro.dxchartpro.swing.table.EntityTableWrapper;
import com.fenvetro.dxchartpro.swing.table.impl.DefaultEntityTableWrapper;
import com.fenvetro.dxchartpro.swing.util.UIUtils;
import com.fenvetro.dxchartpro.utils.LabelsUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Objects;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NotNull;

public class ShortcutsTabPanelFactory {

    private static final StylesParser STYLES = StylesParser.instantiate();

    public static Container initAndFillShortcutsTabPanel(ShortcutsManager shortcutsManager) {
        Container mainPanel = DxJPanelFactory.createJPanel(new MigLayout(STYLES.SYMBOL_SETTINGS_EVENT_PANEL_CONSTRAINT));
        fillShortcutsTabPanel(shortcutsManager, mainPanel);
        return mainPanel;
    }

    private static void fillShortcutsTabPanel(ShortcutsManager shortcutsManager, Container mainPanel) {
        mainPanel.add(
                buildShortcutsSettingsContainer(shortcutsManager),
                STYLES.SYMBOL_SETTINGS_ON_SHORTCUTS_PANEL_CONSTRAINT
                     );
    }

    @NotNull
    private static JPanel buildShortcutsSettingsContainer(ShortcutsManager shortcutsManager) {
        JPanel shortcutsPanel = DxJPanelFactory.createJPanel(new MigLayout(STYLES.SETTINGS_POPUP_SHORTCUTS_TAB_PANEL_MAIN_CONSTRAINT));
        String buildShortcutsMappingText = LabelsUtil.buildLabelMessage(L10N.getMessage(SettingsPanelMessageBundle.SHORTCUTS_MAPPING));
        // The label's component id is derived from its own localized text via buildLabelId.
        shortcutsPanel.add(DxJLabelFactory.createJLabel(buildLabelId(buildShortcutsMappingText), buildShortcutsMappingText), STYLES.SETTINGS_POPUP_SHORTCUTS_TAB_PANEL_TEXT_SHORTCUTS_MAPPING_CONSTRAINT);
        shortcutsPanel.add(buildShortcutsMappingTable(shortcutsManager), STYLES.SETTINGS_POPUP_SHORTCUTS_TAB_PANEL_TABLE_SHORTCUTS_MAPPING_CONSTRAINT);
        return shortcutsPanel;
    }

    @NotNull
    private static Component buildShortcutsMappingTable(ShortcutsManager shortcutsManager) {
        EntityTableWrapper<ShortcutDefinition> tableWrapper = new DefaultEntityTableWrapper<>(Arrays.asList(ShortcutsTableColumn.values()));
        JTable shortcutsTable = tableWrapper.getTable();
        shortcutsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        UIActionsManager actionsManager = shortcutsManager.getActionsManager();
        EntityTableModel<ShortcutDefinition> model = tableWrapper.getModel();
        // A header is inserted whenever an action's group differs from the previous action's: for
        // actions A1 and A2 in group g1 followed by B1 in g2 the rows are g1, A1, A2, g2, B1. The
        // comparison is by reference, and a group that reappears after another one gets a second
        // header.
        ActionsGroup lastGroup = null;
        for(UIAction action : actionsManager.getActions()) {
            if (lastGroup != action.getGroup()) {
                model.addEntity(new ShortcutDefinition(action.getGroup().getTooltip(), null));
                lastGroup = action.getGroup();
            }
            // Each action row starts with the shortcut ShortcutsManager currently maps to its
            // command.
            model.addEntity(new ShortcutDefinition(ShortcutsManager.getByActionCommand(action.getCommand()), action));
        }
        UIUtils.adjustColumnSizes(shortcutsTable, true, true, false, ShortcutsTableColumn.SHORTCUT_COLUMN);
        // The listener is added after the rows are filled, so loading them triggers no updates and
        // no save.
        model.addTableModelListener(createTableModelListener(shortcutsManager, model));

        final TableColumn shortcutColumn = shortcutsTable.getColumnModel().getColumn(ShortcutsTableColumn.SHORTCUT_COLUMN);
        shortcutsTable.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Plain F, Space or Enter opens the shortcut editor on the selected row and moves
                // focus into it, so the next key press is captured as the new shortcut.
                if ((e.getModifiersEx() == 0) &&
                        (e.getKeyCode() == KeyEvent.VK_F || e.getKeyCode() == KeyEvent.VK_SPACE || e.getKeyCode() == KeyEvent.VK_ENTER)) {
                    int row = shortcutsTable.getSelectedRow();
                    final boolean edit = shortcutsTable.editCellAt(shortcutsTable.convertRowIndexToModel(row), shortcutColumn.getModelIndex());
                    if (edit) {
                        shortcutsTable.getEditorComponent().requestFocus();
                    }
                    e.consume();
                }
                // Tab and Shift+Tab move the selection with wrap-around: with 10 rows, Tab from
                // row 9 gives (9 + 1) % 10 = 0 and Shift+Tab from row 0 gives (0 - 1 + 10) % 10 =
                // 9. Consuming the event keeps the table's own Tab binding from also running.
                if (((e.getModifiersEx() == 0) || e.isShiftDown()) && (e.getKeyCode() == KeyEvent.VK_TAB)) {
                    int row = shortcutsTable.getSelectedRow();
                    int nextRow;
                    if (e.getModifiersEx() == 0) {
                        nextRow = (row + 1) % shortcutsTable.getRowCount();
                    } else {
                        nextRow = (row - 1 + shortcutsTable.getRowCount()) % shortcutsTable.getRowCount();
                    }
                    shortcutsTable.setRowSelectionInterval(nextRow, nextRow);
                    e.consume();
                }
            }

            @Override
            public void keyTyped(KeyEvent e) {
                // An open editor is cancelled first, which restores its text and unbinds its
                // definition, so it cannot write that text back after the shortcut is cleared.
                if (e.getModifiersEx() == 0 && e.getKeyChar() == KeyEvent.VK_DELETE) {
                    TableCellEditor cellEditor = shortcutsTable.getCellEditor();
                    if (cellEditor != null) {
                        cellEditor.cancelCellEditing();
                    }
                    int row = shortcutsTable.getSelectedRow();
                    ShortcutDefinition definition = (ShortcutDefinition) model.getValueAt(shortcutsTable.convertRowIndexToModel(row), 0);
                    definition.clearShortcut();
                    ((AbstractTableModel)model).fireTableDataChanged();
                    // A full data change clears the table selection, so the same row is selected
                    // again.
                    shortcutsTable.getSelectionModel().setSelectionInterval(row, row);
                }
            }
        });
        Component scrollPane = new JScrollPane(shortcutsTable);
        final TableCellEditor cellEditor = shortcutColumn.getCellEditor();
        // Clicks delivered to the scroll pane rather than to the table end editing in the shortcut
        // column, committing through the editor's stop logic.
        scrollPane.addMouseListener(new MouseAdapter() {
            @Override public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                cellEditor.stopCellEditing();
            }
        });
        return scrollPane;
    }

    /**
     * Runs on every model event and rescans all rows rather than only the changed ones: each
     * non-header row whose shortcut differs from ShortcutsManager's mapping for its command is
     * pushed with update, and saveConfiguration runs at most once per event, only when something
     * changed.
     */
    private static TableModelListener createTableModelListener(ShortcutsManager shortcutsManager, EntityTableModel<ShortcutDefinition> model) {
        return e -> {
            boolean wereUpdates = false;
            for (int i = 0; i < model.getSize(); i++) {
                ShortcutDefinition definition = model.getEntity(i);
                if (definition == null || definition.isGroupHeader()) {
                    continue;
                }
                final String command = definition.getCommand();
                if (Objects.equals(ShortcutsManager.getByActionCommand(command), definition.getShortcut())) {
                    continue;
                }
                shortcutsManager.update(command, definition.getShortcut());
                wereUpdates = true;
            }
            if (wereUpdates) {
                shortcutsManager.saveConfiguration();
            }
        };
    }

    private static String buildLabelId(String text) {
        return "shortcutsTabPanelFactory" + "." + text;
    }

    private ShortcutsTabPanelFactory() {
    }

}
