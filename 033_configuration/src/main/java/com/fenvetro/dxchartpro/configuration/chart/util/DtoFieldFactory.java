/*
 * Converts drawing entities, grouped under string keys, into the same grouping of DTOs. A single
 * DrawingModelMapper built from the given chart settings converts every model. A model whose
 * conversion throws MissingMappingException is logged and left out. Any other exception stops the
 * whole call. Every input key appears in the result, in a new HashMap that does not keep the
 * input's order.
 */
package com.fenvetro.dxchartpro.configuration.chart.util;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.DrawingModelDto;
import com.fenvetro.dxchartpro.configuration.chart.exception.MissingMappingException;
import com.fenvetro.dxchartpro.configuration.chart.mapper.DrawingModelMapper;
import com.fenvetro.dxchartpro.drawing.DrawingModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DtoFieldFactory {

    private static final Logger log = LoggerFactory.getLogger(DtoFieldFactory.class);

    public static Map<String, List<DrawingModelDto>> buildDrawingModelDtoMap(
            Map<String, List<DrawingModel>> drawingModels,
            ChartSettings chartSettings) {
        // The mapper is built once per call and reused for every model, so all conversions share
        // one ChartSettings.
        DrawingModelMapper drawingModelMapper = new DrawingModelMapper(chartSettings);
        Map<String, List<DrawingModelDto>> result = new HashMap<>();
        for (Map.Entry<String, List<DrawingModel>> entryModels : drawingModels.entrySet()) {
            List<DrawingModelDto> drawableList = new ArrayList<>();
            for (DrawingModel drawingModel : entryModels.getValue()) {
                try {
                    DrawingModelDto drawingModelDto = drawingModelMapper.mapEntityToDto(drawingModel);

                    drawableList.add(drawingModelDto);
                } catch (MissingMappingException exception) {
                    // The model is skipped, so a list of three models with one unmapped type
                    // yields two DTOs under that key.
                    log.warn(exception.getMessage(), exception.getCause());
                }
            }
            // The key is stored even when its list ends up empty because no model could be mapped.
            result.put(entryModels.getKey(), drawableList);
        }
        return result;
    }
}
