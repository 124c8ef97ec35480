/*
 * Builds the settings row for one indicator vertical line: spinners for width and font size, a
 * combo box for line style, and a color control. Each control's listener writes its value straight
 * into the passed VerticalLineSettings, so there is no separate apply step. The init block creates
 * the controls first and then adds them as label/control pairs through addLabeledComponent, so the
 * order of those calls sets the MigLayout order. When related color inputs exist, an
 * IndicatorInputsPanel is built, registered in styleInputPanels, and its components are moved into
 * this panel in place of the color button.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.settings

import com.fenvetro.dxchartpro.core.indicators.plot.verticallines.VerticalLineSettings
import com.fenvetro.dxchartpro.core.indicators.symbol.TunableIndicatorModel
import com.fenvetro.dxchartpro.indicator.api.IndicatorInputDescription
import com.fenvetro.dxchartpro.indicator.api.IndicatorVerticalLineDescription
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorsMessageBundle
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N
import com.fenvetro.dxchartpro.swing.base.colorpicker.ColorButton
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJSpinnerFactory
import com.fenvetro.dxchartpro.swing.drawing.IndicatorVerticalLineStyleLocalized
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil
import com.fenvetro.dxchartpro.utils.LabelsUtil

import java.awt.Component
import java.awt.event.ActionEvent
import java.awt.event.ActionListener

import javax.swing.JComboBox
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JSpinner
import javax.swing.SpinnerNumberModel
import javax.swing.border.EmptyBorder
import javax.swing.event.ChangeEvent
import javax.swing.event.ChangeListener

import net.miginfocom.swing.MigLayout

internal class IndicatorVerticalLinePanel(
    description: IndicatorVerticalLineDescription,
    settings: VerticalLineSettings,
    relateToColors: List<IndicatorInputDescription<*>>,
    studyModel: TunableIndicatorModel,
    styleInputPanels: MutableList<IndicatorInputsPanel?>, styles: StylesParser
) : JPanel(MigLayout(styles.INDICATORS_VERTICAL_LINE_PANEL_LAYOUT_CONSTRAINT, styles.INDICATORS_VERTICAL_LINE_PANEL_LAYOUT_COLS_CONSTRAINT)) {
    private val widthSpinner: JSpinner
    private val fontSizeSpinner: JSpinner
    private val lineComboBox: JComboBox<IndicatorVerticalLineStyleLocalized>
    private val colorButton: ColorButton

    init {
        // The range is 1 to the style's maximum width with step 1; SpinnerNumberModel throws
        // IllegalArgumentException if settings.width lies outside that range, so the stored width
        // must already be at least 1.
        widthSpinner = DxJSpinnerFactory.createJSpinner(
            SpinnerNumberModel(
                settings.width, 1, styles.INDICATORS_VERTICAL_LINE_PANEL_MAX_WIDTH, 1
            )
        ).apply {
            this.toolTipText = L10N.getMessage(IndicatorsMessageBundle.WIDTH_TOOLTIP, this.name)
            // The cast to Int holds because the model was built from Int values; each change
            // reaches settings at once.
            addChangeListener(ChangeListener { e: ChangeEvent? -> settings.width = this.value as Int })
        }
        // Same bounds rule as the width spinner: settings.fontSize must lie between 1 and the
        // style's maximum font size.
        fontSizeSpinner = DxJSpinnerFactory.createJSpinner(
            SpinnerNumberModel(
                settings.fontSize, 1, styles.INDICATORS_VERTICAL_LINE_PANEL_MAX_FONT_SIZE, 1
            )
        ).apply {
            this.toolTipText = L10N.getMessage(IndicatorsMessageBundle.FONT_SIZE_TOOLTIP, this.name)
            addChangeListener(ChangeListener { e: ChangeEvent? -> settings.fontSize = this.value as Int })
        }
        // Offers every localized line style; the initial selection maps settings.lineStyle by
        // constant name through convert.
        lineComboBox = JComboBox(IndicatorVerticalLineStyleLocalized.values()).apply {
            this.selectedItem = IndicatorVerticalLineStyleLocalized.convert(settings.lineStyle)
            this.toolTipText = L10N.getMessage(IndicatorsMessageBundle.LINE_TYPE_TOOLTIP, this.name)
            // Stores the unlocalized source value back, so settings never hold the display
            // wrapper.
            addActionListener(ActionListener { e: ActionEvent? -> settings.lineStyle = (this.selectedItem as IndicatorVerticalLineStyleLocalized).source })
        }
        // Sized from this panel's font metrics and starts from the current settings color.
        colorButton = ColorButton(getFontMetrics(font), settings.color).apply {
            this.toolTipText = L10N.getMessage(IndicatorsMessageBundle.COLOR_TOOLTIP, this.name)
            addColorPickerListener { settings.color = this.getColor() }
        }


        // Each call adds a label followed by its control, so these three rows appear in this
        // order.
        addLabeledComponent(styles, IndicatorsMessageBundle.WIDTH, widthSpinner)
        addLabeledComponent(styles, IndicatorsMessageBundle.LINE, lineComboBox)
        addLabeledComponent(styles, IndicatorsMessageBundle.FONT_SIZE, fontSizeSpinner)

        // Three outcomes: no related inputs and a customizable color gives the color button; no
        // related inputs and a fixed color gives a read-only message in that row; related inputs
        // replace both with the inputs panel's controls.
        if (relateToColors.isEmpty()) {
            if (description.isColorCustomizable) {
                addLabeledComponent(styles, IndicatorsMessageBundle.COLOR, colorButton)
            } else {
                val messageLabel = L10N.getMessage(IndicatorsMessageBundle.SETTING_COLOR_DYNAMICALLY_MESSAGE)
                val label = DxJLabelFactory.createJLabel(
                    JLabelUpdateIdUtil.buildIndicatorPlotPanelLabelId(messageLabel),
                    messageLabel
                )
                addLabeledComponent(styles, IndicatorsMessageBundle.COLOR, label)
            }
        } else {
            val inputsPanel = IndicatorInputsPanel(relateToColors).apply {
                // Initial values come from the study's current subscription inputs.
                setInputValues(studyModel.indicatorSubscription.inputValues)
                border = EmptyBorder(
                    styles.INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_TOP,
                    styles.INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_LEFT,
                    styles.INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_BOTTOM,
                    styles.INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_RIGHT
                )
            }
            // The inputs panel itself stays in the caller's list even though its children end up
            // inside this panel.
            styleInputPanels.add(inputsPanel)

            // Move the inputs panel's components into this panel, each added under its own name
            for (component in inputsPanel.components) {
                // Container.add(String, Component) hands the name to the layout as its constraint,
                // so MigLayout reads each component's name as its constraint string;
                // inputsPanel.components returns a copy, so re-parenting during the loop skips
                // none.
                add(component.name, component)
            }
        }
    }

    /**
     * Fills two cells: a localized label, then the component with the shared label constraint.
     */
    private fun addLabeledComponent(
        styles: StylesParser, label: IndicatorsMessageBundle,
        component: Component
    ) {
        // The panel's name is passed as the message argument.
        add(JLabel(LabelsUtil.buildLabelMessage(L10N.getMessage(label, this.name))))
        add(component, styles.INDICATORS_VERTICAL_LINE_PANEL_LABEL_CONSTRAINT)
    }
}
