/*
 * Keeps a map from action command to shortcut text, seeded from the chart configuration and then
 * padded so every action known to the actions manager has an entry, with an empty string meaning
 * no shortcut. Key events are turned into text such as "Ctrl + Shift + K", looked up in reverse
 * against the map, and the matching action is performed through the actions manager. Reassigning a
 * shortcut with update clears it from the command found holding it, and saveConfiguration writes a
 * copy of the map back to the configuration.
 */
package com.fenvetro.dxchartpro.swing.chart.shortcuts;

import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.swing.chart.actions.UIAction;
import com.fenvetro.dxchartpro.swing.chart.actions.UIActionsManager;
import com.fenvetro.dxchartpro.swing.util.UIUtils;

import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShortcutsManager {
    private static final Logger log = LoggerFactory.getLogger(ShortcutsManager.class);
    public static final String DELIMITER = " + ";

    private final UIActionsManager actionsManager;
    private final ChartConfiguration configuration;
    private final Map<String, String> mapping = new HashMap<>();
    private static final Set<Integer> SWITCH_KEY_CODES = Set.of(
        KeyEvent.VK_SHIFT,
        KeyEvent.VK_ALT,
        KeyEvent.VK_CONTROL,
        KeyEvent.VK_CAPS_LOCK,
        KeyEvent.VK_META
    );

    public ShortcutsManager(UIActionsManager actionsManager, ChartConfiguration configuration) {
        this.actionsManager = actionsManager;
        this.configuration = configuration;
        // Loading must come first so that putIfAbsent in addMissedActions leaves configured
        // shortcuts in place and only fills in actions the configuration lacks.
        loadConfiguration();
        addMissedActions();
    }

    /**
     * Включить все опции не зависимо от того, что есть в конфиге
     */
    private void addMissedActions() {
        for (UIAction action : actionsManager.getActions()) {
            mapping.putIfAbsent(action.getCommand(), "");
        }
    }

    private void loadConfiguration() {
        mapping.putAll(configuration.getShortcuts());
    }

    public void saveConfiguration() {
        configuration.setShortcuts(new HashMap<>(mapping));
    }

    public UIAction getByShortcut(String shortcut) {
        // Unassigned commands hold "", so without this guard an empty shortcut would match an
        // arbitrary unbound command.
        if (shortcut.isEmpty()) {
            return null;
        }
        // Reverse lookup scans every entry; if several commands carry the same text, HashMap
        // iteration order decides which is returned.
        String command = mapping.entrySet().stream().filter(entry -> shortcut.equals(entry.getValue()))
            .map(Map.Entry::getKey)
            .findFirst()
            .orElse(null);
        return actionsManager.get(command);
    }

    public String getByActionCommand(String command) {
        return mapping.get(command);
    }

    public void update(String command, String shortcut) {
        // The lookup has to run before the put, or the command being updated would be found as its
        // own previous holder. Example: A has "Ctrl + Z"; update(B, "Ctrl + Z") finds A, gives B
        // the shortcut and sets A to "". An empty shortcut finds nothing, so remove only blanks
        // its own command.
        UIAction previous = getByShortcut(shortcut);
        mapping.put(command, shortcut);
        // Стираем шоткат с предыдущей команды
        if (previous != null && !Objects.equals(previous.getCommand(), command)) {
            mapping.put(previous.getCommand(), "");
        }
    }

    public void remove(String command) {
        update(command, "");
    }

    public static String getShortcut(KeyEvent e) {
        return ShortcutsManager.getShortcut(e, DELIMITER);
    }

    public static String getShortcut(KeyEvent e, String delimiter) {
        StringJoiner text = new StringJoiner(delimiter);
        if (e.isControlDown()) {
            text.add("Ctrl");
        }
        if (e.isAltDown()) {
            // On Mac the Alt modifier is labelled "Cmd".
            text.add(UIUtils.isMac ? "Cmd" : "Alt");
        }
        if (e.isMetaDown()) {
            text.add("Meta");
        }
        if (e.isShiftDown()) {
            text.add("Shift");
        }
        // A modifier pressed alone adds an empty last part, so Ctrl by itself gives "Ctrl + " with
        // a trailing delimiter rather than "Ctrl + Ctrl".
        if (e.getKeyChar() == KeyEvent.CHAR_UNDEFINED && isSwitchCode(e.getKeyCode())) {
            text.add("");
        } else {
            text.add(KeyEvent.getKeyText(e.getKeyCode()));
        }
        return text.toString();
    }

    /**
     * Обрабатываем нажатие клавиши и, если ему назначено действие, исполняем его.
     */
    public boolean checkAndExecute(KeyEvent e) {
        String shortcut = getShortcut(e);
        UIAction action = getByShortcut(shortcut);

        boolean isProcessed = false;
        if (action != null) {
            // The result is whatever the actions manager reports; it stays false when no action is
            // bound to the shortcut.
            isProcessed = actionsManager.perform(action.getCommand());
            log.trace("Invoked action {}, succeeded '{}'", action.getTitle(), isProcessed);
        }
        return isProcessed;
    }

    private static boolean isSwitchCode(int keyCode) {
        return SWITCH_KEY_CODES.contains(keyCode);
    }

    public UIActionsManager getActionsManager() {
        return actionsManager;
    }
}
