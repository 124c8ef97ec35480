/*
 * Turns a stored chart-type name into a new SymbolModel with default style settings, and turns a
 * SymbolModel back into that name. The name match ignores case, and a missing or unknown name
 * falls back to a bar model, so loading does not fail on this field.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.configuration.chart.dto.SymbolModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.core.indicators.symbol.SymbolModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.AreaSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.BarSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.CandleSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HeikinAshiSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HlcBarSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.LineSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.AreaStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.BarStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.CandleStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.HeikinAshiStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.HlcBarStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.LineStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;

public class SymbolModelMapper implements ConfigurationMapper<SymbolModel<?>, SymbolModelDto> {

    @Override
    public SymbolModel<?> mapDtoToEntity(SymbolModelDto dto) {
        // A null DTO or a null name skips every check and reaches the bar fallback below.
        if (dto != null && dto.getSymbolRepresentation() != null) {
            // Upper-casing lets "area" or "Area" match the AREA constant's name.
            String symbolRepresentation = dto.getSymbolRepresentation().toUpperCase();
            if (OhlcRepresentation.AREA.name().equals(symbolRepresentation)) {
                // Each branch builds a new style object with its defaults. The DTO carries only
                // the chart type, so that type is all that is restored.
                return new SymbolModel<>(new AreaSettingsModel(new AreaStyle()));
            } else if (OhlcRepresentation.CANDLE.name().equals(symbolRepresentation)) {
                return new SymbolModel<>(new CandleSettingsModel(new CandleStyle()));
            } else if (OhlcRepresentation.LINE.name().equals(symbolRepresentation)) {
                return new SymbolModel<>(new LineSettingsModel(new LineStyle()));
            } else if (OhlcRepresentation.HLC_BAR.name().equals(symbolRepresentation)) {
                return new SymbolModel<>(new HlcBarSettingsModel(new HlcBarStyle()));
            } else if (OhlcRepresentation.HEIKIN_ASHI.name().equals(symbolRepresentation)) {
                return new SymbolModel<>(new HeikinAshiSettingsModel(new HeikinAshiStyle()));
            }
        }
        // Reached for null input and for any name other than the five checked above, and yields a
        // bar chart.
        return new SymbolModel<>(new BarSettingsModel(new BarStyle()));
    }

    @Override
    public SymbolModelDto mapEntityToDto(SymbolModel<?> entity) {
        // Only the representation's enum name is saved. The five constants checked in
        // mapDtoToEntity read back as the same type, and any other name reads back as a bar model.
        return new SymbolModelDto(entity.getSettings().getRepresentation().name());
    }

}
