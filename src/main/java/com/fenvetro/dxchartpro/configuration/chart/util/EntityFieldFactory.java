/*
 * Rebuilds drawing models from saved DTOs, the reverse of DtoFieldFactory. It restores drawings
 * grouped by key and one default model per drawing class. A null input gives an empty result, and
 * null DTOs are skipped. A failed mapping is logged at warn level and dropped, so loading goes on
 * with the remaining items.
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

    /**
     * A null map returns an empty map. A null list inside an entry would still throw
     * NullPointerException when iterated.
     */
    public static Map<String, List<DrawingModel>> buildDrawingModelMap(Map<String, List<DrawingModelDto>> drawableModelMap,
                                                                       ChartSettings chartSettings) {
        DrawingModelMapper drawingModelMapper = new DrawingModelMapper(chartSettings);
        Map<String, List<DrawingModel>> result = new HashMap<>();
        if (drawableModelMap != null) {
            for (Map.Entry<String, List<DrawingModelDto>> entry : drawableModelMap.entrySet()) {
                String key = entry.getKey();
                List<DrawingModel> drawingModelsList = new ArrayList<>();
                // Only MissingMappingException is caught in this loop. Any other exception from
                // mapping one DTO ends the whole call.
                for (DrawingModelDto drawableModel : entry.getValue()) {
                    if (drawableModel != null) {
                        try {
                            DrawingModel drawingModel = drawingModelMapper.mapDtoToEntity(drawableModel);
                            drawingModelsList.add(drawingModel);
                        } catch (MissingMappingException exception) {
                            log.warn(exception.getMessage(), exception.getCause());
                        }
                    }
                }
                // Keys with no surviving drawings stay in the result with an empty list.
                result.put(key, drawingModelsList);
            }
        }
        return result;
    }

    public static Map<Class<?>, DrawingModel> buildDrawingModelDefaultsMap(List<DrawingModelDto> defaultModels,
                                                                           ChartSettings chartSettings) {
        DrawingModelMapper drawingModelMapper = new DrawingModelMapper(chartSettings);
        Map<Class<?>, DrawingModel> result = new HashMap<>();
        if (defaultModels != null) {
            for (DrawingModelDto modelDto : defaultModels) {
                if (modelDto != null) {
                    try {
                        DrawingModel drawingModel = drawingModelMapper.mapDtoToEntity(modelDto);
                        // The key is the runtime class of the created entity, so a later DTO of
                        // the same class replaces an earlier one. For example, defaults [A1, A2]
                        // that both map to class X leave only X mapped to A2.
                        result.put(drawingModel.getClass(), drawingModel);
                    } catch (IllegalArgumentException | MissingMappingException exception) {
                        log.warn(exception.getMessage(), exception.getCause());
                    }
                }
            }
        }
        return result;
    }

    private EntityFieldFactory() {}
}
