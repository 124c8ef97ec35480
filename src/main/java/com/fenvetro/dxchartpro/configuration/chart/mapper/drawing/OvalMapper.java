/*
 * Converts a three-point oval drawing between its configuration DTO and the chart model. Each
 * direction builds a new object and maps the three points, line style, colour and fill through
 * helper mappers. Loading adds the constructor's chart settings. The fill is called highlighter in
 * the DTO and background in the model.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.OvalModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseDrawingMapper;
import com.fenvetro.dxchartpro.drawing.OvalModel;

/**
 * Maps {@link OvalModelDto} into {@link OvalModel} and inverse.
 */
public class OvalMapper extends BaseDrawingMapper implements ConfigurationMapper<OvalModel, OvalModelDto> {

    private HighlighterMapper highlighterMapper = new HighlighterMapper();
    private DrawingPointMapper drawingPointMapper = new DrawingPointMapper();

    public OvalMapper(ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    public OvalModel mapDtoToEntity(OvalModelDto source) {
        OvalModel ovalModel = new OvalModel();

        // Settings are not stored in the DTO and come from the constructor.
        ovalModel.setChartSettings(chartSettings);
        // The DTO's highlighter becomes the model's background; mapEntityToDto reverses the same
        // pairing.
        ovalModel.setBackground(highlighterMapper.mapDtoToEntity(source.getHighlighter()));
        ovalModel.setFirstPoint(drawingPointMapper.mapDtoToEntity(source.getFirstPoint()));
        ovalModel.setSecondPoint(drawingPointMapper.mapDtoToEntity(source.getSecondPoint()));
        // All three points are mapped; unlike InscribedOvalMapper, this shape also has a third
        // point.
        ovalModel.setThirdPoint(drawingPointMapper.mapDtoToEntity(source.getThirdPoint()));
        ovalModel.setLineStyle(lineStyleMapper.mapDtoToEntity(source.getLineStyleDto()));
        ovalModel.setColor(chartColorMapper.mapDtoToEntity(source.getColor()));

        return ovalModel;
    }

    @Override
    public OvalModelDto mapEntityToDto(OvalModel target) {
        OvalModelDto dto = new OvalModelDto();
        dto.setLineStyleDto(lineStyleMapper.mapEntityToDto(target.getLineStyle()));
        dto.setFirstPoint(drawingPointMapper.mapEntityToDto(target.getFirstPoint()));
        dto.setSecondPoint(drawingPointMapper.mapEntityToDto(target.getSecondPoint()));
        dto.setThirdPoint(drawingPointMapper.mapEntityToDto(target.getThirdPoint()));
        // Writes the model's background back under the DTO's highlighter name so it reloads into
        // background.
        dto.setHighlighter(highlighterMapper.mapEntityToDto(target.getBackground()));
        dto.setColor(chartColorMapper.mapEntityToDto(target.getColor()));

        return dto;
    }

}
