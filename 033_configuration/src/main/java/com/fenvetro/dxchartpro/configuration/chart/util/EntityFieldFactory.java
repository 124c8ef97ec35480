/*
 * Converts DTO drawing lists, grouped under string keys, back into DrawingModel entities,
 * mirroring DtoFieldFactory. One DrawingModelMapper built from the chart settings handles every
 * DTO. A DTO whose conversion throws MissingMappingException is logged and dropped, and the key
 * still gets the entities that did convert. A null input map produces an empty result map rather
 * than an exception.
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

public class EntityFieldFactory {

    private static final Logger log = LoggerFactory.getLogger(EntityFieldFactory.class);

    public static Map<String, List<DrawingModel>> buildDrawingModelMap(Map<String, List<DrawingModelDto>> drawableModelMap,
                                                                       ChartSettings chartSettings) {
        // The mapper is created before the null check, so it is built even when there is nothing
        // to convert.
        DrawingModelMapper drawingModelMapper = new DrawingModelMapper(chartSettings);
        Map<String, List<DrawingModel>> result = new HashMap<>();
        // A null map, for example when the configuration has no drawings section, skips the loop
        // and returns the empty map.
        if (drawableModelMap != null) {
            for (Map.Entry<String, List<DrawingModelDto>> entry : drawableModelMap.entrySet()) {
                String key = entry.getKey();
                List<DrawingModel> drawingModelsList = new ArrayList<>();
                for (DrawingModelDto drawableModel : entry.getValue()) {
                    try {
                        DrawingModel drawingModel = drawingModelMapper.mapDtoToEntity(drawableModel);

                        drawingModelsList.add(drawingModel);
                    } catch (MissingMappingException exception) {
                        // Only this exception is caught, and the entity is omitted. Other runtime
                        // failures propagate out of the whole build.
                        log.warn(exception.getMessage(), exception.getCause());
                    }
                }
                // An empty list is kept for a key whose DTOs all failed, so the set of keys
                // matches the input.
                result.put(key, drawingModelsList);
            }
        }
        return result;
    }
}
