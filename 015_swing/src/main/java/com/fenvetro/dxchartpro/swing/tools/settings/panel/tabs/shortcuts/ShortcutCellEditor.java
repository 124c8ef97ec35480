/*
 * Edits a shortcut cell by recording key presses into a read-only text field instead of accepting
 * typed text. Each edit session stores the row's definition, builds a fresh field, and turns every
 * non-reserved key press into a shortcut string through ShortcutsManager, tinting the field when
 * another action already owns that string. Losing focus or a stop request writes the text back to
 * the definition and fires a model change. If the text is incomplete or already taken, the
 * previous shortcut is put back instead, and cancelling also puts it back.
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
    /**
     * Shared with the table. Its entities are scanned for conflicts, and it is cast to
     * AbstractTableModel to fire changes, so it must be one.
     */
    private final EntityTableModel<ShortcutDefinition> model;
    private JTextField tf;
    private Color defaultBkColor;
    private Color defaultFgColor;
    /**
     * The row being edited. It is set when editing starts and nulled on stop or cancel, so a
     * second stop call in the same session skips writing back.
     */
    private ShortcutDefinition definition;

    public ShortcutCellEditor(EntityTableModel<ShortcutDefinition> model) {
        this.model = model;
    }

    /**
     * Called once per edit session, so every session gets new listeners and default colors read
     * before any tint is applied.
     */
    private void createEditor() {
        tf = DxJTextFieldFactory.createJTextField();
        // With no highlighter and no editing, the text changes only through the key listener,
        // never by typing or selecting.
        tf.setHighlighter(null);
        tf.setEditable(false);
        tf.addKeyListener(new KeyAdapter() {
            // Key combinations (modifiers, key code) that are never recorded as shortcuts
            private final Set<Pair<Integer, Integer>> reservedKeyCodes = Set.of(
                new Pair<>(0, KeyEvent.VK_ESCAPE),     // Escape
                new Pair<>(0, KeyEvent.VK_ENTER),      // Enter
                new Pair<>(0, KeyEvent.VK_F2),         // F2
                new Pair<>(0, KeyEvent.VK_UP),         // Arrows
                new Pair<>(0, KeyEvent.VK_DOWN),
                new Pair<>(0, KeyEvent.VK_LEFT),
                new Pair<>(0, KeyEvent.VK_RIGHT),
                new Pair<>(0, KeyEvent.VK_HOME),       // Navigation keys
                new Pair<>(0, KeyEvent.VK_END),
                new Pair<>(0, KeyEvent.VK_DELETE),
                new Pair<>(0, KeyEvent.VK_BACK_SPACE),
                new Pair<>(0, KeyEvent.VK_TAB),
                new Pair<>(KeyEvent.SHIFT_DOWN_MASK, KeyEvent.VK_TAB)
            );

            // The reserved set holds exact (modifiers, key) pairs compared with getModifiersEx.
            // Plain Enter is ignored, but Ctrl+Enter is recorded as a shortcut.
            @Override
            public void keyPressed(KeyEvent e) {
                // Plain Delete empties the field. updateField then returns early because Delete is
                // reserved, so committing stores an empty shortcut.
                if (e.getModifiersEx() == 0 && e.getKeyCode() == KeyEvent.VK_DELETE) {
                    tf.setText("");
                    e.consume();
                }
                updateField(e);
            }

            @Override
            public void keyReleased(KeyEvent e) {
                // Text ending in the " + " separator is an incomplete combination, so it is
                // dropped when the key comes up and never committed.
                if (tf.getText().endsWith(" + ")) {
                    tf.setText("");
                }
                e.consume();
            }

            private void updateField(KeyEvent e) {
                if (reservedKeyCodes.contains(new Pair<>(e.getModifiersEx(), e.getKeyCode()))) {
                    return;
                }
                // The field is rewritten and recolored only when the string changes, so a held
                // key's repeated presses do not redo the conflict scan.
                String shortcut = ShortcutsManager.getShortcut(e);
                if (!Objects.equals(tf.getText(), shortcut)) {
                    tf.setText(shortcut);
                    // A pink background with a contrasting black or white foreground marks a
                    // combination already bound to another action. Otherwise the colors saved at
                    // creation return.
                    if (isShortcutUsed()) {
                        tf.setBackground(Color.PINK);
                        tf.setForeground(ChartColor.chooseContrastColorTo(ChartColor.valueOf(Color.PINK), ChartColor.valueOf(Color.BLACK), ChartColor.valueOf(Color.WHITE)).toColor());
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

        defaultBkColor = tf.getBackground();
        defaultFgColor = tf.getForeground();
    }

    /**
     * Returns true only for non-empty text that a row with a different action command already has.
     * The edited action's own shortcut never counts as a conflict.
     */
    private boolean isShortcutUsed() {
        String currentCommand = definition.getAction().getCommand();
        String shortcut = tf.getText();
        for (ShortcutDefinition value : model.getEntities()) {
            if (!shortcut.isEmpty() && Objects.equals(value.getShortcut(), shortcut) && !Objects.equals(currentCommand, value.getAction().getCommand())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        definition = (ShortcutDefinition) value;
        // The value is the whole definition, because the shortcut column returns the entity
        // itself.
        createEditor();
        // A null shortcut shows as an empty field.
        tf.setText(definition.getShortcut() == null ? "" : definition.getShortcut());

        return tf;
    }

    @Override
    public String getCellEditorValue() {
        return tf.getText();
    }

    @Override
    public boolean stopCellEditing() {
        // A null definition means the session already ended, so only the base class is notified.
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
        String shortcut = tf.getText();
        // Incomplete or conflicting text falls back to the stored shortcut. Unchanged text fires
        // no model event, so listeners run only on real changes.
        if (shortcut.endsWith(" + ") || isShortcutUsed()) {
            restoreValue();
        } else {
            if (!Objects.equals(shortcut, definition.getShortcut())) {
                definition.setShortcut(shortcut);
                ((AbstractTableModel) model).fireTableDataChanged();
            }
        }
    }

    /**
     * Guarded because cancel may follow a stop that already cleared the definition.
     */
    private void restoreValue() {
        if (definition != null) {
            tf.setText(definition.getShortcut());
        }
    }
}
