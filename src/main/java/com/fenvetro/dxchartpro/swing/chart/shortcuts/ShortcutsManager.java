/*
 * Keeps a map from action command to shortcut text and uses it to run UI actions from key presses.
 * The map is static, so every instance reads and writes the same table. The constructor first
 * copies saved shortcuts from the chart configuration, then gives each known action without one an
 * empty entry, which means "no shortcut". getShortcut builds text such as "Ctrl + Shift + Z" from
 * a KeyEvent, and checkAndExecute looks that text up and performs the matching action.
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
     * Values are shortcut strings built with DELIMITER; an empty value marks a command with no
     * shortcut.
     */
    private static final Map<String, String> MAPPING = new ConcurrentHashMap<>();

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

        loadConfiguration();
        // putIfAbsent only fills gaps, so entries loaded from the configuration are kept.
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
        // Saves a copy of the map, so later edits do not reach the configuration until this is
        // called again.
        configuration.setShortcuts(new HashMap<>(MAPPING));
    }

    public UIAction getByShortcut(String shortcut) {
        // The empty string never matches, so unassigned commands cannot be found by shortcut.
        if (shortcut.isEmpty()) {
            return null;
        }
        // Linear scan over all entries; if two commands share one text, ConcurrentHashMap
        // iteration order decides which is returned.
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

    public void update(String command, String shortcut) {
        UIAction previous = getByShortcut(shortcut);

        MAPPING.put(command, shortcut);
        // Moves a taken shortcut: if "Ctrl + Z" belongs to undo and update("redo", "Ctrl + Z") is
        // called, redo gets it and undo is cleared to "".
        if (previous != null && !Objects.equals(previous.getCommand(), command)) {
            MAPPING.put(previous.getCommand(), "");
        }
    }

    public void remove(String command) {
        // An empty shortcut finds no previous owner, so only this command is cleared.
        update(command, "");
    }
    
    public static String getShortcut(KeyEvent e) {
        return getShortcut(e, DELIMITER);
    }

    public static String getShortcut(KeyEvent e, String delimiter) {
        StringJoiner text = new StringJoiner(delimiter);

        // Modifiers are always listed in the order Ctrl, Alt or Option, Cmd, Shift, so the same
        // chord gives the same text whatever order the keys were pressed in.
        if (e.isControlDown()) text.add("Ctrl");
        if (e.isAltDown()) text.add(UIUtils.isMac ? "Option" : "Alt");
        if (e.isMetaDown()) text.add("Cmd");
        if (e.isShiftDown()) text.add("Shift");
        // A lone modifier key has no character, so its name is left out and an empty last part is
        // added: pressing Shift alone gives "Shift + ", and Caps Lock alone gives "".
        if (e.getKeyChar() == KeyEvent.CHAR_UNDEFINED && isSwitchCode(e.getKeyCode())) {
            text.add("");
        } else text.add(KeyEvent.getKeyText(e.getKeyCode()));

        return text.toString();
    }
    
    public boolean checkAndExecute(KeyEvent e) {
        String shortcut = getShortcut(e);
        UIAction action = getByShortcut(shortcut);
        boolean isProcessed = false;
        if (action != null) {
            // Reports true only when an action matched and the actions manager says it performed
            // it.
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
