/*
 * Lists an indicator's plot groups as checkboxes that mirror and drive a shared
 * StudySelectionModel. Ticking or unticking a box selects or deselects its group in the model. The
 * panel also listens to the model, so that whenever exactly one item is selected across all
 * selection kinds, the box holding it is disabled and that last selection cannot be removed. Other
 * selection changes, including ones made outside this panel, re-enable that box once the total
 * count returns to two.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.settings;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.core.indicators.StudySelectionModel;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotGroupDescription;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;
import com.fenvetro.dxchartpro.swing.util.TooltipUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class IndicatorPlotGroupsPanel extends JPanel
        implements ModelListener<StudySelectionModel.SelectionEvent>, ActionListener {

    /**
     * Maps each checkbox back to its plot group. Both the action handlers and the model callback
     * read it.
     */
    private final Map<AbstractButton, IndicatorPlotGroupDescription> checkBoxes;
    private final StudySelectionModel selectionModel;

    public IndicatorPlotGroupsPanel(final Collection<IndicatorPlotGroupDescription> plotGroups,
                             StudySelectionModel selectionModel, int columnWidth) {
        super(null);
        this.selectionModel = selectionModel;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        checkBoxes = new HashMap<>(plotGroups.size());
        // Registered before any checkboxes exist. An event fired during construction would find
        // the map empty and change nothing.
        selectionModel.addModelListener(this);

        String message = L10N.getMessage(IndicatorsMessageBundle.PLOT_GROUPS);
        add(DxJLabelFactory.createJLabel(
                JLabelUpdateIdUtil.buildIndicatorPlotGroupsPanelLabelId(message), message));
        for (IndicatorPlotGroupDescription plotGroup : plotGroups) {
            // Group names are wrapped as HTML to the column width, so long names break over lines
            // instead of widening the panel.
            String plotName = TooltipUtils.wrapStringUsingHtml(plotGroup.getName(), columnWidth);
            AbstractButton checkBox = new JCheckBox(plotName);
            // The handler reads the group from the map rather than capturing plotGroup, so it
            // relies on the put further down having run before any click.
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
            // the only selected item cannot be deselected
            if (selected && selectionModel.getAllSelectedCount() < 2) {
                checkBox.setEnabled(false);
            }
            checkBoxes.put(checkBox, plotGroup);
            add(checkBox);
        }
    }

    /**
     * Maps the event's source button to its plot group and selects or deselects that group to
     * match the box.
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

    @Override
    public void onModelChange(StudySelectionModel.SelectionEvent event) {
        // Read after the change has been applied. A select event therefore sees at least two
        // selections, and a deselect event sees at least one.
        int allSelectedCount = selectionModel.getAllSelectedCount();
        switch (event) {
            case SELECT_PLOT:
            case SELECT_PLOT_GROUP:
            case SELECT_VERTICAL_LINE:
            case SELECT_CHART_BUBBLE:
            case SELECT_CHART_PROFILE:
            case SELECT_PLOT_CANDLE:
                assert allSelectedCount >= 2;
                // Only the move from one selection to two needs work here: the box that was locked
                // as the sole selection becomes editable again. Larger counts leave the boxes as
                // they are.
                if (allSelectedCount != 2)
                    return;
                for (Map.Entry<AbstractButton, IndicatorPlotGroupDescription> entry : checkBoxes.entrySet()) {
                    AbstractButton button = entry.getKey();
                    // Only a locked box can be disabled, and it must be the ticked one that held
                    // the single selection.
                    if (button.isEnabled())
                        continue;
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
                // Only the move down to one selection locks anything. For example, with groups A
                // and B ticked, unticking B leaves a count of 1 and disables A. If the remaining
                // selection is not a plot group, no box here matches.
                if (allSelectedCount != 1)
                    return;
                for (Map.Entry<AbstractButton, IndicatorPlotGroupDescription> entry : checkBoxes.entrySet()) {
                    AbstractButton button = entry.getKey();
                    boolean selected = selectionModel.isSelected(entry.getValue());
                    if (button.isSelected() && selected) {
                        assert button.isEnabled();
                        button.setEnabled(false);
                    }
                }
                break;
            default:
                // Any event kind not listed in either group is rejected.
                throw new IllegalArgumentException("Unexpected event: " + event);
        }

    }
}
