/*
 * Converts chart segment settings between SegmentModel and SegmentModelDto, either one at a time
 * or in bulk. Each segment carries an enabled flag, a value, a color and a line style, with color
 * and style converted by mappers from BaseDrawingMapper. The bulk methods run the single-segment
 * conversions over a list or an array. The model-to-DTO bulk method always produces exactly
 * segmentsCount entries, a number fixed when the mapper is built.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.SegmentModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseDrawingMapper;
import com.fenvetro.dxchartpro.drawing.SegmentModel;

import java.util.ArrayList;
import java.util.List;

public class SegmentMapper extends BaseDrawingMapper implements ConfigurationMapper<SegmentModel, SegmentModelDto> {

    /**
     * The number of DTOs that buildSegmentDtoList emits; the list passed there needs at least this
     * many elements.
     */
    private final int segmentsCount;

    public SegmentMapper(ChartSettings chartSettings, int segmentsCount) {
        super(chartSettings);
        this.segmentsCount = segmentsCount;
    }

    @Override
    public SegmentModel mapDtoToEntity(SegmentModelDto source) {
        SegmentModel segmentModel = new SegmentModel();
        segmentModel.setChartSettings(chartSettings);
        segmentModel.setEnabled(source.isEnabled());
        segmentModel.setColor(chartColorMapper.mapDtoToEntity(source.getColor()));
        segmentModel.setValue(source.getValue());
        segmentModel.setLineStyle(lineStyleMapper.mapDtoToEntity(source.getLineStyle()));

        return segmentModel;
    }

    @Override
    public SegmentModelDto mapEntityToDto(SegmentModel source) {
        SegmentModelDto segmentModelDto = new SegmentModelDto();
        segmentModelDto.setLineStyle(lineStyleMapper.mapEntityToDto(source.getLineStyle()));
        segmentModelDto.setValue(source.getValue());
        segmentModelDto.setEnabled(source.isEnabled());
        segmentModelDto.setColor(chartColorMapper.mapEntityToDto(source.getPureColor()));

        return segmentModelDto;
    }

    /**
     * Maps the first segmentsCount models into a fixed-size array. Extra elements in a longer list
     * are ignored, and a shorter list makes segments.get throw IndexOutOfBoundsException. Example:
     * with segmentsCount 3 and a list of 5 models, the result holds DTOs for indices 0, 1 and 2
     * only.
     */
    public SegmentModelDto[] buildSegmentDtoList(List<SegmentModel> segments) {
        SegmentModelDto[] seg = new SegmentModelDto[segmentsCount];
        for (int i = 0; i < segmentsCount; i++) {
            seg[i] = mapEntityToDto(segments.get(i));
        }
        return seg;
    }

    /**
     * Maps every DTO, in order, into a new mutable list, and a null array yields an empty list
     * rather than null. A null element inside the array is passed on to mapDtoToEntity, which
     * calls source.isEnabled() on it and so throws NullPointerException.
     */
    public List<SegmentModel> buildSegmentModelList(SegmentModelDto... segments) {
        if (segments == null) {
            return new ArrayList<>();
        }
        // The list is pre-sized to the array length because exactly one model is added per DTO.
        List<SegmentModel> segmentModels = new ArrayList<>(segments.length);
        for (SegmentModelDto segment : segments) {
            segmentModels.add(mapDtoToEntity(segment));
        }
        return segmentModels;
    }
}
