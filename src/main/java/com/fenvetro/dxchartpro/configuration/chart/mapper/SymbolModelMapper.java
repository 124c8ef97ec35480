/*
 * Maps a symbol DTO's representation name to one of a fixed set of SymbolModel instances, one per
 * chart type, built once when the class loads, and maps a model back to the name of its settings'
 * representation. RANGE_BAR, RENKO, TICK and EQUIVOLUME get an entry only if their BooleanUtils
 * flag is on at class-load time. Any request for a type with no entry falls back to the bar model.
 * Each call returns a shared instance, never a new one, so a change to a returned model is seen by
 * everyone holding it.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.configuration.chart.dto.SymbolModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.core.indicators.symbol.SymbolModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.AreaSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.BarSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.CandleSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.EquivolumeSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HeikinAshiSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HlcBarSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.LineSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.RangeBarSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.RenkoSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.SymbolSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.TickSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.AreaStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.BarStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.CandleStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.EquivolumeStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.HeikinAshiStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.HlcBarStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.LineStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;
import com.fenvetro.dxchartpro.indicator.api.ohlc.RangeBarStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.RenkoStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.TickStyle;
import com.fenvetro.dxchartpro.util.BooleanUtils;

import java.util.HashMap;
import java.util.Map;

public class SymbolModelMapper implements ConfigurationMapper<SymbolModel<?>, SymbolModelDto> {

    /**
     * Filled only in the static block and read afterwards. HashMap accepts a null key in
     * getOrDefault, so a null lookup simply misses.
     */
    private static final Map<OhlcRepresentation, SymbolModel<?>> MODELS = new HashMap<>();
    /**
     * Declared before the static block because static initialisers run in textual order; if it
     * were placed after, the BAR entry would be stored as null.
     */
    private static final SymbolModel<?> DEFAULT_MODEL = createModel(new BarSettingsModel(new BarStyle()));
    private static final OhlcRepresentationMapper REPRESENTATION_MAPPER = new OhlcRepresentationMapper();

    static {
        MODELS.put(OhlcRepresentation.BAR, DEFAULT_MODEL);
        MODELS.put(OhlcRepresentation.AREA, createModel(new AreaSettingsModel(new AreaStyle())));
        MODELS.put(OhlcRepresentation.CANDLE, createModel(new CandleSettingsModel(new CandleStyle())));
        MODELS.put(OhlcRepresentation.LINE, createModel(new LineSettingsModel(new LineStyle())));
        MODELS.put(OhlcRepresentation.HLC_BAR, createModel(new HlcBarSettingsModel(new HlcBarStyle())));
        MODELS.put(OhlcRepresentation.HEIKIN_ASHI, createModel(new HeikinAshiSettingsModel(new HeikinAshiStyle())));
        // The flags are read only once, here, so changing them later does not add or remove
        // entries.
        if (BooleanUtils.isShowRangeBarChartType()) {
            MODELS.put(OhlcRepresentation.RANGE_BAR, createModel(new RangeBarSettingsModel(new RangeBarStyle())));
        }
        if (BooleanUtils.isShowRenkoChartType()) {
            MODELS.put(OhlcRepresentation.RENKO, createModel(new RenkoSettingsModel(new RenkoStyle())));
        }
        if (BooleanUtils.isShowTickChartType()) {
            MODELS.put(OhlcRepresentation.TICK, createModel(new TickSettingsModel(new TickStyle())));
        }
        if (BooleanUtils.isShowEquivolumeChartType()) {
            MODELS.put(OhlcRepresentation.EQUIVOLUME, createModel(new EquivolumeSettingsModel(new EquivolumeStyle())));
        }
    }

    @Override
    public SymbolModel<?> mapDtoToEntity(SymbolModelDto dto) {
        // Example: if the representation mapper yields RENKO while the Renko flag was off at class
        // load, there is no entry and DEFAULT_MODEL, the bar model, is returned; a null DTO
        // returns it too.
        return dto != null ?
                MODELS.getOrDefault(
                        REPRESENTATION_MAPPER.mapDtoToEntity(dto.getSymbolRepresentation()),
                        DEFAULT_MODEL) :
                DEFAULT_MODEL;
    }

    @Override
    public SymbolModelDto mapEntityToDto(SymbolModel<?> entity) {
        // Writes the enum constant name, such as CANDLE, which matches the strings that
        // SubgraphModelMapper.updateSymbolModels switches on.
        return new SymbolModelDto(entity
                .getSettings()
                .getRepresentation()
                .name());
    }

    /**
     * Wraps each settings model in its own SymbolModel; it is called only while the class
     * initialises.
     */
    private static SymbolModel<?> createModel(SymbolSettingsModel settingsModel) {
        return new SymbolModel<>(settingsModel);
    }
}
