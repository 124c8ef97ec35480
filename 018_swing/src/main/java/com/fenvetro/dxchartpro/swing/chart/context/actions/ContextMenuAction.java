package com.fenvetro.dxchartpro.swing.chart.context.actions;

import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Abstract view, provide value and action for UI view, e.g. JMenuItem of context menu
 * It may be initialized by passing one of {@link Enum} value to constructor to merge with labels defined in locales.
 * Or otherwise it can be constructed for some general purposes e.g. Separator
 */

public class ContextMenuAction {

    /**
     * Children in insertion order; a duplicate child is ignored by the set.
     */
    private final Set<ContextMenuAction> actions = new LinkedHashSet<>();
    private final ContextMenuActionType type;
    private final Enum<?> name;
    private final String label;
    private final Consumer<Object> valueConsumer;
    private final Supplier<Object> valueSupplier;
    private boolean enabled = true;

    public ContextMenuAction(Enum<?> name) {
        this(name, null, null);
    }

    public ContextMenuAction(Enum<?> name, Consumer<Object> valueConsumer) {
        this(name, valueConsumer, null);
    }

    public ContextMenuAction(Enum<?> name, Consumer<Object> valueConsumer, Supplier<Object> valueSupplier) {
        this(name, ContextMenuActionType.PLAIN, valueConsumer, valueSupplier);
    }

    public ContextMenuAction(Enum<?> name, ContextMenuActionType type,
                             Consumer<Object> valueConsumer, Supplier<Object> valueSupplier) {
        this.name = name;
        // The label is looked up once here, so a later locale change does not alter it.
        this.label = name != null ? L10N.getMessage(name) : "";
        this.type = type;
        this.valueConsumer = valueConsumer;
        this.valueSupplier = valueSupplier;
    }

    /**
     * For actions with a literal label, such as separators; getName returns null for these.
     */
    public ContextMenuAction(String label, ContextMenuActionType type,
                             Consumer<Object> valueConsumer, Supplier<Object> valueSupplier) {
        this.name = null;
        this.label = label;
        this.type = type;
        this.valueConsumer = valueConsumer;
        this.valueSupplier = valueSupplier;
    }

    /**
     * With no consumer the value is dropped silently.
     */
    public void setValue(Object value) {
        if (valueConsumer != null) {
            valueConsumer.accept(value);
        }
    }

    /**
     * Null when no supplier was given; BOOLEAN items read this as their checked state.
     */
    public Object getValue() {
        return valueSupplier == null ? null : valueSupplier.get();
    }

    public void addAction(ContextMenuAction action) {
        actions.add(action);
    }

    /**
     * Any element, even a separator created by {@link #createSeparatorMenuItem()},
     * appended as child to {@link ContextMenuAction} assumes isGroup == true
     * in this case we need to translate this abstract view as a menu in UI view.
     * @return true if this action is group of actions
     */
    public boolean isGroup() {
        // Group status depends only on having children, not on type, so even a SEPARATOR with
        // children renders as a submenu.
        return !actions.isEmpty();
    }

    public Collection<ContextMenuAction> getActions() {
        // Read-only view; change children through addAction and resetActions.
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
