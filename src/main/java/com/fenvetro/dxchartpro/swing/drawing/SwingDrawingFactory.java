/*
 * Builds the Swing drawing for a drawing model. It tests the model's exact class against a fixed
 * chain of model types and calls the matching Swing constructor. The line, shape and Fibonacci
 * drawings all share the single marker painter this factory creates, while price levels, time
 * levels and text notes are built without it. getDrawingTypes reports the same seventeen types
 * that createDrawing accepts.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.drawing.ArrowModel;
import com.fenvetro.dxchartpro.drawing.ChannelModel;
import com.fenvetro.dxchartpro.drawing.DisjointAngleModel;
import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.drawing.DrawingType;
import com.fenvetro.dxchartpro.drawing.ExtendedLineModel;
import com.fenvetro.dxchartpro.drawing.FibRaysModel;
import com.fenvetro.dxchartpro.drawing.FibRetracementModel;
import com.fenvetro.dxchartpro.drawing.FibonacciCirclesModel;
import com.fenvetro.dxchartpro.drawing.FlatTopBottomModel;
import com.fenvetro.dxchartpro.drawing.HorizontalRayModel;
import com.fenvetro.dxchartpro.drawing.InscribedOvalModel;
import com.fenvetro.dxchartpro.drawing.OvalModel;
import com.fenvetro.dxchartpro.drawing.PitchforkModel;
import com.fenvetro.dxchartpro.drawing.PriceLevelModel;
import com.fenvetro.dxchartpro.drawing.RayModel;
import com.fenvetro.dxchartpro.drawing.TextNoteModel;
import com.fenvetro.dxchartpro.drawing.TimeLevelModel;
import com.fenvetro.dxchartpro.drawing.TrendLineModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.drawing.common.DrawingsFactory;
import com.fenvetro.dxchartpro.drawing.impl.DefaultDrawingMarkerPainter;

import java.util.Collection;
import java.util.List;

/**
 * Factory for creating {@code SwingDrawing} drawings.
 */
public class SwingDrawingFactory implements DrawingsFactory<ActivatableDrawing<?>> {

    /**
     * Created once per factory and given to every drawing that takes one, so all of them paint
     * their markers with this instance.
     */
    private final DrawingMarkerPainter drawingMarkerPainter = new DefaultDrawingMarkerPainter();

    @Override
    public ActivatableDrawing<?> createDrawing(DrawingModel model) {
        // A null model fails here with a NullPointerException, before any branch is tested.
        Class<? extends DrawingModel> modelClass = model.getClass();
        // Matching uses equals on the Class objects, not instanceof. A subclass of
        // PriceLevelModel, for example, matches no branch and falls through to the exception.
        if (PriceLevelModel.class.equals(modelClass)) {
            return new SwingPriceLevel((PriceLevelModel) model);
        } else if (TimeLevelModel.class.equals(modelClass)) {
            return new SwingTimeLevel((TimeLevelModel) model);
        } else if (ChannelModel.class.equals(modelClass)) {
            return new SwingChannel((ChannelModel) model, getDrawingMarkerPainter());
        } else if (FlatTopBottomModel.class.equals(modelClass)) {
            return new SwingFlatTopBottom((FlatTopBottomModel) model, getDrawingMarkerPainter());
        } else if (DisjointAngleModel.class.equals(modelClass)) {
            return new SwingDisjointAngle((DisjointAngleModel) model, getDrawingMarkerPainter());
        } else if (TrendLineModel.class.equals(modelClass)) {
            return new SwingTrendLine((TrendLineModel) model, getDrawingMarkerPainter());
        } else if (ExtendedLineModel.class.equals(modelClass)) {
            return new SwingExtendedLine((ExtendedLineModel) model, getDrawingMarkerPainter());
        } else if (ArrowModel.class.equals(modelClass)) {
            return new SwingArrow((ArrowModel) model, getDrawingMarkerPainter());
        } else if (RayModel.class.equals(modelClass)) {
            return new SwingRay((RayModel) model, getDrawingMarkerPainter());
        } else if (HorizontalRayModel.class.equals(modelClass)) {
            return new SwingHorizontalRay((HorizontalRayModel) model, getDrawingMarkerPainter());
        } else if (OvalModel.class.equals(modelClass)) {
            return new SwingOval((OvalModel) model, getDrawingMarkerPainter());
        } else if (InscribedOvalModel.class.equals(modelClass)) {
            return new SwingInscribedOval((InscribedOvalModel) model, getDrawingMarkerPainter());
        } else if (TextNoteModel.class.equals(modelClass)) {
            // Text notes use the one-argument constructor, without the marker painter.
            return new SwingTextNote((TextNoteModel) model);
        } else if (PitchforkModel.class.equals(modelClass)) {
            return new SwingPitchfork((PitchforkModel) model, getDrawingMarkerPainter());
        } else if (FibonacciCirclesModel.class.equals(modelClass)) {
            return new SwingFibonacciCircles((FibonacciCirclesModel) model, getDrawingMarkerPainter());
        } else if (FibRetracementModel.class.equals(modelClass)) {
            return new SwingFibRetracement((FibRetracementModel) model, getDrawingMarkerPainter());
        } else if (FibRaysModel.class.equals(modelClass)) {
            return new SwingFibRays((FibRaysModel) model, getDrawingMarkerPainter());
        } else {
            // Reached for any model class not listed above, including subclasses of the listed
            // classes.
            throw new IllegalArgumentException("Unexpected drawing model type " + modelClass);
        }
    }

    @Override
    public Collection<DrawingType> getDrawingTypes() {
        // List.of returns an unmodifiable list, so callers cannot add or remove types. The order
        // and the contents match the branches in createDrawing.
        return List.of(PriceLevelModel.DRAWING_TYPE, TimeLevelModel.DRAWING_TYPE, ChannelModel.DRAWING_TYPE, FlatTopBottomModel.DRAWING_TYPE,
            DisjointAngleModel.DRAWING_TYPE, TrendLineModel.DRAWING_TYPE, ExtendedLineModel.DRAWING_TYPE, ArrowModel.DRAWING_TYPE,
            RayModel.DRAWING_TYPE, HorizontalRayModel.DRAWING_TYPE, OvalModel.DRAWING_TYPE, InscribedOvalModel.DRAWING_TYPE,
            TextNoteModel.DRAWING_TYPE, PitchforkModel.DRAWING_TYPE, FibonacciCirclesModel.DRAWING_TYPE, FibRetracementModel.DRAWING_TYPE,
            FibRaysModel.DRAWING_TYPE);
    }

    /**
     * Returns the same painter instance on every call.
     */
    public DrawingMarkerPainter getDrawingMarkerPainter() {
        return drawingMarkerPainter;
    }
}
