/*
 * Gives access to one tunable indicator model of type T.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.dialog;

import com.fenvetro.dxchartpro.core.indicators.symbol.TunableIndicatorModel;

public interface TunableIndicatorModelHolder<T extends TunableIndicatorModel> {

	T getModel();
}
