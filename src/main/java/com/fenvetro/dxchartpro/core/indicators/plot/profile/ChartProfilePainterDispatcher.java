/*
 * Picks the concrete profile painter from the profile type in the settings and forwards both
 * painting and min/max lookups to it. The choice is a fixed static map, so a type with no entry
 * paints nothing and reports EMPTY_PAIR. Since the lookup runs on every call, a change to the
 * profile type takes effect on the next paint.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.profile;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.plot.MinMaxPair;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.indicator.api.profiles.ChartProfileData;
import com.fenvetro.dxchartpro.indicator.api.profiles.ChartProfileType;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;

import java.util.EnumMap;

public class ChartProfilePainterDispatcher implements PlotPainter<ChartProfileData, ChartProfileSettings> {

    /**
     * Both monkey profile types share one MonkeyBarsProfilePainter instance. Every other
     * ChartProfileType has no entry here.
     */
    private static final EnumMap<ChartProfileType, PlotPainter<ChartProfileData, ChartProfileSettings>> PAINTERS =
        new EnumMap<ChartProfileType, PlotPainter<ChartProfileData, ChartProfileSettings>>(ChartProfileType.class);
    static {
        MonkeyBarsProfilePainter defaultMonkeyPainter = new MonkeyBarsProfilePainter();
        PAINTERS.put(ChartProfileType.MONKEY_PROFILE, defaultMonkeyPainter);
        PAINTERS.put(ChartProfileType.MONKEY_PROFILE_WITH_VOLUME, defaultMonkeyPainter);
    }

    @Override
    public void paint(ChartCanvas g, ValueList<? extends ChartProfileData> plotValues, TimeAxisConverter timeAxisConverter,
            PriceAxisConverter priceAxisConverter, ChartProfileSettings settings, ReferencePriceProvider referencePriceProvider) {
        PlotPainter<ChartProfileData, ChartProfileSettings> painter = getPainter(settings);
        if (painter != null) {
            painter.paint(g, plotValues, timeAxisConverter, priceAxisConverter, settings, referencePriceProvider);
        }
    }

    @Override
    public MinMaxPair getMinMaxAt(ValueList<? extends ChartProfileData> plotValues, int i, ChartProfileSettings settings) {
        PlotPainter<ChartProfileData, ChartProfileSettings> painter = getPainter(settings);
        return painter != null ? painter.getMinMaxAt(plotValues, i, settings) : MinMaxPair.EMPTY_PAIR;
    }

    /**
     * EnumMap.get returns null both for a type with no entry and for a null type, and the callers
     * above treat null as "draw nothing".
     */
    private static PlotPainter<ChartProfileData, ChartProfileSettings> getPainter(ChartProfileSettings settings) {
        return PAINTERS.get(settings.getProfileType());
    }
}
