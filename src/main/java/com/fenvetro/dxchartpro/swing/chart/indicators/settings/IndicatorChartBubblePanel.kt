/*
 * Builds the settings form for one chart bubble: a font size spinner, a color button and combo
 * boxes for placement, alignment and style. Each control writes straight into the shared
 * ChartBubbleSettings when it changes. Any change other than font size replaces settings.style
 * with a new ChartBubbleStyle that copies the untouched fields from the current style. Rows are
 * added in a fixed order, and an option the description marks as not customizable gets a message
 * row instead of its control. When relateToColors is non-empty, the color inputs come from an
 * IndicatorInputsPanel whose components are moved into this panel.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.settings

import com.fenvetro.dxchartpro.core.indicators.plot.bubble.ChartBubbleSettings
import com.fenvetro.dxchartpro.core.indicators.symbol.TunableIndicatorModel
import com.fenvetro.dxchartpro.indicator.api.IndicatorInputDescription
import com.fenvetro.dxchartpro.indicator.api.chartbubbles.ChartBubbleStyle
import com.fenvetro.dxchartpro.indicator.api.chartbubbles.IndicatorChartBubbleDescription
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorsMessageBundle
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N
import com.fenvetro.dxchartpro.swing.base.colorpicker.ColorButton
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJSpinnerFactory
import com.fenvetro.dxchartpro.swing.drawing.IndicatorBarAlignmentLocalized
import com.fenvetro.dxchartpro.swing.drawing.IndicatorChartBubblePlacementLocalized
import com.fenvetro.dxchartpro.swing.drawing.IndicatorChartBubbleStyleLocalized
import com.fenvetro.dxchartpro.utils.LabelsUtil

import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JSpinner
import javax.swing.SpinnerNumberModel
import javax.swing.border.EmptyBorder

import net.miginfocom.swing.MigLayout

/**
 * The two MigLayout constraints come from the styles, so the grid shape is set by the style sheet.
 * Each row added below fills two cells: a label and a control or filler.
 */
class IndicatorChartBubblePanel(
    chartBubble: IndicatorChartBubbleDescription,
    settings: ChartBubbleSettings,
    relateToColors: List<IndicatorInputDescription<*>>,
    studyModel: TunableIndicatorModel,
    styleInputPanels: MutableList<IndicatorInputsPanel>,
    styles: StylesParser
) : JPanel(MigLayout(
    styles.INDICATORS_CHART_BUBBLE_PANEL_LAYOUT_CONSTRAINT,
    styles.INDICATORS_CHART_BUBBLE_PANEL_LAYOUT_COLS_CONSTRAINT
)) {

    /**
     * All five controls are created even when no row is added for them below.
     */
    private val fontSizeSpinner: JSpinner
    private val colorButton: ColorButton
    private val placementComboBox: JComboBox<IndicatorChartBubblePlacementLocalized>
    private val alignmentComboBox: JComboBox<IndicatorBarAlignmentLocalized>
    private val styleComboBox: JComboBox<IndicatorChartBubbleStyleLocalized>

    init {
        // The spinner allows 1 up to the style's maximum in steps of 1, starting at
        // settings.fontSize. SpinnerNumberModel throws IllegalArgumentException if the stored size
        // lies outside that range.
        fontSizeSpinner = DxJSpinnerFactory.createJSpinner(
            SpinnerNumberModel(
                settings.fontSize,
                1,
                styles.INDICATORS_CHART_BUBBLE_PANEL_MAX_FONT_SIZE,
                1
            )
        ).apply {
            toolTipText = L10N.getMessage(
                IndicatorsMessageBundle.FONT_SIZE_TOOLTIP,
                chartBubble.name
            )
            // The model is built from Int values, so value is an Integer here.
            addChangeListener { settings.fontSize = value as Int }
        }
        // The font metrics come from the panel's font at construction time, before any later font
        // change.
        colorButton = ColorButton(getFontMetrics(font), settings.style.color).apply {
            toolTipText = L10N.getMessage(
                IndicatorsMessageBundle.COLOR_TOOLTIP,
                chartBubble.name
            )
            addColorPickerListener {
                // The three customizable flags are always taken from the description, not from the
                // current settings, so every rebuilt style carries the description's flags.
                settings.style = ChartBubbleStyle(
                    color,
                    settings.style.placement,
                    settings.style.style,
                    settings.style.alignment,
                    chartBubble.style.isColorCustomizable,
                    chartBubble.style.isPlacementCustomizable,
                    chartBubble.style.isAlignmentCustomizable
                )
            }
        }

        placementComboBox = JComboBox<IndicatorChartBubblePlacementLocalized>(
            IndicatorChartBubblePlacementLocalized.values()
        ).apply {
            // The selection is set before the listener is attached, so showing the stored value
            // does not write it back to settings.
            selectedItem = IndicatorChartBubblePlacementLocalized.convert(settings.style.placement)
            toolTipText = L10N.getMessage(
                IndicatorsMessageBundle.PLACEMENT_TOOLTIP,
                chartBubble.name
            )
            // The color is read from settings, not from colorButton, so a color picked earlier is
            // kept when the placement changes.
            addActionListener {
                val color = settings.style.color
                settings.style = ChartBubbleStyle(
                    color,
                    (selectedItem as IndicatorChartBubblePlacementLocalized).source,
                    settings.style.style,
                    settings.style.alignment,
                    chartBubble.style.isColorCustomizable,
                    chartBubble.style.isPlacementCustomizable,
                    chartBubble.style.isAlignmentCustomizable
                )
            }
        }
        alignmentComboBox = JComboBox<IndicatorBarAlignmentLocalized>(
            IndicatorBarAlignmentLocalized.values()
        ).apply {
            selectedItem = IndicatorBarAlignmentLocalized.convert(settings.style.alignment)
            toolTipText = L10N.getMessage(
                IndicatorsMessageBundle.ALIGNMENT_TOOLTIP,
                chartBubble.name
            )
            addActionListener {
                settings.style = ChartBubbleStyle(
                    settings.style.color,
                    settings.style.placement,
                    settings.style.style,
                    (selectedItem as IndicatorBarAlignmentLocalized).source,
                    chartBubble.style.isColorCustomizable,
                    chartBubble.style.isPlacementCustomizable,
                    chartBubble.style.isAlignmentCustomizable
                )
            }
        }
        styleComboBox = JComboBox<IndicatorChartBubbleStyleLocalized>(
            IndicatorChartBubbleStyleLocalized.values()
        ).apply {
            selectedItem = IndicatorChartBubbleStyleLocalized.convert(settings.style.style)
            toolTipText = L10N.getMessage(
                IndicatorsMessageBundle.STYLE_TOOLTIP,
                chartBubble.name
            )
            addActionListener {
                settings.style = ChartBubbleStyle(
                    settings.style.color,
                    settings.style.placement,
                    (selectedItem as IndicatorChartBubbleStyleLocalized).source,
                    settings.style.alignment,
                    chartBubble.style.isColorCustomizable,
                    chartBubble.style.isPlacementCustomizable,
                    chartBubble.style.isAlignmentCustomizable
                )
            }
        }

        // Rows appear in this order: font size, style, placement, alignment, color. Style and font
        // size are always editable.
        addRow(chartBubble, styles, IndicatorsMessageBundle.FONT_SIZE, fontSizeSpinner)
        addRow(chartBubble, styles, IndicatorsMessageBundle.STYLE, styleComboBox)
        // For a non-customizable placement the row shows an explanatory message with an empty
        // filler, and placementComboBox is never added.
        if (chartBubble.style.isPlacementCustomizable) {
            addRow(chartBubble, styles, IndicatorsMessageBundle.PLACEMENT, placementComboBox)
        } else {
            addRow(chartBubble, styles, IndicatorsMessageBundle.SETTING_PLACEMENT_DYNAMICALLY_MESSAGE, null)
        }
        if (chartBubble.style.isAlignmentCustomizable) {
            addRow(chartBubble, styles, IndicatorsMessageBundle.ALIGNMENT, alignmentComboBox)
        } else {
            addRow(chartBubble, styles, IndicatorsMessageBundle.SETTING_ALIGNMENT_DYNAMICALLY_MESSAGE, null)
        }
        // Colors tied to indicator inputs take priority over the single bubble color button. In
        // that case the button is not shown, whatever isColorCustomizable says.
        if (relateToColors.isEmpty()) {
            if (chartBubble.style.isColorCustomizable) {
                addRow(chartBubble, styles, IndicatorsMessageBundle.COLOR, colorButton)
            } else {
                addRow(chartBubble, styles, IndicatorsMessageBundle.SETTING_COLOR_DYNAMICALLY_MESSAGE, null)
            }
        } else {
            val chartBubbleColorsPanel = IndicatorInputsPanel(
                relateToColors
            ).apply {
                // The color inputs start from the subscription's current input values.
                setInputValues(studyModel.indicatorSubscription.inputValues)
                border = EmptyBorder(
                    styles.INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_TOP,
                    styles.INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_LEFT,
                    styles.INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_BOTTOM,
                    styles.INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_RIGHT
                )
            }
            // The sub-panel goes into the caller's list even though its children are moved out of
            // it below.
            styleInputPanels.add(chartBubbleColorsPanel)
            // Each child's name is passed as its layout constraint here. Adding a child to this
            // panel removes it from chartBubbleColorsPanel, and iterating the components array is
            // not disturbed by that removal.
            chartBubbleColorsPanel.components.forEach { add(it.name, it) }
        }
    }

    /**
     * Adds one two-cell row. With a control, the text goes through LabelsUtil.buildLabelMessage.
     * Without one, the plain message is shown and an empty JLabel takes the second cell, so later
     * rows stay in their columns.
     */
    private fun addRow(
        chartBubble: IndicatorChartBubbleDescription,
        styles: StylesParser,
        label: IndicatorsMessageBundle,
        component: JComponent?
    ) {
        val message = L10N.getMessage(label, chartBubble.name)
        if (component != null) {
            add(JLabel(LabelsUtil.buildLabelMessage(message)))
            add(component, styles.INDICATORS_CHART_BUBBLE_PANEL_LABEL_CONSTRAINT)
        } else {
            add(JLabel(message))
            add(JLabel(), styles.INDICATORS_CHART_BUBBLE_PANEL_LABEL_CONSTRAINT)
        }
    }
}
