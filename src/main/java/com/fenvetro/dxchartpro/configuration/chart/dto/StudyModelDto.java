/*
 * Holds one study's display settings as a data object: string-keyed maps of plot, plot-group,
 * vertical-line, bubble and profile settings, a chartless subscription and the current selection.
 * Both constructors set the inherited className to the class constant, so every instance carries
 * the same type tag.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto;

import com.fenvetro.dxchartpro.configuration.chart.dto.base.PlotGroupSettingsDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.DrawingModelDto;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class StudyModelDto extends IndicatorModelDto {

  /**
   * Type tag that each constructor writes into the inherited className field.
   */
  public static final String CLASS_NAME = "StudyModelDto";

  private ChartlessIndicatorSubscriptionDto chartlessIndicatorSubscriptionDto;
  private Map<String, PlotSettingsDto> plotSettings;
  private Map<String, PlotGroupSettingsDto> plotGroupSettings;
  private Map<String, VerticalLineSettingsDto> verticalLineSettings;
  private Map<String, ChartBubbleSettingsDto> chartBubbleSettings;
  private Map<String, ChartProfileSettingsDto> chartProfilesSettings;
  private StudySelectionModelDto selectionModel;

  public StudyModelDto() {
    this.className = CLASS_NAME;
  }

  /**
   * Parameter order differs from field order, with selectionModel and drawableModels coming before
   * the bubble and profile maps, so positional callers must follow this signature.
   */
  public StudyModelDto(
      ChartlessIndicatorSubscriptionDto chartlessIndicatorSubscriptionDto,
      Map<String, PlotSettingsDto> plotSettings,
      Map<String, PlotGroupSettingsDto> plotGroupSettings,
      Map<String, VerticalLineSettingsDto> verticalLineSettings,
      StudySelectionModelDto selectionModel,
      Map<String, List<DrawingModelDto>> drawableModels,
      Map<String, ChartBubbleSettingsDto> chartBubbleSettings,
      Map<String, ChartProfileSettingsDto> chartProfilesSettings) {
    // Chaining to the no-argument constructor sets className before anything else; drawable models
    // go through the inherited setter.
    this();
    this.setDrawingModelDtos(drawableModels);
    this.chartlessIndicatorSubscriptionDto = chartlessIndicatorSubscriptionDto;
    // Maps are stored by reference as passed, so later caller changes show through, and null is
    // kept as is.
    this.plotSettings = plotSettings;
    this.plotGroupSettings = plotGroupSettings;
    this.verticalLineSettings = verticalLineSettings;
    this.selectionModel = selectionModel;
    this.chartBubbleSettings = chartBubbleSettings;
    this.chartProfilesSettings = chartProfilesSettings;
  }
}
