/*
 * Maps an indicator's plot-group settings between entity and DTO by checking the runtime type,
 * with one branch for cloud settings and one for OHLC settings. Cloud colors go through a
 * ChartColorMapper, and the OHLC representation goes through an OhlcRepresentationMapper; the
 * constructor creates both. Any other subtype, and also null, ends in a checked
 * MissingMappingException that callers must handle. A cloud entity stores one alpha while the DTO
 * keeps one per color, so alpha is collapsed on the way in and copied to both colors on the way
 * out.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.configuration.chart.dto.CloudSettingsDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.OhlcSettingsDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.base.PlotGroupSettingsDto;
import com.fenvetro.dxchartpro.configuration.chart.exception.MissingMappingException;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.util.Utils;
import com.fenvetro.dxchartpro.core.indicators.plot.group.CloudSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.group.OhlcSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.group.PlotGroupSettings;
import com.fenvetro.dxchartpro.indicator.api.ohlc.IndicatorOHLCStyle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlotGroupSettingsMapper implements
    ConfigurationMapper<PlotGroupSettings, PlotGroupSettingsDto> {
    private static final Logger log = LoggerFactory.getLogger(PlotGroupSettingsMapper.class);
    private ChartColorMapper chartColorMapper;
    private OhlcRepresentationMapper ohlcRepresentationMapper;

    public PlotGroupSettingsMapper() {
        this.chartColorMapper = new ChartColorMapper();
        this.ohlcRepresentationMapper = new OhlcRepresentationMapper();
    }
    @Override
    public PlotGroupSettings mapDtoToEntity(PlotGroupSettingsDto setting) throws MissingMappingException{
        if (setting != null) {
            if (setting instanceof CloudSettingsDto) {
                CloudSettingsDto cloudSettingsDto = (CloudSettingsDto) setting;
                CloudSettings cloudSettings = new CloudSettings();
                cloudSettings.setBearishColor(chartColorMapper.mapDtoToEntity(cloudSettingsDto.getBearishColor()));
                cloudSettings.setBullishColor(chartColorMapper.mapDtoToEntity(cloudSettingsDto.getBullishColor()));
                // The entity's single alpha comes from the bearish color only, so the bearish
                // color must be non-null and the bullish alpha is dropped. After a round trip,
                // both colors carry the bearish alpha.
                cloudSettings.setAlpha(cloudSettingsDto.getBearishColor().getAlpha());
                return cloudSettings;
            }
            if (setting instanceof OhlcSettingsDto) {
                OhlcSettingsDto ohlcSettingsDto = (OhlcSettingsDto) setting;
                // A fresh IndicatorOHLCStyle is made on each call, so only the representation
                // comes from the DTO and every other style value is that new object's default.
                IndicatorOHLCStyle indicatorOHLCStyle = new IndicatorOHLCStyle();
                OhlcSettings ohlcSettings = new OhlcSettings(indicatorOHLCStyle);
                ohlcSettings.setOhlcRepresentation(ohlcRepresentationMapper.mapDtoToEntity(ohlcSettingsDto.getOhlRepresentation()));
                return ohlcSettings;
            }
        }
        // Reached both for null input and for any subtype without a branch above.
        throw new MissingMappingException(Utils.buildExceptionMessage(setting));
    }

    @Override
    public PlotGroupSettingsDto mapEntityToDto(PlotGroupSettings setting) throws MissingMappingException{
        if (setting != null) {
            if (setting instanceof CloudSettings) {
                CloudSettings cloudSettings = (CloudSettings) setting;
                CloudSettingsDto cloudSettingsDto = new CloudSettingsDto();
                cloudSettingsDto.setBearishColor(chartColorMapper.mapEntityToDto(cloudSettings.getBearishColor()));
                // The shared alpha is written onto the mapped color after it is set, overwriting
                // the alpha the color mapper produced; the bullish color below gets the same
                // treatment.
                cloudSettingsDto.getBearishColor().setAlpha(cloudSettings.getAlpha());
                cloudSettingsDto.setBullishColor(chartColorMapper.mapEntityToDto(cloudSettings.getBullishColor()));
                cloudSettingsDto.getBullishColor().setAlpha(cloudSettings.getAlpha());
                return cloudSettingsDto;
            }
            if (setting instanceof OhlcSettings) {
                OhlcSettings ohlcSettings = (OhlcSettings) setting;
                OhlcSettingsDto ohlcSettingsDto = new OhlcSettingsDto();
                ohlcSettingsDto
                    .setOhlRepresentation(ohlcRepresentationMapper.mapEntityToDto(ohlcSettings.getOhlcRepresentation()));
                return ohlcSettingsDto;
            }
        }
        // As in the other direction, both null and an unhandled entity subtype end here.
        throw new MissingMappingException(Utils.buildExceptionMessage(setting));
    }
}
