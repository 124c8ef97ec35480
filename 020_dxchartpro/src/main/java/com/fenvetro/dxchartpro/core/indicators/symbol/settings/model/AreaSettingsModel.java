/*
 * Stores one color for the area representation, taken from an AreaStyle. setColor replaces it,
 * fires REPAINT and notifies the shared color-change subscriber, and the getColor override feeds
 * it to the base final-color lookup.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.settings.model;

import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.ohlc.AreaStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickType;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AreaSettingsModel extends SymbolSettingsModel {
    private ChartColor color;

    public AreaSettingsModel() {
        this(new AreaStyle());
    }

    public AreaSettingsModel(AreaStyle style) {
        super(OhlcRepresentation.AREA, style.getColor());

        color = style.getColor();
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    public ChartColor getColor() {
        return color;
    }

    public void setColor(ChartColor color) {
        this.color = color;
        fireModelChanged(IndicatorEvent.REPAINT);
        triggerColorChangeEvent();
    }

    /**
     * Returns the same color whatever the tick type or fill flag. The neutralColor set through
     * super is not read here.
     */
    @Override
    protected @Nullable ChartColor getColor(@NotNull OhlcTickType ohlcTickType, boolean isFill) {
        return color;
    }
}
