/*
 * Builds the Sessions tab of the chart settings popup as a MigLayout panel holding an
 * extended-hours block, which forex symbols skip, followed by a session-breaks block. Each block's
 * checkbox writes straight into ChartConfiguration or ChartSettings, and its tooltip always names
 * the action a click would take. For themes other than DARK and LIGHT, each block also gets a
 * color picker that writes to the current theme and fires a REPAINT, an opacity spinner, and for
 * session breaks a line-style combo box, all writing to ChartSettings. Components are placed in
 * the order they are added, using constraints read from StylesParser.
 */
@file:JvmName("SessionsTabPanel")

package com.fenvetro.dxchartpro.swing.tools.settings

import com.fenvetro.dxchartpro.chart.settings.ChartSettings
import com.fenvetro.dxchartpro.event.SubgraphEvent
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorsMessageBundle.SELECT_COLOR
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle.DISABLE_EXTENDED_HOURS
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle.DISABLE_SESSION_BREAKS
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle.ENABLE_EXTENDED_HOURS
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle.ENABLE_SESSION_BREAKS
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle.EXTENDED_HOURS
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle.EXTENDED_HOURS_COLOR
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle.EXTENDED_HOURS_OPACITY
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle.EXTENDED_HOURS_STYLES_NOT_AVAILABLE
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle.SELECT_LINE_STYLE
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle.SELECT_OPACITY
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle.SESSION_BREAKS
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle.SESSION_BREAKS_COLOR
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle.SESSION_BREAKS_OPACITY
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle.SESSION_BREAKS_STYLE
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle.SESSION_BREAKS_STYLES_NOT_AVAILABLE
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N
import com.fenvetro.dxchartpro.model.ChartConfiguration
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJSpinnerFactory
import com.fenvetro.dxchartpro.swing.chart.TuningControlsFactory
import com.fenvetro.dxchartpro.swing.drawing.IndicatorPlotLineStyleLocalized
import com.fenvetro.dxchartpro.swing.drawing.IndicatorPlotLineStyleLocalized.NO
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil
import com.fenvetro.dxchartpro.theme.ThemeLoader
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeel
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeelComponentType
import com.fenvetro.dxchartpro.theme.ThemeType
import com.fenvetro.dxchartpro.utils.LabelsUtil
import com.dxfeed.event.candle.CandleSession

import java.awt.Color
import java.awt.Container

import javax.swing.JCheckBox
import javax.swing.JComboBox
import javax.swing.JPanel
import javax.swing.JSeparator
import javax.swing.SpinnerNumberModel
import javax.swing.UIManager
import javax.swing.border.LineBorder

import net.miginfocom.swing.MigLayout

/**
 * Returns a new panel; for a forex symbol it holds only the session-breaks block and no separator,
 * because the separator follows the extended-hours block only.
 */
fun createSessionsTabPanel(chartConfiguration: ChartConfiguration, controlsFactory: TuningControlsFactory): JPanel {
    val styles = StylesParser.instantiate()
    val panel = DxJPanelFactory.createJPanel(MigLayout(styles.SETTINGS_POPUP_SESSIONS_TAB_PANEL_LAYOUT_CONSTRAINT))

    if (!chartConfiguration.isSymbolForex) {
        addExtendedHoursSettings(panel, chartConfiguration, controlsFactory)
        panel.add(buildJSeparator(), styles.SETTINGS_POPUP_SESSIONS_TAB_PANEL_JSEPARATOR_CONSTRAINT)
    }

    val chartSettings = chartConfiguration.chartSettings
    addSessionBreaksSettings(panel, chartSettings, controlsFactory)

    return panel
}

/**
 * Fills an existing container with the same blocks as createSessionsTabPanel, adding them after
 * whatever it already holds; the container must be a JPanel or the cast throws ClassCastException.
 */
fun replaceSessionsTabPanel(chartConfiguration: ChartConfiguration, controlsFactory: TuningControlsFactory, sessionPanel: Container) {
    val styles = StylesParser.instantiate()
    if (!chartConfiguration.isSymbolForex) {
        addExtendedHoursSettings(sessionPanel as JPanel, chartConfiguration, controlsFactory)
        sessionPanel.add(buildJSeparator(), styles.SETTINGS_POPUP_SESSIONS_TAB_PANEL_JSEPARATOR_CONSTRAINT)
    }
    val panel = sessionPanel as JPanel
    val chartSettings = chartConfiguration.chartSettings
    addSessionBreaksSettings(panel, chartSettings, controlsFactory)
}

private fun addExtendedHoursSettings(panel: JPanel, chartConfiguration: ChartConfiguration, controlsFactory: TuningControlsFactory) {
    val styles = StylesParser.instantiate()
    val extendedHoursCheckbox = JCheckBox()
    val candleSessionType = chartConfiguration.candleSessionType
    // Only CandleSession.ANY shows as checked; every other session type, REGULAR included, shows
    // unchecked.
    val savedState = toFlagState(candleSessionType)
    extendedHoursCheckbox.isSelected = savedState

    // Tooltip shows the opposite action: a checked box offers the disable text, an unchecked one
    // the enable text.
    extendedHoursCheckbox.toolTipText = if (extendedHoursCheckbox.isSelected) {
        L10N.getMessage(DISABLE_EXTENDED_HOURS)
    } else {
        L10N.getMessage(ENABLE_EXTENDED_HOURS)
    }
    // A ChangeListener also fires on rollover and press, not only on selection, so the tooltip is
    // simply recomputed from isSelected each time, which gives the same result on repeat calls.
    extendedHoursCheckbox.addChangeListener {
        extendedHoursCheckbox.toolTipText = if (extendedHoursCheckbox.isSelected) {
            L10N.getMessage(DISABLE_EXTENDED_HOURS)
        } else {
            L10N.getMessage(ENABLE_EXTENDED_HOURS)
        }
    }
    // ItemListener fires only when selection actually changes; checked writes ANY, unchecked
    // writes REGULAR, so a configuration holding any other session type becomes REGULAR after
    // being unchecked.
    extendedHoursCheckbox.addItemListener {
        chartConfiguration.candleSessionType = toCandleSession(extendedHoursCheckbox.isSelected)
    }

    val chartSettings = chartConfiguration.chartSettings
    // The theme is read once here to choose the branch and the picker's start color, while the
    // listener re-reads ThemeLoader.currentTheme at pick time and writes to whichever theme is
    // current then.
    val currentTheme = ThemeLoader.currentTheme
    val selectedColor = currentTheme.extendedHoursColor
    // Color and opacity can only be tuned for themes other than the built-in dark and light ones
    if (currentTheme.themeType != ThemeType.DARK && currentTheme.themeType != ThemeType.LIGHT) {
        val colorPicker = controlsFactory.createColorPicker(panel.getFontMetrics(panel.font), selectedColor)
        colorPicker.addColorPickerListener {
            ThemeLoader.currentTheme.extendedHoursColor = colorPicker.color
            // The color lives on the theme rather than on chartSettings, so REPAINT is fired
            // explicitly to make the chart redraw with it.
            chartSettings.fireModelChanged(SubgraphEvent.REPAINT)
        }
        colorPicker.component.toolTipText = L10N.getMessage(SELECT_COLOR)

        val selectedOpacity = chartSettings.extendedHoursOpacity
        // Opacity is an integer percentage from 0 to 100 in steps of 1; a saved value outside that
        // range makes the SpinnerNumberModel constructor throw IllegalArgumentException.
        val opacitySpinner = DxJSpinnerFactory.createJSpinner(SpinnerNumberModel(selectedOpacity, 0, 100, 1))
        opacitySpinner.addChangeListener {
            // The cast to Int holds because the model was built from Int arguments, so its values
            // stay Integers.
            chartSettings.extendedHoursOpacity = opacitySpinner.value as Int
        }
        opacitySpinner.toolTipText = L10N.getMessage(SELECT_OPACITY)

        // Add order matters: checkbox, titled separator, color label, opacity label, color picker,
        // spinner, each placed by its own constraint.
        panel.add(extendedHoursCheckbox)
        panel.add(SymbolSettingsUtils.createNamedSeparator(L10N.getMessage(EXTENDED_HOURS)), styles.SETTINGS_POPUP_SESSIONS_TAB_PANEL_EXTENDED_HOURS_SEPARATOR_CONSTRAINT)
        val buildColorMessage = LabelsUtil.buildLabelMessage(L10N.getMessage(EXTENDED_HOURS_COLOR))
        panel.add(
            DxJLabelFactory.createJLabel(
                JLabelUpdateIdUtil.buildSessionsTabPanelExtendedHoursColorLabelId(buildColorMessage),
                buildColorMessage
            ), styles.SETTINGS_POPUP_SESSIONS_TAB_PANEL_EXTENDED_HOURS_COLOR_CONSTRAINT)
        val buildOpacityMessage = LabelsUtil.buildLabelMessage(L10N.getMessage(EXTENDED_HOURS_OPACITY))
        panel.add(
            DxJLabelFactory.createJLabel(
                JLabelUpdateIdUtil.buildSessionsTabPanelExtendedHoursOpacityLabelId(buildOpacityMessage),
                buildOpacityMessage
            ), styles.SETTINGS_POPUP_SESSIONS_TAB_PANEL_EXTENDED_HOURS_OPACITY_CONSTRAINT)
        panel.add(colorPicker.component, styles.SETTINGS_POPUP_SESSIONS_TAB_PANEL_EXTENDED_HOURS_COLORPICKER_CONSTRAINT)
        panel.add(opacitySpinner, styles.SETTINGS_POPUP_SESSIONS_TAB_PANEL_EXTENDED_HOURS_OPACITY_SPINNER_CONSTRAINT)
    } else {
        // With DARK or LIGHT themes the checkbox and title are still added, so extended hours can
        // be toggled, but the tuning controls are replaced by one message label that reuses the
        // color label's id builder and constraint.
        panel.add(extendedHoursCheckbox)
        panel.add(SymbolSettingsUtils.createNamedSeparator(L10N.getMessage(EXTENDED_HOURS)), styles.SETTINGS_POPUP_SESSIONS_TAB_PANEL_EXTENDED_HOURS_SEPARATOR_CONSTRAINT)
        val buildExtendedHoursStyleMessage = LabelsUtil.buildLabelMessageNoSuffix(L10N.getMessage(EXTENDED_HOURS_STYLES_NOT_AVAILABLE))
        panel.add(
            DxJLabelFactory.createJLabel(
                JLabelUpdateIdUtil.buildSessionsTabPanelExtendedHoursColorLabelId(buildExtendedHoursStyleMessage),
                buildExtendedHoursStyleMessage
            ), styles.SETTINGS_POPUP_SESSIONS_TAB_PANEL_EXTENDED_HOURS_COLOR_CONSTRAINT)
    }


}

/**
 * Maps the stored session to the checkbox state: ANY gives true, anything else false.
 */
private fun toFlagState(candleSession: CandleSession): Boolean {
    return candleSession == CandleSession.ANY
}

/**
 * Inverse of toFlagState only for ANY and REGULAR; any other session type does not survive a round
 * trip through the checkbox.
 */
private fun toCandleSession(flag: Boolean): CandleSession {
    return if (flag) CandleSession.ANY else CandleSession.REGULAR
}

private fun addSessionBreaksSettings(panel: JPanel, chartSettings: ChartSettings, controlsFactory: TuningControlsFactory) {
    val styles = StylesParser.instantiate()
    val sessionBreaksCheckBox = JCheckBox()
    sessionBreaksCheckBox.isSelected = chartSettings.isShowSessionBreaks
    sessionBreaksCheckBox.toolTipText = if (sessionBreaksCheckBox.isSelected) {
        L10N.getMessage(DISABLE_SESSION_BREAKS)
    } else {
        L10N.getMessage(ENABLE_SESSION_BREAKS)
    }
    sessionBreaksCheckBox.addChangeListener {
        sessionBreaksCheckBox.toolTipText = if (sessionBreaksCheckBox.isSelected) {
            L10N.getMessage(DISABLE_SESSION_BREAKS)
        } else {
            L10N.getMessage(ENABLE_SESSION_BREAKS)
        }
    }
    // Writes on every selection change, so the chart settings follow the checkbox immediately,
    // with no apply step.
    sessionBreaksCheckBox.addItemListener {
        chartSettings.isShowSessionBreaks = sessionBreaksCheckBox.isSelected
    }

    val currentTheme = ThemeLoader.currentTheme
    val selectedColor = currentTheme.sessionBreaksColor
    // Color, style and opacity can only be tuned for themes other than the built-in dark and light ones
    if (currentTheme.themeType != ThemeType.DARK && currentTheme.themeType != ThemeType.LIGHT) {
        val colorPicker = controlsFactory.createColorPicker(panel.getFontMetrics(panel.font), selectedColor)
        colorPicker.addColorPickerListener {
            ThemeLoader.currentTheme.sessionBreaksColor = colorPicker.color
            chartSettings.fireModelChanged(SubgraphEvent.REPAINT)
        }
        colorPicker.component.toolTipText = L10N.getMessage(SELECT_COLOR)

        // The NO entry is dropped from the choices, so the combo box offers only the remaining
        // styles.
        val lineStyles = IndicatorPlotLineStyleLocalized.values().filter { it != NO }.toTypedArray()
        val styleComboBox = JComboBox(lineStyles)
        // If the converted style is not among the items, for example NO, a non-editable JComboBox
        // leaves the selection unchanged, so the first listed style shows.
        styleComboBox.selectedItem = IndicatorPlotLineStyleLocalized.convert(chartSettings.sessionBreaksStyle)
        // JComboBox fires both DESELECTED and SELECTED for one change; each reads the
        // already-updated selectedItem, so the same new style is written twice.
        styleComboBox.addItemListener {
            chartSettings.sessionBreaksStyle = (styleComboBox.selectedItem as IndicatorPlotLineStyleLocalized).source
        }
        // Falls back to the default combo box border whenever the line border no longer matches the theme
        styleComboBox.addPropertyChangeListener {
            val comboBox = it.source as JComboBox<*>
            // Only a LineBorder is checked; any other border is left as it is.
            val border = comboBox.border as? LineBorder ?: return@addPropertyChangeListener
            val lineBorderColor: Color = border.lineColor
            val borderColor = ThemeLoader.currentTheme.appBorderColor.toColor()
            // Colors compare by RGBA value, so a border already matching appBorderColor is kept,
            // and any other line color swaps in the look-and-feel's default ComboBox.border.
            if (lineBorderColor != borderColor) {
                comboBox.border = UIManager.getBorder("ComboBox.border")
            }
        }
        styleComboBox.toolTipText = L10N.getMessage(SELECT_LINE_STYLE)
        // Registered under the COMBOBOX type so ThemeLookAndFeel can style it along with other
        // themed combo boxes.
        ThemeLookAndFeel.addComponent(ThemeLookAndFeelComponentType.COMBOBOX, styleComboBox)

        val selectedOpacity = chartSettings.sessionBreaksOpacity
        // Same 0 to 100 integer range as the extended-hours spinner; a stored value outside it
        // throws on construction.
        val opacitySpinner = DxJSpinnerFactory.createJSpinner(SpinnerNumberModel(selectedOpacity, 0, 100, 1))
        opacitySpinner.addChangeListener {
            chartSettings.sessionBreaksOpacity = opacitySpinner.value as Int
        }
        opacitySpinner.toolTipText = L10N.getMessage(SELECT_OPACITY)

        panel.add(sessionBreaksCheckBox)
        panel.add(SymbolSettingsUtils.createNamedSeparator(L10N.getMessage(SESSION_BREAKS)), styles.SYMBOL_SETTINGS_POPUP_SESSIONS_TAB_PANEL_NAMED_SEPARATOR_CONSTRAINT)
        val buildColorMessage = LabelsUtil.buildLabelMessage(L10N.getMessage(SESSION_BREAKS_COLOR))
        // Unlike the other labels, this one passes the message text itself as its id instead of
        // building one through JLabelUpdateIdUtil.
        panel.add(
            DxJLabelFactory.createJLabel(
                buildColorMessage,
                buildColorMessage
            ), styles.SETTINGS_POPUP_SESSIONS_TAB_PANEL_SESSION_BREAK_COLOR_CONSTRAINT)
        val buildBreaksMessage = LabelsUtil.buildLabelMessage(L10N.getMessage(SESSION_BREAKS_STYLE))
        // This label, the opacity label, the combo box and the spinner are added without
        // constraints, so their placement comes only from the panel's MigLayout constraint and
        // their add order.
        panel.add(
            DxJLabelFactory.createJLabel(
                JLabelUpdateIdUtil.buildSessionsTabPanelSessionBreaksColorLabelId(buildBreaksMessage),
                buildBreaksMessage
            ))
        val buildOpacityMessage = LabelsUtil.buildLabelMessage(L10N.getMessage(SESSION_BREAKS_OPACITY))
        panel.add(
            DxJLabelFactory.createJLabel(
                JLabelUpdateIdUtil.buildSessionsTabPanelSessionBreaksOpacityLabelId(buildOpacityMessage),
                buildOpacityMessage
            ))
        panel.add(colorPicker.component, styles.SETTINGS_POPUP_SESSIONS_TAB_COLORPICKER_CONSTRAINT)
        panel.add(styleComboBox)
        panel.add(opacitySpinner)
    } else {
        // As in the extended-hours block, DARK and LIGHT themes keep the toggle and title but show
        // a message label instead of the color, style and opacity controls.
        panel.add(sessionBreaksCheckBox)
        panel.add(SymbolSettingsUtils.createNamedSeparator(L10N.getMessage(SESSION_BREAKS)), styles.SYMBOL_SETTINGS_POPUP_SESSIONS_TAB_PANEL_NAMED_SEPARATOR_CONSTRAINT)
        val buildSessionBreaksMessage = LabelsUtil.buildLabelMessageNoSuffix(L10N.getMessage(SESSION_BREAKS_STYLES_NOT_AVAILABLE))
        panel.add(
            DxJLabelFactory.createJLabel(
                JLabelUpdateIdUtil.buildSessionsTabPanelSessionBreaksColorLabelId(buildSessionBreaksMessage),
                buildSessionBreaksMessage
            ), styles.SETTINGS_POPUP_SESSIONS_TAB_PANEL_SESSION_BREAK_COLOR_CONSTRAINT)
    }
}

/**
 * Returns a plain separator that follows theme changes through a property listener.
 */
private fun buildJSeparator(): JSeparator {
    val jSeparator = JSeparator()
    // Keeps the separator painted in the current theme's background color
    jSeparator.addPropertyChangeListener {
        val separator = it.source as JSeparator
        val appBackgroundColor = ThemeLoader.currentTheme.appBackgroundColor.toColor()
        // Setting both colors fires more property changes; the foreground check stops the loop,
        // since after the first update the foreground already equals the background color.
        if (separator.foreground != appBackgroundColor) {
            separator.background = appBackgroundColor
            separator.foreground = appBackgroundColor
        }
    }

    return jSeparator
}
