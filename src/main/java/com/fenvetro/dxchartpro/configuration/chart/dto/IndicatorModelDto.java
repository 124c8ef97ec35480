/*
 * Base model for an indicator: a className tag, BASE_CLASS_NAME unless a subclass or setter
 * changes it, plus drawings grouped by string key.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto;

import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.DrawingModelDto;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class IndicatorModelDto {

    public static final String BASE_CLASS_NAME = "IndicatorModelDto";

    @Getter
    @Setter
    protected String className = BASE_CLASS_NAME;

    @Getter
    @Setter
    private Map<String, List<DrawingModelDto>> drawingModelDtos;

}
