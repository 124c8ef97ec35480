/*
 * Edits one shortcut cell by capturing key presses in a read-only text field instead of accepting
 * typed text. Each call to getTableCellEditorComponent binds the edited ShortcutDefinition and
 * builds a fresh field. Key handlers turn each press into shortcut text via ShortcutsManager and
 * color the field pink while another action already holds that text. Editing ends on focus loss,
 * stop or cancel: stopping writes the text into the definition and fires a table change unless the
 * text is incomplete or taken, cancelling puts the stored shortcut back, and both then unbind the
 * definition.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.panel.tabs.shortcuts;

import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJTextFieldFactory;
import com.fenvetro.dxchartpro.swing.chart.shortcuts.ShortcutDefinition;
import com.fenvetro.dxchartpro.swing.chart.shortcuts.ShortcutsManager;
import com.fenvetro.dxchartpro.swing.table.EntityTableModel;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Objects;
import java.util.Set;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

import kotlin.Pair;

public class ShortcutCellEditor extends AbstractCellEditor implements TableCellEditor {

    private JTextField tf;
    private Color defaultBkColor;
    private Color defaultFgColor;
    private ShortcutDefinition definition;
    private final EntityTableModel<ShortcutDefinition> model;

    public ShortcutCellEditor(EntityTableModel<ShortcutDefinition> model) {this.model = model;}

    private void createEditor() {
        tf = DxJTextFieldFactory.createJTextField();
        tf.setHighlighter(null);
        tf.setEditable(false);
        tf.addKeyListener(new KeyAdapter() {
            // Pairs of (extended modifiers, key code) that are never recorded as shortcuts;
            // updateField returns early for them and leaves the event unconsumed, so plain Escape,
            // Enter, arrows, Tab and Shift+Tab are not captured.
            private final Set<Pair<Integer, Integer>> reservedKeyCodes = Set.of(
                    new Pair<>(0, KeyEvent.VK_ESCAPE), new Pair<>(0, KeyEvent.VK_ENTER),
                    new Pair<>(0, KeyEvent.VK_F2),
                    new Pair<>(0, KeyEvent.VK_UP), new Pair<>(0, KeyEvent.VK_DOWN),
                    new Pair<>(0, KeyEvent.VK_LEFT), new Pair<>(0, KeyEvent.VK_RIGHT),
                    new Pair<>(0, KeyEvent.VK_HOME), new Pair<>(0, KeyEvent.VK_END),
                    new Pair<>(0, KeyEvent.VK_DELETE), new Pair<>(0, KeyEvent.VK_BACK_SPACE),
                    new Pair<>(0, KeyEvent.VK_TAB), new Pair<>(KeyEvent.SHIFT_DOWN_MASK, KeyEvent.VK_TAB)
            );

            @Override
            public void keyPressed(KeyEvent e) {
                // Plain Delete empties the field and is consumed; updateField then ignores it
                // because Delete is in the reserved set, so the empty text stays.
                if (e.getModifiersEx() == 0 && e.getKeyCode() == KeyEvent.VK_DELETE) {
                    tf.setText("");
                    e.consume();
                }
                updateField(e);
            }

            @Override
            public void keyReleased(KeyEvent e) {
                // A text ending in " + " names no key after its last separator; clearing it on
                // release keeps an incomplete combination from staying in the field.
                if (tf.getText().endsWith(" + ")) {
                    tf.setText("");
                }
                e.consume();
            }

            private void updateField(KeyEvent e) {
                if (reservedKeyCodes.contains(new Pair<>(e.getModifiersEx(), e.getKeyCode()))) {
                    return;
                }
                final String shortcut = ShortcutsManager.getShortcut(e);
                // Colors are recomputed only when the text changes; pink marks a clash, with black
                // or white text picked to contrast with pink, and otherwise the defaults captured
                // in createEditor come back.
                if (!Objects.equals(tf.getText(), shortcut)) {
                    tf.setText(shortcut);
                    if (isShortcutUsed()) {
                        tf.setBackground(Color.PINK);
                        tf.setForeground(ChartColor.chooseContrastColorTo(ChartColor.valueOf(Color.PINK),
                                ChartColor.valueOf(Color.BLACK), ChartColor.valueOf(Color.WHITE)).toColor());
                    } else {
                        tf.setBackground(defaultBkColor);
                        tf.setForeground(defaultFgColor);
                    }
                }
                e.consume();
            }
        });

        tf.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                stopCellEditing();
            }
        });
        // Captured from the new field before any key handling, so these colors can undo the pink
        // marking.
        defaultBkColor = tf.getBackground();
        defaultFgColor = tf.getForeground();
    }

    /**
     * A clash is another non-header row with the same non-empty shortcut and a different command;
     * the edited row matches its own command and is skipped, and header rows never clash.
     */
    private boolean isShortcutUsed() {
        if (definition.isGroupHeader()) {
            return false;
        }
        final String currentCommand = definition.getCommand();
        final String shortcut = tf.getText();
        for (ShortcutDefinition value : model.getEntities()) {
            if (!shortcut.isEmpty() && Objects.equals(value.getShortcut(), shortcut) && !value.isGroupHeader() &&
                    !Objects.equals(currentCommand, value.getCommand())) {
                return true;
            }
        }

        return false;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        definition = (ShortcutDefinition) value;
        // Group header rows get no editor component.
        if (definition.isGroupHeader()) {
            return null;
        }
        createEditor();
        tf.setText(definition.getShortcut() == null ? "" : definition.getShortcut());

        return tf;
    }

    @Override
    public String getCellEditorValue() {
        return tf.getText();
    }

    @Override
    public boolean stopCellEditing() {
        // Guards a second call, such as one from focusLost, after stop or cancel has already
        // cleared definition; the commit is then skipped.
        if (definition != null) {
            resetIfNeeded();
        }
        clearCurrentItem();
        return super.stopCellEditing();
    }

    @Override
    public void cancelCellEditing() {
        restoreValue();
        clearCurrentItem();
        super.cancelCellEditing();
    }

    private void clearCurrentItem() {
        definition = null;
    }

    private void resetIfNeeded() {
        final String shortcut = tf.getText();
        // Incomplete or clashing text is rejected by restoring the stored shortcut; an unchanged
        // value fires nothing, and a changed one fires a full data change that the table's model
        // listener uses to persist shortcuts.
        if (shortcut.endsWith(" + ") || isShortcutUsed()) {
            restoreValue();
            return;
        }
        if (!Objects.equals(shortcut, definition.getShortcut())) {
            definition.setShortcut(shortcut);
            ((AbstractTableModel)model).fireTableDataChanged();
        }
    }

    private void restoreValue() {
        if (definition != null) {
            tf.setText(definition.getShortcut());
        }
    }

}
