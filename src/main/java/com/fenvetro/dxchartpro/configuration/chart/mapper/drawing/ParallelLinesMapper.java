/*
 * Converts a parallel lines drawing between its DTO and the chart model in both directions. The
 * three points, the line style, the background highlighter and the color are each converted by
 * their own mapper. The model is also bound to this mapper's chart settings, which the DTO does
 * not hold.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.ParallelLinesModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseDrawingMapper;
import com.fenvetro.dxchartpro.drawing.ParallelLinesModel;

public class ParallelLinesMapper extends BaseDrawingMapper
        implements ConfigurationMapper<ParallelLinesModel, ParallelLinesModelDto> {

    /**
     * These static helpers are shared by every instance of this class.
     */
    private static final HighlighterMapper HIGHLIGHTER_MAPPER = new HighlighterMapper();
    private static final DrawingPointMapper DRAWING_POINT_MAPPER = new DrawingPointMapper();

    public ParallelLinesMapper(ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    public ParallelLinesModel mapDtoToEntity(ParallelLinesModelDto arrowDto) {
        final ParallelLinesModel parallelLinesModel = new ParallelLinesModel();
        parallelLinesModel.setChartSettings(chartSettings);
        parallelLinesModel.setFirstPoint(DRAWING_POINT_MAPPER.mapDtoToEntity(arrowDto.getFirstPoint()));
        parallelLinesModel.setSecondPoint(DRAWING_POINT_MAPPER.mapDtoToEntity(arrowDto.getSecondPoint()));
        parallelLinesModel.setThirdPoint(DRAWING_POINT_MAPPER.mapDtoToEntity(arrowDto.getThirdPoint()));
        parallelLinesModel.setLineStyle(lineStyleMapper.mapDtoToEntity(arrowDto.getLineStyleDto()));
        parallelLinesModel.setBackground(HIGHLIGHTER_MAPPER.mapDtoToEntity(arrowDto.getHighlighter()));
        parallelLinesModel.setColor(chartColorMapper.mapDtoToEntity(arrowDto.getColor()));
        return parallelLinesModel;
    }

    @Override
    public ParallelLinesModelDto mapEntityToDto(ParallelLinesModel arrow) {
        // The DTO is built by constructor rather than setters, so the arguments must follow the
        // DTO constructor's parameter order. The three point arguments share one type, so swapping
        // two of them would still compile and silently reorder the points.
        return new ParallelLinesModelDto(
                lineStyleMapper.mapEntityToDto(arrow.getLineStyle()),
                chartColorMapper.mapEntityToDto(arrow.getPureColor()),
                DRAWING_POINT_MAPPER.mapEntityToDto(arrow.getFirstPoint()),
                DRAWING_POINT_MAPPER.mapEntityToDto(arrow.getSecondPoint()),
                DRAWING_POINT_MAPPER.mapEntityToDto(arrow.getThirdPoint()),
                HIGHLIGHTER_MAPPER.mapEntityToDto(arrow.getBackground())
        );
    }
}
