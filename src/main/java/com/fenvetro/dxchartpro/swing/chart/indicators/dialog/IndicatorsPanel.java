/*
 * Builds the panel for browsing available indicators, adding them, listing the added instances and
 * editing the selected one's settings. Every child component comes from the injected
 * IndicatorSettingsUIFactory. For that reason setUiFactory must be called before initialize, and
 * initialize must run before selectIndicator or any getter that returns a component. Available
 * indicators appear in one scroll pane, either as a tree or as a flat filtered list, depending on
 * the grouping flag in the chart settings, which the grouping checkbox writes. The instance table
 * and an empty-state panel share one slot, and which one shows depends on the table's row count.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.dialog;

import com.fenvetro.dxchartpro.core.indicators.symbol.TunableIndicatorModel;
import com.fenvetro.dxchartpro.indicator.api.Indicators;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ChartControlsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJScrollPaneFactory;
import com.fenvetro.dxchartpro.swing.chart.DefaultsController;
import com.fenvetro.dxchartpro.swing.chart.indicators.popup.IndicatorItem;
import com.fenvetro.dxchartpro.swing.chart.indicators.popup.list.FilteredList;
import com.fenvetro.dxchartpro.swing.chart.indicators.popup.tree.IndicatorsTree;
import com.fenvetro.dxchartpro.swing.chart.indicators.popup.utils.JTreeUtil;
import com.fenvetro.dxchartpro.swing.table.EntityTableWrapper;
import com.fenvetro.dxchartpro.swing.util.ApplicationConstants;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;
import com.fenvetro.dxchartpro.theme.Theme;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeel;
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeelComponentType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.MatteBorder;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.Nullable;

public class IndicatorsPanel extends JPanel {

    private static final StylesParser STYLES = StylesParser.instantiate();

    private final ChartConfiguration chartConfiguration;
    private final Indicators indicators;

    /**
     * Must be set through setUiFactory before initialize, since every component created below
     * comes from it.
     */
    private IndicatorSettingsUIFactory uiFactory;

    private SearchField searchField;
    private FilteredList<IndicatorItem> indicatorList;
    private IndicatorsTree indicatorTree;
    private JButton addButton;
    private JButton clearButton;

    /**
     * Table of the indicator instances already added; its row count decides whether it or
     * emptyPanel is visible.
     */
    private EntityTableWrapper<TunableIndicatorModelHolder<TunableIndicatorModel>> table;

    // Panels
    private JPanel emptyPanel;
    private JPanel settingsPanel;
    private JPanel actionsPanel;

    private DefaultsController<TunableIndicatorModel> defaultsController;

    public IndicatorsPanel(ChartConfiguration chartConfiguration, Indicators indicators) {
        this.chartConfiguration = chartConfiguration;
        this.indicators = indicators;
    }

    /**
     * Layout all components
     */
    public void initialize() {
        // The table and empty panel are created first because initInstancesPanel, run from
        // layoutComponents, adds both of them to the layout.
        initTablePanel();
        layoutComponents();
        setBorder(UIManager.getBorder("IndicatorsPanel.border"));
    }

    /**
     * Update view according to selected indicator subscription
     *
     * @param studyModel selected indicator
     */
    public void selectIndicator(@Nullable TunableIndicatorModel studyModel) {
        // Cleared on every call, so passing null leaves the settings area empty.
        settingsPanel.removeAll();

        if (studyModel != null) {
            GridBagConstraints gbc = new GridBagConstraints();

            gbc.fill = GridBagConstraints.HORIZONTAL;
            // REMAINDER makes the title label and the settings panel each take a full row, which
            // stacks them vertically.
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.weightx = 1;
            String indicatorName = studyModel.getIndicatorSubscription().getIndicator().getName();
            settingsPanel.add(DxJLabelFactory.createJLabel(
                    JLabelUpdateIdUtil.buildIndicatorsPanelLabelId(indicatorName), indicatorName), gbc);

            gbc.fill = GridBagConstraints.BOTH;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            // weighty is 0 for the title row and becomes 1 here, so the settings panel gets all
            // the spare vertical space.
            gbc.weighty = 1;
            settingsPanel.add(uiFactory.createIndicatorSettingsPanel(studyModel), gbc);

            revalidate();
        }
        defaultsController.setSelectedModel(studyModel);
        // The defaults actions are shown only while an indicator is selected.
        actionsPanel.setVisible(studyModel != null);
    }

    /**
     * Create emptyPanel, panel with table and add switching between them on table change
     */
    private void initTablePanel() {
        emptyPanel = uiFactory.createEmptyPanel();
        table = uiFactory.createIndicatorInstanceTable();
        // Called once now to set the initial state, then again on every table model change.
        switchTablePanel();
        table.getModel().addTableModelListener(e -> switchTablePanel());
    }

    private void layoutComponents() {
        setLayout(new MigLayout(STYLES.INDICATORS_PANEL_LAYOUT_CONSTRAINT));

        // The order of the add calls matters because MigLayout places components in sequence,
        // guided by their constraint strings.
        initSearchField();

        initIndicatorsConfigurationPanel();
        initAddButton();
        add(new JSeparator(SwingConstants.VERTICAL), STYLES.INDICATORS_PANEL_ADD_BUTTON_VERTICAL_SEPARATOR_CONSTRAINT);

        initHeaderPanel();
        initInstancesPanel();

        initSettingsPanel();
        initActionsPanel();
    }

    private void initSearchField() {
        searchField = uiFactory.createSearchField();
        searchField.getView().setBorder(null);
        searchField.setTooltipText(L10N.getMessage(IndicatorsMessageBundle.SEARCH_INDICATOR));

        add(searchField.getView(), STYLES.INDICATORS_PANEL_SEARCH_FIELD_VIEW_CONSTRAINT);
    }

    private void initIndicatorsConfigurationPanel() {
        JComponent indicatorsConfigurationPanel = DxJPanelFactory.createJPanel(new MigLayout(STYLES.DEFAULT_RIGHT_EXPANSION_MARGIN_COMPONENT_LAYOUT_CONSTRAINT));
        Theme currentTheme = ThemeLoader.getCurrentTheme();
        add(indicatorsConfigurationPanel);
        JScrollPane scrollPane = initAndGetScrollPane();
        setScrollPaneBorder(scrollPane, currentTheme.getAppBorderColor().toColor());
        // Any property change, a theme change among them, triggers this check, and the border is
        // replaced only when its color differs from the current theme's border color. Replacing
        // the border fires another property change, but the colors then match, so the listener
        // stops there. The cast assumes the border was always set through setScrollPaneBorder.
        scrollPane.addPropertyChangeListener(evt -> {
            JScrollPane source = (JScrollPane) evt.getSource();
            MatteBorder border = (MatteBorder) source.getBorder();
            Color matteColor = border.getMatteColor();
            Theme theme = ThemeLoader.getCurrentTheme();
            Color color = theme.getAppBorderColor().toColor();
            if (!matteColor.equals(color)) {
                setScrollPaneBorder(scrollPane, color);
            }
        });
        JCheckBox indicatorsGroupingCheckBox = uiFactory.createGroupCheckbox();
        indicatorsConfigurationPanel.add(indicatorsGroupingCheckBox);
        // Runs after initAndGetScrollPane, which creates the tree that the expand checkbox is
        // built for.
        addActionListenerToGroupingCheckbox(indicatorsGroupingCheckBox, scrollPane, indicatorsConfigurationPanel,
            uiFactory);
    }

    private static void setScrollPaneBorder(JScrollPane scrollPane, Color borderColor) {
        scrollPane.setBorder(BorderFactory.createMatteBorder(STYLES.THEME_INDICATOR_PANEL_BORDER_TOP,
            STYLES.THEME_INDICATOR_PANEL_BORDER_LEFT, STYLES.THEME_INDICATOR_PANEL_BORDER_BOTTOM,
            STYLES.THEME_INDICATOR_PANEL_BORDER_RIGHT, borderColor));
    }

    private void addActionListenerToGroupingCheckbox(JCheckBox indicatorsGroupingCheckBox, JScrollPane scrollPane,
                                                     JComponent indicatorsConfigurationPanel,
                                                     IndicatorSettingsUIFactory uiFactory) {
        // A single expand checkbox is created here and reused, added or removed as grouping is
        // toggled.
        JCheckBox expandCheckbox = uiFactory.createExpandGroupCheckbox(getIndicatorTree());
        indicatorsGroupingCheckBox.addItemListener(e -> {
            // The flag is stored first because updateScrollPane and addOrRemoveExpandCheckbox both
            // read it back from the chart settings.
            chartConfiguration.getChartSettings().setShouldGroupIndicators(indicatorsGroupingCheckBox.isSelected());
            updateScrollPane(scrollPane, indicatorsConfigurationPanel);
            addOrRemoveExpandCheckbox(indicatorsConfigurationPanel, expandCheckbox);
        });
        // Syncs the expand checkbox with the stored grouping flag before the user touches the
        // grouping checkbox.
        addOrRemoveExpandCheckbox(indicatorsConfigurationPanel, expandCheckbox);
    }

    private void addOrRemoveExpandCheckbox(JComponent indicatorsConfigurationPanel, JCheckBox expandCheckbox) {
        if (chartConfiguration.getChartSettings().isShouldGroupIndicators()) {
            // Container.add detaches a component from its current parent first, so re-adding after
            // repeated toggles leaves no duplicates; removing a component that is not present has
            // no effect.
            indicatorsConfigurationPanel.add(expandCheckbox);
        } else {
            indicatorsConfigurationPanel.remove(expandCheckbox);
        }
    }

    private JScrollPane initAndGetScrollPane() {
        JScrollPane scrollPane = DxJScrollPaneFactory.createJScrollPane();
        indicatorTree = uiFactory.createIndicatorsTree();
        indicatorList = uiFactory.createIndicatorList();
        ThemeLookAndFeel.addComponent(ThemeLookAndFeelComponentType.BASE, indicatorTree);
        ThemeLookAndFeel.addComponent(ThemeLookAndFeelComponentType.BASE, indicatorList);
        // Both the tree and the list exist by this point, since setScrollPaneViewPort touches both
        // whichever mode is active.
        setScrollPaneViewPort(scrollPane);
        add(scrollPane, STYLES.INDICATORS_PANEL_SCROLLPANE_CONSTRAINT);
        return scrollPane;
    }

    private void updateScrollPane(JScrollPane scrollPane, Component panel) {
        setScrollPaneViewPort(scrollPane);
        // The panel is revalidated and repainted so it lays out again after the expand checkbox is
        // added or removed.
        panel.revalidate();
        panel.repaint();
    }

    private void setScrollPaneViewPort(JScrollPane scrollPane) {
        if (chartConfiguration.getChartSettings().isShouldGroupIndicators()) {
            // Selection is cleared in the view being hidden, so no stale selection lingers there
            // while the other view is shown.
            indicatorList.clearSelection();
            scrollPane.setViewportView(indicatorTree);
            JTreeUtil.expandFirstLevelChildren(indicatorTree);
        } else {
            indicatorTree.clearSelection();
            scrollPane.setViewportView(indicatorList);
        }
    }

    private void initAddButton() {
        addButton = uiFactory.createAddButton();

        add(addButton, STYLES.INDICATORS_PANEL_ADD_BUTTON_CONSTRAINT);
    }

    private void initHeaderPanel() {
        JPanel headerPanel = DxJPanelFactory.createJPanel(new MigLayout(STYLES.INDICATORS_PANEL_HEADER_PANEL_LAYOUT_CONSTRAINT));

        String text = L10N.getMessage(ChartControlsMessageBundle.CURRENT_INDICATORS);
        headerPanel.add(DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildIndicatorsHeaderPanel(text), text),
                STYLES.INDICATORS_PANEL_HEADER_PANEL_LABEL_CONSTRAINT);
        clearButton = uiFactory.createClearButton();
        headerPanel.add(clearButton);

        add(headerPanel, STYLES.INDICATORS_PANEL_HEADER_PANEL_CONSTRAINT);
    }

    private void initInstancesPanel() {
        JPanel instancesPanel = DxJPanelFactory.createJPanel(new MigLayout(STYLES.INDICATORS_PANEL_INSTANCES_PANEL_LAYOUT_CONSTRAINT));
        // The "wrap" constraint ends the row, so the table and empty panel start on the next one.
        instancesPanel.add(DxJLabelFactory.createJLabel(
                JLabelUpdateIdUtil.buildIndicatorsPanelLabelId(ApplicationConstants.LIMIT_INDICATORS_AMOUNT_TEXT),
                ApplicationConstants.LIMIT_INDICATORS_AMOUNT_TEXT), "wrap");

        instancesPanel.add(table.getView(), STYLES.INDICATORS_PANEL_INSTANCES_PANEL_TABLE_VIEW_CONSTRAINT);
        instancesPanel.add(emptyPanel, STYLES.INDICATORS_PANEL_INSTANCES_PANEL_EMPTY_PANEL_CONSTRAINT);

        add(instancesPanel, STYLES.INDICATORS_PANEL_INSTANCES_PANEL_CONSTRAINT);
    }

    private void initSettingsPanel() {
        settingsPanel = DxJPanelFactory.createJPanel(new GridBagLayout());

        add(settingsPanel, STYLES.INDICATORS_PANEL_SETTINGS_PANEL_CONSTRAINT);
    }

    private void initActionsPanel() {
        IndicatorDefaultsProcessor defaultsProcessor =
                new IndicatorDefaultsProcessor(getChartConfiguration(), indicators);
        // The defaults processor can push a model back into selectIndicator, which rebuilds the
        // settings panel and updates the actions panel.
        defaultsProcessor.addModelListener(this::selectIndicator);
        defaultsController = new DefaultsController<>(defaultsProcessor);
        actionsPanel = DxJPanelFactory.createJPanel(new BorderLayout());
        actionsPanel.add(defaultsController.getButton());
        add(actionsPanel, STYLES.INDICATORS_PANEL_INSTANCES_PANEL_ACTIONS_CONSTRAINT);
        // Stays hidden until selectIndicator receives a non-null model.
        actionsPanel.setVisible(false);
    }

    private void switchTablePanel() {
        // For example, removing the last instance drops the size to 0, which hides the table and
        // shows the empty panel; adding one instance reverses this.
        if (table.getModel().getSize() > 0) {
            table.getView().setVisible(true);
            emptyPanel.setVisible(false);
        } else {
            table.getView().setVisible(false);
            emptyPanel.setVisible(true);
        }

        revalidate();
        repaint();
    }

    public ChartConfiguration getChartConfiguration() {
        return chartConfiguration;
    }

    /**
     * Must be called before initialize, which builds every component through this factory.
     */
    public void setUiFactory(IndicatorSettingsUIFactory uiFactory) {
        this.uiFactory = uiFactory;
    }

    public SearchField getSearchField() {
        return searchField;
    }

    public FilteredList<IndicatorItem> getIndicatorList() {
        return indicatorList;
    }

    public IndicatorsTree getIndicatorTree() {
        return indicatorTree;
    }

    public JButton getAddButton() {
        return addButton;
    }

    public JButton getClearButton() {
        return clearButton;
    }

    public EntityTableWrapper<TunableIndicatorModelHolder<TunableIndicatorModel>> getTable() {
        return table;
    }
}
