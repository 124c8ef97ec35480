/*
 * Models a ray drawing: an extended two-point line of type RAY whose second point is flagged as
 * extended during initialization.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.base.BaseExtendedLineModel;
import com.fenvetro.dxchartpro.drawing.impl.BaseExtendedLineType;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;

import lombok.EqualsAndHashCode;

@Originator
@EqualsAndHashCode(callSuper = true)
public class RayModel extends BaseExtendedLineModel {
	public static final DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.RAY);

	public RayModel(ChartSettings chartSettings) {
		super(chartSettings, BaseExtendedLineType.RAY);
	}

	public RayModel() {
		super(BaseExtendedLineType.RAY);
	}

	/**
	 * super.init runs first so the base setup is in place before the second point is marked
	 * extended; the first point is left as the base sets it.
	 */
	@Override
	protected void init() {
		super.init();
		secondPoint.setExtended(true);
	}

	@Override
	public DrawingType getType() {
		return DRAWING_TYPE;
	}
}
