/*
 * Converts chart display settings between ChartSettingsDto and ChartSettings in both directions.
 * Reading a DTO starts from a new ChartSettings and overwrites its fields. Line style, drawing
 * types, right-margin settings and corporate events go through sub-mappers created once in the
 * constructor. Writing a DTO reads every entity field and passes it positionally to the DTO
 * constructor, with enums stored by name.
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

import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChartSettingsMapper implements ConfigurationMapper<ChartSettings, ChartSettingsDto> {

    private static final Logger log = LoggerFactory.getLogger(ChartSettingsMapper.class);


    private IndicatorPlotLineStyleMapper indicatorPlotLineStyleMapper;
    private DrawingTypeMapper drawingTypeMapper;
    private CorporateEventMapper corporateEventMapper;
    private RightMarginModelMapper rightMarginModelMapper;

    public ChartSettingsMapper() {
        indicatorPlotLineStyleMapper = new IndicatorPlotLineStyleMapper();
        drawingTypeMapper = new DrawingTypeMapper();
        corporateEventMapper = new CorporateEventMapper();
        rightMarginModelMapper = new RightMarginModelMapper();
    }

    @Override

    public ChartSettings mapDtoToEntity(ChartSettingsDto dto) {
        // A null DTO yields a ChartSettings holding its constructor defaults rather than an error.
        ChartSettings chartSettings = new ChartSettings();
        if (dto != null) {

            // The theme is applied by changing the chart theme object the settings already hold,
            // not by replacing it.
            setChartTheme(dto, chartSettings);
            chartSettings.setShowSessionBreaks(dto.isShowSessionBreaks());
            chartSettings.setSessionBreaksStyle(buildSessionBreaksStyle(dto));
            chartSettings.setExtendedHoursOpacity(dto.getExtendedHoursOpacity());
            chartSettings.setSessionBreaksOpacity(dto.getSessionBreaksOpacity());
            chartSettings.setRightMarginSettings(rightMarginModelMapper.mapDtoToEntity(dto.getRightMarginSettingsDto()));
            chartSettings.setTradingLabelsPanelPosition(dto.getTradingLabelsPanelPosition());
            chartSettings.setTradingLabelsPanelWidth(dto.getTradingLabelsPanelWidth());
            // A null drawingsToAdjust keeps the default list; the scalar and boolean fields around
            // it are copied as given, with no range checks.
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
            // A corporate event model is always set here, even when the DTO lacks one.
            chartSettings.setHistoricCorporateEventModel(buildHistoricCorporateEventModel(dto));

        }
        return chartSettings;
    }

    /**
     * Returns a new model in every case. When the DTO part is null the model keeps its own
     * defaults; otherwise both earnings and dividends events are mapped through
     * CorporateEventMapper.
     */
    private HistoricCorporateEventModel buildHistoricCorporateEventModel(ChartSettingsDto chartSettingsDto) {
        HistoricCorporateEventModelDto historicCorporateEventModelDto = chartSettingsDto.getHistoricCorporateEventModelDto();
        HistoricCorporateEventModel historicCorporateEventModel = new HistoricCorporateEventModel();
        if (historicCorporateEventModelDto != null) {
            historicCorporateEventModel.setEarningsEvent(corporateEventMapper.mapDtoToEntity(historicCorporateEventModelDto.getEarningsEvent()));
            historicCorporateEventModel.setDividendsEvent(corporateEventMapper.mapDtoToEntity(historicCorporateEventModelDto.getDividendsEvent()));
        }
        return historicCorporateEventModel;
    }

    @Override
    public ChartSettingsDto mapEntityToDto(ChartSettings entity) {
        // The corporate event DTO is built first so it can be passed as the last constructor
        // argument. The entity must carry a historic corporate event model with both events set.
        HistoricCorporateEventModelDto historicCorporateEventModelDto = new HistoricCorporateEventModelDto();
        HistoricCorporateEventModel historicCorporateEventModel = entity.getHistoricCorporateEventModel();
        historicCorporateEventModelDto.setEarningsEvent(corporateEventMapper.mapEntityToDto(historicCorporateEventModel.getEarningsEvent()));
        historicCorporateEventModelDto.setDividendsEvent(corporateEventMapper.mapEntityToDto(historicCorporateEventModel.getDividendsEvent()));

        // Arguments are positional and must follow the ChartSettingsDto constructor order, which
        // differs from the setter order on the read side; for example session-breaks opacity comes
        // before extended-hours opacity here. Theme and session-break style are written as enum
        // constant names, and drawing types as their type strings.
        return new ChartSettingsDto(entity.getChartTheme().getCurrentThemeType().name(),
                entity.isShowSessionBreaks(),
                entity.getSessionBreaksStyle().name(),
                entity.getSessionBreaksOpacity(),
                entity.getExtendedHoursOpacity(),
                rightMarginModelMapper.mapEntityToDto(entity.getRightMarginSettings()),
                entity.getTradingLabelsPanelPosition(),
                entity.getTradingLabelsPanelWidth(),
                entity.getDrawingsToAdjust().stream().map(DrawingType::getType).collect(Collectors.toList()),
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
                historicCorporateEventModelDto);
    }

    /**
     * Turns the session-breaks style string into an IndicatorPlotLineStyle through
     * IndicatorPlotLineStyleMapper.
     */
    private IndicatorPlotLineStyle buildSessionBreaksStyle(ChartSettingsDto dto) {
        return indicatorPlotLineStyleMapper.mapDtoToEntity(dto.getSessionBreaksStyle());
    }

    /**
     * A null theme keeps the default. Any other value must exactly match a ThemeType constant
     * name, because Enum.valueOf throws IllegalArgumentException otherwise and nothing here
     * catches it.
     */
    private void setChartTheme(ChartSettingsDto dto, ChartSettings chartSettings) {
        if (dto.getCurrentThemeType() != null) {
            chartSettings.getChartTheme().setCurrentThemeType(ThemeType.valueOf(dto.getCurrentThemeType()));
        }
    }

    /**
     * Replaces the list with one built by mapping each type string through DrawingTypeMapper,
     * keeping order; an empty input gives an empty list.
     */
    private void setDrawingsToAdjust(ChartSettingsDto dto, ChartSettings chartSettings) {
        if (dto.getDrawingsToAdjust() != null) {
            chartSettings.setDrawingsToAdjust(dto
                    .getDrawingsToAdjust()
                    .stream()
                    .map(s -> drawingTypeMapper.mapDtoToEntity(s))
                    .collect(Collectors.toList()));
        }
    }
}
