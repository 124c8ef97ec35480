/*
 * Builds the settings row for one indicator label: either a color button that writes the picked
 * color straight into the label's settings, a message that the color is set dynamically, or the
 * indicator's related color inputs. When related inputs exist, they are shown instead of the
 * button. The inputs panel is first filled from the subscription's current input values, and then
 * its children are moved into this panel. The emptied inputs panel is still recorded in the
 * caller's shared list.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.settings

import com.fenvetro.dxchartpro.core.indicators.plot.LabelSettings
import com.fenvetro.dxchartpro.core.indicators.symbol.TunableIndicatorModel
import com.fenvetro.dxchartpro.indicator.api.IndicatorInputDescription
import com.fenvetro.dxchartpro.indicator.api.IndicatorLabelDescription
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorsMessageBundle
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N
import com.fenvetro.dxchartpro.swing.base.colorpicker.ColorButton
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser
import com.fenvetro.dxchartpro.utils.LabelsUtil
import net.miginfocom.swing.MigLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.border.EmptyBorder

class IndicatorLabelPanel(
    label: IndicatorLabelDescription,
    settings: LabelSettings,
    relateToColors: List<IndicatorInputDescription<*>>,
    studyModel: TunableIndicatorModel,
    styleInputPanels: MutableList<IndicatorInputsPanel>,
    styles: StylesParser
) : JPanel(MigLayout(
    styles.INDICATORS_LABEL_PANEL_LAYOUT_CONSTRAINT,
    styles.INDICATORS_LABEL_PANEL_LAYOUT_COLS_CONSTRAINT
)) {

    /**
     * The saved color wins; when the settings hold none, the description's color is used.
     */
    private val colorButton = ColorButton(getFontMetrics(font), settings.color ?: label.color)

    init {
        colorButton.toolTipText = L10N.getMessage(IndicatorsMessageBundle.COLOR_TOOLTIP, label.name)
        // Each pick is written back to the settings at once, so no separate apply step is needed
        // for the label color.
        colorButton.addColorPickerListener { settings.color = colorButton.color }

        if (relateToColors.isEmpty()) {
            // customizable labels get a color button, otherwise only a "set dynamically" message is shown
            if (label.isColorCustomizable) {
                // Adds two cells: the caption, and then the button with the label constraint.
                addLabel(styles, IndicatorsMessageBundle.COLOR, colorButton)
            } else {
                addLabel(styles, IndicatorsMessageBundle.SETTING_COLOR_DYNAMICALLY_MESSAGE, null)
            }
        } else {
            val indicatorInputsPanel = IndicatorInputsPanel(relateToColors)

            // fill the color inputs with the subscription's current values
            indicatorInputsPanel.setInputValues(studyModel.getIndicatorSubscription().inputValues)

            indicatorInputsPanel.border = EmptyBorder(
                styles.INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_TOP,
                styles.INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_LEFT,
                styles.INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_BOTTOM,
                styles.INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_RIGHT
            )

            // The caller owns this list; the panel is added even though its children move out
            // below.
            styleInputPanels.add(indicatorInputsPanel)
            // The loop walks an array taken before the first add. Swing moves each child here by
            // removing it from the inputs panel, so no child is skipped. Each child's name is
            // passed as the first argument of add.
            indicatorInputsPanel.components.forEach { add(it.name, it) }
        }
    }

    //if component is not null then add a label and the component to this panel, otherwise only the message text
    private fun addLabel(styles: StylesParser, label: IndicatorsMessageBundle, component: JComponent?) {
        // The message is looked up with the enum constant's own name as its argument.
        val text = L10N.getMessage(label, label.name)
        if (component != null) {
            // Only the captioned form goes through buildLabelMessage; the plain message below is
            // shown as is.
            add(JLabel(LabelsUtil.buildLabelMessage(text)))
            add(component, styles.INDICATORS_LABEL_PANEL_LABEL_CONSTRAINT)
        } else {
            add(JLabel(text))
            // An empty label fills the second column, so the column count matches the button case.
            add(JLabel(), styles.INDICATORS_LABEL_PANEL_LABEL_CONSTRAINT)
        }
    }
}
