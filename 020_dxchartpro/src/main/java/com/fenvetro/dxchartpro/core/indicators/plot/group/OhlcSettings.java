/*
 * Collects the settings of every OHLC drawing style, plus the representation that chooses among
 * them, and serves as one change source for all of them. Each set method detaches this object as a
 * listener from the model it replaces, attaches it to the new one, and fires REPAINT.
 * onModelChange then fires again any event a held model sends, so listeners of this object also
 * hear changes made inside the sub-models. DefaultOhlcPainter reads the representation and the
 * matching model on each paint.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.group;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.AreaSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.BarSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.CandleSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HeikinAshiSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HlcBarSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.LineSettingsModel;
import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.ohlc.IndicatorOHLCStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;

public class OhlcSettings extends PlotGroupSettings implements ModelListener<IndicatorEvent> {

    private AreaSettingsModel areaSettingsModel;
    private BarSettingsModel barSettingsModel;
    private CandleSettingsModel candleSettingsModel;
    private LineSettingsModel lineSettingsModel;
    private HlcBarSettingsModel hlcBarSettingsModel;
    private HeikinAshiSettingsModel heikinAshiSettingsModel;
    /**
     * Decides which of the six models DefaultOhlcPainter uses; null until set.
     */
    private OhlcRepresentation ohlcRepresentation;

    public OhlcSettings() {
    }

    /**
     * Builds one model per style from the given style object. Each set call fires its own REPAINT,
     * so construction fires seven events in a row.
     */
    public OhlcSettings(IndicatorOHLCStyle ohlcStyle) {
        setOhlcRepresentation(ohlcStyle.getOhlcRepresentation());

        setAreaSettings(new AreaSettingsModel(ohlcStyle.getAreaStyle()));
        setBarSettings(new BarSettingsModel(ohlcStyle.getBarStyle()));
        setCandleSettings(new CandleSettingsModel(ohlcStyle.getCandleStyle()));
        setHeikinAshiSettings(new HeikinAshiSettingsModel(ohlcStyle.getHeikinAshiStyle()));
        setHlcBarSettingsModel(new HlcBarSettingsModel(ohlcStyle.getHlcBarStyle()));
        setLineSettings(new LineSettingsModel(ohlcStyle.getLineStyle()));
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

    public HeikinAshiSettingsModel getHeikinAshiSettings() {
        return heikinAshiSettingsModel;
    }

    public HlcBarSettingsModel getHLCBarSettings() {
        return hlcBarSettingsModel;
    }

    public LineSettingsModel getLineSettings() {
        return lineSettingsModel;
    }

    public void setAreaSettings(AreaSettingsModel areaSettingsModel) {
        // Removing the listener first keeps a replaced model from still forwarding its events to
        // this object.
        if (this.areaSettingsModel != null) {
            this.areaSettingsModel.removeModelListener(this);
        }

        this.areaSettingsModel = areaSettingsModel;
        // A null model is accepted here, and no listener is attached in that case.
        if (areaSettingsModel != null) {
            areaSettingsModel.addModelListener(this);
        }

        fireModelChanged(IndicatorEvent.REPAINT);
    }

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

    public void setCandleSettings(CandleSettingsModel candleSettingsModel) {
        if (this.candleSettingsModel != null) {
            this.candleSettingsModel.removeModelListener(this);
        }

        this.candleSettingsModel = candleSettingsModel;
        // The argument must be non-null, since addModelListener is called on it directly.
        candleSettingsModel.addModelListener(this);

        fireModelChanged(IndicatorEvent.REPAINT);
    }

    public void setHeikinAshiSettings(HeikinAshiSettingsModel heikinAshiSettingsModel) {
        if (this.heikinAshiSettingsModel != null) {
            this.heikinAshiSettingsModel.removeModelListener(this);
        }

        this.heikinAshiSettingsModel = heikinAshiSettingsModel;
        // Same non-null rule as setCandleSettings.
        heikinAshiSettingsModel.addModelListener(this);

        fireModelChanged(IndicatorEvent.REPAINT);
    }

    public void setLineSettings(LineSettingsModel lineSettingsModel) {
        if (this.lineSettingsModel != null) {
            this.lineSettingsModel.removeModelListener(this);
        }

        this.lineSettingsModel = lineSettingsModel;
        // Same non-null rule as setCandleSettings.
        lineSettingsModel.addModelListener(this);

        fireModelChanged(IndicatorEvent.REPAINT);
    }

    public void setHlcBarSettingsModel(HlcBarSettingsModel hlcBarSettingsModel) {
        if (this.hlcBarSettingsModel != null) {
            this.hlcBarSettingsModel.removeModelListener(this);
        }

        this.hlcBarSettingsModel = hlcBarSettingsModel;
        // Null is allowed here, as in setAreaSettings.
        if (hlcBarSettingsModel != null) {
            hlcBarSettingsModel.addModelListener(this);
        }

        fireModelChanged(IndicatorEvent.REPAINT);
    }

    @Override
    public void onModelChange(IndicatorEvent event) {
        // Forwards the child's event unchanged, so the child's own event type reaches this
        // object's listeners instead of being replaced by REPAINT.
        this.fireModelChanged(event);
    }

    public void setOhlcRepresentation(OhlcRepresentation ohlcRepresentation) {
        // Stores the value and fires REPAINT even when the value has not changed.
        this.ohlcRepresentation = ohlcRepresentation;

        this.fireModelChanged(IndicatorEvent.REPAINT);
    }
}
