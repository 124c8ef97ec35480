/*
 * Builds the shortcuts settings tab: a panel with a caption and a scrollable table holding one row
 * per action, whose shortcut cells are edited through ShortcutCellEditor. Rows are seeded from the
 * actions manager with each action's stored shortcut. A model listener copies every changed
 * definition back into ShortcutsManager and saves the configuration once per event. Key handlers
 * on the table start editing, move the selection with wrap-around and clear a shortcut, and
 * clicking the scroll pane ends an open edit.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.panel.tabs.shortcuts;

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

/**
 * <p>The factory of shortcuts settings tab panel</p>
 */

public class ShortcutsTabPanelFactory {
    /**
     * Supplies the MigLayout constraint strings used by the panels below.
     */
    private static final StylesParser STYLES = StylesParser.instantiate();

    /**
     * Inits and fills shortcuts settings tab panel plus labels with shortcuts.
     *
     * @param shortcutsManager the shortcuts manager
     * @return the filled shortcuts settings tab panel
     */
    public static Container initAndFillShortcutsTabPanel(ShortcutsManager shortcutsManager) {
        Container panel = DxJPanelFactory.createJPanel(new MigLayout(STYLES.SYMBOL_SETTINGS_EVENT_PANEL_CONSTRAINT));
        fillShortcutsTabPanel(shortcutsManager, panel);
        return panel;
    }

    private static void fillShortcutsTabPanel(ShortcutsManager shortcutsManager, Container mainPanel) {
        mainPanel.add(buildShortcutsSettingsContainer(shortcutsManager), STYLES.SYMBOL_SETTINGS_ON_SHORTCUTS_PANEL_CONSTRAINT);
    }

    @NotNull
    private static JPanel buildShortcutsSettingsContainer(ShortcutsManager shortcutsManager) {
        JPanel shortcutsPanel = DxJPanelFactory.createJPanel(new MigLayout(STYLES.SETTINGS_POPUP_SHORTCUTS_TAB_PANEL_MAIN_CONSTRAINT));
        String buildShortcutsMappingText = LabelsUtil.buildLabelMessage(L10N.getMessage(SettingsPanelMessageBundle.SHORTCUTS_MAPPING));
        shortcutsPanel.add(DxJLabelFactory.createJLabel(buildLabelId(buildShortcutsMappingText), buildShortcutsMappingText),
            STYLES.SETTINGS_POPUP_SHORTCUTS_TAB_PANEL_TEXT_SHORTCUTS_MAPPING_CONSTRAINT);
        shortcutsPanel.add(buildShortcutsMappingTable(shortcutsManager), STYLES.SETTINGS_POPUP_SHORTCUTS_TAB_PANEL_TABLE_SHORTCUTS_MAPPING_CONSTRAINT);
        return shortcutsPanel;
    }

    @NotNull
    private static Component buildShortcutsMappingTable(ShortcutsManager shortcutsManager) {
        // Columns follow the declaration order of ShortcutsTableColumn, so each constant's ordinal
        // is its column index.
        EntityTableWrapper<ShortcutDefinition> wrapper = new DefaultEntityTableWrapper<>(Arrays.asList(ShortcutsTableColumn.values()));

        JTable table = wrapper.getTable();
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        UIActionsManager actionsManager = shortcutsManager.getActionsManager();
        EntityTableModel<ShortcutDefinition> model = wrapper.getModel();
        // Each action gets one row, and getByActionCommand supplies its stored shortcut so the
        // table starts from the saved mapping.
        for (UIAction action : actionsManager.getActions()) {
            model.addEntity(new ShortcutDefinition(shortcutsManager.getByActionCommand(action.getCommand()), action));
        }

        UIUtils.adjustColumnSizes(table, true, true, false, ShortcutsTableColumn.SHORTCUT_COLUMN);

        // The listener is added after the rows are filled, so only later edits reach it.
        model.addTableModelListener(createTableModelListener(shortcutsManager, model));

        TableColumn shortcutColumn = table.getColumnModel().getColumn(ShortcutsTableColumn.SHORTCUT_COLUMN);

        table.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // F, Space or Enter with no modifiers opens the shortcut editor for the selected
                // row and focuses its field, so the next key press is recorded. Consuming the
                // event keeps the table's own key bindings from handling these keys.
                if (e.getModifiersEx() == 0 && (e.getKeyCode() == KeyEvent.VK_F || e.getKeyCode() == KeyEvent.VK_SPACE || e.getKeyCode() == KeyEvent.VK_ENTER)) {
                    int row = table.getSelectedRow();
                    if (table.editCellAt(table.convertRowIndexToModel(row), shortcutColumn.getModelIndex())) {
                        table.getEditorComponent().requestFocus();
                    }
                    e.consume();
                }
                // Tab and Shift+Tab move the selection one row and wrap around. With 5 rows, Tab
                // on row 4 gives (4 + 1) % 5 = 0, and Shift+Tab on row 0 gives (0 - 1 + 5) % 5 =
                // 4.
                if ((e.getModifiersEx() == 0 || e.isShiftDown()) && e.getKeyCode() == KeyEvent.VK_TAB) {
                    int row = table.getSelectedRow();
                    int nextRow = e.getModifiersEx() == 0 ? (row + 1) % table.getRowCount() : (row - 1 + table.getRowCount()) % table.getRowCount();
                    table.setRowSelectionInterval(nextRow, nextRow);
                    e.consume();
                }
            }

            @Override
            public void keyTyped(KeyEvent e) {
                // VK_DELETE equals the DEL character 127, so this matches a typed Delete with no
                // modifiers.
                if (e.getModifiersEx() == 0 && e.getKeyChar() == KeyEvent.VK_DELETE) {
                    TableCellEditor cellEditor = table.getCellEditor();
                    // An open edit is cancelled first, so the editor restores its text and drops
                    // its definition instead of writing a recorded shortcut back.
                    if (cellEditor != null) {
                        cellEditor.cancelCellEditing();
                    }
                    int row = table.getSelectedRow();
                    // Column 0 is ACTION, which returns the whole definition.
                    ShortcutDefinition definition = (ShortcutDefinition) model.getValueAt(table.convertRowIndexToModel(row), 0);
                    // Firing a full data change makes the model listener push the empty shortcut
                    // to the manager and save it.
                    definition.clearShortcut();
                    ((AbstractTableModel) model).fireTableDataChanged();
                    // A full data change clears the JTable selection, so the row is selected again
                    // to keep keyboard navigation in place.
                    table.getSelectionModel().setSelectionInterval(row, row);
                }
            }
        });

        Component scrollPane = new JScrollPane(table);
        // Read once at build time; this is the editor that the SHORTCUT column installs.
        TableCellEditor cellEditor = shortcutColumn.getCellEditor();
        // Clicks on the scroll pane outside the table end an open edit, which commits or reverts
        // it through the editor's own checks.
        scrollPane.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                cellEditor.stopCellEditing();
            }
        });
        return scrollPane;
    }

    /**
     * Runs on every model event and compares every row with the manager instead of reading the
     * event's range. Only actions that differ are updated, and the configuration is saved once if
     * any were.
     */
    private static TableModelListener createTableModelListener(ShortcutsManager shortcutsManager, EntityTableModel<ShortcutDefinition> model) {
        return e -> {
            boolean wereUpdates = false;
            for (int index = 0; index < model.getSize(); index++) {
                ShortcutDefinition definition = model.getEntity(index);
                if (definition != null) {
                    String prevShortcut = shortcutsManager.getByActionCommand(definition.getAction().getCommand());
                    if (!Objects.equals(prevShortcut, definition.getShortcut())) {
                        shortcutsManager.update(definition.getAction().getCommand(), definition.getShortcut());
                        wereUpdates = true;
                    }
                }
            }
            if (wereUpdates) {
                shortcutsManager.saveConfiguration();
            }
        };
    }

    /**
     * Prefixes the localized caption with the factory name to form the label id.
     */
    private static String buildLabelId(String text) {
        return "shortcutsTabPanelFactory." + text;
    }

    private ShortcutsTabPanelFactory() {
    }
}
