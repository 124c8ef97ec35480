/*
 * Top-level snapshot of one chart's settings, nesting the DTOs for time frame, chart settings,
 * drawings, subgraphs and recent indicators, with Lombok supplying accessors and constructors.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto;

import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.DrawingModelDto;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;
import java.util.Map;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ChartConfigurationDto {

    private String symbol;
    /**
     * With the no-args constructor both frame positions start at Integer.MIN_VALUE rather than 0,
     * while the all-args constructor sets whatever it is given.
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
    private Map<String, List<DrawingModelDto>> sharedSymbolSettings;
    private SubgraphModelDto[] subgraphModels;
    private IndicatorIdDto[] recentIndicators;
    private String priceIncrements;
}
