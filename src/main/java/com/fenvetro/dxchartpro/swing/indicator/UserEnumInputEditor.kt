/*
 * Edits a string indicator input with a combo box built from the description's possible values,
 * showing each value's description or, failing that, the value itself. The getter and the setter
 * both go through a map keyed by the raw value, and picking an item ends editing.
 */
package com.fenvetro.dxchartpro.swing.indicator

import com.fenvetro.dxchartpro.indicator.api.IndicatorInputEditor
import com.fenvetro.dxchartpro.indicator.api.UserEnumIndicatorInputDescription

import java.util.LinkedHashMap
import java.util.Vector

import javax.swing.DefaultComboBoxModel
import javax.swing.JComboBox

class UserEnumInputEditor(description: UserEnumIndicatorInputDescription) : IndicatorInputEditor<String, JComboBox<UserEnumInputEditor.UserEnumEntry>>() {

    /**
     * Insertion order sets the combo item order, and duplicate possible values collapse into one
     * entry.
     */
    private val entriesMap = LinkedHashMap<String, UserEnumEntry>()
    private val combobox = JComboBox<UserEnumEntry>().apply {
        toolTipText = description.description
        description.possibleValues.forEach {
            entriesMap[it] = UserEnumEntry(it, description.descriptions[it] ?: it)
        }
        model = DefaultComboBoxModel(Vector(entriesMap.values))
        // Construction fails if the default is not among the possible values. The listener is
        // added after this line, so the initial selection does not trigger stopEditing.
        selectedItem = entriesMap[description.getDefaultValue()] ?: error("Default value not found in possible values")
        addActionListener {
            stopEditing()
        }
    }

    override fun getComponent() = combobox

    /**
     * Returns the key of the selected entry, not its shown text.
     */
    override fun getEditorValue() = (combobox.selectedItem as UserEnumEntry).key

    override fun setEditorValue(value: Any?) {
        // A null or unknown value throws IllegalStateException instead of leaving the selection as
        // it was.
        combobox.selectedItem = entriesMap[value] ?: error("Value to be set isn't found in possible values")
    }
    data class UserEnumEntry(val key: String, val description: String) {
        override fun toString() = description
    }
}
