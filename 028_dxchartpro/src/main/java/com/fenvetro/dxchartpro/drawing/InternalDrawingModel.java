package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * Common base for internally rendered drawings. Adds a {@link LineStyle} (defaults to a new {@link LineStyle})
 * and takes its default color from the current theme's default internal drawings color.
 */

@EqualsAndHashCode(callSuper = true)
@Getter
public abstract class InternalDrawingModel extends ColorableDrawingModel {

	@OriginatorState(group = "STYLE")
	private LineStyle lineStyle = new LineStyle();

	public InternalDrawingModel() {
	}

	public InternalDrawingModel(ChartSettings chartSettings) {
		super(chartSettings);
	}

	public void setLineStyle(LineStyle lineStyle) {
		this.lineStyle = lineStyle;
		fireModelChanged(DrawingEvent.REPAINT);
	}

	@Override
	protected ChartColor getSettingsColor() {
		return ThemeLoader.getCurrentTheme().getDefaultInternalDrawingsColor();
	}

}
