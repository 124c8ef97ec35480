/*
 * Shows one checkbox per indicator metadata and keeps them in step with a StudySelectionModel in
 * both directions. Clicks select or deselect in the model. Model events then enable or disable
 * checkboxes so that the last selected one cannot be unchecked. The listener is registered at the
 * end of init, after every checkbox exists.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.settings

import com.fenvetro.dxchartpro.base.ModelListener
import com.fenvetro.dxchartpro.core.indicators.StudySelectionModel
import com.fenvetro.dxchartpro.core.indicators.StudySelectionModel.SelectionEvent
import com.fenvetro.dxchartpro.core.indicators.StudySelectionModel.SelectionEvent.*
import com.fenvetro.dxchartpro.indicator.api.IndicatorMetadata
import com.fenvetro.dxchartpro.swing.util.TooltipUtils

import java.awt.event.ActionEvent
import java.awt.event.ActionListener

import javax.swing.BoxLayout
import javax.swing.JCheckBox
import javax.swing.JLabel
import javax.swing.JPanel

/**
 * Panel with selection checkboxes for multiple common indicator descriptions
 */
class IndicatorCommonDescriptionsPanel(
    descriptions: List<IndicatorMetadata>,
    private val selectionModel: StudySelectionModel,
    header: String,
    columnWidth: Int
) : JPanel(), ActionListener, ModelListener<SelectionEvent> {
    /**
     * The map is keyed by a new JCheckBox for each description. Duplicate descriptions therefore
     * get separate checkboxes and never overwrite each other.
     */
    private val checkboxes: Map<JCheckBox, IndicatorMetadata>

    init {
        layout = BoxLayout(this, BoxLayout.Y_AXIS)
        add(JLabel(header))
        checkboxes = descriptions.associateBy ({
            JCheckBox(TooltipUtils.wrapStringUsingHtml(it.name, columnWidth)).apply {
                addActionListener(this@IndicatorCommonDescriptionsPanel)
                isSelected = selectionModel.isSelected(it)
                // If this is the only selected item (count below 2), it starts disabled so the
                // user cannot clear the last selection.
                if (isSelected && selectionModel.allSelectedCount < 2) {
                    isEnabled = false
                }
                this@IndicatorCommonDescriptionsPanel.add(this)
            }
        }, { it })
        selectionModel.addModelListener(this)
    }

    override fun actionPerformed(e: ActionEvent) {
        val checkBox = e.source as JCheckBox
        // Only checkboxes created in init have this panel as their listener, so a missing entry
        // means the map and the listeners disagree.
        val description = checkboxes[checkBox] ?: throw IllegalStateException("Checkbox not in list")
        if (checkBox.isSelected) {
            selectionModel.select(description)
        } else {
            selectionModel.deselect(description)
        }
    }

    override fun onModelChange(event: SelectionEvent) {
        val count = selectionModel.allSelectedCount
        when (event) {
            SELECT_PLOT,
            SELECT_PLOT_GROUP,
            SELECT_VERTICAL_LINE,
            SELECT_CHART_BUBBLE,
            SELECT_CHART_PROFILE,
            SELECT_PLOT_CANDLE -> {
                assert(count >= 2)
                // Only the step from one to two selections matters. For example, with A selected
                // and disabled, checking B makes the count 2 and re-enables A. Counts of 3 or more
                // leave the checkboxes as they are.
                if (count != 2) return
                for ((checkBox, description) in checkboxes) {
                    if (checkBox.isEnabled) continue
                    assert(checkBox.isSelected && selectionModel.isSelected(description))
                    checkBox.isEnabled = true
                }
            }
            DESELECT_PLOT,
            DESELECT_PLOT_GROUP,
            DESELECT_VERTICAL_LINE,
            DESELECT_CHART_BUBBLE,
            DESELECT_CHART_PROFILE,
            DESELECT_PLOT_CANDLE -> {
                assert(count >= 1)
                // Only the drop to one selection matters. For example, with A and B selected,
                // unchecking B makes the count 1 and disables A, the remaining checkbox that is
                // selected both on screen and in the model.
                if (count != 1) return
                for ((checkBox, description) in checkboxes) {
                    val selected = selectionModel.isSelected(description)
                    if (!checkBox.isSelected || !selected) continue
                    assert(checkBox.isSelected && selected)
                    assert(checkBox.isEnabled)
                    checkBox.isEnabled = false
                }
            }
            else -> throw IllegalStateException("Unexpected event $event")
        }
    }
}
