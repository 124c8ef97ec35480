/*
 * Holds the chosen OHLC representation and one settings model per chart style, and turns any
 * change among them into events for its own listeners. Each model setter unhooks this object from
 * the model it replaces, hooks it onto the new one and fires IndicatorEvent.REPAINT. onModelChange
 * then re-fires every event a held model raises. DefaultOhlcPainter reads getOhlcRepresentation to
 * pick a style and the matching getter to obtain that style's settings. The style constructor
 * fills every field from an IndicatorOHLCStyle, while the no-argument constructor leaves all of
 * them null until setters or assignFrom run.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.group;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.AreaSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.BarSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.BaselineSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.CandleSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.EquivolumeSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HeikinAshiSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HistogramSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HlcBarSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HollowSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.LineSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.RangeBarSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.RenkoSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.ScatterSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.TickSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.TrendSettingsModel;
import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.ohlc.IndicatorOHLCStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;

/**
 * Acts both as a listener on its style models and, through the inherited fireModelChanged, as a
 * source of events, so one subscription to this object covers all fifteen style models.
 */
public class OhlcSettings extends PlotGroupSettings implements ModelListener<IndicatorEvent> {
	private AreaSettingsModel areaSettingsModel;
	private BarSettingsModel barSettingsModel;
	private CandleSettingsModel candleSettingsModel;
	private EquivolumeSettingsModel equivolumeSettingsModel;
	private HeikinAshiSettingsModel heikinAshiSettingsModel;
	private HlcBarSettingsModel hlcBarSettingsModel;
	private LineSettingsModel lineSettingsModel;
	private RangeBarSettingsModel rangeBarSettingsModel;
	private RenkoSettingsModel renkoSettingsModel;
	private TickSettingsModel tickSettingsModel;
	private HollowSettingsModel hollowSettingsModel;
	/**
	 * Selects which style model the painter uses; the other fourteen stay held while unused, so
	 * switching the style back finds their settings unchanged.
	 */
	private OhlcRepresentation ohlcRepresentation;
	private BaselineSettingsModel baselineSettingsModel;
	private TrendSettingsModel trendSettingsModel;
	private ScatterSettingsModel scatterSettingsModel;
	private HistogramSettingsModel histogramSettingsModel;

	/**
	 * Leaves the representation and every model null; DefaultOhlcPainter throws on such an
	 * instance until setOhlcRepresentation and the matching model setter have been called.
	 */
	public OhlcSettings() {
	}

	/**
	 * Builds a fresh model for each style from the matching style of indicatorOHLCStyle and
	 * registers on it; because every setter fires, construction raises sixteen REPAINT events, one
	 * for the representation and one per model.
	 */
	public OhlcSettings(IndicatorOHLCStyle indicatorOHLCStyle) {
		setOhlcRepresentation(indicatorOHLCStyle.getOhlcRepresentation());
		setAreaSettings(new AreaSettingsModel(indicatorOHLCStyle.getAreaStyle()));
		setBarSettings(new BarSettingsModel(indicatorOHLCStyle.getBarStyle()));
		setCandleSettings(new CandleSettingsModel(indicatorOHLCStyle.getCandleStyle()));
		setEquivolumeSettings(new EquivolumeSettingsModel(indicatorOHLCStyle.getEquivolumeStyle()));
		setHeikinAshiSettings(new HeikinAshiSettingsModel(indicatorOHLCStyle.getHeikinAshiStyle()));
		setHlcBarSettingsModel(new HlcBarSettingsModel(indicatorOHLCStyle.getHlcBarStyle()));
		setLineSettings(new LineSettingsModel(indicatorOHLCStyle.getLineStyle()));
		setRangeBarSettings(new RangeBarSettingsModel(indicatorOHLCStyle.getRangeBarStyle()));
		setRenkoSettings(new RenkoSettingsModel(indicatorOHLCStyle.getRenkoStyle()));
		setTickSettings(new TickSettingsModel(indicatorOHLCStyle.getTickStyle()));
		setHollowSettings(new HollowSettingsModel(indicatorOHLCStyle.getHollowStyle()));
		setBaselineSettings(new BaselineSettingsModel(indicatorOHLCStyle.getBaselineStyle()));
		setTrendSettings(new TrendSettingsModel(indicatorOHLCStyle.getTrendStyle()));
		setScatterSettings(new ScatterSettingsModel(indicatorOHLCStyle.getScatterStyle()));
		setHistogramSettings(new HistogramSettingsModel(indicatorOHLCStyle.getHistogramStyle()));
	}

	public OhlcRepresentation getOhlcRepresentation() {
		return ohlcRepresentation;
	}

	public AreaSettingsModel getAreaSettings() {
		return areaSettingsModel;
	}

	public BarSettingsModel getBarSettings() {
		return barSettingsModel;
	}

	public CandleSettingsModel getCandleSettings() {
		return candleSettingsModel;
	}

	public EquivolumeSettingsModel getEquivolumeSettings() {
		return equivolumeSettingsModel;
	}

	public HeikinAshiSettingsModel getHeikinAshiSettings() {
		return heikinAshiSettingsModel;
	}

	public HlcBarSettingsModel getHLCBarSettings() {
		return hlcBarSettingsModel;
	}

	public LineSettingsModel getLineSettings() {
		return lineSettingsModel;
	}

	public RangeBarSettingsModel getRangeBarSettings() {
		return rangeBarSettingsModel;
	}

	public RenkoSettingsModel getRenkoSettings() {
		return renkoSettingsModel;
	}

	public TickSettingsModel getTickSettings() {
		return tickSettingsModel;
	}

	public HollowSettingsModel getHollowSettings() {
		return hollowSettingsModel;
	}

	public BaselineSettingsModel getBaselineSettings() {
		return baselineSettingsModel;
	}

	public TrendSettingsModel getTrendSettings() {
		return trendSettingsModel;
	}

	public ScatterSettingsModel getScatterSettings() {
		return scatterSettingsModel;
	}

	public HistogramSettingsModel getHistogramSettings() {
		return histogramSettingsModel;
	}

	/**
	 * The old model is unhooked before the field changes; otherwise its later edits would still be
	 * forwarded to this object's listeners. This setter, like setBarSettings and
	 * setHlcBarSettingsModel, accepts null and then simply holds no model.
	 */
	public void setAreaSettings(AreaSettingsModel settings) {
		// Passing the model already held removes and re-adds the listener and still fires REPAINT.
		if (areaSettingsModel != null) {
			areaSettingsModel.removeModelListener(this);
		}
		areaSettingsModel = settings;
		if (settings != null) {
			settings.addModelListener(this);
		}
		fireModelChanged(IndicatorEvent.REPAINT);
	}

	public void setBarSettings(BarSettingsModel settings) {
		if (barSettingsModel != null) {
			barSettingsModel.removeModelListener(this);
		}
		barSettingsModel = settings;
		if (settings != null) {
			settings.addModelListener(this);
		}
		fireModelChanged(IndicatorEvent.REPAINT);
	}

	/**
	 * Unlike setAreaSettings, this setter needs a non-null model: a null one is stored first, and
	 * then addModelListener throws NullPointerException before REPAINT fires. The same holds for
	 * every other model setter except setAreaSettings, setBarSettings and setHlcBarSettingsModel.
	 */
	public void setCandleSettings(CandleSettingsModel settings) {
		if (candleSettingsModel != null) {
			candleSettingsModel.removeModelListener(this);
		}
		candleSettingsModel = settings;
		settings.addModelListener(this);
		fireModelChanged(IndicatorEvent.REPAINT);
	}

	public void setEquivolumeSettings(EquivolumeSettingsModel settings) {
		if (equivolumeSettingsModel != null) {
			equivolumeSettingsModel.removeModelListener(this);
		}
		equivolumeSettingsModel = settings;
		settings.addModelListener(this);
		fireModelChanged(IndicatorEvent.REPAINT);
	}

	public void setHeikinAshiSettings(HeikinAshiSettingsModel settings) {
		if (heikinAshiSettingsModel != null) {
			heikinAshiSettingsModel.removeModelListener(this);
		}
		heikinAshiSettingsModel = settings;
		settings.addModelListener(this);
		fireModelChanged(IndicatorEvent.REPAINT);
	}

	public void setLineSettings(LineSettingsModel settings) {
		if (lineSettingsModel != null) {
			lineSettingsModel.removeModelListener(this);
		}
		lineSettingsModel = settings;
		settings.addModelListener(this);
		fireModelChanged(IndicatorEvent.REPAINT);
	}

	public void setRangeBarSettings(RangeBarSettingsModel settings) {
		if (rangeBarSettingsModel != null) {
			rangeBarSettingsModel.removeModelListener(this);
		}
		rangeBarSettingsModel = settings;
		settings.addModelListener(this);
		fireModelChanged(IndicatorEvent.REPAINT);
	}

	public void setRenkoSettings(RenkoSettingsModel settings) {
		if (renkoSettingsModel != null) {
			renkoSettingsModel.removeModelListener(this);
		}
		renkoSettingsModel = settings;
		settings.addModelListener(this);
		fireModelChanged(IndicatorEvent.REPAINT);
	}

	public void setTickSettings(TickSettingsModel settings) {
		if (tickSettingsModel != null) {
			tickSettingsModel.removeModelListener(this);
		}
		tickSettingsModel = settings;
		settings.addModelListener(this);
		fireModelChanged(IndicatorEvent.REPAINT);
	}

	public void setHlcBarSettingsModel(HlcBarSettingsModel settings) {
		if (hlcBarSettingsModel != null) {
			hlcBarSettingsModel.removeModelListener(this);
		}
		hlcBarSettingsModel = settings;
		if (settings != null) {
			settings.addModelListener(this);
		}
		fireModelChanged(IndicatorEvent.REPAINT);
	}

	public void setHollowSettings(HollowSettingsModel settings) {
		if (hollowSettingsModel != null) {
			hollowSettingsModel.removeModelListener(this);
		}
		hollowSettingsModel = settings;
		settings.addModelListener(this);
		fireModelChanged(IndicatorEvent.REPAINT);
	}

	public void setBaselineSettings(BaselineSettingsModel settings) {
		if (baselineSettingsModel != null) {
			baselineSettingsModel.removeModelListener(this);
		}
		baselineSettingsModel = settings;
		settings.addModelListener(this);
		fireModelChanged(IndicatorEvent.REPAINT);
	}

	public void setTrendSettings(TrendSettingsModel settings) {
		if (trendSettingsModel != null) {
			trendSettingsModel.removeModelListener(this);
		}
		trendSettingsModel = settings;
		settings.addModelListener(this);
		fireModelChanged(IndicatorEvent.REPAINT);
	}

	public void setScatterSettings(ScatterSettingsModel settings) {
		if (scatterSettingsModel != null) {
			scatterSettingsModel.removeModelListener(this);
		}
		scatterSettingsModel = settings;
		settings.addModelListener(this);
		fireModelChanged(IndicatorEvent.REPAINT);
	}

	public void setHistogramSettings(HistogramSettingsModel settings) {
		if (histogramSettingsModel != null) {
			histogramSettingsModel.removeModelListener(this);
		}
		histogramSettingsModel = settings;
		settings.addModelListener(this);
		fireModelChanged(IndicatorEvent.REPAINT);
	}

	/**
	 * Stores the value without checking it, so any constant or null is accepted; an unhandled or
	 * null value is only rejected later, when DefaultOhlcPainter paints or computes a range.
	 */
	public void setOhlcRepresentation(OhlcRepresentation ohlcRepresentation) {
		this.ohlcRepresentation = ohlcRepresentation;
		fireModelChanged(IndicatorEvent.REPAINT);
	}

	/**
	 * Takes the representation and the per-style settings models of another OHLC group; the models
	 * are shared, not copied. Settings of any other type leave this instance unchanged.
	 */
	@Override
	public void assignFrom(PlotGroupSettings src) {
		// A null src fails the instanceof test and, like any other settings type, leaves this
		// instance unchanged. Models are taken one setter at a time, so listeners receive sixteen
		// REPAINT events. src stays registered on the same models, so an edit to a shared model is
		// forwarded by both groups. If src holds a null model for any style other than area, bar
		// or HLC bar, copying stops with NullPointerException partway, and the models already
		// taken are kept.
		if (src instanceof OhlcSettings) {
			OhlcSettings settings = (OhlcSettings) src;
			setAreaSettings(settings.getAreaSettings());
			setBarSettings(settings.getBarSettings());
			setCandleSettings(settings.getCandleSettings());
			setEquivolumeSettings(settings.getEquivolumeSettings());
			setHeikinAshiSettings(settings.getHeikinAshiSettings());
			setHlcBarSettingsModel(settings.getHLCBarSettings());
			setLineSettings(settings.getLineSettings());
			setRangeBarSettings(settings.getRangeBarSettings());
			setRenkoSettings(settings.getRenkoSettings());
			setTickSettings(settings.getTickSettings());
			setHollowSettings(settings.getHollowSettings());
			setBaselineSettings(settings.getBaselineSettings());
			setTrendSettings(settings.getTrendSettings());
			setScatterSettings(settings.getScatterSettings());
			setHistogramSettings(settings.getHistogramSettings());
			// The representation is taken last, so by the time it changes, the model it selects
			// has already been taken from src.
			setOhlcRepresentation(settings.getOhlcRepresentation());
		}
	}

	/**
	 * Forwards the style model's event as it is rather than converting it to REPAINT, so whatever
	 * event type a style model raises reaches this object's listeners unchanged.
	 */
	@Override
	public void onModelChange(IndicatorEvent event) {
		fireModelChanged(event);
	}
}
