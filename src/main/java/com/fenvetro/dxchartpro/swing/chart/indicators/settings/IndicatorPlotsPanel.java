/*
 * Lists an indicator's plots as checkboxes that stay in step with a shared StudySelectionModel. A
 * click selects or deselects the plot in the model. As a model listener, the panel keeps the very
 * last selected item from being unticked: when the total selection count across all kinds drops to
 * one, the checkbox holding it is disabled. When the count rises back to two, that checkbox is
 * enabled again.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.settings;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.core.indicators.StudySelectionModel;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotDescription;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;
import com.fenvetro.dxchartpro.swing.util.TooltipUtils;

import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class IndicatorPlotsPanel extends JPanel implements ModelListener<StudySelectionModel.SelectionEvent> {

    /**
     * Maps each checkbox back to its plot. The click handlers and the model callback both look
     * plots up here.
     */
    private final Map<AbstractButton, IndicatorPlotDescription> checkBoxes = new HashMap<>();
    private final StudySelectionModel selectionModel;

    public IndicatorPlotsPanel(final Iterable<IndicatorPlotDescription> plots,
                        StudySelectionModel selectionModel, int columnWidth) {
        super(null);
        this.selectionModel = selectionModel;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // Registered before the boxes are built; the callback iterates over whatever the map holds
        // at that time.
        selectionModel.addModelListener(this);

        String message = L10N.getMessage(IndicatorsMessageBundle.PLOTS);
        add(DxJLabelFactory.createJLabel(
                JLabelUpdateIdUtil.buildIndicatorPlotsPanelLabelId(message), message));
        for (IndicatorPlotDescription plot : plots) {
            // Long plot names wrap in HTML at the column width instead of widening the list.
            String plotName = TooltipUtils.wrapStringUsingHtml(plot.getName(), columnWidth);
            AbstractButton checkBox = new JCheckBox(plotName);
            checkBox.addActionListener(l -> {
                Object source = l.getSource();
                assert source instanceof AbstractButton;
                AbstractButton button = (AbstractButton) source;
                IndicatorPlotDescription p = checkBoxes.get(button);
                if (button.isSelected()) {
                    selectionModel.select(p);
                } else {
                    selectionModel.deselect(p);
                }
            });
            boolean selected = selectionModel.isSelected(plot);
            checkBox.setSelected(selected);
            // the only selected item cannot be deselected
            if (selected && selectionModel.getAllSelectedCount() < 2) {
                checkBox.setEnabled(false);
            }
            checkBoxes.put(checkBox, plot);
            add(checkBox);
        }
    }

    @Override
    public void onModelChange(StudySelectionModel.SelectionEvent event) {
        // The count already includes the change that raised this event.
        int allSelectedCount = selectionModel.getAllSelectedCount();
        switch (event) {
            case SELECT_PLOT:
            case SELECT_PLOT_GROUP:
            case SELECT_VERTICAL_LINE:
            case SELECT_CHART_BUBBLE:
            case SELECT_CHART_PROFILE:
            case SELECT_PLOT_CANDLE:
                assert allSelectedCount >= 2;
                // For example, with plot A as the only selection, selecting a vertical line makes
                // the count 2, and A's locked box is enabled again. Counts above 2 mean no box is
                // locked.
                if (allSelectedCount != 2) {
                    return;
                }
                for (Map.Entry<AbstractButton, IndicatorPlotDescription> entry : checkBoxes.entrySet()) {
                    AbstractButton button = entry.getKey();
                    if (button.isEnabled()) {
                        continue;
                    }
                    assert button.isSelected() && selectionModel.isSelected(entry.getValue());
                    button.setEnabled(true);
                }
                break;
            case DESELECT_PLOT:
            case DESELECT_PLOT_GROUP:
            case DESELECT_VERTICAL_LINE:
            case DESELECT_CHART_BUBBLE:
            case DESELECT_CHART_PROFILE:
            case DESELECT_PLOT_CANDLE:
                assert allSelectedCount >= 1;
                // Reaching exactly one selection locks the box that is still ticked and selected
                // in the model. If that remaining selection is not a plot, no box here is
                // disabled.
                if (allSelectedCount != 1) {
                    return;
                }
                for (Map.Entry<AbstractButton, IndicatorPlotDescription> entry : checkBoxes.entrySet()) {
                    AbstractButton button = entry.getKey();
                    boolean selected = selectionModel.isSelected(entry.getValue());
                    if (button.isSelected() && selected) {
                        assert button.isEnabled();
                        button.setEnabled(false);
                    }
                }
                break;
            default:
                // Event kinds outside both groups are rejected.
                throw new IllegalArgumentException("Unexpected event: " + event);
        }

    }
}
