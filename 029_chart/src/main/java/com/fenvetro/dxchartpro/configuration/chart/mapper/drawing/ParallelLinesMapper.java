/*
 * Converts a parallel-lines drawing between its saved DTO form and the chart model, in both
 * directions. mapDtoToEntity builds a new ParallelLinesModel and attaches the ChartSettings given
 * to the constructor. It then fills in three points, line style, highlight and color, using the
 * point and highlighter mappers held here and the line-style and color mappers inherited from
 * BaseDrawingMapper. mapEntityToDto runs the same sub-mappers in reverse and passes their results
 * to the DTO constructor. Settings flow one way only: they come from the mapper, not the DTO, and
 * are not written back.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.ParallelLinesModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseDrawingMapper;
import com.fenvetro.dxchartpro.drawing.ParallelLinesModel;

/**
 * <p>
 * There is an example of the use of the class
 * <pre>{@code
 *
 *   ParallelLinesMapper mapper = new ParallelLinesMapper(chartSettings);
 *   ParallelLinesModel parallelLinesModel = mapper.mapDtoToEntity(dto);
 *   ParallelLinesModelDto dto = mapper.mapEntityToDto(parallelLinesModel);
 *
 * }</pre>
 * </p>
 */
public class ParallelLinesMapper extends BaseDrawingMapper implements ConfigurationMapper<ParallelLinesModel, ParallelLinesModelDto> {

    /**
     * Mappers for the highlight and the three points; each mapper instance creates and owns its
     * own pair.
     */
    private final HighlighterMapper highlighterMapper = new HighlighterMapper();
    private final DrawingPointMapper drawingPointMapper = new DrawingPointMapper();

    public ParallelLinesMapper(ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    public ParallelLinesModel mapDtoToEntity(ParallelLinesModelDto dto) {
        ParallelLinesModel parallelLinesModel = new ParallelLinesModel();
        // Each model built by this mapper receives the settings the mapper was constructed with;
        // nothing in the DTO can change them.
        parallelLinesModel.setChartSettings(chartSettings);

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
        // The arguments are positional, in this order: line style, color, first, second and third
        // point, then highlighter. Reordering them would still compile but would put values in the
        // wrong DTO fields.
        return new ParallelLinesModelDto(
                lineStyleMapper.mapEntityToDto(entity.getLineStyle()),
                chartColorMapper.mapEntityToDto(entity.getColor()),
                drawingPointMapper.mapEntityToDto(entity.getFirstPoint()),
                drawingPointMapper.mapEntityToDto(entity.getSecondPoint()),
                drawingPointMapper.mapEntityToDto(entity.getThirdPoint()),
                highlighterMapper.mapEntityToDto(entity.getHighlight())
        );
    }

}
