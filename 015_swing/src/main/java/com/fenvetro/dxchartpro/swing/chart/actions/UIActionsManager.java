/*
 * Registers UIAction objects by command string and runs them on request, telling listeners to
 * refresh when something changes. add replaces any action that has the same command and returns
 * the replaced one, or null. perform looks the action up, checks that it is enabled, runs it and
 * logs any failure.
 */
package com.fenvetro.dxchartpro.swing.chart.actions;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UIActionsManager {
    private static final Logger log = LoggerFactory.getLogger(UIActionsManager.class);

    private final Map<String, UIAction> actions = new HashMap<>();
    /**
     * A HashSet, so adding the same listener twice still gives a single refresh call per
     * notification.
     */
    private final Set<UIActionsListener> listeners = new HashSet<>();

    public UIAction add(UIAction action) {
        UIAction prev = actions.put(action.getCommand(), action);
        notifyListeners();
        return prev;
    }

    public UIAction get(String command) {
        return actions.get(command);
    }

    public Collection<UIAction> getActions() {
        // Returns the map's live values view, so actions added later show up through it.
        return actions.values();
    }

    public boolean perform(String command) {
        var action = get(command);
        if (action == null) {
            log.trace("Action '{}' not found", command);
            return false;
        }

        if (!action.isEnabled()) {
            log.trace("Action '{}' is disabled, unable to perform.", command);
            return false;
        }
        // Exceptions thrown by the action are logged and turned into false. The finally block
        // notifies listeners after success or failure alike, so they can re-read the enabled
        // states.
        try {
            log.trace("Executing action '{}'", command);
            action.execute();
            return true;
        } catch (Exception e) {
            log.error("Error executing action '{}'", command, e);
            return false;
        } finally {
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
