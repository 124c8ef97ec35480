package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.SimpleModel;
import com.fenvetro.dxchartpro.event.DrawingEvent;

/**
 * An on/off option of a drawing; a change fires REPAINT.
 */
public class CheckboxModel extends SimpleModel<DrawingEvent> implements ToggleableModel {

    /**
     * The current state of the option. Only this flag is compared in equals and hashed.
     */
    private boolean enabled;

    public CheckboxModel(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Fires even when the new value equals the old one.
        fireModelChanged(DrawingEvent.REPAINT);
    }

    @Override
    public void fireModelChanged() {
        fireModelChanged(DrawingEvent.REPAINT);
    }

    @Override
    public CheckboxModel clone() throws CloneNotSupportedException {
        return (CheckboxModel) super.clone();
    }

    @Override
    public boolean equals(Object o) {
        // Only the flag is compared, so any two boxes in the same state are equal.
        return o instanceof CheckboxModel && ((CheckboxModel) o).enabled == enabled;
    }

    @Override
    public int hashCode() {
        return Boolean.hashCode(enabled);
    }
}
