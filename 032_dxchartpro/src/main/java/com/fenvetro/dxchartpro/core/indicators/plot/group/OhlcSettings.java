/*
 * Keeps one OHLC representation value and one settings model per chart style, and gathers change
 * events from all of them into a single stream. Each model setter stops listening to the model it
 * replaces, listens to the new one, and then fires REPAINT. onModelChange re-fires whatever event
 * a nested model sends, so a listener on this object hears about edits made inside any nested
 * model as well as about replaced models. The no-arg constructor leaves every slot null, while the
 * style constructor fills all of them through the setters.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.group;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.AreaSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.BarSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.CandleSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.EquivolumeSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HeikinAshiSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HlcBarSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.LineSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.RangeBarSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.RenkoSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.TickSettingsModel;
import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.ohlc.IndicatorOHLCStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;

public class OhlcSettings extends PlotGroupSettings implements ModelListener<IndicatorEvent> {

    /**
     * Stored as given; it is a plain value, so no listener is attached to it, and setting it only
     * fires REPAINT.
     */
    private OhlcRepresentation ohlcRepresentation;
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

    /**
     * Every getter returns null until the matching setter is called, and no event is fired here.
     */
    public OhlcSettings() {
    }

    /**
     * Goes through the setters rather than assigning fields, so each new model gets this object as
     * its listener. That makes 11 setter calls in total, and each one fires a REPAINT.
     */
    public OhlcSettings(IndicatorOHLCStyle style) {
        setOhlcRepresentation(style.getOhlcRepresentation());
        setAreaSettings(new AreaSettingsModel(style.getAreaStyle()));
        setBarSettings(new BarSettingsModel(style.getBarStyle()));
        setCandleSettings(new CandleSettingsModel(style.getCandleStyle()));
        setEquivolumeSettings(new EquivolumeSettingsModel(style.getEquivolumeStyle()));
        setHeikinAshiSettings(new HeikinAshiSettingsModel(style.getHeikinAshiStyle()));
        setHlcBarSettingsModel(new HlcBarSettingsModel(style.getHlcBarStyle()));
        setLineSettings(new LineSettingsModel(style.getLineStyle()));
        setRangeBarSettings(new RangeBarSettingsModel(style.getRangeBarStyle()));
        setRenkoSettings(new RenkoSettingsModel(style.getRenkoStyle()));
        setTickSettings(new TickSettingsModel(style.getTickStyle()));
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

    /**
     * Detaching from the old model first matters: otherwise a replaced model would keep forwarding
     * its events here. A null argument is accepted and simply empties the slot.
     */
    public void setAreaSettings(AreaSettingsModel areaSettingsModel) {
        if (this.areaSettingsModel != null) {
            this.areaSettingsModel.removeModelListener(this);
        }
        this.areaSettingsModel = areaSettingsModel;
        if (areaSettingsModel != null) {
            areaSettingsModel.addModelListener(this);
        }
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    /**
     * Accepts null in the same way as setAreaSettings.
     */
    public void setBarSettings(BarSettingsModel barSettingsModel) {
        if (this.barSettingsModel != null) {
            this.barSettingsModel.removeModelListener(this);
        }
        this.barSettingsModel = barSettingsModel;
        if (barSettingsModel != null) {
            barSettingsModel.addModelListener(this);
        }
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    /**
     * The argument must be non-null, because addModelListener is called on it without a check,
     * unlike in setAreaSettings.
     */
    public void setCandleSettings(CandleSettingsModel candleSettingsModel) {
        if (this.candleSettingsModel != null) {
            this.candleSettingsModel.removeModelListener(this);
        }
        this.candleSettingsModel = candleSettingsModel;
        candleSettingsModel.addModelListener(this);
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    /**
     * Same non-null precondition as setCandleSettings.
     */
    public void setEquivolumeSettings(EquivolumeSettingsModel equivolumeSettingsModel) {
        if (this.equivolumeSettingsModel != null) {
            this.equivolumeSettingsModel.removeModelListener(this);
        }
        this.equivolumeSettingsModel = equivolumeSettingsModel;
        equivolumeSettingsModel.addModelListener(this);
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    /**
     * Same non-null precondition as setCandleSettings.
     */
    public void setHeikinAshiSettings(HeikinAshiSettingsModel heikinAshiSettingsModel) {
        if (this.heikinAshiSettingsModel != null) {
            this.heikinAshiSettingsModel.removeModelListener(this);
        }
        this.heikinAshiSettingsModel = heikinAshiSettingsModel;
        heikinAshiSettingsModel.addModelListener(this);
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    /**
     * Same non-null precondition as setCandleSettings.
     */
    public void setLineSettings(LineSettingsModel lineSettingsModel) {
        if (this.lineSettingsModel != null) {
            this.lineSettingsModel.removeModelListener(this);
        }
        this.lineSettingsModel = lineSettingsModel;
        lineSettingsModel.addModelListener(this);
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    /**
     * Same non-null precondition as setCandleSettings.
     */
    public void setRangeBarSettings(RangeBarSettingsModel rangeBarSettingsModel) {
        if (this.rangeBarSettingsModel != null) {
            this.rangeBarSettingsModel.removeModelListener(this);
        }
        this.rangeBarSettingsModel = rangeBarSettingsModel;
        rangeBarSettingsModel.addModelListener(this);
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    /**
     * Same non-null precondition as setCandleSettings.
     */
    public void setRenkoSettings(RenkoSettingsModel renkoSettingsModel) {
        if (this.renkoSettingsModel != null) {
            this.renkoSettingsModel.removeModelListener(this);
        }
        this.renkoSettingsModel = renkoSettingsModel;
        renkoSettingsModel.addModelListener(this);
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    /**
     * Same non-null precondition as setCandleSettings.
     */
    public void setTickSettings(TickSettingsModel tickSettingsModel) {
        if (this.tickSettingsModel != null) {
            this.tickSettingsModel.removeModelListener(this);
        }
        this.tickSettingsModel = tickSettingsModel;
        tickSettingsModel.addModelListener(this);
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    /**
     * Its getter is getHLCBarSettings, not a matching name. Like setAreaSettings, it accepts null
     * and then attaches no listener.
     */
    public void setHlcBarSettingsModel(HlcBarSettingsModel hlcBarSettingsModel) {
        if (this.hlcBarSettingsModel != null) {
            this.hlcBarSettingsModel.removeModelListener(this);
        }
        this.hlcBarSettingsModel = hlcBarSettingsModel;
        if (hlcBarSettingsModel != null) {
            hlcBarSettingsModel.addModelListener(this);
        }
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    public void setOhlcRepresentation(OhlcRepresentation ohlcRepresentation) {
        this.ohlcRepresentation = ohlcRepresentation;
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    /**
     * Passes the same event object on unchanged. A nested model's event therefore reaches this
     * object's listeners with its original type and is not turned into REPAINT.
     */
    @Override
    public void onModelChange(IndicatorEvent indicatorEvent) {
        fireModelChanged(indicatorEvent);
    }
}
