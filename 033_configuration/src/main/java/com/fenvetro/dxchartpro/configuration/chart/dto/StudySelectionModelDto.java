/*
 * Records, as string collections, which plots, plot groups, vertical lines and chart bubbles of a
 * study are selected; StudyModelDto stores it as its selection model.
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
}
