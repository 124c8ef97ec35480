/*
 * Edits the time of a drawing point with two controls side by side, a date editor and a
 * time-of-day spinner, and keeps them in step with the point's time held by the adapter. A change
 * in either control merges the date from one with the time of day from the other and writes the
 * result to the adapter. A listener on the drawing model pushes the adapter's time back into both
 * controls whenever the model changes.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.settings.SettingDateComponent;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.swing.drawing.point.DrawingPointPanelAdapter;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;

public class DrawingPointPanelDateTime extends JPanel {
    private final DrawingPointPanelAdapter adapter;
    private final SettingDateComponent<JComponent> dateEditor;
    private final JSpinner timeSpinner;

    public DrawingPointPanelDateTime(DrawingPointPanelAdapter adapter,
                                     DrawingsSettingsFactory<JComponent> settingsFactory) {
        super(new GridBagLayout());
        this.adapter = adapter;
        // Order matters: adapter must be set before the editors are created, since both read
        // adapter.getTime(), and both editors must exist before the model listener is added, since
        // it writes to them.
        this.dateEditor = createDateEditor(settingsFactory);
        this.timeSpinner = createTimeSpinner(settingsFactory);
        adapter.getModel().addModelListener(createDateTimeModelListener());
        // buildGridBagConstraints adds the date editor at column 0 as a side effect, so the
        // spinner lands in column 1 with a 10-pixel left gap.
        add(timeSpinner, buildGridBagConstraints());
    }

    protected SettingDateComponent<JComponent> createDateEditor(DrawingsSettingsFactory<JComponent> settingsFactory) {
        SettingDateComponent<JComponent> dateEditor =
            settingsFactory.createDateComponent(adapter.getTime());
        dateEditor.addChangeListener(e -> updateDate());
        return dateEditor;
    }

    protected JSpinner createTimeSpinner(DrawingsSettingsFactory<JComponent> settingsFactory) {
        JSpinner spinner = settingsFactory.createTimeSpinner(adapter.getTime());
        spinner.addChangeListener(e -> updateDate());
        return spinner;
    }

    private ModelListener<DrawingEvent> createDateTimeModelListener() {
        return TunableDrawingHelper.createDrawingModelChangeListener(() -> {
            long time = adapter.getTime();
            dateEditor.setValue(new Date(time));
            timeSpinner.setValue(new Date(time));
        });
    }

    private void updateDate() {
        Date date = dateEditor.getValue();
        Date time = (Date) timeSpinner.getValue();
        adapter.setTime(join(date, time));
    }

    // Takes the calendar date from the first argument and the time of day from the second
    private static long join(Date date, Date time) {
        Calendar calendarDate = Calendar.getInstance();
        calendarDate.setTime(date);
        Calendar calendarTime = Calendar.getInstance();
        calendarTime.setTime(time);
        // Starts from the current moment in the default time zone, then overwrites every field
        // down to milliseconds, so nothing of the current time is left. For example, a date part
        // of day D and a time part of 14:30:15.250 yield D at 14:30:15.250.
        Calendar result = Calendar.getInstance();
        result.set(Calendar.YEAR, calendarDate.get(Calendar.YEAR));
        result.set(Calendar.MONTH, calendarDate.get(Calendar.MONTH));
        result.set(Calendar.DAY_OF_MONTH, calendarDate.get(Calendar.DAY_OF_MONTH));
        result.set(Calendar.HOUR_OF_DAY, calendarTime.get(Calendar.HOUR_OF_DAY));
        result.set(Calendar.MINUTE, calendarTime.get(Calendar.MINUTE));
        result.set(Calendar.SECOND, calendarTime.get(Calendar.SECOND));
        result.set(Calendar.MILLISECOND, calendarTime.get(Calendar.MILLISECOND));
        return result.getTimeInMillis();
    }

    // Adds the date editor in the first cell and returns constraints for the next one
    private GridBagConstraints buildGridBagConstraints() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        add((Component) dateEditor.getView(), gbc);
        gbc.insets.left = 10;
        gbc.gridx++;
        return gbc;
    }
}
