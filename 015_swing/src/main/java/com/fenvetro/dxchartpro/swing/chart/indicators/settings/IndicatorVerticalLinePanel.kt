/*
 * Builds a Swing panel that edits a VerticalLineSettings object in place. Each control is seeded
 * from the settings, and its listener writes every change straight back, so there is no separate
 * apply step. Width, line style and font size always appear as label and control pairs, added in
 * that order. Colors come from one of two sources. When lineColors is empty, two local color
 * buttons are used. Otherwise an IndicatorInputsPanel is built, its child components are re-added
 * here, and the panel is registered in the caller's styleInputPanels list.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.settings

import com.fenvetro.dxchartpro.core.indicators.plot.VerticalLineSettings
import com.fenvetro.dxchartpro.core.indicators.symbol.TunableIndicatorModel
import com.fenvetro.dxchartpro.indicator.api.IndicatorInputDescription
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorsMessageBundle
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N
import com.fenvetro.dxchartpro.swing.base.colorpicker.ColorButton
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJSpinnerFactory
import com.fenvetro.dxchartpro.swing.drawing.IndicatorVerticalLineStyleLocalized
import com.fenvetro.dxchartpro.utils.LabelsUtil

import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JSpinner
import javax.swing.SpinnerNumberModel
import javax.swing.border.EmptyBorder

import net.miginfocom.swing.MigLayout

class IndicatorVerticalLinePanel(
    name: String,
    settings: VerticalLineSettings,
    lineColors: List<IndicatorInputDescription<*>>,
    studyModel: TunableIndicatorModel,
    styleInputPanels: MutableList<IndicatorInputsPanel>,
    styles: StylesParser
) : JPanel(MigLayout(
        styles.INDICATORS_VERTICAL_LINE_PANEL_LAYOUT_CONSTRAINT,
        styles.INDICATORS_VERTICAL_LINE_PANEL_LAYOUT_COLS_CONSTRAINT
    )) {

    /**
     * The range runs from 1 to the style's maximum in steps of 1. SpinnerNumberModel throws
     * IllegalArgumentException if settings.width falls outside that range, so the settings must
     * already hold a valid width.
     */
    private val widthSpinner: JSpinner = DxJSpinnerFactory.createJSpinner(
        SpinnerNumberModel(
            settings.width, 1,
            styles.INDICATORS_VERTICAL_LINE_PANEL_MAX_WIDTH, 1
        )
    ).apply {
        this.toolTipText = L10N.getMessage(IndicatorsMessageBundle.WIDTH_TOOLTIP, name)
        // The model was built from Int values, so the spinner value is an Integer and the cast
        // holds.
        this.addChangeListener { settings.width = this.value as Int }
    }

    /**
     * The same range rule applies to settings.fontSize, bounded by the style's maximum font size.
     */
    private val fontSizeSpinner: JSpinner = DxJSpinnerFactory.createJSpinner(
        SpinnerNumberModel(
            settings.fontSize, 1,
            styles.INDICATORS_VERTICAL_LINE_PANEL_MAX_FONT_SIZE, 1
        )
    ).apply {
        this.toolTipText = L10N.getMessage(IndicatorsMessageBundle.FONT_SIZE_TOOLTIP, name)
        this.addChangeListener { settings.fontSize = this.value as Int }
    }

    private val lineComboBox = JComboBox(IndicatorVerticalLineStyleLocalized.values()).apply {
        // The stored line style is converted to its localized entry for display. The listener maps
        // the selection back through source, so settings always keep the unlocalized style.
        this.selectedItem = IndicatorVerticalLineStyleLocalized.convert(settings.lineStyle)
        this.toolTipText = L10N.getMessage(IndicatorsMessageBundle.LINE_TYPE_TOOLTIP, name)
        this.addActionListener {
            settings.lineStyle = (this.selectedItem as IndicatorVerticalLineStyleLocalized).source
        }
    }

    /**
     * The font metrics come from this panel's font at construction time. Both color buttons are
     * built only as fields and are placed only when no line color inputs exist.
     */
    private val baseColorButton = ColorButton(getFontMetrics(font), settings.baseColor).apply {
        this.toolTipText = L10N.getMessage(IndicatorsMessageBundle.COLOR_TOOLTIP, name)
        this.addColorPickerListener { settings.baseColor = this.color }
    }

    private val alternateColorButton = ColorButton(getFontMetrics(font), settings.alternateColor).apply {
        this.toolTipText = L10N.getMessage(IndicatorsMessageBundle.COLOR_TOOLTIP, name)
        this.addColorPickerListener { settings.alternateColor = this.color }
    }

    init {
        initAdd(name, styles, IndicatorsMessageBundle.WIDTH, widthSpinner)
        initAdd(name, styles, IndicatorsMessageBundle.LINE, lineComboBox)
        initAdd(name, styles, IndicatorsMessageBundle.FONT_SIZE, fontSizeSpinner)
        if (lineColors.isEmpty()) {
            initAdd(name, styles, IndicatorsMessageBundle.BASE_COLOR, baseColorButton)
            initAdd(name, styles, IndicatorsMessageBundle.ALTERNATE_COLOR, alternateColorButton)
        } else {
            // Line colors come from indicator inputs; their components are moved into this panel
            with(IndicatorInputsPanel(lineColors)) {
                // The inputs are filled from the current subscription values before their
                // components are taken over, so they show the live colors.
                setInputValues(studyModel.indicatorSubscription.inputValues)
                border = EmptyBorder(
                    styles.INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_TOP,
                    styles.INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_LEFT,
                    styles.INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_BOTTOM,
                    styles.INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_RIGHT
                )
                styleInputPanels.add(this)
                // Each component's name is passed as its MigLayout constraint. A Swing component
                // has only one parent, so adding it here removes it from the inputs panel.
                // getComponents returns an array copy, which keeps the loop valid while the
                // components move.
                components.forEach { component -> this@IndicatorVerticalLinePanel.add(component.name, component) }
            }
        }
    }

    /**
     * Adds a localized label for the given name, then the control with the shared label
     * constraint. Call order therefore fixes the row order.
     */
    private fun initAdd(name: String, styles: StylesParser, label: IndicatorsMessageBundle, component: JComponent) {
        add(JLabel(LabelsUtil.buildLabelMessage(L10N.getMessage(label, name))))
        add(component, styles.INDICATORS_VERTICAL_LINE_PANEL_LABEL_CONSTRAINT)
    }
}
