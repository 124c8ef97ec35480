/*
 * An info-box line for a study with a single plot: a draggable line element wrapping a
 * StudyNameElement that shows the study. Its view is installed as a drag handle, and hover
 * callbacks are forwarded to the name element. Indicator events are not handled here, but
 * removeListeners detaches both this element and the name element from the model. A
 * property-change listener reapplies the current theme's info-box link color to the name component
 * whenever that color differs.
 */
package com.fenvetro.dxchartpro.swing.ui.databox.line;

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

/**
 * Element for indicators that have only single plot
 */
@SuppressWarnings("rawtypes")
public class SinglePlotStudyElement extends TransferableLineElement<StudyModel> implements MouseHoverable {

    protected final StudyNameElement studyElement;

    public SinglePlotStudyElement(ChartController chartController,
                                  StudyModel studyModel,
                                  InfoboxSettings infoboxSettings)
    {
        super(chartController, studyModel);
        // The registration is kept although onModelChange is empty; removeListeners undoes it.
        getModel().addModelListener(this);
        setOpaque(false);
        ChartSettings chartSettings = chartController.getChartConfiguration().getChartSettings();
        studyElement = new StudyNameElement(studyModel, infoboxSettings, chartSettings);
        add(studyElement.getComponent());
        // Gives the name element its initial state before any model event arrives.
        studyElement.update(studyModel, chartSettings);
        // The view becomes the drag handle, and this element supplies the model to be dragged.
        DragAndDropUtils.installForTransferable(getView(), this);

        // Runs on every bound property change of this element. The cast holds because the source
        // is always this element.
        addPropertyChangeListener(evt -> {
            SinglePlotStudyElement source = (SinglePlotStudyElement) evt.getSource();
            Component component = source.studyElement.getComponent();
            Color foreground = component.getForeground();
            Color color = ThemeLoader.getCurrentTheme().getInfoboxLinkTextColor().toColor();
            // The foreground is set only when it differs, so a property change that is already
            // satisfied does not trigger another update.
            if (!foreground.equals(color)) {
                component.setForeground(color);
            }
        });
    }

    @Override
    public void removeListeners() {
        super.removeListeners();
        getModel().removeModelListener(this);
        // Also detaches studyElement from the model, so disposing this line element stops
        // indicator events reaching either one.
        getModel().removeModelListener(studyElement);
    }

    @Override
    public void onModelChange(@SuppressWarnings("unused") IndicatorEvent event) {
        // will be listened by studyElement
    }

    @Override
    public void onMouseHover() {
        // Hover only toggles the name element's look; the cursor is handled in DragAndDropUtils.
        studyElement.setHover(true);
    }

    @Override
    public void onMouseUnhover() {
        studyElement.setHover(false);
    }
}
