/*
 * Marker subtype of ModelListener that adds no methods of its own.
 */
package com.fenvetro.dxchartpro.swing.chart;

import com.fenvetro.dxchartpro.base.ModelListener;

public interface TunableModelListener<M> extends ModelListener<M> {}
