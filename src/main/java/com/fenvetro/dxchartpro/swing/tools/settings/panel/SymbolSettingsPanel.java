/*
 * Builds the tabbed settings view for a chart symbol model: Layout, Chart, Themes and Sessions
 * tabs, plus Shortcuts and Events when their flags allow. The constructor seeds fourteen color
 * pickers from the current theme and subscribes to color changes; createCenterPanel then builds
 * the panels and turns them into tabs. Edits flow through updateModel: layout settings, then
 * subclass-written theme colors, a theme-updated event, and finally setModelData. updateControls
 * runs the other way, loading the current theme into the pickers and notifying registered
 * listeners. Subclasses supply the mapping between pickers, theme and model.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.panel;

import com.fenvetro.dxchartpro.chart.settings.CustomThemeColorPickerChangeSubscriber;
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
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;
import com.fenvetro.dxchartpro.swing.chart.TuningControlsFactory;
import com.fenvetro.dxchartpro.swing.chart.shortcuts.ShortcutsManager;
import com.fenvetro.dxchartpro.swing.theme.CustomThemeColorPickersDataHolder;
import com.fenvetro.dxchartpro.swing.tools.settings.panel.tabs.chart.ChartTabPanelFactory;
import com.fenvetro.dxchartpro.swing.tools.settings.panel.tabs.event.EventsTabPanel;
import com.fenvetro.dxchartpro.swing.tools.settings.panel.tabs.layout.LayoutTabPanelFactory;
import com.fenvetro.dxchartpro.swing.tools.settings.panel.tabs.layout.LayoutTabSettings;
import com.fenvetro.dxchartpro.swing.tools.settings.panel.tabs.shortcuts.ShortcutsTabPanelFactory;
import com.fenvetro.dxchartpro.swing.tools.settings.panel.tabs.themes.ThemesTabPanelFactory;
import com.fenvetro.dxchartpro.swing.ui.OhlcRepresentationInfo;
import com.fenvetro.dxchartpro.swing.ui.TunableView;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;
import com.fenvetro.dxchartpro.swing.util.JScrollPaneUtils;
import com.fenvetro.dxchartpro.theme.Theme;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeel;
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeelComponentType;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.util.BooleanUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;

public abstract class SymbolSettingsPanel<S extends SymbolSettingsModel> extends TunableView<S> implements ChangeControlsObserver {

    /**
     * Shared source of the preferred panel size and label padding values used below.
     */
    private static final StylesParser STYLES = StylesParser.instantiate();

    /**
     * Public, static and mutable, so one setting covers every instance; it holds the nominal tab
     * position, which createCenterPanel adjusts when the Shortcuts tab is absent.
     */
    public static SymbolSettingsPanelActiveTabIndex ACTIVE_TAB = SymbolSettingsPanelActiveTabIndex.LAYOUT;

    /**
     * Localizes the title, uses it as both tooltip and label text, and adds the label and picker
     * to the static chart-type colors panel held by ThemesTabPanelFactory, so it affects whichever
     * panel that field holds at call time.
     */
    protected static void addOnThemesChartTypeRelatedSectionPanel(Enum<?> titleMessageId, ColorPicker colorPicker) {
        String title = L10N.getMessage(titleMessageId);
        JComponent component = colorPicker.getComponent();
        component.setToolTipText(title);
        JLabel jLabelTitle = DxJLabelFactory.createJLabel(
                JLabelUpdateIdUtil.buildSymbolSettingsPanelThemeLabelId(title),
                title,
                buildEmptyBorderForPadding()
        );
        ThemesTabPanelFactory.addOnPanel(
                ThemesTabPanelFactory.themesChartTypeRelatedSettingsColorsPanel,
                jLabelTitle,
                component
        );
    }

    /**
     * The tab containers stay null until initPanels runs; methods that touch them, such as
     * replaceSessionsTabPanel, need createCenterPanel to have run first.
     */
    private Container layoutPanel;

    private Container chartPanel;

    private Container themesTabPanel;

    private Container sessionsTabPanel;

    /**
     * Stays null when its feature flag is off, and buildTabs and createCenterPanel read null as
     * "tab not shown"; the same holds for shortcutsTabPanel.
     */
    private Container eventsTabPanel;

    private Container shortcutsTabPanel;

    private final ChartControlsContainer chartControlsContainer;

    private final LayoutTabSettings layoutTabSettings;

    protected final CustomThemeColorPickersDataHolder colorPickersDataHolder;

    /**
     * Notified at the end of updateControls and emptied when the panel leaves its window.
     */
    private final Collection<ChangeControlsListener> changeControlsListeners = new ArrayList<>();

    private final TuningControlsFactory controlsFactory;

    private final ChartData<?> chartData;

    private final ShortcutsManager shortcutsManager;

    protected final ChartConfiguration chartConfiguration;

    protected SymbolSettingsPanel(
            S model,
            TuningControlsFactory controlsFactory,
            ChartConfiguration chartConfiguration,
            ChartControlsContainer chartControlsContainer,
            ChartData<?> chartData,
            ShortcutsManager shortcutsManager
    ) {
        super(model);
        this.chartConfiguration = chartConfiguration;
        this.controlsFactory = controlsFactory;
        this.chartControlsContainer = chartControlsContainer;
        this.chartData = chartData;
        this.shortcutsManager = shortcutsManager;
        // Must follow the field assignments above, because building the pickers reads
        // controlsFactory and chartData.
        colorPickersDataHolder = initColorPickersDataHolder();
        layoutTabSettings = new LayoutTabSettings(chartConfiguration.getChartSettings(), controlsFactory);
        installColorChangedHandler();
    }

    /**
     * Refills the existing container in place rather than creating a new one, so the scroll pane
     * inside the Sessions tab keeps showing it.
     */
    public void replaceSessionsTabPanel() {
        sessionsTabPanel.removeAll();
        SessionsTabPanel.replaceSessionsTabPanel(chartConfiguration, controlsFactory, sessionsTabPanel);
        sessionsTabPanel.repaint();
    }

    /**
     * Joins the representation's display text, one space and the localized word for colors.
     */
    public String getCenterPanelCaption() {
        return OhlcRepresentationInfo.getText(model.getRepresentation()) + " " + L10N.getMessage(SettingsPanelMessageBundle.COLORS);
    }

    public abstract void fillThemesChartTypeRelatedSettingsPanel();

    public abstract void fillLayoutChartTypeRelatedControlsPanel(Container layoutPanel);

    @Override
    public void addChangeControlsListener(ChangeControlsListener listener) {
        this.changeControlsListeners.add(listener);
    }

    /**
     * Any change event from a control this panel observes triggers a full updateModel pass.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        updateModel();
    }

    @Override
    protected final Component createCenterPanel() {
        // initPanels must run before buildTabs, which reads the panel fields it sets.
        initPanels();
        Map<String, Component> tabs = buildTabs();
        JTabbedPane tabbedPane = controlsFactory.createTabbedPane(tabs);
        // Sets the size on this panel, not on the tabbed pane.
        this.setPreferredSize(new Dimension(STYLES.SYMBOL_SETTINGS_PANEL_PREFERRED_WIDTH, STYLES.SYMBOL_SETTINGS_PANEL_PREFERRED_HEIGHT));
        tabbedPane.setTabPlacement(JTabbedPane.TOP);
        tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        // ACTIVE_TAB indexes the tab order from buildTabs, which can leave out tabs. With
        // shortcuts hidden and events shown, Events sits one index before EVENTS (5), at 4.
        int activeTabIndex = ACTIVE_TAB.getTabIndex();
        if (shortcutsTabPanel == null && ACTIVE_TAB == SymbolSettingsPanelActiveTabIndex.EVENTS) {
            activeTabIndex--;
        }
        tabbedPane.setSelectedIndex(activeTabIndex);
        ThemeLookAndFeel.addComponent(ThemeLookAndFeelComponentType.TABBED_PANE, tabbedPane);
        return tabbedPane;
    }

    /**
     * Every picker change runs updateModel. Whenever any property of the picker component changes,
     * its border is reset to the look-and-feel button border. Because the constructor calls this,
     * the font metrics come from this panel's font at that time.
     */
    protected ColorPicker createColorPicker(TuningControlsFactory controlsFactory, ChartColor color) {
        ColorPicker colorPicker = controlsFactory.createColorPicker(getFontMetrics(getFont()), color);
        colorPicker.addColorPickerListener(this::updateModel);
        colorPicker.getComponent().addPropertyChangeListener(e -> colorPicker.getComponent().setBorder(UIManager.getBorder("Button.border")));
        return colorPicker;
    }

    /**
     * Order matters: layout settings are pushed first, then the subclass writes picker colors into
     * the current theme, then theme listeners are told, and setModelData runs last.
     */
    private void updateModel() {
        layoutTabSettings.updateModel();
        updateColorsInTheme(ThemeLoader.getCurrentTheme());
        ThemeLoader.fireThemeUpdated();
        setModelData();
    }

    /**
     * Reverse of updateModel: pickers take their colors from the current theme, layout controls
     * reload, and then every registered listener is called.
     */
    public void updateControls() {
        colorPickersDataHolder.updateSelectedColorForAllColorPickers(ThemeLoader.getCurrentTheme());
        layoutTabSettings.updateControls();
        changeControlsListeners.forEach(ChangeControlsListener::onControlsChanged);
    }

    protected abstract void setModelData();

    /**
     * Unlike updateModel, this neither writes the theme nor fires a theme-updated event; it
     * refreshes picker selections through the subclass and then sets the model data.
     */
    public final void resetModelData() {
        updateColorPickersSelectedColors();
        setModelData();
    }

    protected abstract void updateColorsInTheme(Theme theme);

    protected abstract void updateColorPickersSelectedColors();

    /**
     * Defaults to false; subclasses can override it.
     */
    public boolean hasLayoutSettings() {
        return false;
    }

    /**
     * Each call creates new containers for the four fixed tabs. The Events tab depends on a
     * constant feature flag and the Shortcuts tab on a runtime check.
     */
    private void initPanels() {
        layoutPanel = LayoutTabPanelFactory.initAndFillLayoutPanel(layoutTabSettings, this);
        chartPanel = ChartTabPanelFactory.initAndFillChartPanel(chartConfiguration.getChartSettings(), chartControlsContainer, this);
        sessionsTabPanel = SessionsTabPanel.createSessionsTabPanel(chartConfiguration, controlsFactory);
        themesTabPanel = ThemesTabPanelFactory.initAndFillThemesTabPanel(chartConfiguration.getChartSettings(), colorPickersDataHolder, this);
        if (HistoricCorporateEventConstants.HISTORIC_CORPORATE_EVENTS_FEATURE_ENABLE_FLAG) {
            eventsTabPanel = EventsTabPanel.initAndFillEventsTabPanel(chartConfiguration);
        }
        if (BooleanUtils.isShowShortcutSettings()) {
            shortcutsTabPanel = ShortcutsTabPanelFactory.initAndFillShortcutsTabPanel(shortcutsManager);
        }

    }

    /**
     * The LinkedHashMap keeps insertion order, which becomes tab order: Layout 0, Chart 1, Themes
     * 2, Sessions 3, then Shortcuts and Events when present. Keys are localized titles, so two
     * titles that localize alike would merge into one tab.
     */
    private Map<String, Component> buildTabs() {
        Map<String, Component> tabs = new LinkedHashMap<>();
        tabs.put(L10N.getMessage(SettingsPanelMessageBundle.LAYOUT_PANEL), JScrollPaneUtils.createScrollPane(layoutPanel));
        tabs.put(L10N.getMessage(SettingsPanelMessageBundle.CHART), JScrollPaneUtils.createScrollPane(chartPanel));
        tabs.put(L10N.getMessage(SettingsPanelMessageBundle.THEMES), JScrollPaneUtils.createScrollPane(themesTabPanel));
        tabs.put(L10N.getMessage(SettingsPanelMessageBundle.SESSIONS), JScrollPaneUtils.createScrollPane(sessionsTabPanel));
        if (shortcutsTabPanel != null) {
            tabs.put(L10N.getMessage(SettingsPanelMessageBundle.SHORTCUTS), JScrollPaneUtils.createScrollPane(shortcutsTabPanel));
        }
        if (eventsTabPanel != null) {
            tabs.put(L10N.getMessage(SettingsPanelMessageBundle.EVENTS), JScrollPaneUtils.createScrollPane(eventsTabPanel));
        }
        return tabs;
    }

    /**
     * The listener is kept in a local variable because the same instance has to be passed to
     * unsubscribe when the panel is removed.
     */
    private void installColorChangedHandler() {
        CustomThemeColorPickerChangeSubscriber colorChangedListener = () -> colorPickersDataHolder
                .applyChangesForChartDataViewPort(ChartRuntimeEvent.Type.VIEWPORT_CHANGE, 0);
        CustomThemeColorPickersDataHolder.subscribeToColorChange(colorChangedListener);
        // Drop the subscription and listeners once the panel leaves its window
        addAncestorListener(new AncestorListener() {
            @Override
            public void ancestorAdded(AncestorEvent event) {}

            @Override
            public void ancestorRemoved(AncestorEvent event) {
                CustomThemeColorPickersDataHolder.unsubscribeToColorChange(colorChangedListener);
                changeControlsListeners.clear();
            }

            @Override
            public void ancestorMoved(AncestorEvent event) {}
        });

        // Forwards model color-change notifications to the holder's static trigger method.
        SymbolSettingsModel.subscribeToColorChange(CustomThemeColorPickersDataHolder::triggerColorChangeEvent);
    }

    /**
     * Fourteen pickers, each seeded from the matching color of the theme current at construction,
     * are bundled with the chart data into one holder.
     */
    private CustomThemeColorPickersDataHolder initColorPickersDataHolder() {
        Theme theme = ThemeLoader.getCurrentTheme();
        return new CustomThemeColorPickersDataHolder.CustomThemeColorPickersDataHolderBuilder()
                .appTextColorPicker(createColorPicker(controlsFactory, theme.getAppTextColor()))
                .appBackgroundColorPicker(createColorPicker(controlsFactory, theme.getAppBackgroundColor()))
                .backgroundPicker(createColorPicker(controlsFactory, theme.getChartBackgroundColor()))
                .gridForegroundPicker(createColorPicker(controlsFactory, theme.getGridForegroundColor()))
                .crossForegroundPicker(createColorPicker(controlsFactory, theme.getCrossForegroundColor()))
                .crossTextPicker(createColorPicker(controlsFactory, theme.getCrossTextColor()))
                .axisBackgroundPicker(createColorPicker(controlsFactory, theme.getAxisBackgroundColor()))
                .timeAxisForegroundPicker(createColorPicker(controlsFactory, theme.getTimeAxisForegroundColor()))
                .priceAxisForegroundPicker(createColorPicker(controlsFactory, theme.getPriceAxisForegroundColor()))
                .downTickColorPicker(createColorPicker(controlsFactory, theme.getDownTickColor()))
                .downTickFillColorPicker(createColorPicker(controlsFactory, theme.getDownTickFillColor()))
                .upTickColorPicker(createColorPicker(controlsFactory, theme.getUpTickColor()))
                .upTickFillColorPicker(createColorPicker(controlsFactory, theme.getUpTickFillColor()))
                .neutralColorPicker(createColorPicker(controlsFactory, theme.getNeutralColor()))
                .chartData(chartData)
                .build();
    }

    /**
     * Padding for labels built by addOnThemesChartTypeRelatedSectionPanel, with each side's size
     * read from the shared styles.
     */
    private static Border buildEmptyBorderForPadding() {
        return BorderFactory.createEmptyBorder(
                STYLES.SYMBOL_SETTINGS_PANEL_EMPTY_BORDER_TOP,
                STYLES.SYMBOL_SETTINGS_PANEL_EMPTY_BORDER_LEFT,
                STYLES.SYMBOL_SETTINGS_PANEL_EMPTY_BORDER_BOTTOM,
                STYLES.SYMBOL_SETTINGS_PANEL_EMPTY_BORDER_RIGHT
        );
    }
}
