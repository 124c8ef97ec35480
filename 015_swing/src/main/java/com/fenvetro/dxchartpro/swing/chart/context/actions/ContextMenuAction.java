/*
 * Models one context-menu entry: a localized name key, a type that picks plain or check-box
 * rendering, and optional callbacks for writing and reading its value. An entry that holds child
 * actions is shown as a submenu. The menu builder reads the name, type and children, calls
 * getValue to set a check box's initial state, and calls setValue when the item fires.
 */
package com.fenvetro.dxchartpro.swing.chart.context.actions;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class ContextMenuAction {

    /**
     * Children are kept in insertion order, which becomes the submenu order. This class does not
     * override equals, so a child counts as a duplicate only when the same instance is added
     * twice.
     */
    private final Set<ContextMenuAction> actions = new LinkedHashSet<>();
    private final ContextMenuActionType type;
    private final Enum<?> name;
    private final Consumer<Object> valueConsumer;
    private final Supplier<Object> valueSupplier;

    public ContextMenuAction(Enum<?> name) {
        this(name, null, null);
    }

    public ContextMenuAction(Enum<?> name, Consumer<Object> valueConsumer) {
        this(name, valueConsumer, null);
    }

    public ContextMenuAction(Enum<?> name, Consumer<Object> valueConsumer, Supplier<Object> valueSupplier) {
        this(name, ContextMenuActionType.PLAIN, valueConsumer, valueSupplier);
    }

    public ContextMenuAction(Enum<?> name, ContextMenuActionType type, Consumer<Object> valueConsumer, Supplier<Object> valueSupplier) {
        this.name = name;
        this.type = type;
        this.valueConsumer = valueConsumer;
        this.valueSupplier = valueSupplier;
    }

    public Enum<?> getName() {
        return name;
    }

    public ContextMenuActionType getType() {
        return type;
    }

    /**
     * With no consumer, the value is dropped without any effect.
     */
    public void setValue(Object value) {
        if (valueConsumer != null) {
            valueConsumer.accept(value);
        }
    }

    public Object getValue() {
        // Returns null when no supplier was given. A BOOLEAN action needs a supplier that returns
        // a non-null Boolean, because the builder unboxes it.
        return valueSupplier == null ? null : valueSupplier.get();
    }

    public void addAction(final ContextMenuAction action) {
        actions.add(action);
    }

    /**
     * An action turns into a group as soon as one child is added. The builder then renders it as a
     * submenu and never calls its own consumer.
     */
    public boolean isGroup() {
        return !actions.isEmpty();
    }

    public Collection<ContextMenuAction> getActions() {
        // Read-only view over the live set, so children added later show through.
        return Collections.unmodifiableSet(actions);
    }
}
