/*
 * Shows one study as a line element: a `StudyNameElement` hosted in the transferable line layout,
 * with drag and drop installed on the view. The constructor registers the element on the study
 * model and fills the name once. A property-change listener keeps the name's color at the theme's
 * link color, and hover events toggle the name's hover state. `removeListeners` detaches both this
 * element and the name element from the model.
 */
package com.fenvetro.dxchartpro.swing.ui.databox.line;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.indicators.StudyModel;
import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.chart.InfoboxSettings;
import com.fenvetro.dxchartpro.swing.ui.databox.MouseHoverable;
import com.fenvetro.dxchartpro.swing.ui.datatransfer.DragAndDropUtils;
import com.fenvetro.dxchartpro.theme.ThemeLoader;

import java.awt.Color;
import java.awt.Component;

public class SinglePlotStudyElement extends TransferableLineElement<StudyModel> implements ModelListener<IndicatorEvent>, MouseHoverable {

    protected final StudyNameElement studyElement;

    public SinglePlotStudyElement(ChartController chartController, StudyModel studyModel, InfoboxSettings infoboxSettings) {
        super(chartController, studyModel);
        getModel().addModelListener(this);

        setOpaque(false);
        ChartSettings chartSettings = chartController.getChartConfiguration().getChartSettings();
        studyElement = new StudyNameElement(studyModel, infoboxSettings, chartSettings);
        add(studyElement.getComponent());
        // Fills the name from the current model and settings before first display.
        studyElement.update(studyModel, chartSettings);
        DragAndDropUtils.installForTransferable(getView(), this);

        // Any property change on this element re-applies the theme link color to the name
        // component. It only sets the color when it differs, which skips redundant updates.
        addPropertyChangeListener(evt -> {
            SinglePlotStudyElement source = (SinglePlotStudyElement) evt.getSource();
            Component component = source.studyElement.getComponent();
            Color foreground = component.getForeground();
            Color color = ThemeLoader.getCurrentTheme().getInfoboxLinkTextColor().toColor();
            if (!foreground.equals(color)) {
                component.setForeground(color);
            }
        });
    }

    @Override
    public void removeListeners() {
        super.removeListeners();
        getModel().removeModelListener(this);
        // The name element is detached from the same model here.
        getModel().removeModelListener(studyElement);
    }

    @Override
    public void onModelChange(IndicatorEvent event) {

    }

    @Override
    public void onMouseHover() {
        studyElement.setHover(true);
    }

    @Override
    public void onMouseUnhover() {
        studyElement.setHover(false);
    }

}
