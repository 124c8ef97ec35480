/*
 * Builds a single label that summarizes the chart. The parts are the symbol, then either the
 * aggregation period, the price range amount or the tick amount, then the time frame's time, and
 * for forex the price type, all joined with " · ". The text is built in the constructor and
 * rebuilt on every REPAINT event from the symbol model. `removeListeners` undoes the registration
 * made in the constructor.
 */
package com.fenvetro.dxchartpro.swing.ui.databox.line;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.core.indicators.symbol.SymbolModel;
import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.chart.InfoboxSettings;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxElementController;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;
import com.fenvetro.dxchartpro.theme.ThemeLoader;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class SymbolLineElement implements DataBoxElementController, ModelListener<IndicatorEvent> {

    private final JComponent view =
            DxJPanelFactory.createJPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    private final JLabel infoLabel;

    private final ChartController chartController;
    private final SymbolModel<?> model;

    public SymbolLineElement(ChartController chartController, SymbolModel<?> model, InfoboxSettings infoboxSettings) {
        this.chartController = chartController;
        this.model = model;
        // Starts empty; `updateInfoLabel` sets the text right after.
        infoLabel = DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildSymbolInfoOpenNANLabelId("info"), "");

        infoLabel.setFont(infoboxSettings.getWidgetFont());
        infoLabel.setForeground(ThemeLoader.getCurrentTheme().getAppTextColor().toColor());
        infoLabel.setBorder(BorderFactory.createEmptyBorder());

        updateInfoLabel();

        view.add(infoLabel);
        view.setOpaque(false);

        model.addModelListener(this);
    }

    @Override
    public JComponent getView() {
        return view;
    }

    @Override
    public void removeListeners() {
        model.removeModelListener(this);
    }

    @Override
    public void onModelChange(IndicatorEvent event) {
        // Events other than REPAINT leave the text unchanged.
        if (event == IndicatorEvent.REPAINT) {
            updateInfoLabel();
        }
    }

    /**
     * The three branches cover every representation. `hasAggregationPeriod` is false only for
     * RANGE_BAR, RENKO and TICK. `hasPriceRange` takes RANGE_BAR and RENKO, so the TICK branch
     * gets the remainder. A null representation counts as having an aggregation period.
     */
    private void updateInfoLabel() {
        ChartConfiguration configuration = chartController.getChartConfiguration();
        OhlcRepresentation representation = model.getSettings().getRepresentation();
        final Collection<String> info = new ArrayList<>();
        info.add(chartController.getSymbol());
        if (hasAggregationPeriod(representation)) {
            info.add(getAggrPeriod(configuration));
        } else if (hasPriceRange(representation)) {
            info.add(configuration.getPriceRangeAmount().toString());
        } else if (representation == OhlcRepresentation.TICK) {
            info.add(configuration.getTickAmount().toString());
        }
        info.add(configuration.getTimeFrame().getTime().toString());

        if (configuration.isSymbolForex()) {
            info.add(configuration.getPriceType().toString());
        }
        infoLabel.setText(String.join(" · ", info));
    }

    /**
     * A period with no leading digit gets a "1" prefix, and day or week periods are upper-cased.
     * Example: "d" becomes "1d", then "1D"; "5m" is returned unchanged.
     */
    private static String getAggrPeriod(ChartConfiguration configuration) {
        String aggrPeriod = configuration.getTimeFrame().getAggregation().toString();
        if (!Character.isDigit(aggrPeriod.charAt(0))) {
            aggrPeriod = '1' + aggrPeriod;
        }
        if (aggrPeriod.endsWith("d") || aggrPeriod.endsWith("w")) {
            aggrPeriod = aggrPeriod.toUpperCase();
        }
        return aggrPeriod;
    }

    private static boolean hasAggregationPeriod(OhlcRepresentation representation) {
        return representation != OhlcRepresentation.RANGE_BAR &&
                representation != OhlcRepresentation.RENKO &&
                representation != OhlcRepresentation.TICK;
    }

    private static boolean hasPriceRange(OhlcRepresentation representation) {
        return representation == OhlcRepresentation.RANGE_BAR ||
                representation == OhlcRepresentation.RENKO;
    }

}
