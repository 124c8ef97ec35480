/*
 * Indicator model that holds one settings object and listens to it. It passes on every settings
 * event as its own event, and it fires REPAINT whenever the settings object is replaced.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.core.indicators.IndicatorModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.SymbolSettingsModel;
import com.fenvetro.dxchartpro.event.IndicatorEvent;

public class SymbolModel<S extends SymbolSettingsModel> extends IndicatorModel implements ModelListener<IndicatorEvent> {
    private S settings;

    /**
     * Settings stay null until setSettings is called.
     */
    public SymbolModel() {
    }

    public SymbolModel(S settings) {
        setSettings(settings);
    }

    public S getSettings() {
        return settings;
    }

    public void setSettings(S settings) {
        // Detaches from the old settings first, so events from the old object are no longer
        // forwarded.
        if (this.settings != null) {
            this.settings.removeModelListener(this);
        }
        this.settings = settings;
        // The new settings must be non-null, because a listener is registered on them right away.
        settings.addModelListener(this);
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    @Override
    public void onModelChange(IndicatorEvent object) {
        // Passes the settings event on unchanged to this model's own listeners.
        fireModelChanged(object);
    }
}
