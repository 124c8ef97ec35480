/*
 * Turns the chart's drawing models into DTOs for saving. It handles drawings grouped by key and
 * the default model kept for each drawing type. Each method builds its own DrawingModelMapper from
 * the given settings. A drawing whose mapping throws MissingMappingException is logged at warn
 * level and skipped, so the output can be shorter than the input while the rest is still saved.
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

/**
 * Holds static methods only. The private constructor blocks instantiation.
 */
public class DtoFieldFactory {
    private static final Logger log = LoggerFactory.getLogger(DtoFieldFactory.class);

    public static Map<String, List<DrawingModelDto>> buildDrawingModelDtoMap(
        Map<String, List<DrawingModel>> drawingModels, ChartSettings chartSettings) {
        DrawingModelMapper mapper = new DrawingModelMapper(chartSettings);
        Map<String, List<DrawingModelDto>> result = new HashMap<>();
        // drawingModels and every list inside it must be non-null. A null fails with
        // NullPointerException here, because nothing is checked first.
        for (Map.Entry<String, List<DrawingModel>> entryModels : drawingModels.entrySet()) {
            List<DrawingModelDto> drawableList = new ArrayList<>();
            for (DrawingModel drawingModel : entryModels.getValue()) {
                try {
                    DrawingModelDto drawingModelDto = mapper.mapEntityToDto(drawingModel);
                    drawableList.add(drawingModelDto);
                } catch (MissingMappingException exception) {
                    // The wrapped cause, not the MissingMappingException itself, is given to the
                    // logger as the throwable.
                    log.warn(exception.getMessage(), exception.getCause());
                }
            }
            // A key is kept even when all its drawings fail. For example, a key with two
            // unmappable drawings saves as that key mapped to an empty list.
            result.put(entryModels.getKey(), drawableList);
        }

        return result;
    }

    public static List<DrawingModelDto> buildDrawingModelDefaultsList(Map<Class<?>, DrawingModel> defaultModelsMap,
                                                                      ChartSettings chartSettings) {
        DrawingModelMapper mapper = new DrawingModelMapper(chartSettings);
        List<DrawingModelDto> result = new ArrayList<>();

        // The Class keys are dropped and only the models are kept, in the map's iteration order.
        for (Map.Entry<Class<?>, DrawingModel> entry : defaultModelsMap.entrySet()) {
            DrawingModel model = entry.getValue();
            // Null default models are skipped silently, without a warning.
            if (model != null) {
                try {
                    result.add(mapper.mapEntityToDto(model));
                } catch(MissingMappingException exception) {
                    log.warn(exception.getMessage(), exception.getCause());
                }
            }
        }
        return result;
    }
    private DtoFieldFactory() {}
}
