/*
 * Converts chart-wide settings between ChartSettings and ChartSettingsDto, passing nested values
 * (session break line style, drawing types, corporate events, right margin) to dedicated mappers
 * held as fields. Reading a DTO starts from a default ChartSettings and overwrites it field by
 * field, keeping the defaults wherever the DTO or a nested part of it is null. Writing a DTO reads
 * every part of the entity directly. The theme is stored as its enum constant name and read back
 * with ThemeType.valueOf.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.ChartSettingsDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.HistoricCorporateEventModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.drawing.DrawingType;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.fenvetro.dxchartpro.model.HistoricCorporateEventModel;
import com.fenvetro.dxchartpro.theme.ThemeType;

import java.util.Collection;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("SpellCheckingInspection")
public class ChartSettingsMapper implements ConfigurationMapper<ChartSettings, ChartSettingsDto> {
    private static final Logger log = LoggerFactory.getLogger(ChartSettingsMapper.class);
    /**
     * Each nested mapper is created once per ChartSettingsMapper and reused for every conversion
     * in both directions.
     */
    private IndicatorPlotLineStyleMapper indicatorPlotLineStyleMapper = new IndicatorPlotLineStyleMapper();
    private DrawingTypeMapper drawingTypeMapper = new DrawingTypeMapper();
    private CorporateEventMapper corporateEventMapper = new CorporateEventMapper();
    private RightMarginModelMapper rightMarginModelMapper = new RightMarginModelMapper();

    @Override
    public ChartSettings mapDtoToEntity(ChartSettingsDto dto) {
        // A null dto yields this default-constructed settings object unchanged.
        ChartSettings chartSettings = new ChartSettings();
        if (dto != null) {
            setChartTheme(dto, chartSettings);
            chartSettings.setShowSessionBreaks(dto.isShowSessionBreaks());
            chartSettings.setSessionBreaksStyle(buildSessionBreaksStyle(dto));
            chartSettings.setExtendedHoursOpacity(dto.getExtendedHoursOpacity());
            chartSettings.setSessionBreaksOpacity(dto.getSessionBreaksOpacity());
            // The nested right margin DTO is passed on even when null, leaving that case to
            // RightMarginModelMapper.
            chartSettings.setRightMarginSettings(rightMarginModelMapper.mapDtoToEntity(dto.getRightMarginSettingsDto()));
            chartSettings.setTradingLabelsPanelPosition(dto.getTradingLabelsPanelPosition());
            chartSettings.setTradingLabelsPanelWidth(dto.getTradingLabelsPanelWidth());
            setDrawingsToAdjust(dto, chartSettings);
            chartSettings.setSnapToCandle(dto.isSnapToCandle());
            chartSettings.setMagnetSensitivity(dto.getMagnetSensitivity());
            chartSettings.setTopPadding(dto.getTopPadding());
            chartSettings.setBottomPadding(dto.getBottomPadding());
            chartSettings.setHideAllDrawings(dto.isHideAllDrawings());
            chartSettings.setHideAllStudies(dto.isHideAllStudies());
            chartSettings.setHideAllOrders(dto.isHideAllOrders());
            chartSettings.setHideIndicatorsDescription(dto.isHideIndicatorsDescription());
            chartSettings.setFitDrawings(dto.isFitDrawings());
            chartSettings.setFitHighLow(dto.isFitHighLow());
            chartSettings.setFitOrdersPositions(dto.isFitOrdersPositions());
            chartSettings.setShowWicks(dto.isShowWicks());
            chartSettings.setShouldGroupIndicators(dto.isShouldGroupIndicators());
            chartSettings.setShouldExpandGroupOfIndicators(dto.isShouldExpandGroupOfIndicators());
            // This always sets a non-null model, even when the DTO has no corporate event section.
            chartSettings.setHistoricCorporateEventModel(buildHistoricCorporateEventModel(dto));
            chartSettings.setKeepDrawingToolActive(dto.isKeepDrawingToolActive());
        }
        return chartSettings;
    }

    private HistoricCorporateEventModel buildHistoricCorporateEventModel(ChartSettingsDto chartSettingsDto) {
        HistoricCorporateEventModelDto historicCorporateEventModelDto = chartSettingsDto.getHistoricCorporateEventModelDto();
        HistoricCorporateEventModel historicCorporateEventModel = new HistoricCorporateEventModel();
        // Without a nested DTO, both events keep whatever values HistoricCorporateEventModel's
        // constructor gives them.
        if (historicCorporateEventModelDto != null) {
            historicCorporateEventModel.setEarningsEvent(corporateEventMapper.mapDtoToEntity(historicCorporateEventModelDto.getEarningsEvent()));
            historicCorporateEventModel.setDividendsEvent(corporateEventMapper.mapDtoToEntity(historicCorporateEventModelDto.getDividendsEvent()));
        }
        return historicCorporateEventModel;
    }

    @Override
    public ChartSettingsDto mapEntityToDto(ChartSettings entity) {
        // The entity's historic corporate event model, chart theme, session breaks style and
        // drawings-to-adjust list must all be non-null, because each is dereferenced below.
        HistoricCorporateEventModelDto historicCorporateEventModelDto = new HistoricCorporateEventModelDto();
        HistoricCorporateEventModel historicCorporateEventModel = entity.getHistoricCorporateEventModel();
        historicCorporateEventModelDto.setEarningsEvent(corporateEventMapper.mapEntityToDto(historicCorporateEventModel.getEarningsEvent()));
        historicCorporateEventModelDto.setDividendsEvent(corporateEventMapper.mapEntityToDto(historicCorporateEventModel.getDividendsEvent()));

        // Arguments are positional and follow the ChartSettingsDto constructor's parameter order
        // rather than the setter order in mapDtoToEntity. For example, session breaks opacity
        // comes before extended hours opacity, and snap-to-candle comes after the hide flags.
        return new ChartSettingsDto(
            entity.getChartTheme().getCurrentThemeType().name(),
            entity.isShowSessionBreaks(),
            entity.getSessionBreaksStyle().name(),
            entity.getSessionBreaksOpacity(),
            entity.getExtendedHoursOpacity(),
            rightMarginModelMapper.mapEntityToDto(entity.getRightMarginSettings()),
            entity.getTradingLabelsPanelPosition(),
            entity.getTradingLabelsPanelWidth(),
            (Collection) entity.getDrawingsToAdjust().stream().map(DrawingType::getType).collect(Collectors.toList()),
            entity.getMagnetSensitivity(),
            entity.getTopPadding(),
            entity.getBottomPadding(),
            entity.getHideAllDrawings(),
            entity.getHideAllStudies(),
            entity.getHideAllOrders(),
            entity.getHideIndicatorsDescription(),
            entity.getSnapToCandle(),
            entity.isFitDrawings(),
            entity.isFitHighLow(),
            entity.isFitOrdersPositions(),
            entity.isShowWicks(),
            entity.isShouldGroupIndicators(),
            entity.isShouldExpandGroupOfIndicators(),
            historicCorporateEventModelDto,
            entity.getKeepDrawingToolActive()
        );
    }

    private IndicatorPlotLineStyle buildSessionBreaksStyle(ChartSettingsDto dto) {
        return indicatorPlotLineStyleMapper.mapDtoToEntity(dto.getSessionBreaksStyle());
    }

    private void setChartTheme(ChartSettingsDto dto, ChartSettings chartSettings) {
        // A null theme keeps the default. A string that names no ThemeType constant makes valueOf
        // throw IllegalArgumentException, which propagates out of mapDtoToEntity.
        if (dto.getCurrentThemeType() != null) {
            chartSettings.getChartTheme().setCurrentThemeType(ThemeType.valueOf(dto.getCurrentThemeType()));
        }
    }

    private void setDrawingsToAdjust(ChartSettingsDto dto, ChartSettings chartSettings) {
        // A null list leaves the default list in place; otherwise each type string is mapped in
        // turn, keeping the order and any duplicates.
        if (dto.getDrawingsToAdjust() != null) {
            chartSettings.setDrawingsToAdjust(dto.getDrawingsToAdjust().stream()
                .map(s -> drawingTypeMapper.mapDtoToEntity(s)).collect(Collectors.toList()));
        }
    }

}
