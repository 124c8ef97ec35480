/*
 * Creates a fresh drawing model for a chosen drawing mode and gives it starting colors from the
 * chart's primary palette. createDefaultModel picks the model class and passes the shared chart
 * settings to each one; setDefaults then colors the model according to which drawing interfaces it
 * implements. The three pitchfork modes share one model class and differ only in the pitchfork
 * type passed in. Mode NO has no model and is treated as a caller error.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.ArrowModel;
import com.fenvetro.dxchartpro.drawing.ChannelModel;
import com.fenvetro.dxchartpro.drawing.Colorable;
import com.fenvetro.dxchartpro.drawing.DisjointAngleModel;
import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.drawing.DrawingWithBackground;
import com.fenvetro.dxchartpro.drawing.DrawingWithSegments;
import com.fenvetro.dxchartpro.drawing.ExtendedLineModel;
import com.fenvetro.dxchartpro.drawing.FibRaysModel;
import com.fenvetro.dxchartpro.drawing.FibRetracementModel;
import com.fenvetro.dxchartpro.drawing.FibonacciCirclesModel;
import com.fenvetro.dxchartpro.drawing.FlatTopBottomModel;
import com.fenvetro.dxchartpro.drawing.HighlighterModel;
import com.fenvetro.dxchartpro.drawing.HorizontalRayModel;
import com.fenvetro.dxchartpro.drawing.InscribedOvalModel;
import com.fenvetro.dxchartpro.drawing.OvalModel;
import com.fenvetro.dxchartpro.drawing.PitchforkModel;
import com.fenvetro.dxchartpro.drawing.PriceLevelModel;
import com.fenvetro.dxchartpro.drawing.RayModel;
import com.fenvetro.dxchartpro.drawing.SegmentModel;
import com.fenvetro.dxchartpro.drawing.TextNoteModel;
import com.fenvetro.dxchartpro.drawing.TimeLevelModel;
import com.fenvetro.dxchartpro.drawing.TrendLineModel;
import com.fenvetro.dxchartpro.drawing.impl.PitchforkType;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;
import com.fenvetro.dxchartpro.swing.chart.GuiChartSpecification;
import com.fenvetro.dxchartpro.theme.ChartPalette;

import java.util.List;

public class DrawingModelFactory {
    /**
     * Palette index for single-colored drawings; drawings with segments start at index 1 instead.
     */
    private static final int DEFAULT_DRAWING_COLOR = 0;
    /**
     * Palette index used for a background color, applied only when the background already has a
     * color.
     */
    private static final int DEFAULT_DRAWING_BACKGROUND_COLOR = 9;

    private final ChartSettings chartSettings;
    private final GuiChartSpecification<? extends ChartControlsContainer> chartSpecification;

    public DrawingModelFactory(ChartSettings chartSettings,
                               GuiChartSpecification<? extends ChartControlsContainer> chartSpecification)
    {
        this.chartSettings = chartSettings;
        this.chartSpecification = chartSpecification;
    }

    /**
     * Each call returns a new model instance. NO must not be passed and throws
     * IllegalStateException, and any mode without a case throws IllegalArgumentException.
     */
    public DrawingModel createDefaultModel(DrawingMode drawingMode) {
        switch (drawingMode) {
            case PRICE_LEVEL:
                return setDefaults(new PriceLevelModel(chartSettings), chartSpecification);
            case TIME_LEVEL:
                return setDefaults(new TimeLevelModel(chartSettings), chartSpecification);
            case TREND_LINE:
                return setDefaults(new TrendLineModel(chartSettings), chartSpecification);
            case EXTENDED_LINE:
                return setDefaults(new ExtendedLineModel(chartSettings), chartSpecification);
            case ARROW:
                return setDefaults(new ArrowModel(chartSettings), chartSpecification);
            case RAY:
                return setDefaults(new RayModel(chartSettings), chartSpecification);
            case HORIZONTAL_RAY:
                return setDefaults(new HorizontalRayModel (chartSettings), chartSpecification);
            case CHANNEL:
                return setDefaults(new ChannelModel(chartSettings), chartSpecification);
            case FLAT_TOP_BOTTOM:
                return setDefaults(new FlatTopBottomModel(chartSettings), chartSpecification);
            case DISJOINT_ANGLE:
                return setDefaults(new DisjointAngleModel(chartSettings), chartSpecification);
            case OVAL:
                return setDefaults(new OvalModel(chartSettings), chartSpecification);
            case INSCRIBED_OVAL:
                return setDefaults(new InscribedOvalModel(chartSettings), chartSpecification);
            case TEXT_NOTE:
                return setDefaults(new TextNoteModel(chartSettings), chartSpecification);
            // All three pitchfork modes build a PitchforkModel; only the PitchforkType argument
            // differs.
            case PITCHFORK:
                return setDefaults(new PitchforkModel(chartSettings, PitchforkType.ORIGINAL), chartSpecification);
            case SCHIFF_PITCHFORK:
                return setDefaults(new PitchforkModel(chartSettings, PitchforkType.SCHIFF), chartSpecification);
            case MODIFIED_SCHIFF_PITCHFORK:
                return setDefaults(new PitchforkModel(chartSettings, PitchforkType.MODIFIED_SCHIFF),
                        chartSpecification);
            case FIBONACCI_CIRCLES:
                return setDefaults(new FibonacciCirclesModel(chartSettings), chartSpecification);
            case FIBONACCI_RETRACEMENT:
                return setDefaults(new FibRetracementModel(chartSettings), chartSpecification);
            case FIBONACCI_RAYS:
                return setDefaults(new FibRaysModel(chartSettings), chartSpecification);
            case NO:
                throw new IllegalStateException("Should not be here with drawing mode: " + drawingMode);
            default:
                throw new IllegalArgumentException("Unsupported drawing mode: " + drawingMode);
        }
    }

    /**
     * Colors the model in place and returns the same instance, typed as its concrete class so
     * createDefaultModel can return it directly. The branches are exclusive and checked in order.
     * A model with segments gets only segment colors, even if it is also Colorable or has a
     * background, and a Colorable model's background is left alone.
     */
    private static <M extends DrawingModel> M setDefaults(M model,
                                                          GuiChartSpecification<? extends ChartControlsContainer> chartSpecification)
    {
        ChartPalette palette = chartSpecification.getPrimaryPalette();
        if (model instanceof DrawingWithSegments) {
            List<SegmentModel> segments = ((DrawingWithSegments) model).getSegments();
            // Segment i gets palette color i + 1: three segments get colors 1, 2 and 3, leaving
            // index 0 to the single-color case. An empty segment list leaves the model unchanged.
            for (int i = 0; i < segments.size(); i++) {
                segments.get(i).setColor(palette.getColor(i + 1));
            }
        } else if (model instanceof Colorable) {
            ((Colorable) model).setColor(palette.getColor(DEFAULT_DRAWING_COLOR));
        } else if(model instanceof DrawingWithBackground) {
            // Reads the same primary palette as the palette variable above.
            ChartPalette primaryPalette = chartSpecification.getPrimaryPalette();
            HighlighterModel background = ((DrawingWithBackground) model).getBackground();
            // A background whose color is null keeps null, so it stays uncolored; only a
            // background that already has a color is switched to palette color 9.
            if (background.getColor() != null)
                background.setColor(primaryPalette.getColor(DEFAULT_DRAWING_BACKGROUND_COLOR));
        }
        return model;
    }
}
