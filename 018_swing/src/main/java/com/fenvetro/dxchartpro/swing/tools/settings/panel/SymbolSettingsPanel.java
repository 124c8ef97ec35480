/*
 * Abstract base for the symbol settings dialog. It builds a tabbed pane with Layout, Chart, Themes
 * and Sessions tabs, adds Shortcuts and Events tabs when their flags are on, and leaves chart-type
 * controls, caption and color mapping to subclasses. Control changes arrive either as a
 * ChangeEvent on this panel or as a color picker event. Both go through updateModel, which updates
 * the layout settings, writes picker colors into the current theme, fires a theme update, and then
 * lets the subclass copy the controls into its model. updateControls works the opposite way: it
 * refreshes pickers from the theme and then notifies registered listeners. A color-change
 * subscription is made at construction and dropped, along with the listeners, when the panel is
 * removed from its ancestor hierarchy.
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

/**
 * Symbol settings panel consisting of <br>
 * tabs - Layout, Chart, Themes and Sessions, plus optional Shortcuts and Events tabs. <br>
 * <p>
 *     Chart type specific controls and colors are added by descendant panels
 *     to the Layout and Themes tabs.
 * </p>
 */
public abstract class SymbolSettingsPanel<S extends SymbolSettingsModel> extends TunableView<S>
        implements ChangeControlsObserver
{

    /**
     * One shared parser supplies the preferred size, padding and layout constraints used below.
     */
    private static final StylesParser STYLES = StylesParser.instantiate();

    /**
     * Static and mutable, so all panels share it, and createCenterPanel reads it to choose the
     * initially selected tab. Its index follows the full tab order, with Shortcuts before Events.
     */
    public static SymbolSettingsPanelActiveTabIndex ACTIVE_TAB = SymbolSettingsPanelActiveTabIndex.LAYOUT;

    /**
     * The tab containers stay null until createCenterPanel calls initPanels. The events and
     * shortcuts containers stay null when their flags are off, and buildTabs and createCenterPanel
     * rely on that null.
     */
    private Container layoutPanel;
    private Container chartPanel;
    private Container themesTabPanel;
    private Container sessionsTabPanel;
    private Container eventsTabPanel;
    private Container shortcutsTabPanel;

    private final ChartControlsContainer chartControlsContainer;
    private final LayoutTabSettings layoutTabSettings;
    private final CustomThemeColorPickersDataHolder colorPickersDataHolder;

    /**
     * updateControls notifies these listeners in insertion order. ancestorRemoved empties the
     * list.
     */
    private final Collection<ChangeControlsListener> changeControlsListeners = new ArrayList<>();

    private final TuningControlsFactory controlsFactory;
    private final ChartData<?> chartData;
    private final ShortcutsManager shortcutsManager;

    protected final ChartConfiguration chartConfiguration;

    protected SymbolSettingsPanel(S model, TuningControlsFactory controlsFactory, ChartConfiguration chartConfiguration,
        ChartControlsContainer chartControlsContainer, ChartData<?> chartData, ShortcutsManager shortcutsManager)
    {
        super(model);
        this.chartConfiguration = chartConfiguration;
        this.controlsFactory = controlsFactory;
        this.chartControlsContainer = chartControlsContainer;
        this.chartData = chartData;
        this.shortcutsManager = shortcutsManager;
        // The holder's pickers are seeded from the current theme. It must exist before
        // installColorChangedHandler, whose subscriber calls into it.
        this.colorPickersDataHolder = initColorPickersDataHolder();
        this.layoutTabSettings = new LayoutTabSettings(chartConfiguration.getChartSettings(), controlsFactory);

        installColorChangedHandler();
    }

    public void replaceSessionsTabPanel() {
        // Requires createCenterPanel to have run, since sessionsTabPanel is only assigned in
        // initPanels. The same container is emptied and refilled in place, so the tab keeps its
        // position in the pane.
        sessionsTabPanel.removeAll();
        SessionsTabPanel.replaceSessionsTabPanel(chartConfiguration, controlsFactory, sessionsTabPanel);
        sessionsTabPanel.repaint();
    }

    /**
     * Returns caption for symbol specific settings panel.
     * Should be implemented in descendant panels.
     *
     * @return caption for symbol specific settings panel
     */
    public abstract String getCenterPanelCaption();

    /**
     * Responsible for filling up symbol specific colors settings in the theme panel.
     */
    public abstract void fillThemesChartTypeRelatedSettingsPanel();

    /**
     * Responsible for filling up additional layout settings in the layout panel.
     *
     * @param panel - container the specific chart setting need to be added
     */
    public abstract void fillLayoutChartTypeRelatedControlsPanel(Container panel);

    /**
     * Adds a listener notified after the controls have been updated.
     *
     * @param listener change listener to be added
     */
    @Override
    public void addChangeControlsListener(ChangeControlsListener listener) {
        // Duplicates are kept, so a listener added twice is notified twice per updateControls.
        changeControlsListeners.add(listener);
    }

    /**
     * Responsible for updating model and colors in theme on control changes.
     *
     * @param e change event
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        // Every ChangeEvent this panel receives triggers the full update, whatever control it came
        // from. For example, the Renko show-wicks checkbox ends up here.
        updateModel();
    }

    /**
     * Creates center panel holding the settings tabs.
     *
     * @return <code>JTabbedPane</code> with the settings tabs
     */
    @Override
    protected final Component createCenterPanel() {
        // The panels must be created before buildTabs wraps them in scroll panes. Each call
        // creates fresh containers and replaces the old ones.
        initPanels();
        Map<String, Component> tabs = buildTabs();

        // Tabs appear in the map's insertion order, so the tab indices match the order in
        // buildTabs.
        JTabbedPane tabbedPane = controlsFactory.createTabbedPane(tabs);
        setPreferredSize(new Dimension(STYLES.SYMBOL_SETTINGS_PANEL_PREFERRED_WIDTH,
            STYLES.SYMBOL_SETTINGS_PANEL_PREFERRED_HEIGHT));
        // The value 1 equals SwingConstants.TOP, so the tabs sit above the content. With scroll
        // layout they stay on one row and scroll instead of wrapping.
        tabbedPane.setTabPlacement(1);
        tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        // The stored index follows the full tab order. With shortcuts hidden and events shown,
        // Events sits one index before EVENTS (5), at 4.
        int activeTabIndex = ACTIVE_TAB.getTabIndex();
        if (shortcutsTabPanel == null && ACTIVE_TAB == SymbolSettingsPanelActiveTabIndex.EVENTS) {
            activeTabIndex--;
        }
        tabbedPane.setSelectedIndex(activeTabIndex);
        // Registering the pane lets the theme look-and-feel restyle it as a tabbed pane.
        ThemeLookAndFeel.addComponent(ThemeLookAndFeelComponentType.TABBED_PANE, tabbedPane);
        return tabbedPane;
    }

    /**
     * The text is used as the control's tooltip, as the label text, and as the source of the label
     * id. The pair goes into a static panel field of ThemesTabPanelFactory, so it lands in
     * whichever panel that field currently holds.
     */
    protected static void addOnThemesChartTypeRelatedSectionPanel(String text, JComponent component) {
        component.setToolTipText(text);
        JLabel label = DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildSymbolSettingsPanelThemeLabelId(text), text,
            buildEmptyBorderForPadding());
        ThemesTabPanelFactory.addOnPanel(ThemesTabPanelFactory.themesChartTypeRelatedSettingsColorsPanel, label,
            component);
    }

    protected ColorPicker createColorPicker(TuningControlsFactory controlsFactory, ChartColor color) {
        // Uses this panel's font metrics. Every picker forwards its changes to updateModel, so any
        // color edit runs the full update path.
        ColorPicker colorPicker = controlsFactory.createColorPicker(getFontMetrics(getFont()), color);
        colorPicker.addColorPickerListener(this::updateModel);
        // On any property change of the picker's component, its border is reset to the
        // look-and-feel's Button.border.
        colorPicker.getComponent().addPropertyChangeListener(evt ->
            colorPicker.getComponent().setBorder(UIManager.getBorder("Button.border")));
        return colorPicker;
    }

    /**
     * The order matters. Layout settings go first, then the theme colors, then the theme update is
     * fired so dependents redraw, and only then does the subclass copy the controls into its
     * model.
     */
    private void updateModel() {
        layoutTabSettings.updateModel();
        updateColorsInTheme(ThemeLoader.getCurrentTheme());
        ThemeLoader.fireThemeUpdated();
        setModelData();
    }

    /**
     * Responsible for updating all controls after model has been updated.
     */
    public void updateControls() {
        // Pickers are resynced from the current theme before listeners run, so listeners see the
        // refreshed controls.
        colorPickersDataHolder.updateSelectedColorForAllColorPickers(ThemeLoader.getCurrentTheme());
        layoutTabSettings.updateControls();

        changeControlsListeners.forEach(ChangeControlsListener::onControlsChanged);
    }

    /**
     * Responsible for setting up model data from controls. Should be implemented in descendant classes.
     */
    protected abstract void setModelData();

    /**
     * Sets color pickers to the current theme colors and writes the controls' values into the model.
     */
    public final void resetModelData() {
        // Pickers are loaded first so that setModelData copies the theme's colors, not stale
        // picker values, into the model.
        updateColorPickersSelectedColors();
        setModelData();
    }

    /**
     * Update colors in theme from the selected colors of the color pickers. Should be implemented in descendant classes.
     *
     * @param theme {@code Theme} to be updated
     */
    protected abstract void updateColorsInTheme(Theme theme);


    /**
     * Sets selected colors for non-common color pickers in descendant classes.
     */
    protected abstract void updateColorPickersSelectedColors();


    private void initPanels() {
        layoutPanel = LayoutTabPanelFactory.initAndFillLayoutPanel(layoutTabSettings, this);
        chartPanel = ChartTabPanelFactory.initAndFillChartPanel(chartConfiguration.getChartSettings(),
            chartControlsContainer, this);
        sessionsTabPanel = SessionsTabPanel.createSessionsTabPanel(chartConfiguration, controlsFactory);
        themesTabPanel = ThemesTabPanelFactory.initAndFillThemesTabPanel(chartConfiguration.getChartSettings(),
            colorPickersDataHolder, this);

        // The Events tab exists only when the feature flag is set. The Shortcuts tab exists only
        // when BooleanUtils.showShortcutSettings is true.
        if (HistoricCorporateEventConstants.HISTORIC_CORPORATE_EVENTS_FEATURE_ENABLE_FLAG) {
            eventsTabPanel = EventsTabPanel.initAndFillEventsTabPanel(chartConfiguration);
        }

        if (BooleanUtils.showShortcutSettings) {
            shortcutsTabPanel = ShortcutsTabPanelFactory.initAndFillShortcutsTabPanel(shortcutsManager);
        }
    }

    private Map<String, Component> buildTabs() {
        // LinkedHashMap keeps insertion order, which fixes the tab indices. Layout is 0, Chart 1,
        // Themes 2 and Sessions 3, then Shortcuts 4 and Events 5 when both are present. If
        // Shortcuts is hidden, Events is 4.
        Map<String, Component> tabs = new LinkedHashMap<>();
        tabs.put(L10N.getMessage(SettingsPanelMessageBundle.LAYOUT_PANEL),  JScrollPaneUtils.createScrollPane(layoutPanel));
        tabs.put(L10N.getMessage(SettingsPanelMessageBundle.CHART), JScrollPaneUtils.createScrollPane(chartPanel));
        tabs.put(L10N.getMessage(SettingsPanelMessageBundle.THEMES), JScrollPaneUtils.createScrollPane(themesTabPanel));
        tabs.put(L10N.getMessage(SettingsPanelMessageBundle.SESSIONS), JScrollPaneUtils.createScrollPane(sessionsTabPanel));
        // Shortcuts is inserted before Events, which is what the index shift in createCenterPanel
        // assumes.
        if (shortcutsTabPanel != null) {
            tabs.put(L10N.getMessage(SettingsPanelMessageBundle.SHORTCUTS), JScrollPaneUtils.createScrollPane(shortcutsTabPanel));
        }
        if (eventsTabPanel != null) {
            tabs.put(L10N.getMessage(SettingsPanelMessageBundle.EVENTS), JScrollPaneUtils.createScrollPane(eventsTabPanel));
        }
        return tabs;
    }

    private void installColorChangedHandler() {
        // On each color change the holder applies its changes as a VIEWPORT_CHANGE event.
        CustomThemeColorPickerChangeSubscriber colorChangedListener =
                () -> colorPickersDataHolder.applyChangesForChartDataViewPort(
                    ChartRuntimeEvent.Type.VIEWPORT_CHANGE,
                    0);
        // Registration goes through a static method and is undone in ancestorRemoved.
        CustomThemeColorPickersDataHolder.subscribeToColorChange(colorChangedListener);
        addAncestorListener(new AncestorListener() {
            @Override
            public void ancestorAdded(AncestorEvent event) {
                // Nothing
            }

            @Override
            public void ancestorRemoved(AncestorEvent event) {
                // Once removed, neither the subscription nor the listeners come back if the panel
                // is re-added, since ancestorAdded does nothing and this setup runs only in the
                // constructor.
                CustomThemeColorPickersDataHolder.unsubscribeToColorChange(colorChangedListener);
                changeControlsListeners.clear();
            }

            @Override
            public void ancestorMoved(AncestorEvent event) {
                // Nothing
            }
        });

        // Forwards SymbolSettingsModel color-change notifications to the holder's static
        // triggerColorChangeEvent.
        SymbolSettingsModel.subscribeToColorChange(CustomThemeColorPickersDataHolder::triggerColorChangeEvent);
    }

    private CustomThemeColorPickersDataHolder initColorPickersDataHolder() {
        // Creates fourteen common pickers, each seeded from the current theme and wired to
        // updateModel through createColorPicker. updateControls later resyncs them from the theme.
        final Theme theme = ThemeLoader.getCurrentTheme();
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
     * Padding around each theme label comes from the shared style values, in top, left, bottom,
     * right order.
     */
    private static Border buildEmptyBorderForPadding() {
        return BorderFactory.createEmptyBorder(STYLES.SYMBOL_SETTINGS_PANEL_EMPTY_BORDER_TOP,
            STYLES.SYMBOL_SETTINGS_PANEL_EMPTY_BORDER_LEFT, STYLES.SYMBOL_SETTINGS_PANEL_EMPTY_BORDER_BOTTOM,
            STYLES.SYMBOL_SETTINGS_PANEL_EMPTY_BORDER_RIGHT);
    }

}
