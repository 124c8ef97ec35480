/*
 * Fills a drawing register with one factory per built-in drawing type. Each factory is a lambda
 * that casts the incoming model to the model class of its type and constructs the matching
 * painter. Most painters also take the register's marker painter, which the lambda fetches each
 * time a drawing is created, not when it is registered. The register decides how factories are
 * stored and looked up; with DrawingManager, createDrawing later finds the factory by the model's
 * getType and applies it.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.drawing.ArcModel;
import com.fenvetro.dxchartpro.drawing.ArrowModel;
import com.fenvetro.dxchartpro.drawing.ChannelModel;
import com.fenvetro.dxchartpro.drawing.CurveModel;
import com.fenvetro.dxchartpro.drawing.CycleBracketsModel;
import com.fenvetro.dxchartpro.drawing.DatePriceRangeModel;
import com.fenvetro.dxchartpro.drawing.DateRangeModel;
import com.fenvetro.dxchartpro.drawing.DisjointAngleModel;
import com.fenvetro.dxchartpro.drawing.DownArrowModel;
import com.fenvetro.dxchartpro.drawing.ExtendedLineModel;
import com.fenvetro.dxchartpro.drawing.FibExtensionsModel;
import com.fenvetro.dxchartpro.drawing.FibRaysModel;
import com.fenvetro.dxchartpro.drawing.FibRetracementModel;
import com.fenvetro.dxchartpro.drawing.FibTimeExtensionsModel;
import com.fenvetro.dxchartpro.drawing.FibTimeRatiosModel;
import com.fenvetro.dxchartpro.drawing.FibTimeSeriesModel;
import com.fenvetro.dxchartpro.drawing.FibonacciCirclesModel;
import com.fenvetro.dxchartpro.drawing.FibonacciSpiralModel;
import com.fenvetro.dxchartpro.drawing.FlatTopBottomModel;
import com.fenvetro.dxchartpro.drawing.GainLossLineModel;
import com.fenvetro.dxchartpro.drawing.HorizontalRayModel;
import com.fenvetro.dxchartpro.drawing.InscribedOvalModel;
import com.fenvetro.dxchartpro.drawing.OvalModel;
import com.fenvetro.dxchartpro.drawing.ParallelLinesModel;
import com.fenvetro.dxchartpro.drawing.PitchforkModel;
import com.fenvetro.dxchartpro.drawing.PriceLabelModel;
import com.fenvetro.dxchartpro.drawing.PriceLevelModel;
import com.fenvetro.dxchartpro.drawing.PriceRangeModel;
import com.fenvetro.dxchartpro.drawing.RangeVolumeProfileModel;
import com.fenvetro.dxchartpro.drawing.RayModel;
import com.fenvetro.dxchartpro.drawing.RectangleModel;
import com.fenvetro.dxchartpro.drawing.RegressionChannelModel;
import com.fenvetro.dxchartpro.drawing.RegressionTrendModel;
import com.fenvetro.dxchartpro.drawing.TextNoteModel;
import com.fenvetro.dxchartpro.drawing.TimeLevelModel;
import com.fenvetro.dxchartpro.drawing.TrendLineModel;
import com.fenvetro.dxchartpro.drawing.TriangleModel;
import com.fenvetro.dxchartpro.drawing.UpArrowModel;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.drawing.register.DrawingRegister;
import com.fenvetro.dxchartpro.drawing.register.Register;

import java.util.Comparator;

/**
 * Registers the painter of every built-in drawing type, each made from its model and the
 * register's marker painter.
 */
public class DrawingPaintersFactory implements Register<Drawing<?>> {

    /**
     * The same comparator object as CommonDrawingPainter.POINT_COMPARATOR, re-exposed under this
     * class.
     */
    public static final Comparator<DrawingPoint> POINT_COMPARATOR = CommonDrawingPainter.POINT_COMPARATOR;

    @Override
    public void registerDrawings(DrawingRegister<Drawing<?>> register) {
        // Registration order does not matter for lookup. If the register keeps one factory per
        // type, as DrawingManager's map does, a second registration of the same type replaces the
        // first.
        register.registerDrawingType(PriceLevelModel.DRAWING_TYPE, model -> new PriceLevelPainter((PriceLevelModel) model));
        // Price and time levels are built from the model alone; no marker painter is passed.
        register.registerDrawingType(TimeLevelModel.DRAWING_TYPE, model -> new TimeLevelPainter((TimeLevelModel) model));
        // register.getDrawingMarkerPainter() runs inside the lambda, so each drawing gets whatever
        // painter the register returns at creation time; the lambda also keeps a reference to the
        // register.
        register.registerDrawingType(TrendLineModel.DRAWING_TYPE, model -> new TrendLinePainter((TrendLineModel) model, register.getDrawingMarkerPainter()));
        // The cast throws ClassCastException at creation time if a model reports this type but is
        // not an ExtendedLineModel; nothing is checked at registration.
        register.registerDrawingType(ExtendedLineModel.DRAWING_TYPE, model -> new ExtendedLinePainter((ExtendedLineModel) model, register.getDrawingMarkerPainter()));
        // Arrow, trend line, extended line and ray all map to painters built on
        // BaseExtendedLinePainter.
        register.registerDrawingType(ArrowModel.DRAWING_TYPE, model -> new ArrowPainter((ArrowModel) model, register.getDrawingMarkerPainter()));
        register.registerDrawingType(RayModel.DRAWING_TYPE, model -> new RayPainter((RayModel) model, register.getDrawingMarkerPainter()));
        register.registerDrawingType(HorizontalRayModel.DRAWING_TYPE, model -> new HorizontalRayPainter((HorizontalRayModel) model, register.getDrawingMarkerPainter()));
        register.registerDrawingType(ChannelModel.DRAWING_TYPE, model -> new ChannelPainter((ChannelModel) model, register.getDrawingMarkerPainter()));
        // FlatTopBottom through RegressionTrend follow the same pattern: cast the model, then
        // construct the painter with the marker painter.
        register.registerDrawingType(FlatTopBottomModel.DRAWING_TYPE, model -> new FlatTopBottomPainter((FlatTopBottomModel) model, register.getDrawingMarkerPainter()));
        register.registerDrawingType(DisjointAngleModel.DRAWING_TYPE, model -> new DisjointAnglePainter((DisjointAngleModel) model, register.getDrawingMarkerPainter()));
        register.registerDrawingType(ParallelLinesModel.DRAWING_TYPE, model -> new ParallelLinesPainter((ParallelLinesModel) model, register.getDrawingMarkerPainter()));
        register.registerDrawingType(RegressionChannelModel.DRAWING_TYPE, model -> new RegressionChannelPainter((RegressionChannelModel) model, register.getDrawingMarkerPainter()));
        register.registerDrawingType(RegressionTrendModel.DRAWING_TYPE, model -> new RegressionTrendPainter((RegressionTrendModel) model, register.getDrawingMarkerPainter()));
        // The shape drawings, from oval through curve, all take the marker painter.
        register.registerDrawingType(OvalModel.DRAWING_TYPE, model -> new OvalPainter((OvalModel) model, register.getDrawingMarkerPainter()));
        register.registerDrawingType(InscribedOvalModel.DRAWING_TYPE, model -> new InscribedOvalPainter((InscribedOvalModel) model, register.getDrawingMarkerPainter()));
        register.registerDrawingType(RectangleModel.DRAWING_TYPE, model -> new RectanglePainter((RectangleModel) model, register.getDrawingMarkerPainter()));
        register.registerDrawingType(TriangleModel.DRAWING_TYPE, model -> new TrianglePainter((TriangleModel) model, register.getDrawingMarkerPainter()));
        register.registerDrawingType(ArcModel.DRAWING_TYPE, model -> new ArcPainter((ArcModel) model, register.getDrawingMarkerPainter()));
        register.registerDrawingType(CurveModel.DRAWING_TYPE, model -> new CurvePainter((CurveModel) model, register.getDrawingMarkerPainter()));
        // Text notes and price labels are painted without a marker painter.
        register.registerDrawingType(TextNoteModel.DRAWING_TYPE, model -> new TextNotePainter((TextNoteModel) model));
        register.registerDrawingType(PriceLabelModel.DRAWING_TYPE, model -> new PriceLabelPainter((PriceLabelModel) model));
        // Three drawing types share PitchforkPainter: the plain pitchfork and the two nested
        // Schiff model types.
        register.registerDrawingType(PitchforkModel.DRAWING_TYPE, model -> new PitchforkPainter((PitchforkModel) model, register.getDrawingMarkerPainter()));
        // The cast to PitchforkModel requires a model of this type to be a PitchforkModel
        // instance; a model of any other class fails the cast when the drawing is created.
        register.registerDrawingType(PitchforkModel.PitchforkSchiffModel.DRAWING_TYPE, model -> new PitchforkPainter((PitchforkModel) model, register.getDrawingMarkerPainter()));
        register.registerDrawingType(PitchforkModel.PitchforkModifiedSchiffModel.DRAWING_TYPE, model -> new PitchforkPainter((PitchforkModel) model, register.getDrawingMarkerPainter()));
        // Of the Fibonacci drawings, the circles, retracement, rays and spiral take the marker
        // painter.
        register.registerDrawingType(FibonacciCirclesModel.DRAWING_TYPE, model -> new FibonacciCirclesPainter((FibonacciCirclesModel) model, register.getDrawingMarkerPainter()));
        register.registerDrawingType(FibRetracementModel.DRAWING_TYPE, model -> new FibRetracementPainter((FibRetracementModel) model, register.getDrawingMarkerPainter()));
        register.registerDrawingType(FibRaysModel.DRAWING_TYPE, model -> new FibRaysPainter((FibRaysModel) model, register.getDrawingMarkerPainter()));
        // Fibonacci extensions and the three Fibonacci time drawings are built from the model
        // alone.
        register.registerDrawingType(FibExtensionsModel.DRAWING_TYPE, model -> new FibExtensionsPainter((FibExtensionsModel) model));
        register.registerDrawingType(FibonacciSpiralModel.DRAWING_TYPE, model -> new FibonacciSpiralPainter((FibonacciSpiralModel) model, register.getDrawingMarkerPainter()));
        register.registerDrawingType(FibTimeExtensionsModel.DRAWING_TYPE, model -> new FibTimeExtensionsPainter((FibTimeExtensionsModel) model));
        register.registerDrawingType(FibTimeRatiosModel.DRAWING_TYPE, model -> new FibTimeRatiosPainter((FibTimeRatiosModel) model));
        register.registerDrawingType(FibTimeSeriesModel.DRAWING_TYPE, model -> new FibTimeSeriesPainter((FibTimeSeriesModel) model));
        // Cycle brackets, gain/loss line and the three range drawings take the marker painter,
        // like the line drawings above.
        register.registerDrawingType(CycleBracketsModel.DRAWING_TYPE, model -> new CycleBracketsPainter((CycleBracketsModel) model, register.getDrawingMarkerPainter()));
        register.registerDrawingType(GainLossLineModel.DRAWING_TYPE, model -> new GainLossLinePainter((GainLossLineModel) model, register.getDrawingMarkerPainter()));
        register.registerDrawingType(DateRangeModel.DRAWING_TYPE, model -> new DateRangePainter((DateRangeModel) model, register.getDrawingMarkerPainter()));
        register.registerDrawingType(PriceRangeModel.DRAWING_TYPE, model -> new PriceRangePainter((PriceRangeModel) model, register.getDrawingMarkerPainter()));
        register.registerDrawingType(DatePriceRangeModel.DRAWING_TYPE, model -> new DatePriceRangePainter((DatePriceRangeModel) model, register.getDrawingMarkerPainter()));
        // The range volume profile and the up and down arrows take no marker painter.
        register.registerDrawingType(RangeVolumeProfileModel.DRAWING_TYPE, model -> new RangeVolumeProfilePainter((RangeVolumeProfileModel) model));
        register.registerDrawingType(UpArrowModel.DRAWING_TYPE, model -> new UpArrowPainter((UpArrowModel) model));
        // Last of forty registrations, one per line, covering thirty-eight painter classes.
        register.registerDrawingType(DownArrowModel.DRAWING_TYPE, model -> new DownArrowPainter((DownArrowModel) model));
    }
}
