/*
 * Drives the settings panel of an indicator on a test chart and checks that edits made through its
 * widgets reach the study model. The first test picks a study from the chart's packages and builds
 * the model and panel on the event thread. It then changes an integer input, a plot colour and a
 * line style through the panel's components and reads them back from the subscription and the plot
 * settings. The second test builds an indicator whose only input is a colour that is tied to no
 * plot, and checks that the panel offers a separate panel for it. find walks the component tree to
 * reach widgets that the panel does not expose.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.settings;

import com.fenvetro.dxchartpro.chart.IndicatorsController;
import com.fenvetro.dxchartpro.core.indicators.StudyModel;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotSettings;
import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.ColorIndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorBuilder;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPackageDescription;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.fenvetro.dxchartpro.swing.base.colorpicker.ColorButton;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.chart.indicators.dialog.impl.DefaultIndicatorSettingsUIFactory;
import com.fenvetro.dxchartpro.swing.drawing.IndicatorPlotLineStyleLocalized;
import com.fenvetro.dxchartpro.swing.tools.TestCharts;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StudySettingsPanelTest {
    @Test
    void inputPlotColourAndLineStyleReachTheStudy() throws Exception {
        ChartController chart = TestCharts.create();
        IndicatorPackageDescription pack = null;
        IndicatorDescription study = null;
        IndicatorInputDescription<?> length = null;
        // Scans every package, study and input, keeping the first input with an Integer default in
        // a study that has plots; the length == null guard stops later matches from overwriting
        // it. If nothing matches, pack, study and length stay null and study.getPlots() below
        // throws a NullPointerException.
        for (IndicatorPackageDescription p : chart.getIndicators().getPackages()) {
            for (IndicatorDescription d : p.getIndicators()) {
                for (IndicatorInputDescription<?> input : d.getInputs()) {
                    if (length == null && input.getDefaultValue() instanceof Integer && !d.getPlots().isEmpty()) {
                        pack = p;
                        study = d;
                        length = input;
                    }
                }
            }
        }
        // Every plot of the chosen study is passed in the set, so every plot is subscribed.
        StudyModel model = StudyModel.create(
            new ChartlessIndicatorSubscription(pack, study, null, new HashSet<>(study.getPlots())));
        List<IndicatorEvent> events = new ArrayList<>();
        // Events are collected from this point on, so the RECALCULATE check below can see the one
        // caused by the input edit.
        model.addModelListener(events::add);
        // A one-element array lets the lambda on the event thread hand the panel back;
        // invokeAndWait returns only after it is set.
        IndicatorSettingsPanel[] panel = new IndicatorSettingsPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            // The model is added to an indicators controller for the chart's configuration before
            // its settings panel is built.
            new IndicatorsController(chart.getChartConfiguration()).addIndicator(model);
            panel[0] = new DefaultIndicatorSettingsUIFactory(chart.getChartConfiguration()).createIndicatorSettingsPanel(model);
        });

        // Copied into a final local because the lambda cannot capture length, which the loop
        // reassigned.
        IndicatorInputDescription<?> input = length;
        SwingUtilities.invokeAndWait(() -> {
            IndicatorInputsPanel inputs = panel[0].getIndicatorParameterInputsPanel();
            Map<IndicatorInputDescription<?>, Object> values = inputs.getInputValues();
            // Raises the length by 3, so a default of 14 becomes 17; setInputValues puts it into
            // the fields, and the assertion after this block expects editingStopped to carry it
            // into the subscription.
            values.put(input, (Integer) values.get(input) + 3);
            inputs.setInputValues(values);
            inputs.editingStopped();
        });
        assertEquals((Integer) input.getDefaultValue() + 3, model.getIndicatorSubscription().getInputValues().get(input));
        assertTrue(events.contains(IndicatorEvent.RECALCULATE), events.toString());
        // a typed length below the input's minimum is refused and never reaches the study
        SwingUtilities.invokeAndWait(() -> {
            // The first formatted text field anywhere in the inputs panel is taken as the length
            // field; commitEdit with "0" must throw, so the field's committed value stays as it
            // was.
            JFormattedTextField field = find(panel[0].getIndicatorParameterInputsPanel(), JFormattedTextField.class).get(0);
            field.setText("0");
            assertThrows(ParseException.class, field::commitEdit);
        });
        // Still the default plus 3, so the refused text did not change the subscription.
        assertEquals((Integer) input.getDefaultValue() + 3, model.getIndicatorSubscription().getInputValues().get(input));

        // The settings of the study's first plot are fetched before the edits, so the same object
        // is read back after them.
        PlotSettings plot = model.getPlotsSettings().get(study.getPlots().get(0));
        SwingUtilities.invokeAndWait(() -> {
            IndicatorPlotPanel plotPanel = find(panel[0], IndicatorPlotPanel.class).get(0);
            // Sets and notifies the first colour button in the first plot panel; the assertion
            // below expects magenta to reach the plot settings.
            find(plotPanel, ColorButton.class).get(0).setColorAndNotify(ChartColor.valueOf(Color.MAGENTA));
            for (JComboBox<?> box : find(plotPanel, JComboBox.class)) {
                // Line-style combos are recognised by the type of their first item, because the
                // plot panel can also hold other combo boxes.
                if (box.getItemAt(0) instanceof IndicatorPlotLineStyleLocalized) {
                    box.setSelectedItem(IndicatorPlotLineStyleLocalized.convert(IndicatorPlotLineStyle.DOTTED));
                }
            }
        });
        assertEquals(ChartColor.valueOf(Color.MAGENTA), plot.getColor());
        assertEquals(IndicatorPlotLineStyle.DOTTED, plot.getLineStyle());
    }

    @Test
    void aColourInputRelatedToNothingGetsItsOwnPanel() throws Exception {
        ChartController chart = TestCharts.create();
        // Takes the plots of the first study that has any, so the new indicator has plots while
        // its one colour input is tied to none of them.
        IndicatorDescription study = chart.getIndicators().getPackages().stream()
            .flatMap(p -> p.getIndicators().stream()).filter(d -> !d.getPlots().isEmpty()).findFirst().get();
        IndicatorDescription indicator = new IndicatorBuilder("colours", "colours", "", "", "")
            .addPlots(study.getPlots())
            .addInputs(new ColorIndicatorInputDescription("colour", "colour", "", null, null, ChartColor.valueOf(Color.RED)))
            .addDoesIndicatorOverrideColorSettings(true)
            .toIndicator();
        IndicatorPackageDescription pack = new IndicatorPackageDescription("pack", "pack", "", "", "", List.of(indicator));
        StudyModel model = StudyModel.create(
            new ChartlessIndicatorSubscription(pack, indicator, null, new HashSet<>(indicator.getPlots())));
        IndicatorSettingsPanel[] panel = new IndicatorSettingsPanel[1];
        SwingUtilities.invokeAndWait(() ->
            panel[0] = new DefaultIndicatorSettingsUIFactory(chart.getChartConfiguration()).createIndicatorSettingsPanel(model));
        assertNotNull(panel[0].getIndicatorUnlinkedColorsPanel());
    }

    /**
     * Depth-first search that collects every descendant of the given type in component order. A
     * match that is itself a container is still searched, so nested matches are included too. With
     * no match the list is empty, and callers that use get(0) then throw
     * IndexOutOfBoundsException.
     */
    static <T> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }
}
