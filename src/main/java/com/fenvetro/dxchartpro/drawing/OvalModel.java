package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.drawing.base.BaseThreePointsLineModel;
import lombok.EqualsAndHashCode;

/**
 * Oval through three points; the third point and the background come from the three-point base.
 */
@Originator
@EqualsAndHashCode(callSuper = true)
public class OvalModel extends BaseThreePointsLineModel {

	public static final DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.OVAL);

	@Override
	public DrawingType getType() {
		return DRAWING_TYPE;
	}

	public OvalModel() {
	}

	public OvalModel(ChartSettings chartSettings) {
		super(chartSettings);
	}
}
