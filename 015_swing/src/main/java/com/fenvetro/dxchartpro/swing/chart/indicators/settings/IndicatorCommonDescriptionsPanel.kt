/*
 * Shows one checkbox per indicator description and keeps it in step with the StudySelectionModel
 * in both directions: clicks call select or deselect, and model events switch checkboxes on or
 * off. The rule throughout is that the last selected item cannot be unchecked. When the model's
 * count drops to one, that box is disabled. When it rises to two, disabled boxes are enabled
 * again.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.settings

import com.fenvetro.dxchartpro.base.ModelListener
import com.fenvetro.dxchartpro.core.indicators.StudySelectionModel
import com.fenvetro.dxchartpro.indicator.api.IndicatorMetadata
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import javax.swing.BoxLayout
import javax.swing.JCheckBox
import javax.swing.JLabel
import javax.swing.JPanel

/**
 * Panel with a checkbox per description that selects or deselects it in the selection model.
 * The checkbox of the only selected description is disabled so it can't be deselected.
 */
class IndicatorCommonDescriptionsPanel(
    descriptions: List<IndicatorMetadata>,
    private val selectionModel: StudySelectionModel,
    header: String
) : JPanel(), ActionListener, ModelListener<StudySelectionModel.SelectionEvent> {
    /**
     * Both actionPerformed and onModelChange look up descriptions through this map.
     */
    private val descriptionByCheckbox: MutableMap<JCheckBox, IndicatorMetadata> = mutableMapOf()

    init {
        layout = BoxLayout(this, BoxLayout.Y_AXIS)
        add(JLabel(header))

        descriptions.forEach { description ->
            val checkBox = JCheckBox(description.name).apply { addActionListener(this@IndicatorCommonDescriptionsPanel) }
            val isDescriptionSelected = selectionModel.isSelected(description)
            checkBox.isSelected = isDescriptionSelected
            // must always have at least one plot selected
            if (isDescriptionSelected && selectionModel.allSelectedCount < 2) {
                checkBox.isEnabled = false
            }
            add(checkBox)
            descriptionByCheckbox[checkBox] = description
        }
        // Registration comes last, so events only arrive once every checkbox is in the map.
        selectionModel.addModelListener(this)
    }

    /**
     * The panel listens only to its own checkboxes, so the cast holds; the map lookup fails loudly
     * for any other box.
     */
    override fun actionPerformed(e: ActionEvent) = with(e.source as JCheckBox) {
        val descriptionOfCheckbox = descriptionByCheckbox[this] ?: error("Checkbox not in list")
        // isSelected already holds the state after the click.
        if (isSelected) {
            selectionModel.select(descriptionOfCheckbox)
        } else {
            selectionModel.deselect(descriptionOfCheckbox)
        }
    }

    override fun onModelChange(event: StudySelectionModel.SelectionEvent) {
        val allSelectedCount: Int = selectionModel.allSelectedCount
        when (event) {
            StudySelectionModel.SelectionEvent.SELECT_PLOT,
            StudySelectionModel.SelectionEvent.SELECT_PLOT_GROUP,
            StudySelectionModel.SelectionEvent.SELECT_VERTICAL_LINE,
            StudySelectionModel.SelectionEvent.SELECT_CHART_BUBBLE -> {
                // For example, going from one selected item to two re-enables the box that was
                // locked; going from two to three changes nothing. Kotlin assert only checks when
                // JVM assertions are enabled.
                assert(allSelectedCount >= 2)
                if (allSelectedCount != 2) {
                    return
                }
                descriptionByCheckbox.forEach { (checkbox, description) ->
                    if (checkbox.isEnabled) return@forEach
                    assert(checkbox.isSelected && selectionModel.isSelected(description))
                    checkbox.isEnabled = true
                }
            }
            StudySelectionModel.SelectionEvent.DESELECT_PLOT,
            StudySelectionModel.SelectionEvent.DESELECT_PLOT_GROUP,
            StudySelectionModel.SelectionEvent.DESELECT_VERTICAL_LINE,
            StudySelectionModel.SelectionEvent.DESELECT_CHART_BUBBLE -> {
                assert(allSelectedCount >= 1)
                // For example, going from two selected items to one locks the single box that is
                // still checked.
                if (allSelectedCount != 1) {
                    return
                }
                descriptionByCheckbox.forEach { (checkbox, description) ->
                    val descriptionIsSelected = selectionModel.isSelected(description)
                    // The box is disabled only when the checkbox and the model agree that it is
                    // selected.
                    if (checkbox.isSelected && descriptionIsSelected) {
                        assert(checkbox.isSelected && descriptionIsSelected)
                        assert(checkbox.isEnabled)
                        checkbox.isEnabled = false
                    }
                }
            }
            else -> error("Unexpected event $event")
        }
    }
}
