/*
 * Binds each drawing type key to a factory that turns a generic drawing model into its Swing
 * drawing. registerDrawings is the single entry point. The caller passes in a DrawingRegister, and
 * each registration pairs a model's DRAWING_TYPE constant with a lambda. That lambda casts the
 * incoming model to the matching model class and constructs the Swing drawing for it. Most
 * factories also ask the register for its marker painter, so the register object is captured by
 * those lambdas and consulted again whenever a drawing is built.
 */
package com.fenvetro.dxchartpro.swing.drawing;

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
import com.fenvetro.dxchartpro.drawing.register.DrawingRegister;
import com.fenvetro.dxchartpro.drawing.register.Register;

/**
 * Register implementation that fills a DrawingRegister with Swing-backed ActivatableDrawing
 * factories. It declares no fields, so registration depends only on the register passed in.
 */
public class SwingDrawingRegister implements Register<ActivatableDrawing<?>> {

	/**
	 * Registers one factory per type key. The lambdas run later, whenever the register builds a
	 * drawing for a model, not during this call. A model whose runtime class does not match the
	 * cast in its lambda fails with ClassCastException at that later point.
	 */
	@Override
	public void registerDrawings(DrawingRegister<ActivatableDrawing<?>> drawingfactory) {
		// Level drawings are built from the model alone, without the marker painter that most
		// other types receive.
		drawingfactory.registerDrawingType(PriceLevelModel.DRAWING_TYPE, model->new SwingPriceLevel((PriceLevelModel) model));
		drawingfactory.registerDrawingType(TimeLevelModel.DRAWING_TYPE, model->new SwingTimeLevel((TimeLevelModel) model));
		// getDrawingMarkerPainter is evaluated inside the lambda, so each new drawing gets
		// whatever painter the register returns at creation time rather than a value fixed at
		// registration.
		drawingfactory.registerDrawingType(ChannelModel.DRAWING_TYPE, model->new SwingChannel(
				(ChannelModel) model, drawingfactory.getDrawingMarkerPainter()
		));
		drawingfactory.registerDrawingType(RegressionChannelModel.DRAWING_TYPE, model->new SwingRegressionChannel(
				(RegressionChannelModel) model, drawingfactory.getDrawingMarkerPainter()));
		drawingfactory.registerDrawingType(RegressionTrendModel.DRAWING_TYPE, model->new SwingRegressionTrend(
				(RegressionTrendModel) model, drawingfactory.getDrawingMarkerPainter()));
		drawingfactory.registerDrawingType(ParallelLinesModel.DRAWING_TYPE, model->new SwingParallelLines(
				(ParallelLinesModel) model, drawingfactory.getDrawingMarkerPainter()));
		drawingfactory.registerDrawingType(FlatTopBottomModel.DRAWING_TYPE, model->new SwingFlatTopBottom(
				(FlatTopBottomModel) model, drawingfactory.getDrawingMarkerPainter()));
		drawingfactory.registerDrawingType(DisjointAngleModel.DRAWING_TYPE, model->new SwingDisjointAngle(
				(DisjointAngleModel) model, drawingfactory.getDrawingMarkerPainter()));
		drawingfactory.registerDrawingType(TrendLineModel.DRAWING_TYPE, model->new SwingTrendLine(
				(TrendLineModel) model, drawingfactory.getDrawingMarkerPainter()));
		drawingfactory.registerDrawingType(ArrowModel.DRAWING_TYPE, model->new SwingArrow(
				(ArrowModel) model, drawingfactory.getDrawingMarkerPainter()
		));
		drawingfactory.registerDrawingType(GainLossLineModel.DRAWING_TYPE, model->new SwingGainLossLine(
				(GainLossLineModel) model, drawingfactory.getDrawingMarkerPainter()
		));
		drawingfactory.registerDrawingType(RayModel.DRAWING_TYPE, model->new SwingRay(
				(RayModel) model, drawingfactory.getDrawingMarkerPainter()
		));
		drawingfactory.registerDrawingType(HorizontalRayModel.DRAWING_TYPE, model->new SwingHorizontalRay(
				(HorizontalRayModel)model, drawingfactory.getDrawingMarkerPainter()
		));
		drawingfactory.registerDrawingType(ExtendedLineModel.DRAWING_TYPE, model->new SwingExtendedLine(
				(ExtendedLineModel)model, drawingfactory.getDrawingMarkerPainter()
		));
		drawingfactory.registerDrawingType(OvalModel.DRAWING_TYPE, model->new SwingOval(
				(OvalModel) model, drawingfactory.getDrawingMarkerPainter()));
		drawingfactory.registerDrawingType(InscribedOvalModel.DRAWING_TYPE, model->new SwingInscribedOval(
				(InscribedOvalModel) model, drawingfactory.getDrawingMarkerPainter()));
		// Text notes take only their model; no marker painter is passed.
		drawingfactory.registerDrawingType(TextNoteModel.DRAWING_TYPE, model->new SwingTextNote(
				(TextNoteModel)model));
		drawingfactory.registerDrawingType(PitchforkModel.DRAWING_TYPE, model->new SwingPitchfork(
				(PitchforkModel) model, drawingfactory.getDrawingMarkerPainter()
		));
		// Both Schiff variants reuse SwingPitchfork under their own type keys and cast to
		// PitchforkModel, so models created for these keys must be PitchforkModel instances.
		// SwingPitchfork receives only the model and the painter, so any difference between the
		// variants has to come from the model object.
		drawingfactory.registerDrawingType(PitchforkModel.PitchforkSchiffModel.DRAWING_TYPE, model->new SwingPitchfork(
				((PitchforkModel) model), drawingfactory.getDrawingMarkerPainter()));
		// Same pattern as the Schiff key above: one Swing class serves three type keys.
		drawingfactory.registerDrawingType(PitchforkModel.PitchforkModifiedSchiffModel.DRAWING_TYPE, model->new SwingPitchfork(
				((PitchforkModel) model), drawingfactory.getDrawingMarkerPainter()));
		drawingfactory.registerDrawingType(FibonacciCirclesModel.DRAWING_TYPE, model->new SwingFibonacciCircles(
				(FibonacciCirclesModel) model, drawingfactory.getDrawingMarkerPainter()
		));
		drawingfactory.registerDrawingType(FibRetracementModel.DRAWING_TYPE, model->new SwingFibRetracement(
				(FibRetracementModel) model, drawingfactory.getDrawingMarkerPainter()
		));
		drawingfactory.registerDrawingType(FibRaysModel.DRAWING_TYPE, model->new SwingFibRays(
				(FibRaysModel) model, drawingfactory.getDrawingMarkerPainter()));
		drawingfactory.registerDrawingType(FibonacciSpiralModel.DRAWING_TYPE, model->new SwingFibonacciSpiral(
				(FibonacciSpiralModel) model, drawingfactory.getDrawingMarkerPainter()
		));
		drawingfactory.registerDrawingType(CycleBracketsModel.DRAWING_TYPE, model->new SwingCycleBrackets(
				(CycleBracketsModel) model, drawingfactory.getDrawingMarkerPainter()
		));
		drawingfactory.registerDrawingType(RectangleModel.DRAWING_TYPE, model->new SwingRectangle(
				(RectangleModel) model, drawingfactory.getDrawingMarkerPainter()));
		drawingfactory.registerDrawingType(TriangleModel.DRAWING_TYPE, model->new SwingTriangle(
				(TriangleModel) model, drawingfactory.getDrawingMarkerPainter()));
		// These fib-time drawings (extensions, time ratios, time extensions, time series) are
		// constructed without the marker painter, unlike the retracement, rays, circles and spiral
		// factories above.
		drawingfactory.registerDrawingType(FibExtensionsModel.DRAWING_TYPE, model->new SwingFibExtensions(
				(FibExtensionsModel) model));
		drawingfactory.registerDrawingType(FibTimeRatiosModel.DRAWING_TYPE, model->new SwingFibTimeRatios(
				(FibTimeRatiosModel) model));
		drawingfactory.registerDrawingType(FibTimeExtensionsModel.DRAWING_TYPE, model->new SwingFibTimeExtensions(
				(FibTimeExtensionsModel) model));
		drawingfactory.registerDrawingType(FibTimeSeriesModel.DRAWING_TYPE, model->new SwingFibTimeSeries(
				(FibTimeSeriesModel) model));
		drawingfactory.registerDrawingType(ArcModel.DRAWING_TYPE, model->new SwingArc(
				(ArcModel) model, drawingfactory.getDrawingMarkerPainter()));
		drawingfactory.registerDrawingType(CurveModel.DRAWING_TYPE, model->new SwingCurve(
				(CurveModel) model, drawingfactory.getDrawingMarkerPainter()));
		drawingfactory.registerDrawingType(PriceRangeModel.DRAWING_TYPE, model->new SwingPriceRange(
				(PriceRangeModel) model, drawingfactory.getDrawingMarkerPainter()));
		drawingfactory.registerDrawingType(DateRangeModel.DRAWING_TYPE, model->new SwingDateRange(
				(DateRangeModel) model, drawingfactory.getDrawingMarkerPainter()));
		drawingfactory.registerDrawingType(DatePriceRangeModel.DRAWING_TYPE, model->new SwingDatePriceRange(
				(DatePriceRangeModel) model, drawingfactory.getDrawingMarkerPainter()));
		// Price labels, range volume profiles and the up and down arrow markers also take only the
		// model.
		drawingfactory.registerDrawingType(PriceLabelModel.DRAWING_TYPE, model ->
				new SwingPriceLabel((PriceLabelModel) model));
		drawingfactory.registerDrawingType(RangeVolumeProfileModel.DRAWING_TYPE, model->new SwingRangeVolumeProfile(
				(RangeVolumeProfileModel) model));
		drawingfactory.registerDrawingType(UpArrowModel.DRAWING_TYPE, model ->
				new SwingUpArrow((UpArrowModel) model));
		// Each type needs a pair like this, keyed by its model's DRAWING_TYPE constant, with the
		// cast matching the model class the Swing constructor expects.
		drawingfactory.registerDrawingType(DownArrowModel.DRAWING_TYPE, model ->
				new SwingDownArrow((DownArrowModel) model));
	}
}
