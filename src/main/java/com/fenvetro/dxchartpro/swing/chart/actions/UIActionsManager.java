/*
 * Keeps a registry of UIActions keyed by command string and runs them by command. Registered
 * listeners are told to refresh after each registration and after each attempted run. A run
 * succeeds only if the command is known, its action is enabled and execution throws no exception.
 * Every failure is logged and reported as false rather than rethrown.
 */
package com.fenvetro.dxchartpro.swing.chart.actions;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UIActionsManager {
    private static final Logger log = LoggerFactory.getLogger(UIActionsManager.class);
    /**
     * Insertion-ordered, so getActions lists actions in the order their commands were first added.
     * Adding an action for an existing command replaces the old one but keeps its position.
     */
    private final Map<String, UIAction> actions = new LinkedHashMap<>();
    private final Collection<UIActionsListener> listeners = new HashSet<>();

    public UIAction add(UIAction action) {
        UIAction existing = actions.put(action.getCommand(), action);
        notifyListeners();
        return existing;
    }

    public UIAction get(String command) {
        return command == null ? null : actions.get(command);
    }

    public Collection<UIAction> getActions() {
        return actions.values();
    }

    public boolean perform(String command) {
        UIAction action = get(command);
        if (action == null) {
            log.trace("Action '{}' not found", command);
            return false;
        }

        if (!action.isEnabled()) {
            log.trace("Action '{}' is disabled, unable to perform.", command);
            return false;
        }

        try {
            log.trace("Executing action '{}'", command);
            action.execute();
            return true;
        } catch (Exception e) {
            log.error("Error executing action '{}'", command, e);
            return false;
        } finally {
            // Runs whether execution returned normally or threw, so listeners refresh after every
            // attempt that reached execution.
            notifyListeners();
        }
    }

    public void addListener(UIActionsListener listener) {
        listeners.add(listener);
    }

    public void removeListener(UIActionsListener listener) {
        listeners.remove(listener);
    }

    public void notifyListeners() {
        listeners.forEach(UIActionsListener::refreshActions);
    }
}
