package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.drawing.base.BaseTwoPointsLineModel;
import lombok.EqualsAndHashCode;
import lombok.Getter;

@Originator
@EqualsAndHashCode(callSuper = true)
@Getter
public class InscribedOvalModel extends BaseTwoPointsLineModel {

	public static final DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.INSCRIBED_OVAL);

	@Override
	public DrawingType getType() {
		return DRAWING_TYPE;
	}

	/**
	 * Highlighting is on by default, with alpha 100 and no color.
	 */
	@OriginatorState(group = "STYLE")
	private HighlighterModel highlighter = new HighlighterModel(true);

	public InscribedOvalModel() {
	}

	public InscribedOvalModel(ChartSettings chartSettings) {
		super(chartSettings);
	}

	/**
	 * Replaces the whole highlighter and fires a REPAINT event.
	 */
	public void setHighlighter(HighlighterModel highlighter) {
		this.highlighter = highlighter;
		fireModelChanged(DrawingEvent.REPAINT);
	}
}
