/*
 * Shows one text line that sums up the chart: the symbol, a bar-size part chosen by the OHLC
 * representation, the time frame's time and, for forex symbols, the price type. The parts are
 * joined with a middle-dot separator. The text is built at construction and rebuilt on each
 * REPAINT event from the model, which this element listens to until removeListeners is called. The
 * text color is read from the theme only once, at construction.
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

/**
 * Shows main parameters of a symbol over the Info-Box.
 * Single line element.
 */
public class SymbolLineElement implements DataBoxElementController, ModelListener<IndicatorEvent> {

    /**
     * A left-aligned flow layout with zero gaps keeps the label flush with the panel edge.
     */
    private final JComponent view = DxJPanelFactory.createJPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    private final JLabel infoLabel;
    private final ChartController chartController;
    private final SymbolModel<?> model;

    public SymbolLineElement(ChartController chartController, SymbolModel<?> model, InfoboxSettings infoboxSettings) {
        this.chartController = chartController;
        this.model = model;

        // The label starts empty and updateInfoLabel fills it right away.
        infoLabel = DxJLabelFactory.createJLabel(
            JLabelUpdateIdUtil.buildSymbolInfoOpenNANLabelId("info"),
            ""
        );
        infoLabel.setFont(infoboxSettings.getWidgetFont());
        infoLabel.setForeground(ThemeLoader.getCurrentTheme().getAppTextColor().toColor());
        infoLabel.setBorder(BorderFactory.createEmptyBorder());
        updateInfoLabel();

        view.add(infoLabel);
        view.setOpaque(false);
        // The listener is registered last, after the label has its first text and is attached to
        // the view.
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
        // Only REPAINT refreshes the text; every other event is ignored.
        if (event == IndicatorEvent.REPAINT) {
            updateInfoLabel();
        }
    }

    private void updateInfoLabel() {
        ChartConfiguration configuration = chartController.getChartConfiguration();
        OhlcRepresentation representation = model.getSettings().getRepresentation();

        // Insertion order is display order.
        Collection<String> info = new ArrayList<>();
        info.add(chartController.getSymbol());

        // The branches are checked in order. A representation with an aggregation period shows
        // that period, range bar and Renko show the price-range amount, and TICK shows the tick
        // amount. Any other representation adds no bar-size part.
        if (representation.hasAggregationPeriod()) {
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

        // For example, the parts ["ABC", "5m", "T"] become "ABC · 5m · T".
        infoLabel.setText(String.join(" \u00B7 ", info));
    }

    /**
     * Makes the aggregation text start with a count and upper-cases day and week units. For
     * example, "d" becomes "1d" and then "1D", "w" becomes "1W", and "5m" stays unchanged.
     * Upper-casing applies to the whole string.
     */
    private static String getAggrPeriod(ChartConfiguration configuration) {
        String aggrPeriod = configuration.getTimeFrame().getAggregation().toString();
        if (!Character.isDigit(aggrPeriod.charAt(0))) {
            aggrPeriod = "1" + aggrPeriod;
        }
        if (aggrPeriod.endsWith("d") || aggrPeriod.endsWith("w")) {
            aggrPeriod = aggrPeriod.toUpperCase();
        }
        return aggrPeriod;
    }

    /**
     * Range bars and Renko count as price-range representations, so they show the price-range
     * amount.
     */
    private static boolean hasPriceRange(OhlcRepresentation representation) {
        return representation == OhlcRepresentation.RANGE_BAR ||
                representation == OhlcRepresentation.RENKO;
    }
}
