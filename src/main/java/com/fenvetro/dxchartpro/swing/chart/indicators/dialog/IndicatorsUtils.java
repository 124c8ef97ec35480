package com.fenvetro.dxchartpro.swing.chart.indicators.dialog;

import com.fenvetro.dxchartpro.core.indicators.StudyModel;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPackageDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotDescription;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.IndicatorId;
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
		return createStudyModelWithDefaultValues(studyItem.getPack(), studyItem.getDescription());
	}

	/**
	 * Creates a study model for the indicator; with useDefaults the defaults saved in the
	 * configuration for this indicator, if any, are taken instead of the factory values.
	 */
	static StudyModel createStudyModel(ChartConfiguration chartConfiguration, StudyItem studyItem, boolean useDefaults) {
		StudyModel defaults = useDefaults ? chartConfiguration.getDefaultsForIndicatorModels()
			.get(new IndicatorId(studyItem.getPack(), studyItem.getDescription())) : null;
		return defaults == null ? createStudyModel(studyItem) : createStudyModelCopy(defaults);
	}

	static StudyModel createStudyModelWithDefaultValues(IndicatorPackageDescription pack, IndicatorDescription indicator) {
		// Copied into a set so the subscription covers every plot, once each.
		Set<IndicatorPlotDescription> plots = new HashSet<>(indicator.getPlots());
		return StudyModel.create(new ChartlessIndicatorSubscription(pack, indicator, null, plots));
	}

	/**
	 * Deep copy of the model under a subscription of its own, so the copy never shares the
	 * original's computed data.
	 */
	static StudyModel createStudyModelCopy(StudyModel model) {
		StudyModel copy = new StudyModel();
		copy.assignFrom(model);
		ChartlessIndicatorSubscription subscription = copy.getIndicatorSubscription();
		copy.setIndicatorSubscription(new ChartlessIndicatorSubscription(subscription.getPack(),
			subscription.getIndicator(), subscription.getInputValues(), subscription.getPlots()));
		return copy;
	}
}
