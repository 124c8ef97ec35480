/*
 * Keeps a drawing's highlight settings (on/off flag, alpha and optional color) and reports each
 * change through DrawingEvent notifications. Setters fire REPAINT, while the no-argument
 * fireModelChanged fires CHANGED. Alpha is stored on its own and is also pushed into the color
 * when one is set, so the two normally stay in step. equals and hashCode compare these three
 * fields only.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.base.SimpleModel;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

@Originator
@SuppressWarnings("unused")
public class HighlighterModel extends SimpleModel<DrawingEvent> implements Colorable, HighlightModel {
	@OriginatorState(group = "STYLE")
	private boolean enabled;
	@OriginatorState(group = "STYLE")
	private int alpha;
	@OriginatorState(group = "STYLE")
	private ChartColor color;

	public HighlighterModel(boolean enabled, int alpha) {
		this(enabled, alpha, null);
	}

	public HighlighterModel(boolean enabled) {
		this(enabled, 100, null);
	}

	/**
	 * A non-null color is not stored as given; it is rebuilt with valueOf from its toColor() value
	 * and this alpha, so the stored color carries this model's alpha. A null color stays null.
	 */
	public HighlighterModel(boolean enabled, int alpha, ChartColor color) {
		this.enabled = enabled;
		this.alpha = alpha;
		this.color = null;
		if (color != null) {
			this.color = ChartColor.valueOf(color.toColor(), alpha);
		}
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		fireModelChanged(DrawingEvent.REPAINT);
	}

	@Override
	public int getAlpha() {
		return alpha;
	}

	/**
	 * When a color is present, its alpha is changed in place, so anything else holding that same
	 * ChartColor sees the new alpha too.
	 */
	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
		if (this.color != null) {
			color.setAlpha(alpha);
		}
		fireModelChanged(DrawingEvent.REPAINT);
	}

	@Override
	public void fireModelChanged() {
		fireModelChanged(DrawingEvent.CHANGED);
	}

	/**
	 * The copied fields are set again through the setters, so each one fires a REPAINT on the
	 * clone. The clone receives a color built through valueOf rather than the original's
	 * reference.
	 */
	@Override
	public HighlighterModel clone() throws CloneNotSupportedException {
		HighlighterModel result = (HighlighterModel)super.clone();
		result.setEnabled(enabled);
		result.setAlpha(alpha);
		result.setColor(color == null ? null : ChartColor.valueOf(color.toColor(), alpha));
		return result;
	}

	@Override
	public ChartColor getColor() {
		return color;
	}

	/**
	 * Stores the color exactly as given, without applying the current alpha to it.
	 */
	@Override
	public void setColor(ChartColor color) {
		this.color = color;
		fireModelChanged(DrawingEvent.REPAINT);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof HighlighterModel)) return false;

		HighlighterModel that = (HighlighterModel)o;

		if (enabled != that.enabled) return false;
		if (alpha != that.alpha) return false;
		return color == null ? that.color == null : color.equals(that.color);

	}

	/**
	 * Example: enabled true, alpha 100, no color gives 31 * 1 + 100 = 131, then 131 * 31 + 0 =
	 * 4061.
	 */
	@Override
	public int hashCode() {
		int result = enabled ? 1 : 0;
		result = 31 * result + alpha;
		result = 31 * result + (color != null ? color.hashCode() : 0);
		return result;
	}
}
