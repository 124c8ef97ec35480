/*
 * Maps action commands to shortcut strings and runs the action bound to a pressed key. The map is
 * static, so all instances share it. Each constructor merges in the configured shortcuts and adds
 * an empty entry for every action that has none, and saveConfiguration writes a copy back. Key
 * events become text such as "Ctrl + Shift + A". checkAndExecute finds the action bound to that
 * text and performs it. update moves a shortcut to a new command and clears the command that held
 * it before.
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
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShortcutsManager {
    private static final Logger log = LoggerFactory.getLogger(ShortcutsManager.class);

    public static final String DELIMITER = " + ";

    private final UIActionsManager actionsManager;
    private final ChartConfiguration configuration;

    /**
     * An empty string marks a command with no shortcut. The static getByActionCommand reads this
     * map without an instance.
     */
    private static final Map<String, String> MAPPING = new ConcurrentHashMap<>(); // command -> shortcut

    public ShortcutsManager(UIActionsManager actionsManager, ChartConfiguration configuration) {
        this.actionsManager = actionsManager;
        this.configuration = configuration;
        // Saved shortcuts load before the missing actions are added, so putIfAbsent never
        // overwrites a loaded binding with "".
        loadConfiguration();
        addMissedActions();
    }

    private void addMissedActions() {
        for (UIAction action : actionsManager.getActions()) {
            MAPPING.putIfAbsent(action.getCommand(), "");
        }
    }

    private void loadConfiguration() {
        MAPPING.putAll(configuration.getShortcuts());
    }

    public void saveConfiguration() {
        // A HashMap copy gives the configuration a snapshot rather than the live shared map.
        configuration.setShortcuts(new HashMap<>(MAPPING));
    }

    public UIAction getByShortcut(String shortcut) {
        // Every unbound command maps to "", so matching an empty shortcut would return an
        // arbitrary unbound action.
        if (shortcut.isEmpty()) {
            return null;
        }
        // This is a linear scan over all entries; if several commands share a shortcut, the first
        // in the map's iteration order wins.
        String command = MAPPING.entrySet().stream()
                .filter(entry -> shortcut.equals(entry.getValue()))
                .map(Map.Entry::getKey)
                .findFirst()
                .orElse(null);
        return actionsManager.get(command);
    }

    public static String getByActionCommand(String command) {
        return MAPPING.get(command);
    }

    /**
     * Example: with save on "Ctrl + S", update("export", "Ctrl + S") binds export and resets save
     * to "". Rebinding a command to its own shortcut clears nothing, and an empty shortcut finds
     * no previous holder.
     */
    public void update(String command, String shortcut) {
        UIAction previous = getByShortcut(shortcut);
        MAPPING.put(command, shortcut);
        if (previous != null && !Objects.equals(previous.getCommand(), command)) {
            MAPPING.put(previous.getCommand(), "");
        }
    }

    public void remove(String command) {
        update(command, "");
    }

    public static String getShortcut(KeyEvent e) {
        return getShortcut(e, DELIMITER);
    }

    /**
     * Modifiers are always added in the order Ctrl, Alt (shown as "Cmd" when UIUtils.isMac), Meta,
     * Shift, so the same combination always gives the same string.
     */
    public static String getShortcut(KeyEvent e, String delimiter) {
        StringJoiner text = new StringJoiner(delimiter);
        if (e.isControlDown()) {
            text.add("Ctrl");
        }
        if (e.isAltDown()) {
            text.add(UIUtils.isMac ? "Cmd" : "Alt");
        }
        if (e.isMetaDown()) {
            text.add("Meta");
        }
        if (e.isShiftDown()) {
            text.add("Shift");
        }
        // Pressing Ctrl alone gives "Ctrl + ", with a trailing delimiter from the empty part;
        // Shift with A gives "Shift + " followed by the key text of A.
        if (e.getKeyChar() == KeyEvent.CHAR_UNDEFINED && isSwitchCode(e.getKeyCode())) {
            text.add(""); // a lone switch key adds no key text of its own
        } else {
            text.add(KeyEvent.getKeyText(e.getKeyCode()));
        }
        return text.toString();
    }

    /**
     * Returns false when no action is bound or when perform reports that it did not handle the
     * command.
     */
    public boolean checkAndExecute(KeyEvent e) {
        String shortcut = getShortcut(e);
        UIAction action = getByShortcut(shortcut);
        boolean isProcessed = false;
        if (action != null) {
            isProcessed = actionsManager.perform(action.getCommand());
            log.trace("Invoked action {}, succeeded '{}'", action.getTitle(), isProcessed);
        }
        return isProcessed;
    }

    private static final Set<Integer> SWITCH_KEY_CODES =
        Set.of(KeyEvent.VK_SHIFT, KeyEvent.VK_ALT, KeyEvent.VK_CONTROL, KeyEvent.VK_CAPS_LOCK, KeyEvent.VK_META);

    private static boolean isSwitchCode(int keyCode) {
        return SWITCH_KEY_CODES.contains(keyCode);
    }

    public UIActionsManager getActionsManager() {
        return actionsManager;
    }
}
