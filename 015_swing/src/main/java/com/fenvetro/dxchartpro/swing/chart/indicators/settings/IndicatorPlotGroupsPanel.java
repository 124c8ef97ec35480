/*
 * Shows one check box per indicator plot group under a localized heading and keeps those boxes in
 * step with a shared StudySelectionModel. Clicking a box selects or deselects its plot group in
 * the model. The panel registers itself as the model's listener, and on each selection event it
 * reads the model's overall selected count to decide which boxes may be toggled. When that count
 * drops to 1, the box of the remaining selection is disabled; when the count climbs back to 2, the
 * disabled boxes are enabled again, so the user cannot clear the last selection from this panel.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.settings;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.core.indicators.StudySelectionModel;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotGroupDescription;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class IndicatorPlotGroupsPanel extends JPanel implements ModelListener<StudySelectionModel.SelectionEvent>, ActionListener {

    /**
     * Maps each check box back to the plot group it stands for; click handlers and onModelChange
     * look descriptions up by the event's source button, so a box missing from this map would
     * yield null.
     */
    private final Map<AbstractButton, IndicatorPlotGroupDescription> checkBoxes;
    private final StudySelectionModel selectionModel;

    public IndicatorPlotGroupsPanel(Collection<IndicatorPlotGroupDescription> plotGroups, StudySelectionModel selectionModel) {
        super(null);
        this.selectionModel = selectionModel;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        checkBoxes = new HashMap<>(plotGroups.size());
        // Subscribes before any boxes exist, so an event fired during construction would find only
        // the entries added so far.
        selectionModel.addModelListener(this);

        String message = L10N.getMessage(IndicatorsMessageBundle.PLOT_GROUPS);
        add(DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildIndicatorPlotGroupsPanelLabelId(message), message));
        for (IndicatorPlotGroupDescription plotGroup : plotGroups) {
            String plotName = plotGroup.getName();
            AbstractButton checkBox = new JCheckBox(plotName);
            // Reads the box's state after the click: checked selects the group in the model and
            // unchecked deselects it, and any event the model fires then reaches onModelChange.
            checkBox.addActionListener(l -> {
                Object source = l.getSource();
                assert source instanceof AbstractButton;
                AbstractButton button = (AbstractButton) source;
                IndicatorPlotGroupDescription p = checkBoxes.get(button);
                if (button.isSelected()) {
                    selectionModel.select(p);
                } else {
                    selectionModel.deselect(p);
                }
            });
            boolean selected = selectionModel.isSelected(plotGroup);
            checkBox.setSelected(selected);
            // For example, with an overall count of 1 this selected box starts disabled, while
            // with a count of 3 it starts enabled like every unselected box.
            if (selected && selectionModel.getAllSelectedCount() < 2) {
                // disable this last selected plot group
                // enabled state may be changed only by selection events
                checkBox.setEnabled(false);
            }
            // at least 1 plotgroup must be always selected
            checkBoxes.put(checkBox, plotGroup);
            add(checkBox);

        }
    }

    /**
     * Applies the same select-or-deselect mapping as the per-box click handlers, looking the group
     * up by the event's source button.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        assert source instanceof AbstractButton;
        AbstractButton button = (AbstractButton) source;
        IndicatorPlotGroupDescription plotGroup = checkBoxes.get(button);
        if (button.isSelected()) {
            selectionModel.select(plotGroup);
        } else {
            selectionModel.deselect(plotGroup);
        }
    }

    /**
     * Keeps the at-least-one rule using the count after the change: only a select that brings the
     * count to exactly 2, or a deselect that brings it to exactly 1, changes enabled states, and
     * any other event value is rejected with IllegalArgumentException.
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
            // A count above 2 means the lock was already lifted by an earlier event; for example,
            // going from 1 to 2 re-enables the locked box, while going from 2 to 3 does nothing.
            if (allSelectedCount != 2) {
                return;
            }
            for (Map.Entry<AbstractButton, IndicatorPlotGroupDescription> entry : checkBoxes.entrySet()) {
                AbstractButton button = entry.getKey();
                if (button.isEnabled()) {
                    continue;
                }
                // this button is disabled due to "least 1 plot group should be selected" rule
                assert button.isSelected() && selectionModel.isSelected(entry.getValue());
                // is enabled because "more than one plot group should be selected" now
                button.setEnabled(true);
            }
            break;
        case DESELECT_PLOT:
        case DESELECT_PLOT_GROUP:
        case DESELECT_VERTICAL_LINE:
        case DESELECT_CHART_BUBBLE:
            assert allSelectedCount >= 1;
            // Only the drop to exactly 1 needs a lock: the box that is both checked on screen and
            // selected in the model is disabled, and boxes for unselected groups stay as they are.
            if (allSelectedCount != 1) {
                return;
            }
            for (Map.Entry<AbstractButton, IndicatorPlotGroupDescription> entry : checkBoxes.entrySet()) {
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
