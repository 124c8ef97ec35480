/*
 * Models one context-menu entry: a label, a type, an enabled flag and an ordered set of child
 * entries. The label comes from localization when the entry is built from an enum, or is the given
 * text otherwise. Choosing the entry passes a value to an optional consumer, and its current value
 * is read from an optional supplier. An entry with any child reports itself as a group, and
 * resetActions returns it to a plain entry.
 */
package com.fenvetro.dxchartpro.swing.chart.context.actions;

import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.chart.actions.UIAction;
import com.fenvetro.dxchartpro.swing.chart.actions.UIActionsManager;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class ContextMenuAction {

    /**
     * Insertion order is kept for display. This class does not override equals, so adding the same
     * instance twice keeps a single entry.
     */
    private final Set<ContextMenuAction> actions = new LinkedHashSet<>();

    private boolean enabled = true;
    private final ContextMenuActionType type;
    private final Enum<?> name;
    private final String label;

    private final Consumer<Object> valueConsumer;
    private final Supplier<Object> valueSupplier;

    /**
     * Wraps a UIAction: the label is its title, and any value passed to setValue is ignored in
     * favour of performing the action's command. With no supplier, getValue returns null. The
     * enabled state is copied once here and does not follow later changes of the UIAction.
     */
    public ContextMenuAction(UIActionsManager actionsManager, UIAction action) {
        this(
            action.getTitle(),
            ContextMenuActionType.PLAIN,
            value -> actionsManager.perform(action.getCommand()),
            null
        );
        this.setEnabled(action.isEnabled());
    }

    public ContextMenuAction(Enum<?> name) {
        this(name, null, null);
    }

    public ContextMenuAction(Enum<?> name, Consumer<Object> valueConsumer) {
        this(name, valueConsumer, null);
    }

    public ContextMenuAction(Enum<?> name, Consumer<Object> valueConsumer, Supplier<Object> valueSupplier) {
        this(name, ContextMenuActionType.PLAIN, valueConsumer, valueSupplier);
    }

    public ContextMenuAction(
        Enum<?> name,
        ContextMenuActionType type,
        Consumer<Object> valueConsumer,
        Supplier<Object> valueSupplier) {
        this.name = name;
        // A null enum gives an empty label rather than a localization lookup.
        this.label = name != null ? L10N.getMessage(name) : "";
        this.type = type;
        this.valueConsumer = valueConsumer;
        this.valueSupplier = valueSupplier;
    }

    public ContextMenuAction(String name,
                             ContextMenuActionType type,
                             Consumer<Object> valueConsumer,
                             Supplier<Object> valueSupplier) {
        // Entries built from plain text have no enum name, so getName returns null for them and
        // for separators.
        this.name = null;
        this.label = name;
        this.type = type;
        this.valueConsumer = valueConsumer;
        this.valueSupplier = valueSupplier;
    }

    /**
     * Without a consumer, choosing the entry does nothing.
     */
    public void setValue(Object o) {
        if (valueConsumer != null) {
            valueConsumer.accept(o);
        }
    }

    public Object getValue() {
        return (valueSupplier == null) ? null : valueSupplier.get();
    }

    public void addAction(ContextMenuAction action) {
        actions.add(action);
    }

    public boolean isGroup() {
        return !actions.isEmpty();
    }

    public Collection<ContextMenuAction> getActions() {
        // Read-only view over the live set, so later addAction or resetActions calls show through
        // it.
        return Collections.unmodifiableSet(actions);
    }

    public static ContextMenuAction createSeparatorMenuItem() {
        return new ContextMenuAction("", ContextMenuActionType.SEPARATOR, null, null);
    }

    public void resetActions() {
        actions.clear();
    }

    public ContextMenuActionType getType() {
        return type;
    }

    public Enum<?> getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
