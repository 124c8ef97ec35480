package com.fenvetro.dxchartpro.swing.chart.indicators.dialog;

import com.fenvetro.dxchartpro.core.indicators.StudyModel;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotDescription;
import com.fenvetro.dxchartpro.swing.chart.indicators.popup.StudyItem;

import java.util.HashSet;
import java.util.Set;

/**
 * Class that contains util methods.
 */
class IndicatorsUtils {

	private IndicatorsUtils() {
	}

	/**
	 * Creates a study model subscribed to all plots of the given indicator.
	 *
	 * @param studyItem indicator
	 * @return new indicator
	 */
	static StudyModel createStudyModel(StudyItem studyItem) {
		IndicatorDescription indicator = studyItem.getDescription();
		// Copied into a set so the subscription covers every plot, once each.
		Set<IndicatorPlotDescription> plots = new HashSet<>(indicator.getPlots());
		return StudyModel.create(new ChartlessIndicatorSubscription(studyItem.getPack(), indicator, null, plots));
	}
}
