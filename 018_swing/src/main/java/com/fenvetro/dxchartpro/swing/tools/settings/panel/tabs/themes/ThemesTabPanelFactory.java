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
 * The factory which is responsible for creation of the "Themes" tab panel.
 *
 * The panel includes "Change Theme" label, {@link JRadioButton}s for switching between themes and
 * the theme colors customization panel.
 *
 * The theme colors customization panel includes "Modify Custom Theme" label with reset buttons (light/dark),
 * {@link ThemesTabPanelFactory#themesChartTypeRelatedSettingsColorsPanel}, "Layout" colors panel and
 * "Chart" colors panel.
 */
public class ThemesTabPanelFactory {
    // ============ CONSTANTS ============
    private static final StylesParser STYLES = StylesParser.instantiate();
    private static final int ADD_ON_PANEL_STRUT_SIZE = 2;

    // ============ FIELDS ============
    /**
     * The panel with chart type related color settings. Its contents are put by
     * {@link SymbolSettingsPanel#fillThemesChartTypeRelatedSettingsPanel()}.
     */
    public static Container themesChartTypeRelatedSettingsColorsPanel;

    /**
     * 1) Creates a new instance of themes tab panel.
     * That is: creates "Change Theme" label, {@link JRadioButton}s for switching between themes and
     * the theme colors customization panel.
     *
     * 2) Puts all created UI elements onto the created panel.
     * @param chartSettings             - the chart settings which are being tuned.
     * @param colorPickersDataHolder    - a custom theme color pickers holder which contains all color pickers
     *                                    which change theme-related colors.
     * @param symbolSettingsPanel       - a symbol settings UI panel
     * @return                          - the topLevel container which contains "Change Themes" panel.
     */
    public static Container initAndFillThemesTabPanel(ChartSettings chartSettings,
                                                      CustomThemeColorPickersDataHolder colorPickersDataHolder,
                                                      SymbolSettingsPanel<?> symbolSettingsPanel) {
        Container themesTabPanel = DxJPanelFactory.createJPanel(
                new MigLayout(STYLES.SYMBOL_SETTINGS_THEMES_TAB_PANEL_LAYOUT_ELEMENT_CONSTRAINT,
                              STYLES.SYMBOL_SETTINGS_THEMES_TAB_PANEL_LAYOUT_COL_CONSTRAINT));

        fillThemesTabPanel(themesTabPanel, chartSettings, colorPickersDataHolder, symbolSettingsPanel);

        return themesTabPanel;
    }

    /**
     * Creates utility panel which stacks two components vertically:
     * the top one and the bottom one.
     * @param panelToAdd    - the container the created panel is added to
     * @param topElement    - a component which will placed in top place.
     * @param bottomElement - a component which will placed in bottom place.
     */
    public static void addOnPanel(Container panelToAdd, Component topElement, Component bottomElement) {
        JPanel addOnPanel = DxJPanelFactory.createJPanel();

        // BoxLayout is bound to this very panel; a BoxLayout built for a different container
        // throws when that container is laid out.
        addOnPanel.setLayout(new BoxLayout(addOnPanel, BoxLayout.Y_AXIS));
        addOnPanel.add(topElement);
        // A fixed 2-pixel vertical gap separates the label from the picker beneath it.
        addOnPanel.add(Box.createVerticalStrut(ADD_ON_PANEL_STRUT_SIZE));
        addOnPanel.add(bottomElement);

        panelToAdd.add(addOnPanel);
    }

    // ============ SERVICE METHODS ============

    /**
     * Main top level filling themes tab panel method. It puts all necessary "ThemesTabPanel" components
     * onto the "Themes" tab panel.
     * @param themesTabPanel            - themes tab panel.
     * @param chartSettings             - the chart settings which are being tuned.
     * @param colorPickersDataHolder    - a colorPickers holder.
     * @param symbolSettingsPanel       - current symbol settings panel.
     */
    private static void fillThemesTabPanel(Container themesTabPanel, ChartSettings chartSettings,
                                           CustomThemeColorPickersDataHolder colorPickersDataHolder,
                                           SymbolSettingsPanel<?> symbolSettingsPanel) {

        // The padding border is passed as a message argument, so the localized text may embed it;
        // the same string is also used to build the label's update id.
        String changeThemeText = L10N.getMessage(SettingsPanelMessageBundle.CHANGE_THEME_LABEL,
                new Object[]{buildEmptyBorderForPadding()});

        themesTabPanel.add(DxJLabelFactory.createJLabel(
                JLabelUpdateIdUtil.buildThemesTabPanelFactoryChangeThemeLabelId(changeThemeText),
                changeThemeText), STYLES.SYMBOL_SETTINGS_THEMES_TAB_CONTENT_STYLE);

        // The customization panel is built before the switchers because ThemeSwitcher receives it
        // and may show or hide it when the theme changes.
        JPanel themeColorCustomizationsPanel = buildThemesColorCustomizationPanel(chartSettings,
                                                                                  colorPickersDataHolder,
                                                                                  symbolSettingsPanel);

        //create radio buttons which switch between themes
        JRadioButton[] themeSwitchers = ThemeSwitcher.buildThemeSwitchers(chartSettings, themeColorCustomizationsPanel,
                                                                          colorPickersDataHolder, symbolSettingsPanel);

        // Radio buttons are added before the customization panel, which fixes their order in the
        // MigLayout flow: label, switchers, then customization panel.
        addRadioButtonToColorsTabPanel(themesTabPanel, themeSwitchers);
        themesTabPanel.add(themeColorCustomizationsPanel);
    }

    /**
     * Builds themesColor customization panel: creates all components of this panel and puts them onto it.
     * @param chartSettings             -the chart settings which are being tuned.
     * @param colorPickersDataHolder    -a holder which contains all color pickers related to theme changes.
     * @param symbolSettingsPanel       -a symbol settings UI panel
     * @return                          -the fully initialized and filled theme colors customization panel.
     */
    private static JPanel buildThemesColorCustomizationPanel(ChartSettings chartSettings,
                                                             CustomThemeColorPickersDataHolder colorPickersDataHolder,
                                                             SymbolSettingsPanel<?> symbolSettingsPanel) {
        JPanel themeColorCustomizationsPanel = DxJPanelFactory.createJPanel(
                new MigLayout(STYLES.SYMBOL_SETTINGS_THEMES_TAB_PANEL_LAYOUT_ELEMENT_CONSTRAINT,
                              STYLES.SYMBOL_SETTINGS_THEMES_TAB_PANEL_LAYOUT_COL_CONSTRAINT,
                              STYLES.SYMBOL_SETTINGS_THEMES_TAB_PANEL_LAYOUT_ROW_CONSTRAINT));

        String modifyThemeLabel = L10N.getMessage(SettingsPanelMessageBundle.MODIFY_CUSTOM_THEME_LABEL,
                new Object[]{buildEmptyBorderForPadding()});
        JLabel modifyThemesLabel = DxJLabelFactory.createJLabel(JLabelUpdateIdUtil
                .buildThemesTabPanelFactoryModifyThemeLabelId(modifyThemeLabel), modifyThemeLabel);

        //puts MODIFY_THEME_LABEL onto the themeColorCustomizationPanel
        themeColorCustomizationsPanel.add(modifyThemesLabel);
        //puts "Reset custom theme" panel onto the themeColorCustomizationPanel
        themeColorCustomizationsPanel.add(buildResetCustomThemePanel(chartSettings, colorPickersDataHolder, symbolSettingsPanel));
        // This separator is captioned with the symbol panel's center caption, so it titles the
        // chart type related colors that follow it.
        themeColorCustomizationsPanel.add(SymbolSettingsUtils.createNamedSeparator(symbolSettingsPanel.getCenterPanelCaption()),
                STYLES.SYMBOL_SETTINGS_THEMES_TAB_SEPARATOR_STYLE);

        themesChartTypeRelatedSettingsColorsPanel = initChartTypeRelatedSettingsPanel();
        // The static field must be assigned before this call, because
        // fillThemesChartTypeRelatedSettingsPanel fills the panel through that field rather than
        // taking it as an argument; swapping the two lines fills the previous panel (or fails on
        // null on the first build). Each build replaces the field, so only the most recently built
        // tab is reachable through it.
        symbolSettingsPanel.fillThemesChartTypeRelatedSettingsPanel(); //put contents into the panel
        themeColorCustomizationsPanel.add(themesChartTypeRelatedSettingsColorsPanel,
                STYLES.SYMBOL_SETTINGS_THEMES_TAB_INDENTED_CONTENT_STYLE);

        //create "Layout colors" panel and put it into the selected theme panel
        themeColorCustomizationsPanel.add(SymbolSettingsUtils.createNamedSeparator(
                L10N.getMessage(SettingsPanelMessageBundle.LAYOUT_COLORS_PANEL)),
                STYLES.SYMBOL_SETTINGS_THEMES_TAB_SEPARATOR_STYLE);
        // The layout colors section holds only the application text and background pickers; the
        // chart colors section below holds the rest.
        themeColorCustomizationsPanel.add(initAndFillLayoutColorsPanel(colorPickersDataHolder),
                STYLES.SYMBOL_SETTINGS_THEMES_TAB_INDENTED_CONTENT_STYLE);

        //create "Chart colors" panel and put it into the selected theme panel
        themeColorCustomizationsPanel.add(SymbolSettingsUtils.createNamedSeparator(
                L10N.getMessage(SettingsPanelMessageBundle.CHART_COLORS_PANEL)),
                STYLES.SYMBOL_SETTINGS_THEMES_TAB_SEPARATOR_STYLE);
        themeColorCustomizationsPanel.add(initAndFillChartColorsPanel(colorPickersDataHolder),
                STYLES.SYMBOL_SETTINGS_THEMES_TAB_INDENTED_CONTENT_STYLE);

        return themeColorCustomizationsPanel;
    }

    /**
     * Builds a panel with "Reset custom theme to light" and "Reset custom theme to dark" buttons. They reset
     * the custom theme to the light or dark defaults respectively.
     * @param chartSettings             -a ChartSettings updater.
     * @param colorPickersDataHolder    -a holder which contains all color pickers related to theme changes.
     * @param symbolSettingsPanel       -a symbol settings UI panel
     */
    private static Container buildResetCustomThemePanel(ChartSettings chartSettings,
                                                        CustomThemeColorPickersDataHolder colorPickersDataHolder,
                                                        SymbolSettingsPanel<?> symbolSettingsPanel) {
        JPanel resetCustomThemePanel = DxJPanelFactory.createJPanel(new MigLayout());
        //reset light button
        JButton resetCustomThemeToLightButton = new JButton(
                L10N.getMessage(SettingsPanelMessageBundle.RESET_CUSTOM_THEME_TO_LIGHT_BUTTON_MSG));
        //reset dark button
        JButton resetCustomThemeToDarkButton = new JButton(
                L10N.getMessage(SettingsPanelMessageBundle.RESET_CUSTOM_THEME_TO_DARK_BUTTON_MSG));

        resetCustomThemeToLightButton.addActionListener(e -> {
            // The old type is read before the reset so onThemeChanged can report the transition;
            // after resetCustomThemeToLight the current theme no longer reflects what the user had
            // selected.
            ThemeType oldThemeType = ThemeLoader.getCurrentTheme().getThemeType();

            // The loader is instantiated before resetting so the reset acts on a loaded theme
            // state; the pickers are then synced from getCurrentTheme, so they must be updated
            // after the reset, not before.
            ThemeLoader.instantiate();
            ThemeLoader.resetCustomThemeToLight();
            colorPickersDataHolder.updateSelectedColorForAllColorPickers(ThemeLoader.getCurrentTheme());

            // Pushes the new colors to the chart viewport right after the pickers are updated, so
            // the chart repaints with the reset theme rather than the previous colors.
            colorPickersDataHolder.applyChangesForChartDataViewPort(ChartRuntimeEvent.Type.VIEWPORT_CHANGE, 0);
            // Resetting a theme also restores session break and extended hours defaults; these are
            // chart settings outside the theme's colors, so they are set here explicitly.
            setSessionBreaksDefaults(chartSettings);

            // Model data is reset before the sessions tab is replaced, so the rebuilt tab reads
            // the restored defaults.
            symbolSettingsPanel.resetModelData();
            symbolSettingsPanel.replaceSessionsTabPanel();

            //reset buttons border
            resetCustomThemeToLightButton.setBorder(UIManager.getBorder("Button.border"));
            // Both buttons get the look-and-feel border back, not only the clicked one, so no
            // highlight remains on either button after a reset.
            resetCustomThemeToDarkButton.setBorder(UIManager.getBorder("Button.border"));

            // Notification comes last, after every picker, setting and panel is already updated;
            // listeners therefore see a consistent state. The new type is always CUSTOM, since
            // resetting edits the custom theme whatever theme was active.
            ThemeLoader.onThemeChanged(oldThemeType, ThemeType.CUSTOM);
        });
        resetCustomThemePanel.add(resetCustomThemeToLightButton);

        resetCustomThemeToDarkButton.addActionListener(e -> {
            // Mirrors the light reset step for step; the two handlers differ only in
            // resetCustomThemeToDark and the order of the border resets, so a change to one
            // usually belongs in both.
            ThemeType oldThemeType = ThemeLoader.getCurrentTheme().getThemeType();

            ThemeLoader.instantiate();
            ThemeLoader.resetCustomThemeToDark();
            colorPickersDataHolder.updateSelectedColorForAllColorPickers(ThemeLoader.getCurrentTheme());

            colorPickersDataHolder.applyChangesForChartDataViewPort(ChartRuntimeEvent.Type.VIEWPORT_CHANGE, 0);
            setSessionBreaksDefaults(chartSettings);

            symbolSettingsPanel.resetModelData();
            symbolSettingsPanel.replaceSessionsTabPanel();

            //reset buttons border
            resetCustomThemeToDarkButton.setBorder(UIManager.getBorder("Button.border"));
            // The other button's border is restored too, matching the light handler.
            resetCustomThemeToLightButton.setBorder(UIManager.getBorder("Button.border"));

            // Always reports CUSTOM as the new type, as in the light handler.
            ThemeLoader.onThemeChanged(oldThemeType, ThemeType.CUSTOM);
        });
        resetCustomThemePanel.add(resetCustomThemeToDarkButton);

        return resetCustomThemePanel;
    }

    /**
     * Sets session breaks and extended hours default values.
     * @param chartSettings -a ChartSettings updater.
     */
    private static void setSessionBreaksDefaults(ChartSettings chartSettings) {
        // Both opacities are set to the same default constant, and the break style goes back to
        // solid.
        chartSettings.setSessionBreaksOpacity(Constant.DEFAULT_OPACITY);
        chartSettings.setExtendedHoursOpacity(Constant.DEFAULT_OPACITY);
        chartSettings.setSessionBreaksStyle(IndicatorPlotLineStyle.SOLID);
    }

    /**
     * Adds theme switching radio buttons to the themesTabPanel.
     * @param themesTabPanel    - our container's panel
     * @param themeSwitchers    - radioButtons which switch between themes
     */
    private static void addRadioButtonToColorsTabPanel(Container themesTabPanel, JRadioButton... themeSwitchers) {
        // An empty array adds nothing and leaves the tab with only its label and customization
        // panel.
        for (JRadioButton button : themeSwitchers) {
            themesTabPanel.add(button, STYLES.SYMBOL_SETTINGS_THEMES_TAB_INDENTED_CONTENT_STYLE);
        }
    }

    /**
     * Creates the panel used as {@link #themesChartTypeRelatedSettingsColorsPanel}.
     */
    private static JPanel initChartTypeRelatedSettingsPanel() {
        return DxJPanelFactory.createJPanel(
                new MigLayout(STYLES.SYMBOL_SETTINGS_CENTER_PANEL_LAYOUT_ELEMENT_CONSTRAINT,
                            STYLES.SYMBOL_SETTINGS_CENTER_PANEL_LAYOUT_COL_CONSTRAINT,
                            STYLES.SYMBOL_SETTINGS_CENTER_PANEL_LAYOUT_ROW_CONSTRAINT));
    }

    /**
     * Creates "Layout colors" panel, fills it with colors and returns it.
     * @param colorPickersDataHolder - a colorPickers holder.
     */
    private static Container initAndFillLayoutColorsPanel(CustomThemeColorPickersDataHolder colorPickersDataHolder) {
        Container colorsPanel = DxJPanelFactory.createJPanel(
                new MigLayout(STYLES.SYMBOL_SETTINGS_COLORS_PANEL_LAYOUT_ELEMENT_CONSTRAINT,
                            STYLES.SYMBOL_SETTINGS_COLORS_PANEL_LAYOUT_COL_CONSTRAINT,
                            STYLES.SYMBOL_SETTINGS_COLORS_PANEL_LAYOUT_ROW_CONSTRAINT));

        fillLayoutColorsPanel(colorsPanel, colorPickersDataHolder);

        return colorsPanel;
    }

    /**
     * Creates "Chart colors" panel, fills it with colors and returns it.
     * @param colorPickersDataHolder - a colorPickers holder.
     */
    private static Container initAndFillChartColorsPanel(CustomThemeColorPickersDataHolder colorPickersDataHolder) {
        Container chartColorsPanel = DxJPanelFactory.createJPanel(
                new MigLayout(STYLES.SYMBOL_SETTINGS_COLORS_PANEL_LAYOUT_ELEMENT_CONSTRAINT,
                            STYLES.SYMBOL_SETTINGS_COLORS_PANEL_LAYOUT_COL_CONSTRAINT,
                            STYLES.SYMBOL_SETTINGS_COLORS_PANEL_LAYOUT_ROW_CONSTRAINT));
        fillChartColorsPanel(chartColorsPanel, colorPickersDataHolder);

        return chartColorsPanel;
    }


    /**
     * Fills "Layout colors panel" with application text color and application background color.
     * @param colorsPanel            -a container for colors palette.
     * @param colorPickersDataHolder -a custom theme colorPickers holder.
     */
    private static void fillLayoutColorsPanel(Container colorsPanel, CustomThemeColorPickersDataHolder colorPickersDataHolder) {
        // The current theme is read once, so all pickers in this panel start from the same theme
        // snapshot.
        Theme currentTheme = ThemeLoader.getCurrentTheme();

        //add panel for application text color
        String appTextColor = L10N.getMessage(SettingsPanelMessageBundle.APP_TEXT_COLOR);
        addOnColorsPanel(appTextColor,
                colorPickersDataHolder.getAppTextColorPicker(),
                currentTheme.getAppTextColor(), colorsPanel);

        //add panel for application background color
        String appBackgroundColor = L10N.getMessage(SettingsPanelMessageBundle.APP_BACKGROUND_COLOR);
        addOnColorsPanel(appBackgroundColor,
                colorPickersDataHolder.getAppBackgroundColorPicker(),
                currentTheme.getAppBackgroundColor(), colorsPanel);
    }

    private static void fillChartColorsPanel(Container chartColorsPanel,
                                             CustomThemeColorPickersDataHolder colorPickersDataHolder) {
        // The pickers are seeded from whatever theme is current when the tab is built; later theme
        // changes reach them through the data holder, not through this method.
        Theme currentTheme = ThemeLoader.getCurrentTheme();

        //add panel for chart background color
        String chartBackgroundColor = L10N.getMessage(SettingsPanelMessageBundle.BACKGROUND_COLOR);
        addOnColorsPanel(chartBackgroundColor,
                colorPickersDataHolder.getBackgroundPicker(),
                currentTheme.getChartBackgroundColor(), chartColorsPanel);

        //add panel for gridForeground color
        String gridForegroundColor = L10N.getMessage(SettingsPanelMessageBundle.GRID_FOREGROUND_COLOR);
        addOnColorsPanel(gridForegroundColor,
                colorPickersDataHolder.getGridForegroundPicker(),
                currentTheme.getGridForegroundColor(), chartColorsPanel);

        //add panel for crossForeground color
        String crossForegroundColor = L10N.getMessage(SettingsPanelMessageBundle.CROSS_FOREGROUND_COLOR);
        addOnColorsPanel(crossForegroundColor,
                colorPickersDataHolder.getCrossForegroundPicker(),
                currentTheme.getCrossForegroundColor(), chartColorsPanel);

        //add panel for crossText color
        String crossTextColor = L10N.getMessage(SettingsPanelMessageBundle.CROSS_TEXT_COLOR);
        addOnColorsPanel(crossTextColor,
                colorPickersDataHolder.getCrossTextPicker(),
                currentTheme.getCrossTextColor(), chartColorsPanel);

        //add panel for axisBackground color
        String axisBackgroundColor = L10N.getMessage(SettingsPanelMessageBundle.AXIS_BACKGROUND_COLOR);
        addOnColorsPanel(axisBackgroundColor,
                colorPickersDataHolder.getAxisBackgroundPicker(),
                currentTheme.getAxisBackgroundColor(), chartColorsPanel);

        //add panel for timeAxisForeground color
        String timeAxisForegroundColor = L10N.getMessage(SettingsPanelMessageBundle.TIME_AXIS_FOREGROUND_COLOR);
        addOnColorsPanel(timeAxisForegroundColor,
                colorPickersDataHolder.getTimeAxisForegroundPicker(),
                currentTheme.getTimeAxisForegroundColor(), chartColorsPanel);

        //add panel for priceAxisForeground color
        String priceAxisForegroundColor = L10N.getMessage(SettingsPanelMessageBundle.PRICE_AXIS_FOREGROUND_COLOR);
        addOnColorsPanel(priceAxisForegroundColor,
                colorPickersDataHolder.getPriceAxisForegroundPicker(),
                currentTheme.getPriceAxisForegroundColor(), chartColorsPanel);
    }

    /**
     * Adds the titled color picker to the colorsPanel and sets the given color to the colorPicker.
     * @param colorTitle     - a color title
     * @param colorPicker    - a color picker for this panel
     * @param color          - a color
     * @param colorsPanel    - colorsPanel for adding onto this container.
     */
    private static void addOnColorsPanel(String colorTitle, ColorPicker colorPicker, ChartColor color,
                                         Container colorsPanel) {
        //use the title as the picker's tooltip
        JComponent titledColorPickButtons = colorPicker.getComponent();
        // The title is also set as the tooltip, so the picker still shows its name when it is
        // hovered without the label in view.
        titledColorPickButtons.setToolTipText(colorTitle);
        //add JLabel with colorName (text on the panel)
        JLabel colorPanelLabel = DxJLabelFactory.createJLabel(
                JLabelUpdateIdUtil.buildThemesTabPanelFactoryColorLabelId(colorTitle),
                colorTitle, buildEmptyBorderForPadding());
        // The label is placed above the picker in one vertical stack, so each color takes a single
        // cell in the colors panel's MigLayout.
        addOnPanel(colorsPanel, colorPanelLabel, titledColorPickButtons);
        //sets the current color of the colorPicker
        colorPicker.setColor(color);
    }

    private static Border buildEmptyBorderForPadding() {
        // Padding sizes come from the styles parser, so this method holds no spacing values of its
        // own; a new Border is built on every call.
        return BorderFactory
                .createEmptyBorder( STYLES.SYMBOL_SETTINGS_PANEL_EMPTY_BORDER_TOP,
                                    STYLES.SYMBOL_SETTINGS_PANEL_EMPTY_BORDER_LEFT,
                                    STYLES.SYMBOL_SETTINGS_PANEL_EMPTY_BORDER_BOTTOM,
                                    STYLES.SYMBOL_SETTINGS_PANEL_EMPTY_BORDER_RIGHT);
    }

    /**
     * Instances are never created; every member is static.
     */
    private ThemesTabPanelFactory() {}
}
