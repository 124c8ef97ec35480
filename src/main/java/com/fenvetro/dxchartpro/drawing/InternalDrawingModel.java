/*
 * Abstract base for colourable drawings that adds a STYLE line style, repaints when that style is
 * replaced, and takes its default colour from the active theme.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
public abstract class InternalDrawingModel extends ColorableDrawingModel {
	@OriginatorState(group = "STYLE")
	private LineStyle lineStyle = new LineStyle();

	public InternalDrawingModel() {
		super();
	}

	public InternalDrawingModel(ChartSettings chartSettings) {
		super(chartSettings);
	}

	public void setLineStyle(LineStyle lineStyle) {
		this.lineStyle = lineStyle;
		fireModelChanged(DrawingEvent.REPAINT);
	}

	/**
	 * The colour is looked up on each call from whatever theme ThemeLoader reports as current, so
	 * a theme switch changes what later calls return.
	 */
	@Override
	protected ChartColor getSettingsColor() {
		return ChartColor.copyOf(ThemeLoader.getCurrentTheme().getPalette0Color());
	}
}
