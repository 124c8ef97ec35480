/*
 * Builds a Swing panel for editing the colors of a chart-profile indicator, in one of two modes
 * chosen at construction. When no color input descriptions are passed, it shows nine labeled color
 * buttons, and each one writes its picked color straight into one field of the shared
 * ChartProfileSettings. Otherwise it builds an IndicatorInputsPanel from the descriptions and
 * fills it with the subscription's current input values. It then hands that panel to the caller's
 * list and moves the panel's child components into this one.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.settings

import com.fenvetro.dxchartpro.core.indicators.plot.profile.ChartProfileSettings
import com.fenvetro.dxchartpro.core.indicators.symbol.TunableIndicatorModel
import com.fenvetro.dxchartpro.indicator.api.IndicatorInputDescription
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorsMessageBundle
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N
import com.fenvetro.dxchartpro.swing.base.colorpicker.ColorButton
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser
import com.fenvetro.dxchartpro.utils.LabelsUtil
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.border.EmptyBorder
import net.miginfocom.swing.MigLayout

/**
 * Panel with the color settings of a chart profile indicator
 */
class IndicatorChartProfilePanel(
    name: String,
    settings: ChartProfileSettings,
    colors: List<IndicatorInputDescription<*>>,
    studyModel: TunableIndicatorModel,
    styleInputPanels: MutableList<IndicatorInputsPanel>,
    styles: StylesParser,
) : JPanel(
    MigLayout(
        styles.INDICATORS_CHART_PROFILE_PANEL_LAYOUT_CONSTRAINT,
        styles.INDICATORS_CHART_PROFILE_PANEL_LAYOUT_COLS_CONSTRAINT
    )
) {
    /**
     * All nine buttons are built during construction in both modes. Each starts from the matching
     * settings color and is sized from this panel's font metrics at that moment. The inner `it` in
     * the listener is the picker event, not the button, and its color is written back into the
     * settings object.
     */
    private val colorButton = ColorButton(getFontMetrics(font), settings.color).also {
        it.toolTipText = L10N.getMessage(IndicatorsMessageBundle.COLOR_TOOLTIP, name)
        it.addColorPickerListener { settings.color = it.color }
    }
    private val openColorButton = ColorButton(getFontMetrics(font), settings.openColor).also {
        it.toolTipText = L10N.getMessage(IndicatorsMessageBundle.OPEN_COLOR_TOOLTIP, name)
        it.addColorPickerListener { settings.openColor = it.color }
    }
    private val closeColorButton = ColorButton(getFontMetrics(font), settings.closeColor).also {
        it.toolTipText = L10N.getMessage(IndicatorsMessageBundle.CLOSE_COLOR_TOOLTIP, name)
        it.addColorPickerListener { settings.closeColor = it.color }
    }

    private val pocColorButton = ColorButton(getFontMetrics(font), settings.pocColor).also {
        it.toolTipText = L10N.getMessage(IndicatorsMessageBundle.POC_COLOR_TOOLTIP, name)
        it.addColorPickerListener { settings.pocColor = it.color }
    }

    private val vaColorButton = ColorButton(getFontMetrics(font), settings.vaColor).also {
        it.toolTipText = L10N.getMessage(IndicatorsMessageBundle.VALUE_AREA_COLOR_TOOLTIP, name)
        it.addColorPickerListener { settings.vaColor = it.color }
    }

    private val ibColorButton = ColorButton(getFontMetrics(font), settings.ibColor).also {
        it.toolTipText = L10N.getMessage(IndicatorsMessageBundle.INITIAL_BALANCE_COLOR_TOOLTIP, name)
        it.addColorPickerListener { settings.ibColor = it.color }
    }

    private val volumeColorButton = ColorButton(getFontMetrics(font), settings.volumeColor).also {
        it.toolTipText = L10N.getMessage(IndicatorsMessageBundle.VOLUME_COLOR_TOOLTIP, name)
        it.addColorPickerListener { settings.volumeColor = it.color }
    }
    private val volumeVAColorButton = ColorButton(getFontMetrics(font), settings.volumeVAColor).also {
        it.toolTipText = L10N.getMessage(IndicatorsMessageBundle.VOLUME_VA_COLOR_TOOLTIP, name)
        it.addColorPickerListener { settings.volumeVAColor = it.color }
    }
    private val volumePOCColorButton = ColorButton(getFontMetrics(font), settings.volumePOCColor).also {
        it.toolTipText = L10N.getMessage(IndicatorsMessageBundle.VOLUME_POC_COLOR_TOOLTIP, name)
        it.addColorPickerListener { settings.volumePOCColor = it.color }
    }

    init {
        // An empty description list selects the fixed layout. The rows appear in the order of
        // these calls, not the order the fields are declared, so volume POC comes before volume
        // VA.
        if (colors.isEmpty()) {
            addLabeled(name, styles, IndicatorsMessageBundle.COLOR, colorButton)
            addLabeled(name, styles, IndicatorsMessageBundle.OPEN_COLOR, openColorButton)
            addLabeled(name, styles, IndicatorsMessageBundle.CLOSE_COLOR, closeColorButton)
            addLabeled(name, styles, IndicatorsMessageBundle.POC_COLOR, pocColorButton)
            addLabeled(name, styles, IndicatorsMessageBundle.VALUE_AREA_COLOR, vaColorButton)
            addLabeled(name, styles, IndicatorsMessageBundle.INITIAL_BALANCE_COLOR, ibColorButton)
            addLabeled(name, styles, IndicatorsMessageBundle.VOLUME_COLOR, volumeColorButton)
            addLabeled(name, styles, IndicatorsMessageBundle.VOLUME_POC_COLOR, volumePOCColorButton)
            addLabeled(name, styles, IndicatorsMessageBundle.VOLUME_VA_COLOR, volumeVAColorButton)
        } else {
            val inputsPanel = IndicatorInputsPanel(colors)
            // The inputs panel is seeded from the live subscription, so it opens showing the
            // current values instead of defaults.
            inputsPanel.setInputValues(studyModel.indicatorSubscription.inputValues)
            inputsPanel.border = EmptyBorder(
                styles.INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_TOP,
                styles.INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_LEFT,
                styles.INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_BOTTOM,
                styles.INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_RIGHT
            )
            // The panel goes into the caller-owned list, which keeps it reachable after
            // construction even though the panel itself is never added here.
            styleInputPanels.add(inputsPanel)
            // getComponents returns an array copy, so the loop is unaffected as each add
            // re-parents a child. A Swing component has only one parent, so every child is taken
            // out of inputsPanel. Each child's name is passed as the add constraint, which
            // MigLayout reads as its layout constraints.
            for (component in inputsPanel.getComponents()) {
                add(component.name, component)
            }
        }
    }

    /**
     * Adds a label and its control as two consecutive cells. The control gets the style-defined
     * constraint, which governs how each pair sits in the column layout.
     */
    private fun JPanel.addLabeled(
        name: String,
        styles: StylesParser,
        label: IndicatorsMessageBundle,
        component: JComponent
    ) {
        // The indicator name is passed as a message argument, so each label can include it the
        // same way the tooltips do.
        val labelText = L10N.getMessage(label, name)
        add(JLabel(LabelsUtil.buildLabelMessage(labelText)))
        add(component, styles.INDICATORS_CHART_PROFILE_PANEL_LABEL_CONSTRAINT)
    }
}
