/*
 * Builds the Swing pieces of the indicator settings dialog: the search field, the grouping and
 * expand checkboxes, the indicator list and tree, the instance table, the buttons, the empty-state
 * panel and the per-indicator settings panel. The checkboxes start from the chart settings in the
 * held configuration and flip their tooltips as their selection changes. The settings panel is
 * wired so that each inputs panel and the indicator's selection model share an
 * IndicatorTunableSubscriptionListener. Every method returns new components; the configuration is
 * the only state kept between calls.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.dialog.impl;

import com.fenvetro.dxchartpro.core.indicators.StudyModel;
import com.fenvetro.dxchartpro.core.indicators.StudySelectionModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.TunableIndicatorModel;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ChartControlsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJButtonFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJCheckBoxFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;
import com.fenvetro.dxchartpro.swing.chart.indicators.dialog.IndicatorSettingsUIFactory;
import com.fenvetro.dxchartpro.swing.chart.indicators.dialog.SearchField;
import com.fenvetro.dxchartpro.swing.chart.indicators.dialog.TunableIndicatorModelHolder;
import com.fenvetro.dxchartpro.swing.chart.indicators.popup.IndicatorItem;
import com.fenvetro.dxchartpro.swing.chart.indicators.popup.list.FilteredList;
import com.fenvetro.dxchartpro.swing.chart.indicators.popup.list.HighlightingListCellRenderer;
import com.fenvetro.dxchartpro.swing.chart.indicators.popup.tree.IndicatorsTree;
import com.fenvetro.dxchartpro.swing.chart.indicators.popup.utils.JTreeUtil;
import com.fenvetro.dxchartpro.swing.chart.indicators.settings.IndicatorInputsPanel;
import com.fenvetro.dxchartpro.swing.chart.indicators.settings.IndicatorSettingsPanel;
import com.fenvetro.dxchartpro.swing.chart.indicators.settings.IndicatorStylePanel;
import com.fenvetro.dxchartpro.swing.indicator.IndicatorTunableSubscriptionListener;
import com.fenvetro.dxchartpro.swing.table.EntityTableWrapper;
import com.fenvetro.dxchartpro.swing.table.impl.ColumnDescriptor;
import com.fenvetro.dxchartpro.swing.table.impl.DefaultEntityTableWrapper;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeel;
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeelComponentType;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.border.LineBorder;
import javax.swing.tree.DefaultTreeCellRenderer;

public class DefaultIndicatorSettingsUIFactory implements IndicatorSettingsUIFactory {

    private static final StylesParser styles = StylesParser.instantiate();

    /**
     * Read only when a checkbox is created, so later changes to the chart settings do not update
     * existing checkboxes.
     */
    private ChartConfiguration chartConfiguration;

    public DefaultIndicatorSettingsUIFactory(ChartConfiguration chartConfiguration) {
        this.chartConfiguration = chartConfiguration;
    }

    @Override
    public SearchField createSearchField() {
        return new DefaultSearchField();
    }

    @Override
    public JCheckBox createGroupCheckbox() {
        JCheckBox indicatorsGroupingCheckBox =
            DxJCheckBoxFactory.createJCheckBox(L10N.getMessage(IndicatorsMessageBundle.GROUP_INDICATORS));
        indicatorsGroupingCheckBox.setSelected(chartConfiguration.getChartSettings().isShouldGroupIndicators());
        // The tooltip names what the next click does: a selected box offers to disable grouping,
        // and a clear box offers to group.
        indicatorsGroupingCheckBox
            .setToolTipText(indicatorsGroupingCheckBox.isSelected() ? L10N.getMessage(IndicatorsMessageBundle.DISABLE_GROUP_INDICATORS) : L10N.getMessage(
                IndicatorsMessageBundle.GROUP_INDICATORS));
        // A ChangeListener also fires on hover and press; those events just recompute the same
        // tooltip.
        indicatorsGroupingCheckBox.addChangeListener(e ->
            indicatorsGroupingCheckBox.setToolTipText(
                indicatorsGroupingCheckBox.isSelected() ?
                    L10N.getMessage(IndicatorsMessageBundle.DISABLE_GROUP_INDICATORS) :
                    L10N.getMessage(IndicatorsMessageBundle.GROUP_INDICATORS)));
        return indicatorsGroupingCheckBox;
    }

    @Override
    public JCheckBox createExpandGroupCheckbox(IndicatorsTree tree) {
        JCheckBox expandGroupsCheckbox = DxJCheckBoxFactory.createJCheckBox(L10N.getMessage(IndicatorsMessageBundle.EXPAND_INDICATORS_GROUP));
        expandGroupsCheckbox.setSelected(chartConfiguration.getChartSettings().isShouldExpandGroupOfIndicators());
        expandGroupsCheckbox
            .setToolTipText(expandGroupsCheckbox.isSelected() ? L10N.getMessage(IndicatorsMessageBundle.COLLAPSE_INDICATORS_GROUP) : L10N.getMessage(
                IndicatorsMessageBundle.EXPAND_INDICATORS_GROUP));
        expandGroupsCheckbox.addChangeListener(e ->
            expandGroupsCheckbox.setToolTipText(
                expandGroupsCheckbox.isSelected() ?
                    L10N.getMessage(IndicatorsMessageBundle.COLLAPSE_INDICATORS_GROUP) :
                    L10N.getMessage(IndicatorsMessageBundle.EXPAND_INDICATORS_GROUP)));
        // setSelected ran before this listener was attached, so the initial value from the
        // settings does not expand or collapse the tree. Only later toggles do.
        expandGroupsCheckbox.addItemListener(e ->
            JTreeUtil.setTreeExpandedState(tree, expandGroupsCheckbox.isSelected()));
        return expandGroupsCheckbox;
    }

    @Override
    public FilteredList<IndicatorItem> createIndicatorList() {
        ListCellRenderer<IndicatorItem> cellRenderer = new HighlightingListCellRenderer();
        FilteredList<IndicatorItem> result = new FilteredList<>();
        result.setCellRenderer(cellRenderer);
        // Single selection, so at most one indicator item is selected at a time.
        result.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Registering the list under four theme roles lets a theme switch recolour its text,
        // background, selection and border.
        ThemeLookAndFeel.addComponent(ThemeLookAndFeelComponentType.APP_TEXT, result);
        ThemeLookAndFeel.addComponent(ThemeLookAndFeelComponentType.APP_BACKGROUND, result);
        ThemeLookAndFeel.addComponent(ThemeLookAndFeelComponentType.APP_SELECTION_BACKGROUND, result);
        ThemeLookAndFeel.addComponent(ThemeLookAndFeelComponentType.APP_BORDER, result);
        return result;
    }

    @Override
    public IndicatorsTree createIndicatorsTree() {
        IndicatorsTree indicatorsTree = new IndicatorsTree();
        // The cast requires the tree's default renderer to be a DefaultTreeCellRenderer.
        DefaultTreeCellRenderer cellRenderer = (DefaultTreeCellRenderer) indicatorsTree.getCellRenderer();
        indicatorsTree.setOpaque(true);
        indicatorsTree.setCellRenderer(cellRenderer);
        // With the root hidden, the top-level groups appear as the first visible rows.
        indicatorsTree.setRootVisible(false);
        return indicatorsTree;
    }

    @Override
    public EntityTableWrapper<TunableIndicatorModelHolder<TunableIndicatorModel>> createIndicatorInstanceTable() {
        List<ColumnDescriptor<TunableIndicatorModelHolder<TunableIndicatorModel>>> columns =
            Arrays.asList(IndicatorInstanceTableColumn.values());
        EntityTableWrapper<TunableIndicatorModelHolder<TunableIndicatorModel>> wrapper =
            new DefaultEntityTableWrapper<>(columns);
        // Without a header, the column names from getName are never shown.
        wrapper.getTable().setTableHeader(null);
        return wrapper;
    }

    @Override
    public TunableIndicatorModelHolder<TunableIndicatorModel> createTableEntity(StudyModel studyModel) {
        // A StudyModel is accepted where the holder expects a TunableIndicatorModel.
        return new DefaultIndicatorModelHolderTunable<>(studyModel);
    }

    @Override
    public JButton createAddButton() {
        JButton addButton = DxJButtonFactory.createJButton(ChartControlsMessageBundle.ADD_SELECTED);
        addButton.setToolTipText(L10N.getMessage(IndicatorsMessageBundle.ADD_SELECTED_INDICATORS));
        return addButton;
    }

    @Override
    public JButton createClearButton() {
        JButton clearButton = DxJButtonFactory.createJButton(ChartControlsMessageBundle.CLEAR_ALL);
        clearButton.setToolTipText(L10N.getMessage(IndicatorsMessageBundle.CLEAR_ALL_INDICATORS));
        return clearButton;
    }

    @Override
    public JPanel createEmptyPanel() {
        JPanel panel = DxJPanelFactory.createJPanel(new GridBagLayout());
        String message = L10N.getMessage(ChartControlsMessageBundle.NO_INDICATORS);
        panel.add(DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildDefaultIndicatorSettingsUIFactoryLabelId(message), message));

        Color color = ThemeLoader.getCurrentTheme().getAppBorderColor().toColor();
        setPanelBorder(panel, color);

        // Any property change rechecks the border against the current theme's border colour, which
        // keeps the empty panel in step after a theme switch. setPanelBorder itself fires a border
        // change and re-enters this listener, but on that second pass the colours match and the
        // loop stops. The cast expects the border that setPanelBorder installs.
        panel.addPropertyChangeListener(evt -> {
            JPanel sourcePanel = (JPanel) evt.getSource();
            LineBorder border = (LineBorder) sourcePanel.getBorder();

            Color lineBorderColor = border.getLineColor();
            Color borderColor = ThemeLoader.getCurrentTheme().getAppBorderColor().toColor();

            if (!lineBorderColor.equals(borderColor)) {
                setPanelBorder(sourcePanel, borderColor);
            }
        });
        return panel;
    }

    @Override
    public IndicatorSettingsPanel createIndicatorSettingsPanel(TunableIndicatorModel tunableIndicatorModel) {
        IndicatorSettingsPanel panel = new IndicatorSettingsPanel(tunableIndicatorModel);
        // fillPanel runs before the inputs and style panels are looked up below.
        panel.fillPanel(null);

        StudySelectionModel plotSelectionModel = tunableIndicatorModel.getSelectionModel();

        IndicatorInputsPanel inputsPanel = panel.getIndicatorParameterInputsPanel();
        // Either sub-panel may be null and is wired only when present. The check also matters
        // because List.of rejects null elements.
        if (inputsPanel != null) {
            // Indicator input update listener
            addIndicatorTunableSubscriptionListener(tunableIndicatorModel, List.of(inputsPanel), plotSelectionModel);
        }

        // Indicator style update listener
        IndicatorStylePanel indicatorStylePanel = panel.getIndicatorStylePanel();
        if (indicatorStylePanel != null) {
            // Each style input panel gets its own listener, just as the inputs panel does.
            addIndicatorTunableSubscriptionListener(tunableIndicatorModel, indicatorStylePanel.getStyleInputPanels(),
                plotSelectionModel);
        }
        return panel;
    }

    private void addIndicatorTunableSubscriptionListener(TunableIndicatorModel tunableIndicatorModel,
                                                         List<IndicatorInputsPanel> inputsPanelList,
                                                         StudySelectionModel plotSelectionModel) {
        // Creates one listener per panel and registers it with both the panel and the shared
        // selection model. For example, one inputs panel and three style panels add four listeners
        // to the selection model, and none are removed here. A null entry still gets a listener on
        // the selection model but not on a panel.
        for (IndicatorInputsPanel inputsPanel : inputsPanelList) {
            IndicatorTunableSubscriptionListener listener = new IndicatorTunableSubscriptionListener(
                tunableIndicatorModel, inputsPanel, plotSelectionModel);

            if (inputsPanel != null) {
                inputsPanel.addListener(listener);
            }

            plotSelectionModel.addModelListener(listener);
        }
    }

    private void setPanelBorder(JComponent panel, Color color) {
        // The line thickness comes from the style settings; only the colour varies between calls.
        panel.setBorder(BorderFactory.createLineBorder(color,
            styles.DEFAULT_INDICATORS_SETTINGS_UI_FACTORY_PANEL_BORDER_THICKNESS));
    }
}
