/*
 * Shows a study in the line data box as a single name label built by StudyNameElement.
 * IndicatorSourceTransferHandler is installed on this element so it can act as a drag source.
 * Mouse hover switches the name between the theme's hover color and its link color.
 * removeListeners detaches only this element's own model listener.
 */
package com.fenvetro.dxchartpro.swing.ui.databox.line;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.indicators.StudyModel;
import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.chart.InfoboxSettings;
import com.fenvetro.dxchartpro.swing.ui.databox.MouseHoverable;
import com.fenvetro.dxchartpro.swing.ui.datatransfer.IndicatorSourceTransferHandler;
import com.fenvetro.dxchartpro.theme.ThemeLoader;

import java.awt.Color;

import javax.swing.JLabel;

public class SinglePlotStudyElement extends TransferableLineElement<StudyModel>
        implements ModelListener<IndicatorEvent>, MouseHoverable {

    protected final StudyNameElement studyElement;

    private final StudyModel studyModel;

    public SinglePlotStudyElement(ChartController chartController, StudyModel studyModel, InfoboxSettings infoboxSettings) {
        super(chartController, studyModel);
        this.studyModel = studyModel;
        this.studyModel.addModelListener(this);
        setOpaque(false);
        ChartSettings chartSettings = chartController.getChartConfiguration().getChartSettings();
        // The name element registers its own model listener and updates its text on its own.
        this.studyElement = new StudyNameElement(studyModel, infoboxSettings, chartSettings);
        add(studyElement.getComponent());
        studyElement.init(studyModel, chartSettings);
        // Installed after the name label is added, on this panel, which is also the view.
        IndicatorSourceTransferHandler.installFor(getView(), this);
        // The listener is registered on this element, so the source cast holds. Any property
        // change resets the name to the link color, which also clears a hover color if one is
        // showing.
        addPropertyChangeListener(evt -> {
            SinglePlotStudyElement source = (SinglePlotStudyElement) evt.getSource();
            JLabel label = (JLabel) source.studyElement.getComponent();
            Color foreground = label.getForeground();
            Color color = ThemeLoader.getCurrentTheme().getInfoboxLinkTextColor().toColor();
            if (!foreground.equals(color)) {
                label.setForeground(color);
            }
        });
    }

    @Override
    public void removeListeners() {
        studyModel.removeModelListener(this);
    }

    @Override
    public void onModelChange(IndicatorEvent event) {}

    @Override
    public void onMouseHover() {
        studyElement.setHover(true);
    }

    @Override
    public void onMouseUnhover() {
        studyElement.setHover(false);
    }
}
