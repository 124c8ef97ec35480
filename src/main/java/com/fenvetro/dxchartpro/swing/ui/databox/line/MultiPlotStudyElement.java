/*
 * Extends the single-plot study element with a PlotsElement, so a multi-plot study shows its plot
 * names after the study name. removeListeners detaches the listeners of both parts.
 */
package com.fenvetro.dxchartpro.swing.ui.databox.line;

import com.fenvetro.dxchartpro.core.indicators.StudyModel;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.chart.InfoboxSettings;

public class MultiPlotStudyElement extends SinglePlotStudyElement {

    private final PlotsElement plotsElement;

    public MultiPlotStudyElement(ChartController chartController, StudyModel studyModel, InfoboxSettings infoboxSettings) {
        super(chartController, studyModel, infoboxSettings);
        this.plotsElement = new PlotsElement(studyModel, infoboxSettings);
        // Added after the superclass constructor has added the name label, so the plots appear
        // after it.
        add(plotsElement);
    }

    @Override
    public void removeListeners() {
        super.removeListeners();
        // The plots row has its own model listener, so it has to be removed here as well.
        plotsElement.removeListeners();
    }
}
