/*
 * Builds the Swing content of the sessions tab in the chart settings. It has an extended hours
 * section, which is left out for forex symbols, followed by a session breaks section. Each section
 * is a checkbox and a named separator, then one of two things. Under a DARK or LIGHT theme it is a
 * single "styles not available" label. Under any other theme it is a GridBag sub-panel of color,
 * style and opacity controls. Listeners on these controls write straight into the
 * ChartConfiguration, its ChartSettings and the current theme. createSessionsTabPanel builds a new
 * MigLayout panel, while replaceSessionsTabPanel appends the same sections to a container the
 * caller passes in.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.panel

import com.fenvetro.dxchartpro.chart.settings.ChartSettings
import com.fenvetro.dxchartpro.event.SubgraphEvent
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorsMessageBundle
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N
import com.fenvetro.dxchartpro.model.ChartConfiguration
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJSpinnerFactory
import com.fenvetro.dxchartpro.swing.chart.TuningControlsFactory
import com.fenvetro.dxchartpro.swing.drawing.IndicatorPlotLineStyleLocalized
import com.fenvetro.dxchartpro.swing.theme.CustomThemeColorPickersDataHolder
import com.fenvetro.dxchartpro.swing.tools.settings.createNamedSeparator
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil
import com.fenvetro.dxchartpro.theme.ThemeLoader
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeel
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeelComponentType
import com.fenvetro.dxchartpro.theme.ThemeType
import com.fenvetro.dxchartpro.utils.LabelsUtil
import com.dxfeed.event.candle.CandleSession
import java.awt.Container
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import javax.swing.JCheckBox
import javax.swing.JComboBox
import javax.swing.JPanel
import javax.swing.SpinnerNumberModel
import javax.swing.UIManager
import javax.swing.border.LineBorder
import net.miginfocom.swing.MigLayout

object SessionsTabPanel {
    /**
     * Padding of 2 above and below, 10 on the left and 5 on the right, shared by every cell in
     * both GridBag sub-panels.
     */
    private val PANEL_INSETS = Insets(2, 10, 2, 5)

    @JvmStatic
    fun createSessionsTabPanel(chartConfiguration: ChartConfiguration, controlsFactory: TuningControlsFactory): JPanel {
        // The three MigLayout constraint strings come from the styles object, so the column and
        // row layout of the tab is set there and not in this file.
        val styles = StylesParser.instantiate()
        val panel = DxJPanelFactory.createJPanel(
            MigLayout(
                styles.SETTINGS_POPUP_SESSIONS_TAB_PANEL_LAYOUT_CONSTRAINT,
                styles.SETTINGS_POPUP_SESSIONS_TAB_PANEL_LAYOUT_COLS_CONSTRAINT,
                styles.SETTINGS_POPUP_SESSIONS_TAB_PANEL_LAYOUT_ROWS_CONSTRAINT
            )
        )
        // For a forex symbol the extended hours section is skipped entirely, so the panel starts
        // with the session breaks checkbox.
        if (!chartConfiguration.isSymbolForex) {
            addExtendedHoursSettings(panel, chartConfiguration, controlsFactory)
        }
        val chartSettings = chartConfiguration.chartSettings
        // MigLayout places components in the order they are added, so the extended hours section
        // always comes before session breaks.
        addSessionBreaksSettings(panel, chartSettings, controlsFactory)
        return panel
    }

    /**
     * Nothing already in sessionPanel is removed, so the new components are appended after its
     * current children. The container must be a JPanel, or the cast throws ClassCastException.
     */
    @JvmStatic
    fun replaceSessionsTabPanel(chartConfiguration: ChartConfiguration,
                                controlsFactory: TuningControlsFactory, sessionPanel: Container) {
        if (!chartConfiguration.isSymbolForex) {
            addExtendedHoursSettings(sessionPanel as JPanel, chartConfiguration, controlsFactory)
        }
        val panel = sessionPanel as JPanel
        val chartSettings = chartConfiguration.chartSettings
        addSessionBreaksSettings(panel, chartSettings, controlsFactory)
    }

    /**
     * Binds a checkbox to candleSessionType through toFlagState and toCandleSession, then adds
     * either the unavailable label or the color and opacity editors, depending on the theme type
     * at build time.
     */
    private fun addExtendedHoursSettings(panel: JPanel, chartConfiguration: ChartConfiguration,
                                         controlsFactory: TuningControlsFactory) {
        val styles = StylesParser.instantiate()

        val extendedHoursCheckbox = JCheckBox().apply {
            // The box starts checked only when the configuration holds CandleSession.ANY; any
            // other session value shows as unchecked.
            isSelected = toFlagState(chartConfiguration.candleSessionType)
            toolTipText = getExtendedHoursToolTip(isSelected)
            // A change listener fires on every button model change, including rollover and press,
            // so the tooltip is recomputed often. The configuration is written only from the item
            // listener, which fires when the selection actually changes.
            addChangeListener {
                toolTipText = getExtendedHoursToolTip(isSelected)
            }
            addItemListener {
                val selected = isSelected
                // Checking the box stores ANY and unchecking stores REGULAR. A configuration that
                // started with some other session value therefore becomes REGULAR after the box is
                // checked and then unchecked.
                chartConfiguration.candleSessionType = toCandleSession(selected)
            }
        }
        // The theme is read once here and decides which branch is built. The listeners below read
        // the current theme again each time they fire.
        val currentTheme = ThemeLoader.getCurrentTheme()

        panel.add(extendedHoursCheckbox)
        panel.add(
            createNamedSeparator(L10N.getMessage(SettingsPanelMessageBundle.EXTENDED_HOURS)),
            styles.SETTINGS_POPUP_SESSIONS_TAB_PANEL_EXTENDED_HOURS_SEPARATOR_CONSTRAINT
        )

        // DARK and LIGHT theme types get only a label; every other theme type gets a picker for
        // the theme's extendedHoursColor plus an opacity spinner.
        if (currentTheme.themeType == ThemeType.DARK || currentTheme.themeType == ThemeType.LIGHT) {
            val extendedHoursStylesNotAvailable = LabelsUtil.buildLabelMessageNoSuffix(
                L10N.getMessage(SettingsPanelMessageBundle.EXTENDED_HOURS_STYLES_NOT_AVAILABLE)
            )
            panel.add(
                DxJLabelFactory.createJLabel(
                    JLabelUpdateIdUtil.buildSessionsTabPanelExtendedHoursColorLabelId(extendedHoursStylesNotAvailable),
                    extendedHoursStylesNotAvailable
                ),
                styles.SETTINGS_POPUP_SESSIONS_TAB_PANEL_EXTENDED_HOURS_COLOR_CONSTRAINT
            )
        } else {
            // The picker starts at the color the theme has at build time. Its listener writes to
            // whichever theme is current when the color is picked.
            val extendedHoursColorPicker =
                controlsFactory.createColorPicker(panel.getFontMetrics(panel.font), currentTheme.extendedHoursColor)
            val extendedHoursColorSettings = chartConfiguration.chartSettings
            extendedHoursColorPicker.addColorPickerListener {
                // The new color is stored first, so the color-change event and the REPAINT that
                // follow already see it.
                ThemeLoader.getCurrentTheme().extendedHoursColor = extendedHoursColorPicker.color
                CustomThemeColorPickersDataHolder.triggerColorChangeEvent()
                extendedHoursColorSettings.fireModelChanged(SubgraphEvent.REPAINT)
            }
            extendedHoursColorPicker.component.toolTipText = L10N.getMessage(IndicatorsMessageBundle.SELECT_COLOR)
            // The spinner accepts whole numbers from 0 to 100 in steps of 1. SpinnerNumberModel
            // throws IllegalArgumentException if the stored opacity is outside that range when the
            // panel is built.
            val extendedHoursOpacitySpinner = DxJSpinnerFactory.createJSpinner(
                SpinnerNumberModel(extendedHoursColorSettings.extendedHoursOpacity, 0, 100, 1)
            )
            extendedHoursOpacitySpinner.addChangeListener {
                // The cast to Int holds because the model was built from Int values.
                extendedHoursColorSettings.extendedHoursOpacity = extendedHoursOpacitySpinner.value as Int
            }
            extendedHoursOpacitySpinner.toolTipText = L10N.getMessage(SettingsPanelMessageBundle.SELECT_OPACITY)
            // Two rows: the color and opacity labels on the first, with the picker and spinner
            // under them on the second. GridBagConstraints.REMAINDER on the last cell of each row
            // ends that row.
            val panelSettings = JPanel(GridBagLayout())
            val gbc = GridBagConstraints()
            gbc.insets = PANEL_INSETS
            gbc.anchor = GridBagConstraints.LINE_START
            val panelSettingsColorLabelName = LabelsUtil.buildLabelMessage(
                L10N.getMessage(SettingsPanelMessageBundle.EXTENDED_HOURS_COLOR)
            )
            panelSettings.add(
                DxJLabelFactory.createJLabel(
                    JLabelUpdateIdUtil.buildSessionsTabPanelExtendedHoursColorLabelId(panelSettingsColorLabelName),
                    panelSettingsColorLabelName
                ),
                gbc
            )
            // The opacity label closes the first row, and its weight of 1.0 takes up the extra
            // horizontal space.
            gbc.gridwidth = GridBagConstraints.REMAINDER
            gbc.weightx = 1.0
            val panelSettingsOpacityLabelName = LabelsUtil.buildLabelMessage(
                L10N.getMessage(SettingsPanelMessageBundle.EXTENDED_HOURS_OPACITY)
            )
            panelSettings.add(
                DxJLabelFactory.createJLabel(
                    JLabelUpdateIdUtil.buildSessionsTabPanelExtendedHoursOpacityLabelId(panelSettingsOpacityLabelName),
                    panelSettingsOpacityLabelName
                ),
                gbc
            )
            // Width and weight are reset before the picker; without this, the picker would fill a
            // row on its own and the spinner would drop to a third row.
            gbc.gridwidth = 1
            gbc.weightx = 0.0
            panelSettings.add(extendedHoursColorPicker.component, gbc)
            gbc.gridwidth = GridBagConstraints.REMAINDER
            gbc.weightx = 1.0
            panelSettings.add(extendedHoursOpacitySpinner, gbc)
            panel.add(
                panelSettings,
                styles.SETTINGS_POPUP_SESSIONS_TAB_SETTINGS_PANEL_LAYOUT_CONSTRAINT
            )
        }
    }

    /**
     * The tooltip names the action a click would take, so a selected box offers to disable the
     * feature.
     */
    private fun getExtendedHoursToolTip(isSelected: Boolean): String =
        if (isSelected) L10N.getMessage(SettingsPanelMessageBundle.DISABLE_EXTENDED_HOURS)
        else L10N.getMessage(SettingsPanelMessageBundle.ENABLE_EXTENDED_HOURS)

    /**
     * True only for CandleSession.ANY; toCandleSession is the reverse mapping.
     */
    private fun toFlagState(candleSession: CandleSession): Boolean = candleSession === CandleSession.ANY

    private fun toCandleSession(flag: Boolean): CandleSession =
        if (flag) CandleSession.ANY else CandleSession.REGULAR

    /**
     * Same structure as the extended hours section, but bound to isShowSessionBreaks,
     * sessionBreaksColor, sessionBreaksStyle and sessionBreaksOpacity, with a line style combo
     * added as a third column.
     */
    private fun addSessionBreaksSettings(panel: JPanel, chartSettings: ChartSettings, controlsFactory: TuningControlsFactory) {
        val styles = StylesParser.instantiate()

        val sessionBreaksChecks = JCheckBox().apply {
            isSelected = chartSettings.isShowSessionBreaks
            toolTipText = getSessionBreaksToolTip(isSelected)
            addChangeListener { toolTipText = getSessionBreaksToolTip(isSelected) }
            // Only a real selection change writes isShowSessionBreaks; the change listener above
            // only updates the tooltip.
            addItemListener { chartSettings.isShowSessionBreaks = this.isSelected }
        }
        val currentTheme = ThemeLoader.getCurrentTheme()

        panel.add(sessionBreaksChecks)
        panel.add(
            createNamedSeparator(L10N.getMessage(SettingsPanelMessageBundle.SESSION_BREAKS)),
            styles.SYMBOL_SETTINGS_POPUP_SESSIONS_TAB_PANEL_NAMED_SEPARATOR_CONSTRAINT
        )

        if (currentTheme.themeType == ThemeType.DARK || currentTheme.themeType == ThemeType.LIGHT) {
            val breaksColorLabel = LabelsUtil.buildLabelMessageNoSuffix(
                L10N.getMessage(SettingsPanelMessageBundle.SESSION_BREAKS_STYLES_NOT_AVAILABLE)
            )
            panel.add(
                DxJLabelFactory.createJLabel(
                    JLabelUpdateIdUtil.buildSessionsTabPanelSessionBreaksColorLabelId(breaksColorLabel),
                    breaksColorLabel
                ),
                styles.SETTINGS_POPUP_SESSIONS_TAB_PANEL_SESSION_BREAK_COLOR_CONSTRAINT
            )
        } else {
            val colorPicker =
                controlsFactory.createColorPicker(panel.getFontMetrics(panel.font), currentTheme.sessionBreaksColor)
            // Same order as the extended hours picker: store the theme color, fire the
            // color-change event, then request a REPAINT of the chart settings.
            colorPicker.addColorPickerListener {
                ThemeLoader.getCurrentTheme().sessionBreaksColor = colorPicker.color
                CustomThemeColorPickersDataHolder.triggerColorChangeEvent()
                chartSettings.fireModelChanged(SubgraphEvent.REPAINT)
            }
            colorPicker.component.toolTipText = L10N.getMessage(IndicatorsMessageBundle.SELECT_COLOR)
            // Every line style except NO is offered, so this combo cannot set breaks to no line;
            // hiding them is left to the checkbox.
            val styleComboBox = JComboBox(
                IndicatorPlotLineStyleLocalized.values().filter { it != IndicatorPlotLineStyleLocalized.NO }
                    .toTypedArray()
            ).apply {
                // convert turns the stored style into its localized entry so the combo shows the
                // current setting.
                selectedItem = IndicatorPlotLineStyleLocalized.convert(chartSettings.sessionBreaksStyle)
                // Only the underlying style from source is stored in the settings, not the
                // localized wrapper.
                addItemListener { chartSettings.sessionBreaksStyle = (selectedItem as IndicatorPlotLineStyleLocalized).source }
                // Restores the default combo box border when the current one differs from the theme border color
                addPropertyChangeListener { evt ->
                    val comboBox = evt.source as JComboBox<*>
                    // Only a LineBorder is checked; any other border, such as one the look and feel
                    // installed, is left as it is.
                    val lineBorder = comboBox.border as? LineBorder ?: return@addPropertyChangeListener
                    val lineBorderColor = lineBorder.lineColor
                    val borderColor = ThemeLoader.getCurrentTheme().appBorderColor.toColor()
                    if (lineBorderColor != borderColor) {
                        // Replacing the border is itself a property change, so the listener runs
                        // again; it stops once the new border's color matches the theme border
                        // color or the new border is not a LineBorder.
                        comboBox.border = UIManager.getBorder("ComboBox.border")
                    }
                }
                toolTipText = L10N.getMessage(SettingsPanelMessageBundle.SELECT_LINE_STYLE)
            }
            // Registers the combo with ThemeLookAndFeel under the COMBOBOX type.
            ThemeLookAndFeel.addComponent(ThemeLookAndFeelComponentType.COMBOBOX, styleComboBox)
            val opacitySpinner =
                DxJSpinnerFactory.createJSpinner(SpinnerNumberModel(chartSettings.sessionBreaksOpacity, 0, 100, 1))
            opacitySpinner.addChangeListener { chartSettings.sessionBreaksOpacity = opacitySpinner.value as Int }
            opacitySpinner.toolTipText = L10N.getMessage(SettingsPanelMessageBundle.SELECT_OPACITY)
            // Three columns: the color, style and opacity labels on the first row, with the
            // picker, combo and spinner under them on the second.
            val panelSettings = JPanel(GridBagLayout())
            val gbc = GridBagConstraints()
            gbc.insets = PANEL_INSETS
            gbc.anchor = GridBagConstraints.LINE_START
            val panelSettingsColorLabelName = LabelsUtil.buildLabelMessage(
                L10N.getMessage(SettingsPanelMessageBundle.SESSION_BREAKS_COLOR)
            )
            panelSettings.add(
                DxJLabelFactory.createJLabel(panelSettingsColorLabelName, panelSettingsColorLabelName), gbc
            )
            val panelSettingsSessionStyleLabelName = LabelsUtil.buildLabelMessage(
                L10N.getMessage(SettingsPanelMessageBundle.SESSION_BREAKS_STYLE)
            )
            panelSettings.add(
                DxJLabelFactory.createJLabel(
                    JLabelUpdateIdUtil.buildSessionsTabPanelSessionBreaksColorLabelId(panelSettingsSessionStyleLabelName),
                    panelSettingsSessionStyleLabelName
                ),
                gbc
            )
            // Only the opacity label closes the first row; the color and style labels before it
            // keep a width of 1.
            gbc.gridwidth = GridBagConstraints.REMAINDER
            gbc.weightx = 1.0
            val panelSettingsOpacityLabelName = LabelsUtil.buildLabelMessage(
                L10N.getMessage(SettingsPanelMessageBundle.SESSION_BREAKS_OPACITY)
            )
            panelSettings.add(
                DxJLabelFactory.createJLabel(
                    JLabelUpdateIdUtil.buildSessionsTabPanelSessionBreaksOpacityLabelId(panelSettingsOpacityLabelName),
                    panelSettingsOpacityLabelName
                ),
                gbc
            )
            // Reset so that the picker and combo each take one column under their labels before
            // the spinner closes the second row.
            gbc.gridwidth = 1
            gbc.weightx = 0.0
            panelSettings.add(colorPicker.component, gbc)
            panelSettings.add(styleComboBox, gbc)
            gbc.gridwidth = GridBagConstraints.REMAINDER
            gbc.weightx = 1.0
            panelSettings.add(opacitySpinner, gbc)
            panel.add(
                panelSettings,
                styles.SETTINGS_POPUP_SESSIONS_TAB_SETTINGS_PANEL_LAYOUT_CONSTRAINT
            )
        }
    }

    /**
     * Same pattern as the extended hours tooltip: a selected box offers to disable session breaks,
     * and an unselected one offers to enable them.
     */
    private fun getSessionBreaksToolTip(isSelected: Boolean): String =
        if (isSelected) L10N.getMessage(SettingsPanelMessageBundle.DISABLE_SESSION_BREAKS)
        else L10N.getMessage(SettingsPanelMessageBundle.ENABLE_SESSION_BREAKS)
}
