/*
 * Builds the settings rows for one candle plot, with three color buttons for body, wick and
 * border. Each button starts from the matching color in the settings and writes every pick back to
 * them through its listener. Any related color inputs are filled from the subscription, recorded
 * in the caller's shared list, and their children are moved into this panel. If the candle has
 * configurable settings, a row is added for each color whose customization is not forbidden.
 * Otherwise the "set dynamically" message appears only when there are no related inputs either, so
 * a configurable candle can show both inputs and buttons.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.settings

import com.fenvetro.dxchartpro.core.indicators.plot.plotcandles.PlotCandleSettings
import com.fenvetro.dxchartpro.core.indicators.symbol.TunableIndicatorModel
import com.fenvetro.dxchartpro.indicator.api.IndicatorInputDescription
import com.fenvetro.dxchartpro.indicator.api.plotcandles.IndicatorPlotCandleAttribute
import com.fenvetro.dxchartpro.indicator.api.plotcandles.IndicatorPlotCandleDescription
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorsMessageBundle
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N
import com.fenvetro.dxchartpro.swing.base.colorpicker.ColorButton
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser
import com.fenvetro.dxchartpro.utils.LabelsUtil
import net.miginfocom.swing.MigLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.border.EmptyBorder

class IndicatorPlotCandlePanel(
    plotCandle: IndicatorPlotCandleDescription,
    settings: PlotCandleSettings,
    relateToColors: List<IndicatorInputDescription<*>>,
    studyModel: TunableIndicatorModel,
    styleInputPanels: MutableList<IndicatorInputsPanel>,
    styles: StylesParser
) : JPanel(MigLayout(
    styles.INDICATORS_PLOT_CANDLE_PANEL_LAYOUT_CONSTRAINT,
    styles.INDICATORS_PLOT_CANDLE_PANEL_LAYOUT_COLS_CONSTRAINT
)) {

    /**
     * All three buttons are created even when their rows are never added, so their listeners can
     * exist without being shown.
     */
    private val colorButton: ColorButton = ColorButton(getFontMetrics(font), settings.getColor())
    private val wickColorButton: ColorButton = ColorButton(getFontMetrics(font), settings.getWickColor())
    private val borderColorButton: ColorButton = ColorButton(getFontMetrics(font), settings.getBorderColor())

    init {
        // All three tooltips use the same message, formatted with the candle's name, so they do
        // not tell the colors apart.
        colorButton.toolTipText = L10N.getMessage(IndicatorsMessageBundle.COLOR_TOOLTIP, plotCandle.name)
        colorButton.addColorPickerListener { settings.setColor(colorButton.getColor()) }

        wickColorButton.toolTipText = L10N.getMessage(IndicatorsMessageBundle.COLOR_TOOLTIP, plotCandle.name)
        wickColorButton.addColorPickerListener { settings.setWickColor(wickColorButton.getColor()) }

        borderColorButton.toolTipText = L10N.getMessage(IndicatorsMessageBundle.COLOR_TOOLTIP, plotCandle.name)
        borderColorButton.addColorPickerListener { settings.setBorderColor(borderColorButton.getColor()) }

        if (!relateToColors.isEmpty()) {
            val indicatorInputsPanel = IndicatorInputsPanel(relateToColors)

            // fill the color inputs with the subscription's current values
            indicatorInputsPanel.setInputValues(studyModel.getIndicatorSubscription().inputValues)

            indicatorInputsPanel.border = EmptyBorder(
                styles.INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_TOP,
                styles.INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_LEFT,
                styles.INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_BOTTOM,
                styles.INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_RIGHT
            )

            styleInputPanels.add(indicatorInputsPanel)

            // The array is taken before the loop, so moving each child out of the inputs panel
            // does not skip any. Every child gets the same component constraint, unlike the label
            // panel, which passes each child's name.
            indicatorInputsPanel.components.forEach {
                add(
                        it,
                        styles.INDICATORS_PLOT_CANDLE_PANEL_COMPONENT_CONSTRAINT
                )
            }
        }
        // configurable candles get a button for each color that is not forbidden; otherwise, without related
        // color inputs, only a "set dynamically" message is shown
        if (plotCandle.hasConfigurableSettings()) {
            // Each forbidden attribute drops only its own row. For example, if only
            // WICK_COLOR_CUSTOMIZATION_FORBIDDEN is present, the body and border rows remain,
            // which makes four components.
            if (!plotCandle.attributes.contains(IndicatorPlotCandleAttribute.COLOR_CUSTOMIZATION_FORBIDDEN)) {
                addLabel(plotCandle, styles, IndicatorsMessageBundle.BODY_COLOR, colorButton)
            }
            if (!plotCandle.attributes.contains(IndicatorPlotCandleAttribute.WICK_COLOR_CUSTOMIZATION_FORBIDDEN)) {
                addLabel(plotCandle, styles, IndicatorsMessageBundle.WICK_COLOR, wickColorButton)
            }
            if (!plotCandle.attributes.contains(IndicatorPlotCandleAttribute.BORDER_COLOR_CUSTOMIZATION_FORBIDDEN)) {
                // The border caption comes from a different message bundle, which is why addLabel
                // accepts any Enum.
                addLabel(plotCandle, styles, SettingsPanelMessageBundle.BORDER_COLOR, borderColorButton)
            }
        } else if (relateToColors.isEmpty()) {
            // This is reached only for a candle with no configurable settings and no related
            // inputs.
            addLabel(plotCandle, styles, IndicatorsMessageBundle.SETTING_COLORS_DYNAMICALLY_MESSAGE, null)
        }
    }

    //if component is not null then add a label and the component to this panel, otherwise only the message text
    private fun addLabel(plotCandle: IndicatorPlotCandleDescription, styles: StylesParser, label: Enum<*>, component: JComponent?) {
        // Every message, including the dynamic-colors one, is formatted with the candle's name.
        val text = L10N.getMessage(label, plotCandle.name)
        if (component != null) {
            add(JLabel(LabelsUtil.buildLabelMessage(text)))
            // Rows here use the chart-bubble label constraint rather than a candle-specific one.
            add(component, styles.INDICATORS_CHART_BUBBLE_PANEL_LABEL_CONSTRAINT)
        } else {
            // The filler and text are in the reverse order from the label panel: the empty label
            // comes first and the message takes the constrained second cell.
            add(JLabel())
            add(JLabel(text), styles.INDICATORS_CHART_BUBBLE_PANEL_LABEL_CONSTRAINT)
        }
    }
}
