/*
 * Base class for draggable info-box line elements. The constructor sets a MigLayout from shared
 * styles and routes mouse-moved events through DataboxUtils. addControls then appends an indicator
 * state component after the inherited controls.
 */
package com.fenvetro.dxchartpro.swing.ui.databox.line;

import com.fenvetro.dxchartpro.core.indicators.symbol.TunableIndicatorModel;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.ui.databox.DataboxUtils;
import com.fenvetro.dxchartpro.swing.ui.databox.IndicatorStateComponent;
import com.fenvetro.dxchartpro.swing.ui.databox.infobox.TransferableElement;

import net.miginfocom.swing.MigLayout;

public abstract class TransferableLineElement<M extends TunableIndicatorModel> extends TransferableElement<M> {

    private static final StylesParser STYLES = StylesParser.instantiate();
    protected TransferableLineElement(ChartController chartController, M indicatorModel) {
        super(chartController, indicatorModel);
        setLayout(new MigLayout(
            STYLES.TRANSFERABLE_LINE_LAYOUT_ELEMENT_CONSTRAINT,
            STYLES.TRANSFERABLE_LINE_LAYOUT_COL_CONSTRAINT
        ));
        DataboxUtils.setMouseMovedEventsToIndicatorsComponentDispatch(this);
    }

    @Override
    public TransferableElement<M> addControls() {
        super.addControls();
        // The state component is built from the chart's controls, the model's indicator
        // subscription and the chart data.
        add(new IndicatorStateComponent(getChartController().getControls(), indicatorModel.getIndicatorSubscription(), getChartData()));
        return this;
    }
}
