/*
 * Builds a fresh drawing model for a chosen drawing mode. The model class comes from DrawingsInfo.
 * The model is then either a clone of the default saved for that class in the chart configuration,
 * or a new instance made reflectively from the chart settings and colored from the chart
 * specification's primary palette. Both dependencies are fixed at construction and read on every
 * call.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.Colorable;
import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.drawing.DrawingWithBackground;
import com.fenvetro.dxchartpro.drawing.DrawingWithSegments;
import com.fenvetro.dxchartpro.drawing.HighlighterModel;
import com.fenvetro.dxchartpro.drawing.SegmentModel;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;
import com.fenvetro.dxchartpro.swing.chart.GuiChartSpecification;
import com.fenvetro.dxchartpro.theme.ChartPalette;

import java.lang.reflect.Constructor;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides access to default models provided by this package for given {@link DrawingMode}
 * Uses custom defaults provided by {@link ChartConfiguration} if applicable
 */
public class DrawingModelFactory {
	private static final Logger log = LoggerFactory.getLogger(DrawingModelFactory.class);
	private static final int DEFAULT_DRAWING_COLOR = 0;
	private static final int DEFAULT_DRAWING_BACKGROUND_COLOR = 9;

	private final ChartConfiguration configuration;
	private final GuiChartSpecification<? extends ChartControlsContainer> chartSpecification;

	public DrawingModelFactory(
			ChartConfiguration configuration,
			GuiChartSpecification<? extends ChartControlsContainer> chartSpecification) {
		this.configuration = configuration;
		this.chartSpecification = chartSpecification;
	}

	/**
	 * Rejects NO first, then modes with no registered model class. With custom defaults enabled, a
	 * saved default is returned as a clone, so callers never receive the stored instance. If
	 * cloning fails, the failure is logged and the method falls through to building a new model.
	 */
	public DrawingModel createDefaultModel(DrawingMode drawingMode, boolean useCustomDefaults) {
		if (drawingMode == DrawingMode.NO) {
			throw new IllegalStateException("Should not be here with drawing mode: " + drawingMode);
		}
		Class<? extends DrawingModel> modelClass = DrawingsInfo.getModelClass(drawingMode);
		if (modelClass == null) {
			throw new IllegalArgumentException("Unsupported drawing mode: " + drawingMode);
		}
		if (useCustomDefaults) {
			DrawingModel customDefault = configuration.getDefaultsForDrawingModels().get(modelClass);
			if (customDefault != null) {
				try {
					return customDefault.clone();
				} catch (CloneNotSupportedException e) {
					log.error("Unable to use previously saved default model.", e);
				}
			}
		}
		try {
			// The model class must have a public constructor taking ChartSettings. Any reflective
			// or setDefaults failure becomes an IllegalArgumentException.
			Constructor<? extends DrawingModel> constr = modelClass.getConstructor(ChartSettings.class);
			return setDefaults(constr.newInstance(configuration.getChartSettings()), chartSpecification);
		} catch (Exception e) {
			throw new IllegalArgumentException("Unable to find constructor for drawing mode: " + drawingMode);
		}
	}

	/**
	 * Exactly one branch runs, in order: segmented drawings, then single-color drawings, then
	 * drawings with a background.
	 */
	private static <M extends DrawingModel> M setDefaults(M model,
		GuiChartSpecification<? extends ChartControlsContainer> chartSpecification)
	{
		ChartPalette palette = chartSpecification.getPrimaryPalette();

		if (model instanceof DrawingWithSegments) {
			//noinspection unchecked
			List<SegmentModel> segments = ((DrawingWithSegments)model).getSegments();
			for (int i = 0; i < segments.size(); i++) {
				// Segment i takes palette color i + 1, so three segments get palette colors 1, 2
				// and 3.
				segments.get(i).setColor(palette.getColor(i + 1));
			}
		} else if (model instanceof Colorable) {
			((Colorable)model).setColor(palette.getColor(DEFAULT_DRAWING_COLOR));
		} else if (model instanceof DrawingWithBackground) {
			ChartPalette primaryPalette = chartSpecification.getPrimaryPalette();

			//noinspection unchecked
			HighlighterModel background = ((DrawingWithBackground)model).getBackground();
			// Only a background that already has a color is recolored.
			if (background.getColor() != null) {
				background.setColor(primaryPalette.getColor(DEFAULT_DRAWING_BACKGROUND_COLOR));
			}
		}

		return model;
	}
}
