package com.fenvetro.dxchartpro.drawing.settings;

import javax.swing.event.ChangeListener;
import java.util.Date;

/**
 * A control of the drawing settings that edits a date.
 */
public interface SettingDateComponent<T> extends SettingComponent<T> {
    Date getValue();

    void setValue(Date date);

    /**
     * Listeners take the Swing ChangeEvent type.
     */
    void addChangeListener(ChangeListener listener);
}
