/*
 * Holds a single tunable indicator model as a table row entity, fixed at construction and returned
 * as given, null included.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.dialog.impl;

import com.fenvetro.dxchartpro.core.indicators.symbol.TunableIndicatorModel;
import com.fenvetro.dxchartpro.swing.chart.indicators.dialog.TunableIndicatorModelHolder;

public class DefaultIndicatorModelHolderTunable<T extends TunableIndicatorModel> implements TunableIndicatorModelHolder<T> {

    private final T indicatorModel;

    public DefaultIndicatorModelHolderTunable(T indicatorModel) {
        this.indicatorModel = indicatorModel;
    }

    @Override
    public T getModel() {
        return indicatorModel;
    }
}
