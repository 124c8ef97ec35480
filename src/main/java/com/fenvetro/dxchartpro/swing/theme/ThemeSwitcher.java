/*
 * Builds three mutually exclusive radio buttons for the dark, light and custom themes and wires
 * each one to switch the chart theme. A button starts selected when its type matches ThemeLoader's
 * current theme. Clicking a button stores the new type in the chart settings and shows or hides
 * the custom-colour panel. It then resyncs the colour pickers, pushes a viewport change, resets
 * the symbol settings panel and updates the look and feel. ThemeLoader is notified last, with both
 * the old and the new type.
 */
package com.fenvetro.dxchartpro.swing.theme;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.SymbolSettingsModel;
import com.fenvetro.dxchartpro.event.ChartRuntimeEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ThemesMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJRadioButtonFactory;
import com.fenvetro.dxchartpro.swing.tools.settings.panel.SymbolSettingsPanel;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeel;
import com.fenvetro.dxchartpro.theme.ThemeType;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ThemeSwitcher {

    public static <S extends SymbolSettingsModel> JRadioButton[] buildThemeSwitchers(
            final ChartSettings chartSettings,
            final JPanel themeColorCustomizationsPanel,
            final CustomThemeColorPickersDataHolder colorPickersDataHolder,
            final SymbolSettingsPanel<S> symbolSettingsPanel)
    {
        // Every button gets the same settings, panel, picker holder and symbol panel, so whichever
        // one is clicked refreshes the same shared UI.
        final JRadioButton darkThemeBtn = buildRadioButton(
                chartSettings,
                ThemeType.DARK,
                themeColorCustomizationsPanel,
                colorPickersDataHolder,
                symbolSettingsPanel);
        darkThemeBtn.setToolTipText(L10N.getMessage(ThemesMessageBundle.DARK_THEME_LABEL));

        final JRadioButton lightThemeBtn = buildRadioButton(
                chartSettings,
                ThemeType.LIGHT,
                themeColorCustomizationsPanel,
                colorPickersDataHolder,
                symbolSettingsPanel);
        lightThemeBtn.setToolTipText(L10N.getMessage(ThemesMessageBundle.LIGHT_THEME_LABEL));

        final JRadioButton customThemeBtn = buildRadioButton(
                chartSettings,
                ThemeType.CUSTOM,
                themeColorCustomizationsPanel,
                colorPickersDataHolder,
                symbolSettingsPanel);
        customThemeBtn.setToolTipText(L10N.getMessage(ThemesMessageBundle.CUSTOM_THEME_LABEL));

        groupIndicators(darkThemeBtn, lightThemeBtn, customThemeBtn);

        return new JRadioButton[]{darkThemeBtn, lightThemeBtn, customThemeBtn};
    }

    private static <S extends SymbolSettingsModel> JRadioButton buildRadioButton(
            final ChartSettings chartSettings,
            final ThemeType themeType,
            final JPanel themeColorCustomizationsPanel,
            final CustomThemeColorPickersDataHolder colorPickersDataHolder,
            final SymbolSettingsPanel<S> symbolSettingsPanel)
    {
        final String themeLabel = L10N.getMessage(themeType.getMessageKey());
        final JRadioButton radioButton = DxJRadioButtonFactory.createJRadioButton(themeLabel);
        radioButton.setSelected(checkIfSelected(themeType));
        radioButton.addActionListener(e -> {
            // Read before setCurrentThemeType overwrites it, so onThemeChanged can receive both
            // the previous and the selected type.
            final ThemeType oldThemeType = chartSettings.getChartTheme().getCurrentThemeType();
            // ThemeType.valueOf throws IllegalArgumentException for a command that names no
            // constant.
            final ThemeType selectedThemeType = ThemeType.valueOf(e.getActionCommand().toUpperCase());

            chartSettings.getChartTheme().setCurrentThemeType(selectedThemeType, false);
            themeColorCustomizationsPanel.setVisible(selectedThemeType == ThemeType.CUSTOM);
            // The current theme is read only after the settings change, so the pickers show
            // colours of the theme current at that point.
            colorPickersDataHolder.updateSelectedColorForAllColorPickers(ThemeLoader.getCurrentTheme());
            colorPickersDataHolder.applyChangesForChartDataViewPort(ChartRuntimeEvent.Type.VIEWPORT_CHANGE, 0);

            symbolSettingsPanel.resetModelData();
            symbolSettingsPanel.replaceSessionsTabPanel();

            // The look and feel is updated before ThemeLoader is notified, so that call comes at
            // the end of the sequence.
            ThemeLookAndFeel.update();

            ThemeLoader.onThemeChanged(oldThemeType, selectedThemeType);
        });
        // the action command is parsed back into a ThemeType, so it must not be the localized label
        radioButton.setActionCommand(themeType.name());
        // Runs once per button with the same value, so the custom-colour panel starts out visible
        // only when the current theme is CUSTOM.
        themeColorCustomizationsPanel.setVisible(ThemeLoader.getCurrentTheme().getThemeType() == ThemeType.CUSTOM);
        return radioButton;
    }

    private static void groupIndicators(final JRadioButton... buttonsToGroup) {
        // The group is local, but ButtonGroup.add registers itself on each button's model, so the
        // group stays in use after this method returns.
        final ButtonGroup themeSwitcherGroup = new ButtonGroup();
        for (final JRadioButton jRadioButton : buttonsToGroup) {
            themeSwitcherGroup.add(jRadioButton);
        }
    }

    private static boolean checkIfSelected(final ThemeType buttonSelector) {
        return ThemeLoader.getCurrentTheme().getThemeType() == buttonSelector;
    }
}
