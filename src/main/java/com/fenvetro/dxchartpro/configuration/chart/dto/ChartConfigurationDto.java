/*
 * Holds one chart's saved configuration as a mutable data object: symbol, frame geometry, modes,
 * settings, drawings, indicators and subgraphs; Lombok generates accessors, equality and both
 * constructors.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto;

import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.DrawingModelDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Collections;
import java.util.List;
import java.util.Map;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ChartConfigurationDto {

    private String symbol;
    /**
     * Only the no-argument constructor keeps the Integer.MIN_VALUE default for both coordinates;
     * the all-arguments constructor overwrites it with the passed values.
     */
    private int framePositionX = Integer.MIN_VALUE;
    private int framePositionY = Integer.MIN_VALUE;
    private int frameWidth;
    private int frameHeight;
    private String priceType;
    private String candleSessionType;
    private TimeFrameDto timeFrame;
    private String crosshairMode;
    private String drawingMode;
    private ChartSettingsDto chartSettings;
    private Map<String, List<DrawingModelDto>> drawingModels;
    private List<DrawingModelDto> defaultsForDrawingModels;
    private IndicatorModelDto[] defaultsForIndicatorModels;
    private Map<String, List<DrawingModelDto>> sharedSymbolSettings;
    private SubgraphModelDto[] subgraphModels;
    private IndicatorIdDto[] recentIndicators;
    private String priceIncrements;
    /**
     * Boxed, so unlike the int frame fields these two can be null.
     */
    private Double priceRangeAmount;
    private Integer tickAmount;
    /**
     * Defaults to an immutable empty map, so callers must set a new map rather than put entries
     * into this one.
     */
    private Map<String, String> shortcuts = Collections.emptyMap();
    private String linkMode;
}
