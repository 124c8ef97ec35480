/*
 * Checks that an inputs panel built from one date input and one time input reports each default as
 * a LocalDate and a LocalTime. It also checks that values given to setInputValues come back
 * unchanged from getInputValues. The host specification and the theme look and feel are set before
 * the panel is built.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.settings;

import com.fenvetro.dxchartpro.indicator.api.DateIndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.TimeIndicatorInputDescription;
import com.fenvetro.dxchartpro.swing.TestHostSpecification;
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeel;

import org.junit.jupiter.api.Test;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

class IndicatorInputsPanelTest {
    @Test
    void dateAndTimeInputsComeBackAsTheLocalDateAndTimeSet() {
        TestHostSpecification.install();
        // the spinner factory expects the theme's line border on spinners
        ThemeLookAndFeel.update();
        DateIndicatorInputDescription from =
                new DateIndicatorInputDescription("from", "From", "First day", "", "", LocalDate.of(2024, 1, 2));
        TimeIndicatorInputDescription start =
                new TimeIndicatorInputDescription("start", "Start", "Session start", "", "", LocalTime.of(9, 30));
        IndicatorInputsPanel panel = new IndicatorInputsPanel(List.<IndicatorInputDescription<?>>of(from, start));
        // The map is keyed by the input descriptions themselves, so each description is matched
        // with its own typed value.
        assertEquals(Map.of(from, LocalDate.of(2024, 1, 2), start, LocalTime.of(9, 30)), panel.getInputValues());

        // The new values differ from the defaults (a month end, the last minute of the day), so a
        // panel that ignored setInputValues would fail the next assertion.
        panel.setInputValues(Map.of(from, LocalDate.of(2024, 3, 31), start, LocalTime.of(23, 59)));
        assertEquals(Map.of(from, LocalDate.of(2024, 3, 31), start, LocalTime.of(23, 59)), panel.getInputValues());
    }
}
