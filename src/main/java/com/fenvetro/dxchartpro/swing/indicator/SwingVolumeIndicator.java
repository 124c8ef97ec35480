/*
 * Adapts the volume indicator to Swing. An anonymous SwingIndicatorData builds the data box
 * elements for each data box mode, using the indicator's model. The constructor reads the chart
 * settings once from the chart model's configuration, and getChartSettings then serves that stored
 * reference.
 */
package com.fenvetro.dxchartpro.swing.indicator;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.MarkerPlotPainter;
import com.fenvetro.dxchartpro.core.indicators.plot.PaintingStrategySettings;
import com.fenvetro.dxchartpro.core.indicators.volume.VolumeIndicator;
import com.fenvetro.dxchartpro.core.indicators.volume.VolumeModel;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.chart.InfoboxSettings;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawings;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxElementController;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxMode;
import com.fenvetro.dxchartpro.swing.ui.databox.infobox.VolumeInfoElement;
import com.fenvetro.dxchartpro.swing.ui.databox.line.VolumeLineElement;

import java.util.Collection;
import java.util.Collections;

/**
 * Swing version of volume indicator.
 */
public class SwingVolumeIndicator extends VolumeIndicator<ActivatableDrawing<?>, SwingDrawings>
		implements SwingIndicator {

	/**
	 * This field initializer runs after the super constructor returns, so the inherited model is
	 * already set when the anonymous class reads it.
	 */
	private final SwingIndicatorData<?> swingData = new SwingIndicatorData<SwingVolumeIndicator>(this) {
		@Override
		public Collection<DataBoxElementController> createDataBoxElement(DataBoxMode mode, ChartController chartController, InfoboxSettings infoboxSettings, ChartData<?> chartData) {
			// LINE gets a line element with its controls added. INFOBOX and FIXED_INFOBOX share
			// one branch, and the boolean marks the fixed variant. Any other mode leaves the
			// switch and reaches the exception below. A null mode throws NullPointerException from
			// the switch itself.
			switch (mode) {
			case LINE:
				return Collections.singleton(new VolumeLineElement(model, chartController, infoboxSettings).addControls());
			case INFOBOX:
			case FIXED_INFOBOX:
				return Collections.singleton(new VolumeInfoElement(model, chartController, infoboxSettings, mode == DataBoxMode.FIXED_INFOBOX));
			}
			throw new IllegalArgumentException("unsupported databox mode: " + mode);
		}
	};
	/**
	 * Captured once in the constructor, so getChartSettings returns this reference and does not
	 * re-read the configuration.
	 */
	private final ChartSettings chartSettings;

	public SwingVolumeIndicator(VolumeModel volumeModel, ChartModel<?, ?> chartModel, SwingDrawings drawings, MarkerPlotPainter<Double, PaintingStrategySettings> painter) {
		super(volumeModel, chartModel, drawings, painter);
		chartSettings = chartModel.getConfiguration().getChartSettings();
	}

	@Override
	public SwingIndicatorData<?> getSwingData() {
		return swingData;
	}

	@Override
	public ChartSettings getChartSettings() {
		return chartSettings;
	}
}
