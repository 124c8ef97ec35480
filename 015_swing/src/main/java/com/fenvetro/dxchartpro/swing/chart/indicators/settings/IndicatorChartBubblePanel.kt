/*
 * Builds the settings rows for one chart bubble plot: a font size spinner, a placement combo box,
 * and either a single color button or the color inputs of an indicator inputs panel. Each
 * control's listener writes straight into the given ChartBubbleSettings, so the settings change as
 * the user edits and nothing is buffered here. Rows are label and control pairs added in order to
 * the MigLayout. When line colors are given, the new inputs panel is appended to styleInputPanels
 * for the caller, and its children are moved into this panel.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.settings

import com.fenvetro.dxchartpro.core.indicators.plot.ChartBubbleSettings
import com.fenvetro.dxchartpro.core.indicators.symbol.TunableIndicatorModel
import com.fenvetro.dxchartpro.indicator.api.IndicatorInputDescription
import com.fenvetro.dxchartpro.indicator.api.chartbubbles.ChartBubbleStyle
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorsMessageBundle
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N
import com.fenvetro.dxchartpro.swing.base.colorpicker.ColorButton
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJSpinnerFactory
import com.fenvetro.dxchartpro.swing.drawing.IndicatorChartBubblePlacementLocalized
import com.fenvetro.dxchartpro.utils.LabelsUtil
import java.awt.Component
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JSpinner
import javax.swing.SpinnerNumberModel
import javax.swing.border.EmptyBorder
import net.miginfocom.swing.MigLayout

class IndicatorChartBubblePanel(
    name: String,
    settings: ChartBubbleSettings,
    lineColors: List<IndicatorInputDescription<*>>,
    studyModel: TunableIndicatorModel,
    styleInputPanels: MutableList<IndicatorInputsPanel>,
    styles: StylesParser
) : JPanel(MigLayout(styles.INDICATORS_CHART_BUBBLE_PANEL_LAYOUT_CONSTRAINT, styles.INDICATORS_CHART_BUBBLE_PANEL_LAYOUT_COLS_CONSTRAINT)) {
    private val fontSizeSpinner: JSpinner = run {
        // The spinner runs from 1 to the style's maximum in steps of 1, starting at
        // settings.fontSize; SpinnerNumberModel throws IllegalArgumentException if that start
        // value lies outside the range.
        val spinner = DxJSpinnerFactory.createJSpinner(SpinnerNumberModel(settings.fontSize, 1, styles.INDICATORS_CHART_BUBBLE_PANEL_MAX_FONT_SIZE, 1))
        spinner.toolTipText = L10N.getMessage(IndicatorsMessageBundle.FONT_SIZE_TOOLTIP, name)
        // The cast to Int holds because the model was built from Int arguments.
        spinner.addChangeListener { settings.fontSize = spinner.value as Int }
        spinner
    }
    private val colorButton: ColorButton = run {
        // getFontMetrics runs during field initialization, so it measures with the panel's font at
        // construction time.
        val colorButton = ColorButton(getFontMetrics(font), settings.style.color)
        colorButton.toolTipText = L10N.getMessage(IndicatorsMessageBundle.COLOR_TOOLTIP, name)
        colorButton.addColorPickerListener {
            // The style is rebuilt rather than changed in place, keeping the current placement and
            // replacing only the color.
            settings.style = ChartBubbleStyle(colorButton.color, settings.style.placement)
        }
        colorButton
    }
    private val placementComboBox: JComboBox<IndicatorChartBubblePlacementLocalized> = run {
        val placementComboBox = JComboBox(IndicatorChartBubblePlacementLocalized.values())
        // Preselects the localized entry that matches the stored placement.
        placementComboBox.selectedItem = IndicatorChartBubblePlacementLocalized.convert(settings.style.placement)
        placementComboBox.toolTipText = L10N.getMessage(IndicatorsMessageBundle.PLACEMENT_TOOLTIP, name)
        placementComboBox.addActionListener {
            // Stores the underlying placement from the localized item while keeping the current
            // color.
            settings.style = ChartBubbleStyle(settings.style.color, (placementComboBox.selectedItem as IndicatorChartBubblePlacementLocalized).source)
        }
        placementComboBox
    }

    init {
        addRow(name, styles, IndicatorsMessageBundle.FONT_SIZE, fontSizeSpinner)
        addRow(name, styles, IndicatorsMessageBundle.PLACEMENT, placementComboBox)
        // The color button is always created but is only added when there are no line color
        // inputs.
        if (lineColors.isEmpty()) {
            addRow(name, styles, IndicatorsMessageBundle.COLOR, colorButton)
        } else {
            val indicatorInputsPanel = IndicatorInputsPanel(lineColors)
            // Seeds the color inputs with the subscription's current input values.
            indicatorInputsPanel.setInputValues(studyModel.indicatorSubscription.inputValues)
            indicatorInputsPanel.border = EmptyBorder(
                styles.INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_TOP,
                styles.INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_LEFT,
                styles.INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_BOTTOM,
                styles.INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_RIGHT
            )
            styleInputPanels.add(indicatorInputsPanel)
            // Each child's name is passed to MigLayout as its constraint string; components
            // returns an array copy, so moving children into this panel does not disturb the loop.
            indicatorInputsPanel.components.forEach { c: Component -> add(c.name, c) }
        }
    }

    /**
     * The label text is looked up with key as its argument and shaped by LabelsUtil; the control
     * then gets the style's constraint so it fills out the row.
     */
    private fun addRow(key: String, styles: StylesParser, messageBundle: IndicatorsMessageBundle, component: JComponent) {
        val text = L10N.getMessage(messageBundle, key)
        add(JLabel(LabelsUtil.buildLabelMessage(text)))
        add(component, styles.INDICATORS_CHART_BUBBLE_PANEL_LABEL_CONSTRAINT)
    }
}
