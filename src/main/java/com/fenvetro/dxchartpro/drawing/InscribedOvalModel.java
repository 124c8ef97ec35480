/*
 * Declares the inscribed-oval drawing type. Points, line and background all come from
 * BaseTwoPointsWithBackgroundLineModel, so this class only names the type and forwards the
 * constructor arguments.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.drawing.base.BaseTwoPointsWithBackgroundLineModel;
import lombok.EqualsAndHashCode;

/**
 * Oval inscribed in the rectangle of its two points; the background comes from the base.
 */
@Originator
@EqualsAndHashCode(callSuper = true)
public class InscribedOvalModel extends BaseTwoPointsWithBackgroundLineModel {

	/**
	 * One shared instance, built once when the class loads, is returned for every oval.
	 */
	public static final DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.INSCRIBED_OVAL);

	@Override
	public DrawingType getType() {
		return DRAWING_TYPE;
	}

	public InscribedOvalModel() {
	}

	public InscribedOvalModel(ChartSettings chartSettings) {
		super(chartSettings);
	}
}
