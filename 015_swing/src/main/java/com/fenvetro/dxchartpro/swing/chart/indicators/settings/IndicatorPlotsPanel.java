/*
 * Lists the indicator's plots as check boxes under a localized heading and ties each box to a
 * shared StudySelectionModel: a click selects or deselects that plot, and the panel listens to the
 * model to keep at least one selection in place. The constructor disables the box of a plot that
 * is already the only selection. Later, onModelChange toggles enabled states as the model's
 * overall selected count moves between 1 and 2. Enabled state is changed only at construction and
 * in onModelChange, never by the click handlers.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.settings;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.core.indicators.StudySelectionModel;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotDescription;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;

import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class IndicatorPlotsPanel extends JPanel implements ModelListener<StudySelectionModel.SelectionEvent> {

    /**
     * Links each check box to its plot; lookups use the event's source button, and onModelChange
     * iterates all entries to find the box to lock or unlock.
     */
    private final Map<AbstractButton, IndicatorPlotDescription> checkBoxes = new HashMap<>();
    private final StudySelectionModel selectionModel;

    public IndicatorPlotsPanel(Iterable<IndicatorPlotDescription> plots, StudySelectionModel selectionModel) {
        super(null);

        this.selectionModel = selectionModel;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // Subscribes before the boxes are built, so an event fired during construction finds only
        // the entries added so far.
        selectionModel.addModelListener(this);

        String message = L10N.getMessage(IndicatorsMessageBundle.PLOTS);
        add(DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildIndicatorPlotsPanelLabelId(message), message));
        for (IndicatorPlotDescription plot : plots) {
            String plotName = plot.getName();
            AbstractButton checkBox = new JCheckBox(plotName);
            // Looks the plot up by the clicked box and forwards the new check state to the model
            // as select or deselect; the box's enabled state is left to onModelChange.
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
            // For example, with an overall count of 1 the selected box starts disabled; with 2 or
            // more, every box starts enabled.
            if (selected && selectionModel.getAllSelectedCount() < 2) {
                // disable this last selected plot, enabled state may be changed only by selection events
                checkBox.setEnabled(false);
            }
            // at least 1 plot must be always selected
            checkBoxes.put(checkBox, plot);
            add(checkBox);
        }
    }

    /**
     * Handles select and deselect events of all four kinds alike, since the decision rests only on
     * the model's overall selected count; any other event value throws IllegalArgumentException.
     */
    @Override
    public void onModelChange(StudySelectionModel.SelectionEvent event) {
        int allSelectedCount = selectionModel.getAllSelectedCount();
        switch (event) {
        case SELECT_PLOT:
        case SELECT_PLOT_GROUP:
        case SELECT_VERTICAL_LINE:
        case SELECT_CHART_BUBBLE:
            assert allSelectedCount >= 2;
            // Counts above 2 mean the lock was already lifted; only the step up to exactly 2
            // re-enables the disabled box.
            if (allSelectedCount != 2)
                return;

            for (Map.Entry<AbstractButton, IndicatorPlotDescription> entry : checkBoxes.entrySet()) {
                AbstractButton button = entry.getKey();
                if (button.isEnabled()) // button is already enabled - just skip it
                    continue;
                // this button is disabled due to "least 1 plot should be selected" rule
                assert button.isSelected() && selectionModel.isSelected(entry.getValue());
                // is enabled because "more than one plot should be selected" now
                button.setEnabled(true);
            }
            break;
        case DESELECT_PLOT:
        case DESELECT_PLOT_GROUP:
        case DESELECT_VERTICAL_LINE:
        case DESELECT_CHART_BUBBLE:
            assert allSelectedCount >= 1;
            // Only a drop to exactly 1 needs a lock: going from 2 to 1 disables any box that is
            // checked and still selected in the model, while going from 3 to 2 returns at once.
            if (allSelectedCount != 1)
                return;

            for (Map.Entry<AbstractButton, IndicatorPlotDescription> entry : checkBoxes.entrySet()) {
                AbstractButton button = entry.getKey();
                boolean selected = selectionModel.isSelected(entry.getValue());
                if (button.isSelected() && selected) {
                    assert button.isSelected() && selected;
                    assert button.isEnabled();

                    button.setEnabled(false);
                } //else check box selection state remains unchanged
            }
            break;
        default:
            throw new IllegalArgumentException("Unexpected event: " + event);
        }
    }
}
