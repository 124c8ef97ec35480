/*
 * Heikin-Ashi painter that reuses the candle painter unchanged, only fixing its settings type.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.painters;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HeikinAshiSettingsModel;

public class DefaultHeikinAshiPainter extends DefaultCandlePainter<HeikinAshiSettingsModel> {
    /**
     * Chart settings pass straight to the candle painter.
     */
    public DefaultHeikinAshiPainter(ChartSettings chartSettings) {
        super(chartSettings);
    }
}
