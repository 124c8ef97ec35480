/*
 * Builds the abstract tabbed body of a symbol's chart settings view. At construction it makes one
 * color picker per current-theme color and collects them in a shared data holder, then subscribes
 * that holder to global custom-theme color changes. createCenterPanel builds the layout, chart,
 * themes and sessions tabs, plus an events tab when a feature flag is set, and selects the tab
 * named by the static ACTIVE_TAB. Control edits reach the model through updateModel.
 * updateControls pushes theme and layout state back into the controls and then notifies registered
 * listeners, while subclasses supply the chart-type-specific captions, controls and color reset.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.panel;

import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.SymbolSettingsModel;
import com.fenvetro.dxchartpro.dxfeed.events.HistoricCorporateEventConstants;
import com.fenvetro.dxchartpro.event.ChartRuntimeEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.swing.base.ChangeControlsListener;
import com.fenvetro.dxchartpro.swing.base.ChangeControlsObserver;
import com.fenvetro.dxchartpro.swing.base.colorpicker.ColorPicker;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;
import com.fenvetro.dxchartpro.swing.chart.TuningControlsFactory;
import com.fenvetro.dxchartpro.swing.theme.CustomThemeColorPickersDataHolder;
import com.fenvetro.dxchartpro.swing.tools.settings.SessionsTabPanel;
import com.fenvetro.dxchartpro.swing.tools.settings.panel.tabs.chart.ChartTabPanelFactory;
import com.fenvetro.dxchartpro.swing.tools.settings.panel.tabs.event.EventsTabPanel;
import com.fenvetro.dxchartpro.swing.tools.settings.panel.tabs.layout.LayoutTabPanelFactory;
import com.fenvetro.dxchartpro.swing.tools.settings.panel.tabs.layout.LayoutTabSettings;
import com.fenvetro.dxchartpro.swing.tools.settings.panel.tabs.themes.ThemesTabPanelFactory;
import com.fenvetro.dxchartpro.swing.ui.TunableView;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;
import com.fenvetro.dxchartpro.theme.Theme;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeel;
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeelComponentType;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;

/**
 * Symbol settings panel superclass.
 *
 */
public abstract class SymbolSettingsPanel<S extends SymbolSettingsModel> extends TunableView<S> implements ChangeControlsObserver {

    /**
     * One parser shared by all instances, supplying the preferred panel size and the label padding
     * values.
     */
    private static final StylesParser styles = StylesParser.instantiate();

    /**
     * Static and mutable, so one choice is shared by every panel, and it is read each time
     * createCenterPanel runs. Its index must match the insertion order in buildTabs.
     */
    public static SymbolSettingsPanelActiveTabIndex ACTIVE_TAB = SymbolSettingsPanelActiveTabIndex.LAYOUT;
    private Container layoutPanel;
    private Container chartPanel;
    private Container themesTabPanel;
    private Container sessionsTabPanel;
    private Container eventsTabPanel;
    private ChartControlsContainer chartControlsContainer;
    private LayoutTabSettings layoutTabSettings;
    private final CustomThemeColorPickersDataHolder colorPickersDataHolder;
    /**
     * Notified only at the end of updateControls, once every control shows the current state.
     */
    private final java.util.Collection<ChangeControlsListener> changeControlsListeners = new ArrayList<ChangeControlsListener>();
    private final TuningControlsFactory controlsFactory;
    private ChartData<?> chartData;
    protected final ChartConfiguration chartConfiguration;

    /**
     * Fields are assigned before initColorPickersDataHolder because it reads controlsFactory and
     * chartData. layoutTabSettings is created last, and updateModel (called by each picker's
     * listener) depends on it.
     */
    protected SymbolSettingsPanel(S model, TuningControlsFactory controlsFactory, ChartConfiguration chartConfiguration,
                                  ChartControlsContainer chartControlsContainer, ChartData<?> chartData) {
        super(model);
        this.chartConfiguration = chartConfiguration;
        this.controlsFactory = controlsFactory;
        this.chartControlsContainer = chartControlsContainer;
        this.chartData = chartData;
        this.colorPickersDataHolder = initColorPickersDataHolder();
        // Any custom theme color change makes the holder reapply colors to the chart data as a
        // VIEWPORT_CHANGE with argument 0.
        CustomThemeColorPickersDataHolder.subscribeToColorChange(
                () -> colorPickersDataHolder.applyChangesForChartDataViewPort(ChartRuntimeEvent.Type.VIEWPORT_CHANGE, 0));
        layoutTabSettings = new LayoutTabSettings(this.chartConfiguration.getChartSettings(), controlsFactory);
    }

    /**
     * Needs createCenterPanel to have run first, since sessionsTabPanel is only set in initPanels.
     * The existing container is cleared and refilled in place, so the tabbed pane keeps the same
     * tab component.
     */
    public void replaceSessionsTabPanel() {
        sessionsTabPanel.removeAll();
        SessionsTabPanel.replaceSessionsTabPanel(chartConfiguration, controlsFactory, sessionsTabPanel);
        sessionsTabPanel.repaint();
    }

    public abstract String getCenterPanelCaption();

    public abstract void fillThemesChartTypeRelatedSettingsPanel();

    public abstract void fillLayoutChartTypeRelatedControlsPanel(Container panel);

    @Override
    public void addChangeControlsListener(ChangeControlsListener listener) {
        this.changeControlsListeners.add(listener);
    }

    /**
     * Every change event from a registered control is handled the same way, by pulling control
     * values into the model.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        updateModel();
    }

    /**
     * initPanels must run before buildTabs, because buildTabs reads the panel fields that
     * initPanels assigns.
     */
    @Override
    protected final Component createCenterPanel() {
        this.initPanels();
        java.util.Map<String, Component> tabs = buildTabs();

        JTabbedPane tabbedPane = this.controlsFactory.createTabbedPane(tabs);
        // Sets the preferred size of this view itself, not of the tabbed pane.
        setPreferredSize(new Dimension(SymbolSettingsPanel.styles.SYMBOL_SETTINGS_PANEL_PREFERRED_WIDTH,
                SymbolSettingsPanel.styles.SYMBOL_SETTINGS_PANEL_PREFERRED_HEIGHT));
        tabbedPane.setTabPlacement(JTabbedPane.TOP);
        tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        // For example, ACTIVE_TAB = THEMES gives index 2, the third entry in buildTabs, which is
        // the Themes tab.
        tabbedPane.setSelectedIndex(ACTIVE_TAB.getTabIndex());
        // Registers the pane so theme look-and-feel updates restyle it.
        ThemeLookAndFeel.addComponent(ThemeLookAndFeelComponentType.TABBED_PANE, tabbedPane);
        return tabbedPane;
    }

    /**
     * The same text serves as the component's tooltip, the label caption and the source of the
     * label id. The label is stacked above the component inside the static themes color panel held
     * by ThemesTabPanelFactory.
     */
    protected void addOnThemesChartTypeRelatedSectionPanel(String text, JComponent component) {
        component.setToolTipText(text);
        JLabel label = DxJLabelFactory
                .createJLabel(JLabelUpdateIdUtil.buildSymbolSettingsPanelThemeLabelId(text), text,
                        buildEmptyBorderForPadding());
        addOnPanel(ThemesTabPanelFactory.themesChartTypeRelatedSettingsColorsPanel, label, component);
    }

    /**
     * Every color pick calls updateModel on this panel. Any property change on the picker
     * component resets its border to the look-and-feel button border.
     */
    protected ColorPicker createColorPicker(TuningControlsFactory controlsFactory, ChartColor color) {
        ColorPicker colorPicker = controlsFactory.createColorPicker(getFontMetrics(getFont()), color);
        colorPicker.addColorPickerListener(() -> SymbolSettingsPanel.this.updateModel());
        colorPicker.getComponent().addPropertyChangeListener(evt ->
                colorPicker
                        .getComponent()
                        .setBorder(UIManager.getBorder("Button.border")));
        return colorPicker;
    }

    public abstract void resetModelColors();

    /**
     * Only the layout tab settings are written back here, and subclasses may extend this.
     */
    public void updateModel() {
        this.layoutTabSettings.updateModel();
    }

    /**
     * Order matters: color pickers take the current theme's colors, then layout controls refresh,
     * and only then are listeners told the controls changed.
     */
    public void updateControls() {
        this.colorPickersDataHolder.updateSelectedColorForAllColorPickers(ThemeLoader.getCurrentTheme());
        this.layoutTabSettings.updateControls();
        this.changeControlsListeners.forEach(changeControlsListener ->
                changeControlsListener.onControlsChanged());
    }

    /**
     * Wraps the two components in a vertical box so component1 sits above component2, then adds
     * that wrapper to the panel as one child.
     */
    static void addOnPanel(Container panel, Component component1, Component component2) {
        JPanel container = DxJPanelFactory.createJPanel();
        container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
        container.add(component1);
        container.add(component2);
        panel.add(container);
    }

    /**
     * Each tab factory receives this panel where shown, which lets the tabs call back into it (for
     * example, the fill methods and stateChanged).
     */
    private void initPanels() {
        this.layoutPanel = LayoutTabPanelFactory.initAndFillLayoutPanel(this.layoutTabSettings, this);

        this.chartPanel = ChartTabPanelFactory.initAndFillChartPanel(this.chartConfiguration.getChartSettings(),
                chartControlsContainer, this);

        this.sessionsTabPanel = SessionsTabPanel.createSessionsTabPanel(chartConfiguration, controlsFactory);

        this.themesTabPanel = ThemesTabPanelFactory
                .initAndFillThemesTabPanel(this.chartConfiguration.getChartSettings(), colorPickersDataHolder, this);

        // When the flag is off, eventsTabPanel stays null and buildTabs adds no events tab.
        if (HistoricCorporateEventConstants.HISTORIC_CORPORATE_EVENTS_FEATURE_ENABLE_FLAG) {
            this.eventsTabPanel = EventsTabPanel.initAndFillEventsTabPanel(chartConfiguration);
        }
    }

    /**
     * LinkedHashMap keeps insertion order, so tabs get indexes 0 to 4 in the same order as
     * SymbolSettingsPanelActiveTabIndex. If two localized titles were equal, the later put would
     * replace the earlier panel but keep its original position.
     */
    private java.util.Map<String, Component> buildTabs() {
        java.util.Map<String, Component> tabs = new LinkedHashMap<>();
        tabs.put(L10N.getMessage(SettingsPanelMessageBundle.LAYOUT_PANEL), this.layoutPanel);
        tabs.put(L10N.getMessage(SettingsPanelMessageBundle.CHART), this.chartPanel);
        tabs.put(L10N.getMessage(SettingsPanelMessageBundle.THEMES), this.themesTabPanel);
        tabs.put(L10N.getMessage(SettingsPanelMessageBundle.SESSIONS), this.sessionsTabPanel);

        if (HistoricCorporateEventConstants.HISTORIC_CORPORATE_EVENTS_FEATURE_ENABLE_FLAG) {
            tabs.put(L10N.getMessage(SettingsPanelMessageBundle.EVENTS), this.eventsTabPanel);
        }

        return tabs;
    }

    /**
     * Creates fourteen pickers, each seeded from the theme that is current at construction. Later
     * theme switches reach them through updateControls.
     */
    private CustomThemeColorPickersDataHolder initColorPickersDataHolder() {
        Theme theme = ThemeLoader.getCurrentTheme();
        return new CustomThemeColorPickersDataHolder.CustomThemeColorPickersDataHolderBuilder()
                .appTextColorPicker(createColorPicker(this.controlsFactory, theme.getAppTextColor()))
                .appBackgroundColorPicker(createColorPicker(this.controlsFactory, theme.getAppBackgroundColor()))
                .backgroundPicker(createColorPicker(this.controlsFactory, theme.getChartBackgroundColor()))
                .gridForegroundPicker(createColorPicker(this.controlsFactory, theme.getGridForegroundColor()))
                .crossForegroundPicker(createColorPicker(this.controlsFactory, theme.getCrossForegroundColor()))
                .crossTextPicker(createColorPicker(this.controlsFactory, theme.getCrossTextColor()))
                .axisBackgroundPicker(createColorPicker(this.controlsFactory, theme.getAxisBackgroundColor()))
                .timeAxisForegroundPicker(createColorPicker(this.controlsFactory, theme.getTimeAxisForegroundColor()))
                .priceAxisForegroundPicker(createColorPicker(this.controlsFactory, theme.getPriceAxisForegroundColor()))
                .downTickColorPicker(createColorPicker(this.controlsFactory, theme.getDownTickColor()))
                .downTickFillColorPicker(createColorPicker(this.controlsFactory, theme.getDownTickFillColor()))
                .upTickColorPicker(createColorPicker(this.controlsFactory, theme.getUpTickColor()))
                .upTickFillColorPicker(createColorPicker(this.controlsFactory, theme.getUpTickFillColor()))
                .neutralColorPicker(createColorPicker(this.controlsFactory, theme.getNeutralColor()))
                .chartData(chartData)
                .build();
    }

    /**
     * BorderFactory takes top, left, bottom, right in that order, and each value is read from the
     * shared styles.
     */
    private Border buildEmptyBorderForPadding() {
        return BorderFactory.createEmptyBorder(
                SymbolSettingsPanel.styles.SYMBOL_SETTINGS_PANEL_EMPTY_BORDER_TOP,
                SymbolSettingsPanel.styles.SYMBOL_SETTINGS_PANEL_EMPTY_BORDER_LEFT,
                SymbolSettingsPanel.styles.SYMBOL_SETTINGS_PANEL_EMPTY_BORDER_BOTTOM,
                SymbolSettingsPanel.styles.SYMBOL_SETTINGS_PANEL_EMPTY_BORDER_RIGHT);
    }
}
