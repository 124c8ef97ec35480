/*
 * Builds a new drawing model for a drawing mode, using DrawingsInfo to find the model class. When
 * custom defaults are requested and the configuration holds one for that class, a clone of it is
 * returned as it stands. Otherwise the class is created by reflection through its public
 * ChartSettings constructor, then colored from the chart specification's primary palette.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.Colorable;
import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.drawing.DrawingWithSegments;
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
 * Produces DrawingModels by given chart configuration and DrawingModel class.
 */
public class DrawingModelFactory {
    private static final Logger log = LoggerFactory.getLogger(DrawingModelFactory.class);

    /**
     * Palette indices: the drawing itself takes color 0, and its segments take 1, 2 and on.
     */
    private static final int DEFAULT_DRAWING_COLOR = 0;
    private static final int DEFAULT_DRAWING_BACKGROUND_COLOR = 9;

    private final ChartConfiguration configuration;
    private final GuiChartSpecification<? extends ChartControlsContainer> chartSpecification;

    public DrawingModelFactory(ChartConfiguration configuration,
        final GuiChartSpecification<? extends ChartControlsContainer> chartSpecification)
    {
        this.configuration = configuration;
        this.chartSpecification = chartSpecification;
    }

    public DrawingModel createDefaultModel(DrawingMode drawingMode, boolean useCustomDefaults) {
        // Mode NO is rejected before any lookup, and a mode with no model class is rejected next.
        if (drawingMode == DrawingMode.NO) {
            throw new IllegalStateException("Should not be here with drawing mode: " + drawingMode);
        }
        Class<? extends DrawingModel> drawingModelClass = DrawingsInfo.getModelClass(drawingMode);
        if (drawingModelClass == null) {
            throw new IllegalArgumentException("Unsupported drawing mode: " + drawingMode);
        }
        if (useCustomDefaults) {
            DrawingModel customDefault = configuration
                .getDefaultsForDrawingModels().get(drawingModelClass);
            // A missing saved default or a failed clone falls through to building a fresh model; a
            // clone failure is only logged.
            if (customDefault != null) {
                try {
                    return customDefault.clone();
                } catch (CloneNotSupportedException e) {
                    log.error("Unable to use previously saved default model.", e);
                }
            }
        }
        try {
            // get constructor taking ChartSettings as parameter
            Constructor<? extends DrawingModel> constr = drawingModelClass
                .getConstructor(ChartSettings.class);
            // Any reflective failure, such as a missing constructor or one that throws, is
            // reported as IllegalArgumentException naming the mode.
            return setDefaults(constr.newInstance(configuration.getChartSettings()), this.chartSpecification);
        } catch (Exception e) {
            throw new IllegalArgumentException("Unable to find constructor for drawing mode: " + drawingMode);
        }
    }

    private static <M extends DrawingModel>M setDefaults(final M drawingModel,
        final GuiChartSpecification<? extends ChartControlsContainer> chartSpecification)
    {
        ChartPalette palette = chartSpecification.getPrimaryPalette();
        if (drawingModel instanceof DrawingWithSegments) {
            List<SegmentModel> segmentModels = ((DrawingWithSegments) drawingModel).getSegments();
            for (int i = 0; i < segmentModels.size(); i++) {
                // Segment i takes palette color i + 1, so three segments get colors 1, 2 and 3.
                segmentModels.get(i).setColor(palette.getColor(DEFAULT_DRAWING_COLOR + 1 + i));
            }
        }
        // A model with segments that is also Colorable gets both the segment colors and color 0
        // for itself.
        if (drawingModel instanceof Colorable) {
            ((Colorable) drawingModel).setColor(palette.getColor(DEFAULT_DRAWING_COLOR));
        }
        return drawingModel;
    }
}
