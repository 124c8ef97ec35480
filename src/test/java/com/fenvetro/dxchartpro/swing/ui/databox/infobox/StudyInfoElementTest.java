/*
 * Checks how a study info element shows a plot value while the crosshair moves. The test picks the
 * first study with exactly one plot, no labels and no plot candles. It wraps that study in a
 * StudyModel and feeds the element a two candle list: the first candle has the value 101.5 and the
 * second has no plot point. The last label of the element's view must show "101.5" and then "N/A".
 */
package com.fenvetro.dxchartpro.swing.ui.databox.infobox;

import com.dxfeed.event.candle.Candle;
import com.dxfeed.event.candle.CandleType;
import com.fenvetro.dxchartpro.core.indicators.StudyModel;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPackageDescription;
import com.fenvetro.dxchartpro.indicator.api.PlotPoint;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.chart.InfoboxSettings;
import com.fenvetro.dxchartpro.swing.tools.TestCharts;

import org.junit.jupiter.api.Test;

import java.awt.Font;
import java.text.NumberFormat;
import java.util.HashSet;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;

class StudyInfoElementTest {
    /** A candle with the value 101.5 for every plot, or with no value when {@code value} is null. */
    private static ChartCandle candle(Double value) {
        // Only time, OHLC and plot point lookup are implemented. Time is 0 and the Candle is
        // empty, so only the plot value can affect the shown text.
        return new ChartCandle() {
            public long getTime() { return 0; }
            public Candle getOhlc() { return new Candle(); }
            public PlotPoint getPlotPoint(ChartlessIndicatorSubscription subscription, String plotId) {
                // The anonymous PlotPoint returns the captured value and ignores setValue, so the
                // element cannot change what a later read returns.
                return value == null ? null : new PlotPoint(null) {
                    public Object getValue() { return value; }
                    public void setValue(Object v) {}
                };
            }
        };
    }

    @Test
    void aCandleWithoutAPlotValueShowsNotAvailable() throws Exception {
        ChartController chart = TestCharts.create();
        IndicatorPackageDescription pack = null;
        IndicatorDescription study = null;
        for (IndicatorPackageDescription p : chart.getIndicators().getPackages()) {
            for (IndicatorDescription d : p.getIndicators()) {
                // The study == null check keeps the first match across all packages. Later studies
                // that also qualify are ignored.
                if (study == null && d.getPlots().size() == 1 && d.getLabels().isEmpty() && d.getPlotCandles().isEmpty()) {
                    pack = p;
                    study = d;
                }
            }
        }
        StudyModel model = StudyModel.create(
            new ChartlessIndicatorSubscription(pack, study, null, new HashSet<>(study.getPlots())));
        ValueList<ChartCandle> candles = new ValueList<>() {
            public int getCount() { return 2; }
            // Index 0 yields a plot value of 101.5. Index 1 passes null, which makes getPlotPoint
            // return null rather than a point holding null.
            public ChartCandle getElement(int index) { return candle(index == 0 ? 101.5 : null); }
        };
        InfoboxSettings settings = new InfoboxSettings();
        // A fixed font is set in the settings before the element is built on the event thread.
        settings.setWidgetFont(new Font("Sans", Font.PLAIN, 10));
        SwingUtilities.invokeAndWait(() -> {
            StudyInfoElement element = new StudyInfoElement(model, chart, settings, false);
            NumberFormat format = NumberFormat.getInstance(Locale.US);
            // Moving to index 0 with a US NumberFormat formats 101.5 as "101.5".
            element.onCrosshairPositionChange(candles, 0, null, format, null, CandleType.MINUTE);
            // The value label is taken to be the last child of the element's view. The same label
            // object is read again after the second move.
            JLabel value = (JLabel) element.getView().getComponent(element.getView().getComponentCount() - 1);
            assertEquals("101.5", value.getText());
            element.onCrosshairPositionChange(candles, 1, null, format, null, CandleType.MINUTE);
            // Index 1 has no plot point, so the same label must switch to "N/A" rather than keep
            // the previous value.
            assertEquals("N/A", value.getText());
        });
    }
}
