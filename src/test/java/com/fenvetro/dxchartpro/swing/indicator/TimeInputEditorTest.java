package com.fenvetro.dxchartpro.swing.indicator;

import com.fenvetro.dxchartpro.indicator.api.TimeIndicatorInputDescription;
import com.fenvetro.dxchartpro.swing.HostSpecificationReference;
import com.fenvetro.dxchartpro.swing.TestHostSpecification;
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeel;

import org.junit.jupiter.api.Test;

import java.time.LocalTime;
import java.time.ZoneId;

import javax.swing.JSpinner;

import static org.junit.jupiter.api.Assertions.assertEquals;

class TimeInputEditorTest {
    @Test
    void holdsTheTimeOfDayAndStepsByMinutes() {
        TestHostSpecification.install();
        // the spinner factory expects the theme's line border on spinners
        ThemeLookAndFeel.update();
        TimeInputEditor editor = new TimeInputEditor(
                new TimeIndicatorInputDescription("start", "Start", "Session start", "", "", LocalTime.of(9, 30)));
        assertEquals(LocalTime.of(9, 30), localTime(editor));

        editor.setEditorValue("10:00");
        assertEquals(LocalTime.of(9, 30), localTime(editor));
        JSpinner spinner = (JSpinner) editor.getComponent();
        spinner.setValue(spinner.getNextValue());
        assertEquals(LocalTime.of(9, 31), localTime(editor));
        assertEquals(HostSpecificationReference.getLocaleProvider().getDefaultLocale(), spinner.getLocale());
    }

    private static LocalTime localTime(TimeInputEditor editor) {
        return editor.getEditorValue().toInstant().atZone(ZoneId.systemDefault()).toLocalTime();
    }
}
