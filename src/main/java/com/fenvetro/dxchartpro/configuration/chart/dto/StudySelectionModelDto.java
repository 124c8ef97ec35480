/*
 * Records which plots, plot groups, vertical lines, chart bubbles and profiles of a study are
 * selected, each as a collection of string keys.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto;

import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class StudySelectionModelDto {

  private Collection<String> selectedPlots;
  private Collection<String> selectedPlotGroups;
  private Collection<String> selectedVerticalLines;
  private Collection<String> selectedChartBubbles;
  private Collection<String> selectedChartProfiles;

}
