/*
 * Source of search strings for filtering, with a tooltip and a view.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.dialog;

import javax.swing.JComponent;

import rx.Observable;

public interface SearchField {

	Observable<String> getObservableSearchString();

	void setTooltipText(String text);

	JComponent getView();
}
