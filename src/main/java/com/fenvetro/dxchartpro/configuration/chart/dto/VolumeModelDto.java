/*
 * Data holder for a volume study: identifying strings, tick-direction colors, an alpha value and
 * an infobox color, with the inherited className stamped as CLASS_NAME whenever constructed.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto;

import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.DrawingModelDto;

import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Generated equals and hashCode compare only fields declared here, so inherited drawings do not
 * affect equality.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class VolumeModelDto extends StudyModelDto {
    public static final String CLASS_NAME = "VolumeModelDto";
    private String packageName;
    private String indicatorName;
    private String indicatorDescription;
    private String indicatorAttribute;
    private ChartColorDto uptickColor;
    private ChartColorDto downtickColor;
    private ChartColorDto neutralColor;
    private int alpha;
    private ChartColorDto infoboxColor;

    public VolumeModelDto() {
        className = CLASS_NAME;
    }

    public VolumeModelDto(Map<String, List<DrawingModelDto>> drawingModelDtos) {
        this();
        setDrawingModelDtos(drawingModelDtos);
    }
}
