/*
 * Plugs the Swing drawing classes into a drawing registry by mapping each drawing type constant to
 * a constructor lambda. The registry later calls a lambda with a model of that type. The lambda
 * casts the model and wraps it in the matching Swing drawing. Every type except price levels and
 * time levels also receives the registry's marker painter, which is fetched when the drawing is
 * created rather than when the type is registered.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.drawing.ArrowModel;
import com.fenvetro.dxchartpro.drawing.ChannelModel;
import com.fenvetro.dxchartpro.drawing.DisjointAngleModel;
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
import com.fenvetro.dxchartpro.drawing.register.DrawingRegister;
import com.fenvetro.dxchartpro.drawing.register.Register;

public class SwingDrawingRegister implements Register<ActivatableDrawing<?>> {

    /**
     * Registers seventeen drawing types, one entry each. The casts are not checked until a lambda
     * runs: if the registry hands a lambda a model of another class, the cast throws
     * ClassCastException when the drawing is created.
     */
    @Override
    public void registerDrawings(DrawingRegister<ActivatableDrawing<?>> drawingfactory) {
        // Price levels take only the model; no marker painter is passed.
        drawingfactory.registerDrawingType(PriceLevelModel.DRAWING_TYPE, (model) ->
            new SwingPriceLevel((PriceLevelModel) model));

        // Time levels, like price levels, are built without a marker painter.
        drawingfactory.registerDrawingType(TimeLevelModel.DRAWING_TYPE, (model) ->
            new SwingTimeLevel((TimeLevelModel) model));

        // getDrawingMarkerPainter is evaluated inside the lambda, so each new drawing gets
        // whatever painter the registry returns at that moment, not the one it held during
        // registration.
        drawingfactory.registerDrawingType(ChannelModel.DRAWING_TYPE, (model) ->
            new SwingChannel((ChannelModel) model, drawingfactory.getDrawingMarkerPainter()));

        drawingfactory.registerDrawingType(FlatTopBottomModel.DRAWING_TYPE, (model) ->
            new SwingFlatTopBottom((FlatTopBottomModel) model, drawingfactory.getDrawingMarkerPainter()));

        drawingfactory.registerDrawingType(DisjointAngleModel.DRAWING_TYPE, (model) ->
            new SwingDisjointAngle((DisjointAngleModel) model, drawingfactory.getDrawingMarkerPainter()));

        drawingfactory.registerDrawingType(TrendLineModel.DRAWING_TYPE, (model) ->
            new SwingTrendLine((TrendLineModel) model, drawingfactory.getDrawingMarkerPainter()));

        drawingfactory.registerDrawingType(ArrowModel.DRAWING_TYPE, (model) ->
            new SwingArrow((ArrowModel) model, drawingfactory.getDrawingMarkerPainter()));

        drawingfactory.registerDrawingType(RayModel.DRAWING_TYPE, (model) ->
            new SwingRay((RayModel) model, drawingfactory.getDrawingMarkerPainter()));

        drawingfactory.registerDrawingType(HorizontalRayModel.DRAWING_TYPE, (model) ->
            new SwingHorizontalRay((HorizontalRayModel) model, drawingfactory.getDrawingMarkerPainter()));

        drawingfactory.registerDrawingType(ExtendedLineModel.DRAWING_TYPE, (model) ->
            new SwingExtendedLine((ExtendedLineModel) model, drawingfactory.getDrawingMarkerPainter()));

        drawingfactory.registerDrawingType(OvalModel.DRAWING_TYPE, (model) ->
            new SwingOval((OvalModel) model, drawingfactory.getDrawingMarkerPainter()));

        drawingfactory.registerDrawingType(InscribedOvalModel.DRAWING_TYPE, (model) ->
            new SwingInscribedOval((InscribedOvalModel) model, drawingfactory.getDrawingMarkerPainter()));

        // Text notes are built here with the marker painter, through the two-argument constructor.
        drawingfactory.registerDrawingType(TextNoteModel.DRAWING_TYPE, (model) ->
            new SwingTextNote((TextNoteModel) model, drawingfactory.getDrawingMarkerPainter()));

        drawingfactory.registerDrawingType(PitchforkModel.DRAWING_TYPE, (model) ->
            new SwingPitchfork((PitchforkModel) model, drawingfactory.getDrawingMarkerPainter()));

        drawingfactory.registerDrawingType(FibonacciCirclesModel.DRAWING_TYPE, (model) ->
            new SwingFibonacciCircles((FibonacciCirclesModel) model, drawingfactory.getDrawingMarkerPainter()));

        drawingfactory.registerDrawingType(FibRetracementModel.DRAWING_TYPE, (model) ->
            new SwingFibRetracement((FibRetracementModel) model, drawingfactory.getDrawingMarkerPainter()));

        // This is the last registration. A drawing type with no entry in this method cannot be
        // created through the registry.
        drawingfactory.registerDrawingType(FibRaysModel.DRAWING_TYPE, (model) ->
            new SwingFibRays((FibRaysModel) model, drawingfactory.getDrawingMarkerPainter()));
    }
}
