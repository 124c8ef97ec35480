/*
 * Builds the indicators panel from several parts: a search field, a scrollable picker that
 * switches between a flat list and a grouped tree, an add button, a header with a clear button, a
 * table of added indicator instances that swaps with an empty placeholder, and a settings area for
 * the chosen instance. Every widget comes from the injected IndicatorSettingsUIFactory, so
 * setUiFactory must be called before initialize, and initialize before selectIndicator. The
 * grouping choice lives in the chart settings: the grouping check box writes it, and the viewport,
 * expand check box and selections follow from it. Getters expose the built widgets so other code
 * can attach behaviour.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.dialog;

import com.fenvetro.dxchartpro.core.indicators.symbol.TunableIndicatorModel;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ChartControlsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJScrollPaneFactory;
import com.fenvetro.dxchartpro.swing.chart.indicators.popup.IndicatorItem;
import com.fenvetro.dxchartpro.swing.chart.indicators.popup.list.FilteredList;
import com.fenvetro.dxchartpro.swing.chart.indicators.popup.tree.IndicatorsTree;
import com.fenvetro.dxchartpro.swing.chart.indicators.popup.utils.JTreeUtil;
import com.fenvetro.dxchartpro.swing.chart.indicators.settings.IndicatorSettingsPanel;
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

public class IndicatorsPanel extends javax.swing.JPanel {

    /**
     * Supplies the MigLayout constraint strings and border widths used throughout this panel.
     */
    private static final StylesParser styles = StylesParser.instantiate();

    /*
     * Configuration
     */
    private ChartConfiguration chartConfiguration;
    /**
     * Must be set before initialize, because every widget below is created through it.
     */
    private IndicatorSettingsUIFactory uiFactory;

    private SearchField searchField;
    private FilteredList<IndicatorItem> indicatorList;
    private IndicatorsTree indicatorTree;
    private JButton addButton;

    /*
     * Table panel
     */
    private JButton clearButton;
    /**
     * Rows of added indicators. A listener on its model switches between this table and
     * emptyPanel.
     */
    private EntityTableWrapper<TunableIndicatorModelHolder<TunableIndicatorModel>> table;
    private javax.swing.JPanel emptyPanel;
    /**
     * BorderLayout holder that selectIndicator refills, with a name label on top and the settings
     * panel in the centre.
     */
    private javax.swing.JPanel settingsPanel;

    public IndicatorsPanel(ChartConfiguration chartConfiguration) {
        this.chartConfiguration = chartConfiguration;
    }

    public void setUiFactory(IndicatorSettingsUIFactory uiFactory) {
        this.uiFactory = uiFactory;
    }

    public void initialize() {
        // The table parts are built first because layoutComponents places the table view and
        // emptyPanel into the instances panel.
        initTablePanel();

        layoutComponents();

        setBorder(UIManager.getBorder("IndicatorsPanel.border"));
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

    /**
     * Always clears the previous settings. With null nothing replaces them and no revalidate
     * follows. With a model, a new settings panel from the factory is shown under a label carrying
     * the indicator's name.
     */
    public void selectIndicator(@Nullable TunableIndicatorModel studyModel) {
        settingsPanel.removeAll();

        if (studyModel != null) {
            IndicatorSettingsPanel panel = uiFactory.createIndicatorSettingsPanel(studyModel);

            String indicatorName = studyModel.getIndicatorSubscription().getIndicator().getName();

            settingsPanel.add(DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildIndicatorsPanelLabelId(indicatorName),
                    indicatorName), BorderLayout.NORTH);
            settingsPanel.add(panel, BorderLayout.CENTER);

            revalidate();
        }
    }

    private void initTablePanel() {
        emptyPanel = uiFactory.createEmptyPanel();

        table = uiFactory.createIndicatorInstanceTable();
        // Sets the initial visibility before any model event arrives. The listener then repeats it
        // on every table change; for example, removing the last row hides the table and shows
        // emptyPanel.
        switchTablePanel();
        table.getModel().addTableModelListener(e -> switchTablePanel());
    }

    private void layoutComponents() {
        setLayout(new MigLayout(styles.INDICATORS_PANEL_LAYOUT_CONSTRAINT));

        // These calls also set the MigLayout add order. initIndicatorsConfigurationPanel must run
        // before anything that uses indicatorTree or indicatorList, because it creates them.
        initSearchField();
        initIndicatorsConfigurationPanel();
        initAddButton();

        add(new JSeparator(SwingConstants.VERTICAL), styles.INDICATORS_PANEL_ADD_BUTTON_VERTICAL_SEPARATOR_CONSTRAINT);

        initHeaderPanel();
        initInstancesPanel(); // switchable table panel
        initSettingsPanel();
    }

    private void initSearchField() {
        searchField = uiFactory.createSearchField();
        searchField.getView().setBorder(null);
        searchField.setTooltipText(L10N.getMessage(IndicatorsMessageBundle.SEARCH_INDICATOR));

        add(searchField.getView(), styles.INDICATORS_PANEL_SEARCH_FIELD_VIEW_CONSTRAINT);
    }

    private void initIndicatorsConfigurationPanel() {
        // this panel will hold checkbox and expand component
        JComponent indicatorsConfigurationPanel = DxJPanelFactory.createJPanel(new MigLayout(styles.DEFAULT_RIGHT_EXPANSION_MARGIN_COMPONENT_LAYOUT_CONSTRAINT));

        Theme currentTheme = ThemeLoader.getCurrentTheme();

        // Added before the scroll pane, so the check-box row comes ahead of it in the layout
        // order.
        add(indicatorsConfigurationPanel);

        // Creates indicatorTree and indicatorList; the expand check box wired below needs the tree
        // to exist.
        final JScrollPane scrollPane = initAndGetScrollPane();

        setScrollPaneBorder(scrollPane, currentTheme.getAppBorderColor().toColor());

        // Runs on any property change of the scroll pane, such as after a theme switch, and
        // reapplies the border in the current theme colour. The equality check stops recursion:
        // setBorder fires a border change of its own, but by then the colours match. The cast
        // assumes the border was always set through setScrollPaneBorder.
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

        // Grouping toggle; the listener added below keeps the chart setting, the viewport and the
        // expand check box in step with it.
        final JCheckBox indicatorsGroupingCheckBox = uiFactory.createGroupCheckbox();
        indicatorsConfigurationPanel.add(indicatorsGroupingCheckBox);

        addActionListenerToGroupingCheckbox(indicatorsGroupingCheckBox, scrollPane, indicatorsConfigurationPanel, uiFactory);
    }

    private void setScrollPaneBorder(JScrollPane scrollPane, Color borderColor) {
        scrollPane.setBorder(
                BorderFactory.createMatteBorder(styles.THEME_INDICATOR_PANEL_BORDER_TOP,
                    styles.THEME_INDICATOR_PANEL_BORDER_LEFT, styles.THEME_INDICATOR_PANEL_BORDER_BOTTOM,
                    styles.THEME_INDICATOR_PANEL_BORDER_RIGHT, borderColor));
    }

    private void addActionListenerToGroupingCheckbox(final JCheckBox indicatorsGroupingCheckBox,
                                                     final JScrollPane scrollPane,
                                                     final JComponent indicatorsConfigurationPanel,
                                                     final IndicatorSettingsUIFactory uiFactory) {
        // Created once and reused, so toggling grouping adds and removes the same instance instead
        // of building new ones.
        JCheckBox expandCheckbox = uiFactory.createExpandGroupCheckbox(getIndicatorTree());

        indicatorsGroupingCheckBox.addItemListener(e -> {
            // The setting is written first because updateScrollPane and addOrRemoveExpandCheckbox
            // both read it back.
            chartConfiguration.getChartSettings().setShouldGroupIndicators(indicatorsGroupingCheckBox.isSelected());
            updateScrollPane(scrollPane, indicatorsConfigurationPanel);
            addOrRemoveExpandCheckbox(indicatorsConfigurationPanel, expandCheckbox);
        });

        // Initial sync with the stored setting, before the user toggles anything.
        addOrRemoveExpandCheckbox(indicatorsConfigurationPanel, expandCheckbox);
    }

    /**
     * Container.add moves a component that is already present instead of duplicating it, and
     * removing an absent component does nothing, so repeated calls leave at most one copy.
     */
    private void addOrRemoveExpandCheckbox(JComponent indicatorsConfigurationPanel, JCheckBox expandCheckbox) {
        if (chartConfiguration.getChartSettings().isShouldGroupIndicators()) {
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

        // Chooses the list or the tree from the current grouping setting.
        setScrollPaneViewPort(scrollPane);

        add(scrollPane, styles.INDICATORS_PANEL_SCROLLPANE_CONSTRAINT);
        return scrollPane;
    }

    /**
     * Revalidate and repaint the configuration panel so the added or removed expand check box
     * shows up.
     */
    private void updateScrollPane(final JScrollPane scrollPane, final Component panel) {
        setScrollPaneViewPort(scrollPane);
        panel.revalidate();
        panel.repaint();
    }

    /**
     * The selection in the view being hidden is cleared, so only the visible view keeps one.
     * Grouped mode also expands the tree's first level each time the tree is shown.
     */
    private void setScrollPaneViewPort(final JScrollPane scrollPane) {
        if (chartConfiguration.getChartSettings().isShouldGroupIndicators()) {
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
        add(addButton, styles.INDICATORS_PANEL_ADD_BUTTON_CONSTRAINT);
    }

    private void initHeaderPanel() {
        // Header row holding the localized title label and the clear button.
        JPanel headerPanel = DxJPanelFactory.createJPanel(new MigLayout(styles.INDICATORS_PANEL_HEADER_PANEL_LAYOUT_CONSTRAINT));

        String text = L10N.getMessage(ChartControlsMessageBundle.CURRENT_INDICATORS);

        headerPanel.add(DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildIndicatorsHeaderPanel(text), text),
                styles.INDICATORS_PANEL_HEADER_PANEL_LABEL_CONSTRAINT);

        clearButton = uiFactory.createClearButton();

        headerPanel.add(clearButton);

        add(headerPanel, styles.INDICATORS_PANEL_HEADER_PANEL_CONSTRAINT);
    }

    private void initInstancesPanel() {
        JPanel instancesPanel = DxJPanelFactory.createJPanel(new MigLayout(styles.INDICATORS_PANEL_INSTANCES_PANEL_LAYOUT_CONSTRAINT));
        // The "wrap" constraint ends the row, so the limit notice sits above the table.
        instancesPanel.add(DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildIndicatorsPanelLabelId(ApplicationConstants.LIMIT_INDICATORS_AMOUNT_TEXT),
                ApplicationConstants.LIMIT_INDICATORS_AMOUNT_TEXT), "wrap");
        instancesPanel.add(table.getView(), styles.INDICATORS_PANEL_INSTANCES_PANEL_TABLE_VIEW_CONSTRAINT);
        // The table view and the placeholder share this panel; switchTablePanel keeps exactly one
        // of them visible.
        instancesPanel.add(emptyPanel, styles.INDICATORS_PANEL_INSTANCES_PANEL_EMPTY_PANEL_CONSTRAINT);

        add(instancesPanel, styles.INDICATORS_PANEL_INSTANCES_PANEL_CONSTRAINT);
    }

    private void initSettingsPanel() {
        settingsPanel = DxJPanelFactory.createJPanel(new BorderLayout());

        add(settingsPanel, styles.INDICATORS_PANEL_SETTINGS_PANEL_CONSTRAINT);
    }

    private void switchTablePanel() {
        // Zero rows shows the placeholder; one or more shows the table. Revalidate and repaint
        // follow so the layout reflows after the swap.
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
}
