/*
 * Builds the themes tab of the symbol settings panel and the controls that reset the custom theme.
 * The tab holds a caption label, the theme radio buttons from ThemeSwitcher and a customization
 * panel. That panel contains a caption, two reset buttons, a section whose contents come from the
 * symbol settings panel, and layout and chart color sections. Each color row stacks a label over a
 * color picker taken from CustomThemeColorPickersDataHolder and starts with the color of the theme
 * current at build time. The section for the symbol settings panel is kept in a public static
 * field, which each build replaces before that panel fills it. Each reset button resets the custom
 * theme, then updates the pickers, chart viewport, session settings and sessions tab, and fires a
 * theme change event.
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
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

/**
 * Utility class, a factory for building themes tab panel for symbol related settings panel.
 */
public class ThemesTabPanelFactory {
    private static final StylesParser STYLES = StylesParser.instantiate();
    /**
     * Height, in pixels, of the vertical strut between the two stacked components in addOnPanel.
     */
    private static final int ADD_ON_PANEL_STRUT_SIZE = 2;
    /**
     * Replaced on each build by buildThemesColorCustomizationPanel and set before
     * fillThemesChartTypeRelatedSettingsPanel, which takes no argument, is called.
     */
    public static Container themesChartTypeRelatedSettingsColorsPanel;

    /**
     * Initializes and fills the theme tab panel for symbol settings
     * @param chartSettings not null {@link ChartSettings chart settings}
     * @param colorPickersDataHolder not null class that stores all necessary data related to the colors on settings
     *                               panel. See {@link CustomThemeColorPickersDataHolder}.
     * @param symbolSettingsPanel not null symbol settings panel
     * @return a container with theme tab panel
     */
    public static Container initAndFillThemesTabPanel(ChartSettings chartSettings,
        CustomThemeColorPickersDataHolder colorPickersDataHolder, SymbolSettingsPanel<?> symbolSettingsPanel) {
        Container themesTabPanel = DxJPanelFactory.createJPanel(new MigLayout(
            STYLES.SYMBOL_SETTINGS_THEMES_TAB_PANEL_LAYOUT_ELEMENT_CONSTRAINT,
            STYLES.SYMBOL_SETTINGS_THEMES_TAB_PANEL_LAYOUT_COL_CONSTRAINT));
        fillThemesTabPanel(themesTabPanel, chartSettings, colorPickersDataHolder, symbolSettingsPanel);
        return themesTabPanel;
    }

    /**
     * Wraps the two components in a vertical BoxLayout block, with first above second and a 2
     * pixel strut between them. The block is added to panel as one component with no constraint,
     * so it fills a single cell of the parent layout.
     */
    public static void addOnPanel(Container panel, Component first, Component second) {
        JPanel block = DxJPanelFactory.createJPanel();
        block.setLayout(new BoxLayout(block, BoxLayout.Y_AXIS));
        block.add(first);
        block.add(Box.createVerticalStrut(ADD_ON_PANEL_STRUT_SIZE));
        block.add(second);
        panel.add(block);
    }

    private static void fillThemesTabPanel(Container themesTabPanel, ChartSettings chartSettings,
        CustomThemeColorPickersDataHolder colorPickersDataHolder, SymbolSettingsPanel<?> symbolSettingsPanel) {
        String message = L10N.getMessage(SettingsPanelMessageBundle.CHANGE_THEME_LABEL, buildEmptyBorderForPadding());
        themesTabPanel.add(
            DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildThemesTabPanelFactoryChangeThemeLabelId(message),
            message),
            STYLES.SYMBOL_SETTINGS_THEMES_TAB_CONTENT_STYLE);
        // Built before the switchers because ThemeSwitcher.buildThemeSwitchers receives this
        // panel; it is added to the tab only after the radio buttons, so the order on screen is
        // caption, buttons, customization panel.
        JPanel themeColorCustomizationsPanel =
            buildThemesColorCustomizationPanel(chartSettings, colorPickersDataHolder, symbolSettingsPanel);
        addRadioButtonToColorsTabPanel(themesTabPanel, ThemeSwitcher.buildThemeSwitchers(chartSettings,
            themeColorCustomizationsPanel, colorPickersDataHolder, symbolSettingsPanel));
        themesTabPanel.add(themeColorCustomizationsPanel);
    }

    private static JPanel buildThemesColorCustomizationPanel(ChartSettings chartSettings,
        CustomThemeColorPickersDataHolder colorPickersDataHolder, SymbolSettingsPanel<?> symbolSettingsPanel) {
        JPanel themeColorCustomizationsPanel = DxJPanelFactory.createJPanel(
            new MigLayout(STYLES.SYMBOL_SETTINGS_THEMES_TAB_PANEL_LAYOUT_ELEMENT_CONSTRAINT,
                STYLES.SYMBOL_SETTINGS_THEMES_TAB_PANEL_LAYOUT_COL_CONSTRAINT,
                STYLES.SYMBOL_SETTINGS_THEMES_TAB_PANEL_LAYOUT_ROW_CONSTRAINT));
        String message = L10N.getMessage(SettingsPanelMessageBundle.MODIFY_CUSTOM_THEME_LABEL, buildEmptyBorderForPadding());
        JLabel modifyCustomThemeLabel = DxJLabelFactory.createJLabel(
            JLabelUpdateIdUtil.buildThemesTabPanelFactoryModifyThemeLabelId(message),
            message);
        // Components go in this order: caption, reset buttons, then three separator and section
        // pairs. The section for the symbol settings panel comes first, then layout colors, then
        // chart colors.
        themeColorCustomizationsPanel.add(modifyCustomThemeLabel);
        themeColorCustomizationsPanel.add(buildResetCustomThemePanel(chartSettings, colorPickersDataHolder,
            symbolSettingsPanel));
        themeColorCustomizationsPanel.add(SymbolSettingsUtils.createNamedSeparator(
            symbolSettingsPanel.getCenterPanelCaption()),
            STYLES.SYMBOL_SETTINGS_THEMES_TAB_SEPARATOR_STYLE);
        // The field must hold the new panel before the two calls below run, and it is added to
        // this panel only after they have run.
        themesChartTypeRelatedSettingsColorsPanel = initChartTypeRelatedSettingsPanel();
        symbolSettingsPanel.fillThemesChartTypeRelatedSettingsPanel();
        symbolSettingsPanel.resetModelData();
        themeColorCustomizationsPanel.add(themesChartTypeRelatedSettingsColorsPanel,
            STYLES.SYMBOL_SETTINGS_THEMES_TAB_INDENTED_CONTENT_STYLE);
        themeColorCustomizationsPanel.add(
            SymbolSettingsUtils.createNamedSeparator(L10N.getMessage(SettingsPanelMessageBundle.LAYOUT_COLORS_PANEL)),
            STYLES.SYMBOL_SETTINGS_THEMES_TAB_SEPARATOR_STYLE);
        themeColorCustomizationsPanel.add(initAndFillLayoutColorsPanel(colorPickersDataHolder),
            STYLES.SYMBOL_SETTINGS_THEMES_TAB_INDENTED_CONTENT_STYLE);
        themeColorCustomizationsPanel.add(
            SymbolSettingsUtils.createNamedSeparator(L10N.getMessage(SettingsPanelMessageBundle.CHART_COLORS_PANEL)),
            STYLES.SYMBOL_SETTINGS_THEMES_TAB_SEPARATOR_STYLE);
        themeColorCustomizationsPanel.add(initAndFillChartColorsPanel(colorPickersDataHolder),
            STYLES.SYMBOL_SETTINGS_THEMES_TAB_INDENTED_CONTENT_STYLE);
        return themeColorCustomizationsPanel;
    }

    private static Container buildResetCustomThemePanel(ChartSettings chartSettings,
        CustomThemeColorPickersDataHolder colorPickersDataHolder, SymbolSettingsPanel<?> symbolSettingsPanel) {
        // Holds only the two buttons, side by side in a MigLayout with default constraints.
        JPanel resetCustomThemePanel = DxJPanelFactory.createJPanel(new MigLayout());
        JButton resetCustomThemeToLightButton =
            new JButton(L10N.getMessage(SettingsPanelMessageBundle.RESET_CUSTOM_THEME_TO_LIGHT_BUTTON_MSG));
        JButton resetCustomThemeToDarkButton =
            new JButton(L10N.getMessage(SettingsPanelMessageBundle.RESET_CUSTOM_THEME_TO_DARK_BUTTON_MSG));

        // The old theme type is read before the reset so that onThemeChanged can report the move
        // from it to CUSTOM. The later steps run in order. The pickers are loaded from the reset
        // theme, a VIEWPORT_CHANGE is applied with 0, and session break settings return to
        // defaults. The symbol panel model is then reset and its sessions tab replaced. Finally
        // both buttons get the look and feel's default button border and the change event fires.
        resetCustomThemeToLightButton.addActionListener(l -> {
            ThemeType oldThemeType = ThemeLoader.getCurrentTheme().getThemeType();
            ThemeLoader.instantiate();
            ThemeLoader.resetCustomThemeToLight();
            colorPickersDataHolder.updateSelectedColorForAllColorPickers(ThemeLoader.getCurrentTheme());
            colorPickersDataHolder.applyChangesForChartDataViewPort(ChartRuntimeEvent.Type.VIEWPORT_CHANGE, 0);
            setSessionBreaksDefaults(chartSettings);
            symbolSettingsPanel.resetModelData();
            symbolSettingsPanel.replaceSessionsTabPanel();
            resetCustomThemeToLightButton.setBorder(UIManager.getBorder("Button.border"));
            resetCustomThemeToDarkButton.setBorder(UIManager.getBorder("Button.border"));
            ThemeLoader.onThemeChanged(oldThemeType, ThemeType.CUSTOM);
        });
        resetCustomThemePanel.add(resetCustomThemeToLightButton);
        // Same sequence as the light button, but it resets the custom theme to dark and restores
        // the borders in the opposite order.
        resetCustomThemeToDarkButton.addActionListener(l -> {
            ThemeType oldThemeType = ThemeLoader.getCurrentTheme().getThemeType();
            ThemeLoader.instantiate();
            ThemeLoader.resetCustomThemeToDark();
            colorPickersDataHolder.updateSelectedColorForAllColorPickers(ThemeLoader.getCurrentTheme());
            colorPickersDataHolder.applyChangesForChartDataViewPort(ChartRuntimeEvent.Type.VIEWPORT_CHANGE, 0);
            setSessionBreaksDefaults(chartSettings);
            symbolSettingsPanel.resetModelData();
            symbolSettingsPanel.replaceSessionsTabPanel();
            resetCustomThemeToDarkButton.setBorder(UIManager.getBorder("Button.border"));
            resetCustomThemeToLightButton.setBorder(UIManager.getBorder("Button.border"));
            ThemeLoader.onThemeChanged(oldThemeType, ThemeType.CUSTOM);
        });
        resetCustomThemePanel.add(resetCustomThemeToDarkButton);

        return resetCustomThemePanel;
    }

    /**
     * Both session break opacity and extended hours opacity are set to the same
     * Constant.DEFAULT_OPACITY, and the line style is set to SOLID.
     */
    private static void setSessionBreaksDefaults(ChartSettings chartSettings) {
        chartSettings.setSessionBreaksOpacity(Constant.DEFAULT_OPACITY);
        chartSettings.setExtendedHoursOpacity(Constant.DEFAULT_OPACITY);
        chartSettings.setSessionBreaksStyle(IndicatorPlotLineStyle.SOLID);
    }

    /**
     * Each button becomes its own indented cell, in array order; an empty array adds nothing.
     */
    private static void addRadioButtonToColorsTabPanel(Container themesTabPanel, JRadioButton... buttons) {
        for (JRadioButton button : buttons) {
            themesTabPanel.add(button, STYLES.SYMBOL_SETTINGS_THEMES_TAB_INDENTED_CONTENT_STYLE);
        }
    }

    /**
     * Uses the center panel constraints, not the color panel ones used by the two color sections.
     */
    private static JPanel initChartTypeRelatedSettingsPanel() {
        return DxJPanelFactory.createJPanel(
            new MigLayout(STYLES.SYMBOL_SETTINGS_CENTER_PANEL_LAYOUT_ELEMENT_CONSTRAINT,
                STYLES.SYMBOL_SETTINGS_CENTER_PANEL_LAYOUT_COL_CONSTRAINT,
                STYLES.SYMBOL_SETTINGS_CENTER_PANEL_LAYOUT_ROW_CONSTRAINT));
    }

    /**
     * The layout and chart color sections share the same element, column and row constraints and
     * differ only in which pickers fill them.
     */
    private static Container initAndFillLayoutColorsPanel(CustomThemeColorPickersDataHolder colorPickersDataHolder) {
        Container colorsPanel = DxJPanelFactory.createJPanel(new MigLayout(
            STYLES.SYMBOL_SETTINGS_COLORS_PANEL_LAYOUT_ELEMENT_CONSTRAINT,
            STYLES.SYMBOL_SETTINGS_COLORS_PANEL_LAYOUT_COL_CONSTRAINT,
            STYLES.SYMBOL_SETTINGS_COLORS_PANEL_LAYOUT_ROW_CONSTRAINT));
        fillLayoutColorsPanel(colorsPanel, colorPickersDataHolder);
        return colorsPanel;
    }

    private static Container initAndFillChartColorsPanel(CustomThemeColorPickersDataHolder colorPickersDataHolder) {
        Container chartColorsPanel = DxJPanelFactory.createJPanel(new MigLayout(
            STYLES.SYMBOL_SETTINGS_COLORS_PANEL_LAYOUT_ELEMENT_CONSTRAINT,
            STYLES.SYMBOL_SETTINGS_COLORS_PANEL_LAYOUT_COL_CONSTRAINT,
            STYLES.SYMBOL_SETTINGS_COLORS_PANEL_LAYOUT_ROW_CONSTRAINT));
        fillChartColorsPanel(chartColorsPanel, colorPickersDataHolder);
        return chartColorsPanel;
    }

    private static void fillLayoutColorsPanel(Container colorsPanel,
        CustomThemeColorPickersDataHolder colorPickersDataHolder) {
        // Initial colors come from the theme current when the tab is built, and only two rows are
        // added: app text and app background.
        Theme currentTheme = ThemeLoader.getCurrentTheme();
        String messageAppText = L10N.getMessage(SettingsPanelMessageBundle.APP_TEXT_COLOR);
        addOnColorsPanel(messageAppText, colorPickersDataHolder.getAppTextColorPicker(),
            currentTheme.getAppTextColor(), colorsPanel);
        String messageAppBackground = L10N.getMessage(SettingsPanelMessageBundle.APP_BACKGROUND_COLOR);
        addOnColorsPanel(messageAppBackground, colorPickersDataHolder.getAppBackgroundColorPicker(),
            currentTheme.getAppBackgroundColor(), colorsPanel);
    }

    private static void fillChartColorsPanel(Container chartColorsPanel,
        CustomThemeColorPickersDataHolder colorPickersDataHolder) {
        // Adds seven picker rows in this order: chart background, grid, crosshair line, crosshair
        // text, axis background, time axis and price axis. Each takes its starting color from the
        // current theme.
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
     * The text is used as the picker's tooltip, as the label caption and to build the label id,
     * and the label gets the shared padding border. setColor runs only after the label and picker
     * block has been added, so the picker first shows the given theme color.
     */
    private static void addOnColorsPanel(String text, ColorPicker colorPicker, ChartColor color,
        Container container) {
        JComponent component = colorPicker.getComponent();
        component.setToolTipText(text);
        JLabel label = DxJLabelFactory.createJLabel(
            JLabelUpdateIdUtil.buildThemesTabPanelFactoryColorLabelId(text), text, buildEmptyBorderForPadding());
        addOnPanel(container, label, component);
        colorPicker.setColor(color);
    }

    /**
     * Returns a new empty border on each call, with top, left, bottom and right padding taken from
     * the styles.
     */
    private static Border buildEmptyBorderForPadding() {
        return BorderFactory.createEmptyBorder(STYLES.SYMBOL_SETTINGS_PANEL_EMPTY_BORDER_TOP,
            STYLES.SYMBOL_SETTINGS_PANEL_EMPTY_BORDER_LEFT, STYLES.SYMBOL_SETTINGS_PANEL_EMPTY_BORDER_BOTTOM,
            STYLES.SYMBOL_SETTINGS_PANEL_EMPTY_BORDER_RIGHT);
    }

    private ThemesTabPanelFactory() {
    }
}
