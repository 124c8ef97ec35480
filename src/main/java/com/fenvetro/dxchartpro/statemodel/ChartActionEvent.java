package com.fenvetro.dxchartpro.statemodel;

/**
 * An action raised on the chart, named by its key.
 */
public class ChartActionEvent {
    /**
     * Any object can serve as the key; no type is enforced.
     */
    private final Object actionKey;

    public ChartActionEvent(Object actionKey) {
        this.actionKey = actionKey;
    }

    public Object getActionKey() {
        return actionKey;
    }
}
