/*
 * Converts one segment, made of an enabled flag, a value, a color and a line style, between
 * SegmentModelDto and SegmentModel. It also offers batch helpers that convert between a list of
 * models and a DTO array. The model receives the ChartSettings given to the constructor. Line
 * style and color go through the mappers inherited from BaseDrawingMapper, while value and enabled
 * are copied unchanged.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.SegmentModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseDrawingMapper;
import com.fenvetro.dxchartpro.drawing.SegmentModel;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * There is an example of the use of the class
 * <pre>{@code
 *
 *   SegmentMapper mapper = new SegmentMapper(chartSettings, segmentsCount);
 *   SegmentModel segmentModel = mapper.mapDtoToEntity(dto);
 *   SegmentModelDto dto = mapper.mapEntityToDto(segmentModel);
 *
 * }</pre>
 * </p>
 */
public class SegmentMapper extends BaseDrawingMapper implements ConfigurationMapper<SegmentModel, SegmentModelDto> {

    /**
     * Length of the array that buildSegmentDtoList produces. It is fixed for each mapper instance
     * and has no effect on the single-item methods.
     */
    private final int segmentsCount;

    public SegmentMapper(ChartSettings chartSettings, int segmentsCount) {
        super(chartSettings);
        this.segmentsCount = segmentsCount;
    }

    @Override
    public SegmentModel mapDtoToEntity(SegmentModelDto dto) {
        SegmentModel segmentModel = new SegmentModel();
        segmentModel.setChartSettings(chartSettings);
        segmentModel.setEnabled(dto.isEnabled());
        segmentModel.setColor(chartColorMapper.mapDtoToEntity(dto.getColor()));
        segmentModel.setValue(dto.getValue());
        segmentModel.setLineStyle(lineStyleMapper.mapDtoToEntity(dto.getLineStyle()));
        return segmentModel;
    }

    @Override
    public SegmentModelDto mapEntityToDto(SegmentModel entity) {
        SegmentModelDto segmentModelDto = new SegmentModelDto();
        segmentModelDto.setLineStyle(lineStyleMapper.mapEntityToDto(entity.getLineStyle()));
        segmentModelDto.setValue(entity.getValue());
        segmentModelDto.setEnabled(entity.isEnabled());
        segmentModelDto.setColor(chartColorMapper.mapEntityToDto(entity.getColor()));

        return segmentModelDto;
    }

    public SegmentModelDto[] buildSegmentDtoList(List<SegmentModel> segments) {
        SegmentModelDto[] segmentModelDtoArray = new SegmentModelDto[segmentsCount];
        // The loop runs to segmentsCount, not segments.size(). With a count of 9, a list of 8
        // makes List.get throw IndexOutOfBoundsException, while a list of 12 yields 9 DTOs and
        // drops the last three.
        for (int i = 0; i < segmentsCount; i++) {
            segmentModelDtoArray[i] = mapEntityToDto(segments.get(i));
        }
        return segmentModelDtoArray;
    }

    public List<SegmentModel> buildSegmentModelList(SegmentModelDto... segments) {
        // A null argument gives an empty list, and calling with no arguments passes an empty array
        // and also gives an empty list. A null element inside the array reaches mapDtoToEntity,
        // which calls isEnabled on it and throws NullPointerException.
        if (segments == null)
            return new ArrayList<>();

        List<SegmentModel> segmentModels = new ArrayList<>(segments.length);
        for (SegmentModelDto segment : segments) {
            segmentModels.add(mapDtoToEntity(segment));
        }
        return segmentModels;
    }

}
