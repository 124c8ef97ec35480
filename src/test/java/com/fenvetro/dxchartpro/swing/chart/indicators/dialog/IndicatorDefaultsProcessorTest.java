/*
 * Checks saving, restoring and clearing indicator input defaults through
 * IndicatorDefaultsProcessor on a test chart. It picks the first indicator that has an integer
 * input and changes that input. It saves the changed value as the default, then checks that reset
 * restores it and that a newly added study uses it. After a reset to factory defaults, the input
 * is left unset.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.dialog;

import com.fenvetro.dxchartpro.core.indicators.StudyModel;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPackageDescription;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.chart.indicators.popup.StudyItem;
import com.fenvetro.dxchartpro.swing.tools.TestCharts;

import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class IndicatorDefaultsProcessorTest {
    @Test
    void savedDefaultsAreRestoredAndFactoryDefaultsComeBack() throws Exception {
        ChartController chart = TestCharts.create();
        IndicatorPackageDescription pack = null;
        IndicatorDescription study = null;
        IndicatorInputDescription<?> length = null;
        // Goes through packages, indicators and inputs in order. The null check keeps the first
        // input whose default value is an Integer.
        for (IndicatorPackageDescription p : chart.getIndicators().getPackages()) {
            for (IndicatorDescription d : p.getIndicators()) {
                for (IndicatorInputDescription<?> input : d.getInputs()) {
                    if (length == null && input.getDefaultValue() instanceof Integer) {
                        pack = p;
                        study = d;
                        length = input;
                    }
                }
            }
        }
        // Fails with a NullPointerException if no indicator has an integer input.
        int factory = (Integer) length.getDefaultValue();
        StudyModel model = IndicatorsUtils.createStudyModelWithDefaultValues(pack, study);
        IndicatorDefaultsProcessor processor = new IndicatorDefaultsProcessor(chart.getChartConfiguration(), chart.getIndicators());
        processor.setSelectedModel(model);
        // Saving as defaults stays disabled while the model still has its factory values.
        assertFalse(processor.isSaveAsDefaultsEnabled());

        setInput(model, length, factory + 5);
        assertTrue(processor.isSaveAsDefaultsEnabled());
        processor.saveAsDefault();
        // The value set after saving is changed again, so resetting must bring back the saved
        // factory + 5 rather than factory + 9.
        setInput(model, length, factory + 9);
        processor.resetToDefaults();
        assertEquals(factory + 5, model.getIndicatorSubscription().getInputValues().get(length));

        // a study added with defaults takes the saved ones under a subscription of its own
        StudyModel added = IndicatorsUtils.createStudyModel(chart.getChartConfiguration(), new StudyItem(pack, study), true);
        assertEquals(factory + 5, added.getIndicatorSubscription().getInputValues().get(length));
        // The added study gets the saved value under its own subscription id, not the edited
        // model's id.
        assertNotEquals(model.getIndicatorSubscription().getId(), added.getIndicatorSubscription().getId());

        processor.resetDefaultsToFactory();
        processor.resetToDefaults();
        // a study made from the factory sets no input, so the description's default applies again
        assertFalse(model.getIndicatorSubscription().getInputValues().containsKey(length));
    }

    private static void setInput(StudyModel model, IndicatorInputDescription<?> input, int value) {
        ChartlessIndicatorSubscription sub = model.getIndicatorSubscription();
        // The input map is copied and a new subscription is built with the same id, pack,
        // indicator and plots. The old subscription's map is never written to.
        Map<IndicatorInputDescription<?>, Object> values = new HashMap<>(sub.getInputValues());
        values.put(input, value);
        model.setIndicatorSubscription(new ChartlessIndicatorSubscription(sub.getId(), sub.getPack(), sub.getIndicator(), values, sub.getPlots()));
    }
}
