/*
 * Holds a study's state: its chartless subscription, keyed settings maps for plots, plot groups,
 * vertical lines and chart bubbles, and a selection model. Every constructor tags the instance
 * with CLASS_NAME, and the full constructor passes drawing models to an inherited setter.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto;

import com.fenvetro.dxchartpro.configuration.chart.dto.base.PlotGroupSettingsDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.DrawingModelDto;

import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class StudyModelDto extends IndicatorModelDto {
    public static final String CLASS_NAME = "StudyModelDto";

    private ChartlessIndicatorSubscriptionDto chartlessIndicatorSubscriptionDto;

    private Map<String, PlotSettingsDto> plotSettings;

    private Map<String, PlotGroupSettingsDto> plotGroupSettings;

    private Map<String, VerticalLineSettingsDto> verticalLineSettings;

    private Map<String, ChartBubbleSettingsDto> chartBubbleSettings;

    private StudySelectionModelDto selectionModel;

    /**
     * Parameter order differs from field order: selectionModel comes before drawableModels, and
     * chartBubbleSettings comes last.
     */
    public StudyModelDto(ChartlessIndicatorSubscriptionDto chartlessIndicatorSubscriptionDto,
                         Map<String, PlotSettingsDto> plotSettings,
                         Map<String, PlotGroupSettingsDto> plotGroupSettings,
                         Map<String, VerticalLineSettingsDto> verticalLineSettings,
                         StudySelectionModelDto selectionModel,
                         Map<String, List<DrawingModelDto>> drawableModels,
                         Map<String, ChartBubbleSettingsDto> chartBubbleSettings) {
        // Delegating runs the instance initializer, so className is set before the fields below.
        this();
        setDrawingModelDtos(drawableModels);
        this.chartlessIndicatorSubscriptionDto = chartlessIndicatorSubscriptionDto;
        this.plotSettings = plotSettings;
        this.plotGroupSettings = plotGroupSettings;
        this.verticalLineSettings = verticalLineSettings;
        this.selectionModel = selectionModel;
        this.chartBubbleSettings = chartBubbleSettings;
    }

    {
        // Initializer blocks run after the superclass constructor in every constructor path, so
        // className always ends up as CLASS_NAME.
        className = CLASS_NAME;
    }
}
