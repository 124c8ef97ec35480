/*
 * Abstract base for line-style transferable elements. It keeps the `TransferableElement` behavior
 * and only replaces the layout with a `MigLayout` built from style constraints.
 */
package com.fenvetro.dxchartpro.swing.ui.databox.line;

import com.fenvetro.dxchartpro.core.indicators.symbol.TunableIndicatorModel;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.ui.databox.infobox.TransferableElement;

import net.miginfocom.swing.MigLayout;

public abstract class TransferableLineElement<M extends TunableIndicatorModel> extends TransferableElement<M> {

    /**
     * Style values read once per class; they supply the element and column constraints.
     */
    private static final StylesParser STYLES = StylesParser.instantiate();

    protected TransferableLineElement(ChartController chartController, M indicatorModel) {
        super(chartController, indicatorModel);
        setLayout(new MigLayout(
                STYLES.TRANSFERABLE_LINE_LAYOUT_ELEMENT_CONSTRAINT,
                STYLES.TRANSFERABLE_LINE_LAYOUT_COL_CONSTRAINT
        ));
    }

}
