/*
 * Builds the Swing content of the themes tab in the symbol settings panel: a heading, the theme
 * radio buttons, and a custom theme section with reset buttons, a chart-type section and two
 * groups of color pickers. initAndFillThemesTabPanel is the entry point; it creates the tab
 * container, and the private helpers add to it through static fields, so all state is class-wide.
 * The layout and chart color panels are created once and reused on later builds, while the tab and
 * chart-type panels are replaced on each call.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.panel.tabs.themes;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.event.ChartRuntimeEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.base.colorpicker.ColorPicker;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;
import com.fenvetro.dxchartpro.swing.theme.CustomThemeColorPickersDataHolder;
import com.fenvetro.dxchartpro.swing.theme.ThemeSwitcher;
import com.fenvetro.dxchartpro.swing.tools.settings.SymbolSettingsUtils;
import com.fenvetro.dxchartpro.swing.tools.settings.panel.SymbolSettingsPanel;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;
import com.fenvetro.dxchartpro.theme.Theme;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.ThemeType;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.utils.Constant;

import java.awt.Component;
import java.awt.Container;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

public class ThemesTabPanelFactory {

    /**
     * One shared parser whose layout constraints, padding sizes and border sizes are read by every
     * builder method below.
     */
    private static final StylesParser styles = StylesParser.instantiate();

    /**
     * Replaced on every initAndFillThemesTabPanel call; the fill helpers and
     * addRadioButtonToColorsTabPanel add to whichever panel it holds, so it must be set before
     * they run.
     */
    private static Container themesTabPanel;
    /**
     * Public and static so the settings panel can fill it; it is reassigned with a new empty panel
     * each time the customization panel is built.
     */
    public static Container themesChartTypeRelatedSettingsColorsPanel;
    /**
     * Created lazily once and then reused for every later build, together with the pickers it
     * holds.
     */
    private static Container colorsPanel;
    private static Container chartColorsPanel;

    public static Container initAndFillThemesTabPanel(ChartSettings chartSettings,
                                                      CustomThemeColorPickersDataHolder colorPickersDataHolder,
                                                      SymbolSettingsPanel symbolSettingsPanel) {
        // Assigned to the static field before filling, because fillThemesTabPanel and
        // addRadioButtonToColorsTabPanel add to the field rather than to a local variable.
        themesTabPanel = DxJPanelFactory.createJPanel(new MigLayout(
                styles.SYMBOL_SETTINGS_THEMES_TAB_PANEL_LAYOUT_ELEMENT_CONSTRAINT,
                styles.SYMBOL_SETTINGS_THEMES_TAB_PANEL_LAYOUT_COL_CONSTRAINT
        ));

        fillThemesTabPanel(chartSettings, colorPickersDataHolder, symbolSettingsPanel);
        return themesTabPanel;
    }

    private static void fillThemesTabPanel(ChartSettings chartSettings,
                                           CustomThemeColorPickersDataHolder colorPickersDataHolder,
                                           SymbolSettingsPanel symbolSettingsPanel) {

        String localizedChangeThemeLabel = L10N.getMessage(SettingsPanelMessageBundle.CHANGE_THEME_LABEL,
                buildEmptyBorderForPadding());
        themesTabPanel.add(DxJLabelFactory.createJLabel(
                JLabelUpdateIdUtil.buildThemesTabPanelFactoryChangeThemeLabelId(localizedChangeThemeLabel),
                localizedChangeThemeLabel
        ));

        // The customization panel is built before the switchers because the switchers receive it
        // as an argument. It is added to the tab only after the radio buttons, so it appears below
        // them.
        JPanel themeColorCustomizationsPanel = buildThemesColorCustomizationPanel(chartSettings,
                colorPickersDataHolder, symbolSettingsPanel);

        addRadioButtonToColorsTabPanel(ThemeSwitcher.buildThemeSwitchers(chartSettings, themeColorCustomizationsPanel,
                colorPickersDataHolder, symbolSettingsPanel));

        themesTabPanel.add(themeColorCustomizationsPanel);
    }


    private static JPanel buildThemesColorCustomizationPanel(ChartSettings chartSettings,
                                                             CustomThemeColorPickersDataHolder colorPickersDataHolder,
                                                             SymbolSettingsPanel symbolSettingsPanel) {
        // Uses the same layout constraints as the tab panel, so its rows line up with the heading
        // and radio buttons above.
        JPanel themeColorCustomizationsPanel = DxJPanelFactory.createJPanel(new MigLayout(
                styles.SYMBOL_SETTINGS_THEMES_TAB_PANEL_LAYOUT_ELEMENT_CONSTRAINT,
                styles.SYMBOL_SETTINGS_THEMES_TAB_PANEL_LAYOUT_COL_CONSTRAINT
        ));

        String localizedModifyCustomThemeLabel = L10N.getMessage(SettingsPanelMessageBundle.MODIFY_CUSTOM_THEME_LABEL,
                buildEmptyBorderForPadding());
        JLabel modifyCustomThemeLabel = DxJLabelFactory.createJLabel(
                JLabelUpdateIdUtil.buildThemesTabPanelFactoryModifyThemeLabelId(localizedModifyCustomThemeLabel),
                localizedModifyCustomThemeLabel
        );
        themeColorCustomizationsPanel.add(modifyCustomThemeLabel);

        themeColorCustomizationsPanel.add(buildResetCustomThemePanel(chartSettings, colorPickersDataHolder, symbolSettingsPanel));

        themeColorCustomizationsPanel.add(SymbolSettingsUtils.createNamedSeparator(
                symbolSettingsPanel.getCenterPanelCaption()));

        // Must be assigned before the fill call on the next line, since the new empty panel is
        // what the settings panel fills.
        themesChartTypeRelatedSettingsColorsPanel = initChartTypeRelatedSettingsPanel();
        // the settings panel fills the shared chart type related panel created above
        symbolSettingsPanel.fillThemesChartTypeRelatedSettingsPanel();
        themeColorCustomizationsPanel.add(themesChartTypeRelatedSettingsColorsPanel);

        themeColorCustomizationsPanel.add(SymbolSettingsUtils.createNamedSeparator(
                L10N.getMessage(SettingsPanelMessageBundle.LAYOUT_COLORS_PANEL)));

        // On the first build this creates and fills the panel. Later builds return the same
        // instance, and Swing moves it from its previous parent into this new customization panel.
        themeColorCustomizationsPanel.add(initAndFillLayoutColorsPanel(colorPickersDataHolder));
        themeColorCustomizationsPanel.add(SymbolSettingsUtils.createNamedSeparator(
                L10N.getMessage(SettingsPanelMessageBundle.CHART_COLORS_PANEL)));
        themeColorCustomizationsPanel.add(initAndFillChartColorsPanel(colorPickersDataHolder));
        return themeColorCustomizationsPanel;
    }

    private static Container buildResetCustomThemePanel(ChartSettings chartSettings,
                                                        CustomThemeColorPickersDataHolder colorPickersDataHolder,
                                                        SymbolSettingsPanel symbolSettingsPanel) {

        // Both buttons share one panel with a default MigLayout, so they sit side by side.
        JPanel resetCustomThemePanel = DxJPanelFactory.createJPanel(new MigLayout());
        JButton resetCustomThemeToLightButton =
                new JButton(L10N.getMessage(SettingsPanelMessageBundle.RESET_CUSTOM_THEME_TO_LIGHT_BUTTON_MSG));
        JButton resetCustomThemeToDarkButton =
                new JButton(L10N.getMessage(SettingsPanelMessageBundle.RESET_CUSTOM_THEME_TO_DARK_BUTTON_MSG));
        // Theme reset flow: the old theme type is read before the reset so the final notification
        // can report the change from it to CUSTOM. Pickers are resynced from the now-current theme
        // before the viewport is repainted. Session break settings, model colors and the sessions
        // tab are then reset. The notification comes after all updates.
        resetCustomThemeToLightButton.addActionListener(l -> {
            ThemeType oldThemeType = ThemeLoader.getCurrentTheme().getThemeType();
            ThemeLoader.instantiate().resetCustomThemeToLight();
            colorPickersDataHolder.updateSelectedColorForAllColorPickers(ThemeLoader.getCurrentTheme());
            // Reapplies the picker colors by sending a viewport change event to the chart data
            // view port; the meaning of the 0 argument is not shown here.
            colorPickersDataHolder.applyChangesForChartDataViewPort(ChartRuntimeEvent.Type.VIEWPORT_CHANGE, 0);
            setSessionBreaksDefaults(chartSettings);
            symbolSettingsPanel.resetModelColors();
            symbolSettingsPanel.replaceSessionsTabPanel();
            // Both buttons get the look-and-feel default border back, so any changed border on
            // either one is cleared whichever reset was clicked.
            resetCustomThemeToLightButton.setBorder(UIManager.getBorder("Button.border"));
            resetCustomThemeToDarkButton.setBorder(UIManager.getBorder("Button.border"));
            ThemeLoader.onThemeChanged(oldThemeType, ThemeType.CUSTOM);
        });
        resetCustomThemePanel.add(resetCustomThemeToLightButton);

        // Mirrors the light reset handler step for step, differing only in the preset loaded and
        // the order the two borders are restored.
        resetCustomThemeToDarkButton.addActionListener(l -> {
            ThemeType oldThemeType = ThemeLoader.getCurrentTheme().getThemeType();
            ThemeLoader.instantiate().resetCustomThemeToDark();
            colorPickersDataHolder.updateSelectedColorForAllColorPickers(ThemeLoader.getCurrentTheme());
            colorPickersDataHolder.applyChangesForChartDataViewPort(ChartRuntimeEvent.Type.VIEWPORT_CHANGE, 0);
            setSessionBreaksDefaults(chartSettings);
            symbolSettingsPanel.resetModelColors();
            symbolSettingsPanel.replaceSessionsTabPanel();
            resetCustomThemeToDarkButton.setBorder(UIManager.getBorder("Button.border"));
            resetCustomThemeToLightButton.setBorder(UIManager.getBorder("Button.border"));
            ThemeLoader.onThemeChanged(oldThemeType, ThemeType.CUSTOM);
        });
        resetCustomThemePanel.add(resetCustomThemeToDarkButton);

        return resetCustomThemePanel;
    }

    /**
     * Puts both opacities back to Constant.DEFAULT_OPACITY and the session break line style back
     * to SOLID, so a reset also clears session styling, not only colors.
     */
    private static void setSessionBreaksDefaults(ChartSettings chartSettings) {
        chartSettings.setSessionBreaksOpacity(Constant.DEFAULT_OPACITY);
        chartSettings.setExtendedHoursOpacity(Constant.DEFAULT_OPACITY);
        chartSettings.setSessionBreaksStyle(IndicatorPlotLineStyle.SOLID);
    }

    /**
     * Add radio buttons to the themes tab panel
     *
     * @param buttons theme radio buttons
     */
    private static void addRadioButtonToColorsTabPanel(JRadioButton... buttons) {
        // Buttons are added in the order given, each as its own cell of the tab panel; with no
        // arguments nothing is added. themesTabPanel must already exist.
        for (JRadioButton button : buttons) {
            themesTabPanel.add(button);
        }
    }

    /**
     * Uses the center panel constraints of the settings panel rather than the color panel ones,
     * matching the content the settings panel puts into it.
     */
    private static JPanel initChartTypeRelatedSettingsPanel() {
        return DxJPanelFactory.createJPanel(new MigLayout(
                styles.SYMBOL_SETTINGS_CENTER_PANEL_LAYOUT_ELEMENT_CONSTRAINT,
                styles.SYMBOL_SETTINGS_CENTER_PANEL_LAYOUT_COL_CONSTRAINT,
                styles.SYMBOL_SETTINGS_CENTER_PANEL_LAYOUT_ROW_CONSTRAINT
        ));
    }

    private static Container initAndFillLayoutColorsPanel(
            CustomThemeColorPickersDataHolder colorPickersDataHolder) {
        // The null check makes the panel and its pickers a one-time build, so colors are taken
        // from the theme only on that first fill. Later changes come through the picker data
        // holder.
        if (colorsPanel == null) {
            colorsPanel = DxJPanelFactory.createJPanel(new MigLayout(
                    styles.SYMBOL_SETTINGS_COLORS_PANEL_LAYOUT_ELEMENT_CONSTRAINT,
                    styles.SYMBOL_SETTINGS_COLORS_PANEL_LAYOUT_COL_CONSTRAINT,
                    styles.SYMBOL_SETTINGS_COLORS_PANEL_LAYOUT_ROW_CONSTRAINT
            ));

            fillLayoutColorsPanel(colorPickersDataHolder);
        }
        return colorsPanel;
    }

    private static Container initAndFillChartColorsPanel(
            CustomThemeColorPickersDataHolder colorPickersDataHolder) {
        // Same lazy build as the layout colors panel; after the first call the existing panel is
        // returned as is and not refilled.
        if (chartColorsPanel == null) {
            chartColorsPanel = DxJPanelFactory.createJPanel(new MigLayout(
                    styles.SYMBOL_SETTINGS_COLORS_PANEL_LAYOUT_ELEMENT_CONSTRAINT,
                    styles.SYMBOL_SETTINGS_COLORS_PANEL_LAYOUT_COL_CONSTRAINT,
                    styles.SYMBOL_SETTINGS_COLORS_PANEL_LAYOUT_ROW_CONSTRAINT
            ));


            fillChartColorsPanel(colorPickersDataHolder);
        }
        return chartColorsPanel;
    }

    private static void fillLayoutColorsPanel(CustomThemeColorPickersDataHolder colorPickersDataHolder) {
        // The theme is read once, so both pickers start with colors from the same theme snapshot.
        Theme currentTheme = ThemeLoader.getCurrentTheme();

        String messageAppText = L10N.getMessage(SettingsPanelMessageBundle.APP_TEXT_COLOR);
        addOnColorsPanel(messageAppText, colorPickersDataHolder.getAppTextColorPicker(),
                currentTheme.getAppTextColor(), colorsPanel);

        String messageAppBackground = L10N.getMessage(SettingsPanelMessageBundle.APP_BACKGROUND_COLOR);
        addOnColorsPanel(messageAppBackground, colorPickersDataHolder.getAppBackgroundColorPicker(),
                currentTheme.getAppBackgroundColor(), colorsPanel);
    }

    /**
     * Adds seven labelled pickers in a fixed order: chart background, grid, crosshair line and
     * text, axis background, then time and price axis foregrounds.
     */
    private static void fillChartColorsPanel(CustomThemeColorPickersDataHolder colorPickersDataHolder) {
        Theme currentTheme = ThemeLoader.getCurrentTheme();

        String messageBackground = L10N.getMessage(SettingsPanelMessageBundle.BACKGROUND_COLOR);
        addOnColorsPanel(messageBackground, colorPickersDataHolder.getBackgroundPicker(),
                currentTheme.getChartBackgroundColor(), chartColorsPanel);

        String messageGridForeground = L10N.getMessage(SettingsPanelMessageBundle.GRID_FOREGROUND_COLOR);
        addOnColorsPanel(messageGridForeground, colorPickersDataHolder.getGridForegroundPicker(),
                currentTheme.getGridForegroundColor(), chartColorsPanel);

        String messageCrossForeground = L10N.getMessage(SettingsPanelMessageBundle.CROSS_FOREGROUND_COLOR);
        addOnColorsPanel(messageCrossForeground, colorPickersDataHolder.getCrossForegroundPicker(),
                currentTheme.getCrossForegroundColor(), chartColorsPanel);

        String messageCrossText = L10N.getMessage(SettingsPanelMessageBundle.CROSS_TEXT_COLOR);
        addOnColorsPanel(messageCrossText, colorPickersDataHolder.getCrossTextPicker(),
                currentTheme.getCrossTextColor(), chartColorsPanel);

        String messageAxisBackground = L10N.getMessage(SettingsPanelMessageBundle.AXIS_BACKGROUND_COLOR);
        addOnColorsPanel(messageAxisBackground, colorPickersDataHolder.getAxisBackgroundPicker(),
                currentTheme.getAxisBackgroundColor(), chartColorsPanel);

        String messageTimeAxisForeground = L10N.getMessage(SettingsPanelMessageBundle.TIME_AXIS_FOREGROUND_COLOR);
        addOnColorsPanel(messageTimeAxisForeground, colorPickersDataHolder.getTimeAxisForegroundPicker(),
                currentTheme.getTimeAxisForegroundColor(), chartColorsPanel);

        String messagePriceAxisForeground = L10N.getMessage(SettingsPanelMessageBundle.PRICE_AXIS_FOREGROUND_COLOR);
        addOnColorsPanel(messagePriceAxisForeground, colorPickersDataHolder.getPriceAxisForegroundPicker(),
                currentTheme.getPriceAxisForegroundColor(), chartColorsPanel);
    }

    /**
     * The localized text is used three times: as the picker tooltip, as the label text and as the
     * seed for the label id. Each cell therefore shows and identifies one color by its message.
     */
    private static void addOnColorsPanel(String messageAppText, ColorPicker otherPicker, ChartColor chartColor,
                                         Container panel) {
        JComponent component = otherPicker.getComponent();
        component.setToolTipText(messageAppText);
        JLabel colorNameLabel = DxJLabelFactory.createJLabel(
                JLabelUpdateIdUtil.buildThemesTabPanelFactoryColorLabelId(messageAppText),
                messageAppText,
                buildEmptyBorderForPadding()
        );
        addOnPanel(panel, colorNameLabel, component);
        // The picker gets the theme color after it is placed on the panel. The previous selection
        // is overwritten with the current theme value.
        otherPicker.setColor(chartColor);

    }

    /**
     * BoxLayout on the Y axis stacks components in the order they are added, so the first
     * argument, the label here, sits above the second, the picker.
     */
    private static void addOnPanel(Container panel, Component downComponent, Component upComponent) {
        JPanel terminalPanel = DxJPanelFactory.createJPanel();
        terminalPanel.setLayout(new BoxLayout(terminalPanel, BoxLayout.Y_AXIS));
        terminalPanel.add(downComponent);
        terminalPanel.add(upComponent);
        panel.add(terminalPanel);
    }

    /**
     * Returns a new empty border on each call, so each label gets its own instance. Top, left,
     * bottom and right padding come from the styles parser.
     */
    private static Border buildEmptyBorderForPadding() {
        return BorderFactory.createEmptyBorder(
                styles.SYMBOL_SETTINGS_PANEL_EMPTY_BORDER_TOP,
                styles.SYMBOL_SETTINGS_PANEL_EMPTY_BORDER_LEFT,
                styles.SYMBOL_SETTINGS_PANEL_EMPTY_BORDER_BOTTOM,
                styles.SYMBOL_SETTINGS_PANEL_EMPTY_BORDER_RIGHT
        );
    }

    /**
     * Private so the class is only used through its static methods.
     */
    private ThemesTabPanelFactory() {
        // Utility class
    }
}
