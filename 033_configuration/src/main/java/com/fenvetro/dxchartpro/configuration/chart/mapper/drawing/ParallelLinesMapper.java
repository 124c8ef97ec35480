/*
 * Converts a parallel-lines drawing between its configuration DTO and ParallelLinesModel,
 * rebuilding three anchor points plus line style, color and highlight through sub-mappers. The
 * entity side also receives the chart settings held by this mapper, which the DTO does not carry.
 * The reverse direction maps the same six values and leaves the settings out.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.ParallelLinesModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseDrawingMapper;
import com.fenvetro.dxchartpro.drawing.ParallelLinesModel;

public class ParallelLinesMapper extends BaseDrawingMapper implements ConfigurationMapper<ParallelLinesModel, ParallelLinesModelDto> {

    /**
     * Translates the highlight state, which the DTO exposes as highlighter and the entity as
     * highlight.
     */
    private final HighlighterMapper highlighterMapper = new HighlighterMapper();
    private final DrawingPointMapper drawingPointMapper = new DrawingPointMapper();

    public ParallelLinesMapper(ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    public ParallelLinesModel mapDtoToEntity(ParallelLinesModelDto dto) {
        ParallelLinesModel parallelLinesModel = new ParallelLinesModel();
        parallelLinesModel.setChartSettings(chartSettings);
        // Points are mapped as first, second and third. Keeping each index matched in both
        // directions keeps the drawing's geometry intact when a saved drawing is reloaded.
        parallelLinesModel.setFirstPoint(drawingPointMapper.mapDtoToEntity(dto.getFirstPoint()));
        parallelLinesModel.setSecondPoint(drawingPointMapper.mapDtoToEntity(dto.getSecondPoint()));
        parallelLinesModel.setThirdPoint(drawingPointMapper.mapDtoToEntity(dto.getThirdPoint()));
        parallelLinesModel.setLineStyle(lineStyleMapper.mapDtoToEntity(dto.getLineStyleDto()));
        parallelLinesModel.setHighlight(highlighterMapper.mapDtoToEntity(dto.getHighlighter()));
        parallelLinesModel.setColor(chartColorMapper.mapDtoToEntity(dto.getColor()));
        return parallelLinesModel;
    }

    @Override
    public ParallelLinesModelDto mapEntityToDto(ParallelLinesModel entity) {
        // Positional arguments must track the DTO constructor: line style, color, the three points
        // in order, then the highlighter.
        return new ParallelLinesModelDto(lineStyleMapper.mapEntityToDto(entity.getLineStyle()),
                chartColorMapper.mapEntityToDto(entity.getPureColor()),
                drawingPointMapper.mapEntityToDto(entity.getFirstPoint()),
                drawingPointMapper.mapEntityToDto(entity.getSecondPoint()),
                drawingPointMapper.mapEntityToDto(entity.getThirdPoint()),
                highlighterMapper.mapEntityToDto(entity.getHighlight()));
    }
}
