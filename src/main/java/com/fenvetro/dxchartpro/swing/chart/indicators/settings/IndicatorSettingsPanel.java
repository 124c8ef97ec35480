/*
 * Builds the settings view for one indicator subscription. The top area shows plots and other
 * output kinds side by side in columns. Below it, a tabbed pane holds a Parameters tab for
 * non-color inputs and a Style tab for color inputs and style settings. createCenterPanel sorts
 * the inputs into three groups and builds a panel for each group that is not empty. It stores
 * those panels in fields that the public getters expose. columnsCount drives both whether styles
 * are active and how wide each show/hide column is.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.settings;

import com.fenvetro.dxchartpro.core.indicators.StudySelectionModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.TunableIndicatorModel;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorMetadata;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotGroupDescription;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ChartControlsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;
import com.fenvetro.dxchartpro.swing.ui.ChartTabbedPane;
import com.fenvetro.dxchartpro.swing.ui.TunableView;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;
import com.fenvetro.dxchartpro.swing.util.JScrollPaneUtils;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import org.jetbrains.annotations.NotNull;

public class IndicatorSettingsPanel extends TunableView<TunableIndicatorModel> {

    private static final StylesParser STYLES = StylesParser.instantiate();

    /**
     * Every inputs panel and style panel built here uses this border.
     */
    private static final Border PANEL_BORDER = new EmptyBorder(
        STYLES.INDICATORS_PANEL_SETTINGS_SCROLL_PANE_COMPONENT_BORDER_TOP,
        STYLES.INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_LEFT,
        STYLES.INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_BOTTOM,
        STYLES.INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_RIGHT
    );

    /**
     * A fixed preferred size for every scroll pane made by createScrollPane.
     */
    private static final Dimension SCROLLPANE_DIMENSION = new Dimension(
        STYLES.INDICATORS_PANEL_SETTINGS_SCROLL_PANE_WIDTH, STYLES.INDICATORS_PANEL_SETTINGS_SCROLL_PANE_HEIGHT
    );

    /**
     * These three fields are set only inside createCenterPanel. Each one stays null when its kind
     * of input is absent.
     */
    private IndicatorInputsPanel indicatorParameterInputsPanel;
    private IndicatorStylePanel indicatorStylePanel;
    private IndicatorInputsPanel indicatorUnlinkedColorsPanel;

    public IndicatorSettingsPanel(TunableIndicatorModel indicatorModel) {
        super(indicatorModel);
    }

    @Override
    protected Component createCenterPanel() {
        JTabbedPane tabbedPane = new ChartTabbedPane();
        tabbedPane.setBackground(ThemeLoader.getCurrentTheme().getAppBackgroundColor().toColor());

        ChartlessIndicatorSubscription sub = model.getIndicatorSubscription();
        IndicatorDescription indicator = sub.getIndicator();
        List<IndicatorInputDescription<?>> inputs = indicator.getInputs();

        // Cleared first so that a rebuild never leaves a getter returning a panel from an earlier
        // input set.
        indicatorParameterInputsPanel = null;
        indicatorStylePanel = null;
        indicatorUnlinkedColorsPanel = null;

        if (!inputs.isEmpty()) {
            List<IndicatorInputDescription<?>> parameters = new ArrayList<>();
            List<IndicatorInputDescription<?>> inputColors = new ArrayList<>();
            List<IndicatorInputDescription<?>> unlinkedInputColors = new ArrayList<>();

            // Color inputs whose relateTo value is null or equals their id are treated as unlinked
            // and shown on their own; other color inputs go to the style panel, and all non-color
            // inputs become parameters.
            inputs.forEach(x -> {
                // Exact class equality is used, so only inputs typed exactly as ChartColor count
                // as colors; everything else becomes a parameter.
                if (x.getType().equals(ChartColor.class)) {
                    // For example, an input with id "fill" and relateTo "fill" is unlinked. With
                    // relateTo "plot1" it goes to the style panel instead.
                    if (x.getRelateTo() == null || Objects.equals(x.getId(), x.getRelateTo())) {
                        unlinkedInputColors.add(x);
                    } else {
                        inputColors.add(x);
                    }
                } else {
                    parameters.add(x);
                }
            });

            if (!parameters.isEmpty()) {
                indicatorParameterInputsPanel = new IndicatorInputsPanel(parameters, sub.getPack().getName());
                indicatorParameterInputsPanel.setInputValues(sub.getInputValues());
                indicatorParameterInputsPanel.setBorder(PANEL_BORDER);

                // The same alignment border is set again before each tab is added, so the result
                // does not depend on which tabs exist.
                tabbedPane.setBorder(buildBorderForScrollBarAlignment());
                tabbedPane.addTab(
                    L10N.getMessage(ChartControlsMessageBundle.PARAMETERS_TAB),
                    createScrollPane(indicatorParameterInputsPanel)
                );
            }

            // A Style tab is built if any color input exists, even when the indicator has no
            // output columns and no tunable price colors.
            if (isStylesActive(indicator) || !unlinkedInputColors.isEmpty() || !inputColors.isEmpty()) {
                JPanel aggregationPanel = new JPanel();
                aggregationPanel.setLayout(new BoxLayout(aggregationPanel, BoxLayout.Y_AXIS));

                if (!unlinkedInputColors.isEmpty()) {
                    indicatorUnlinkedColorsPanel =
                        new IndicatorInputsPanel(unlinkedInputColors, sub.getPack().getName());
                    indicatorUnlinkedColorsPanel.setInputValues(sub.getInputValues());
                    indicatorUnlinkedColorsPanel.setBorder(PANEL_BORDER);
                    aggregationPanel.add(indicatorUnlinkedColorsPanel);
                }

                if (isStylesActive(indicator) || !inputColors.isEmpty()) {
                    // The separator goes only between the two panels, so a lone style panel has
                    // none above it.
                    if (indicatorUnlinkedColorsPanel != null) {
                        aggregationPanel.add(new JSeparator());
                    }
                    // When isStylesActive is true but inputColors is empty, the style panel is
                    // still built and receives an empty color list.
                    indicatorStylePanel = new IndicatorStylePanel(model, inputColors);
                    indicatorStylePanel.setBorder(PANEL_BORDER);
                    aggregationPanel.add(indicatorStylePanel);
                }

                tabbedPane.setBorder(buildBorderForScrollBarAlignment());
                tabbedPane.addTab(
                    L10N.getMessage(ChartControlsMessageBundle.STYLE_TAB),
                    createScrollPane(aggregationPanel)
                );
            }

        } else if (isStylesActive(indicator)) {
            // This branch runs when there are no inputs. The panel built here stays local, so
            // getIndicatorStylePanel still returns null afterwards.
            addStyleTabForExistingPanels(tabbedPane, new ArrayList<>());
        }

        JComponent result = DxJPanelFactory.createJPanel(new GridBagLayout());
        // A non-empty input list always means at least one tab was added above. Without inputs,
        // the tab pane is still placed when styles are active, even if the style panel had no
        // sub-panels and so added no tab.
        boolean hasStylePanel = isStylesActive(indicator) || !inputs.isEmpty();
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        // With a tab pane present, the top area gets 0.4 of the extra height and the tabs get 0.6.
        // Without one, the top area takes all of it.
        gbc.weighty = hasStylePanel ? 0.4 : 1.0;
        gbc.weightx = 1.0;

        result.add(createIndicatorSettingsPanel(indicator, model.getSelectionModel()), gbc);

        if (hasStylePanel) {
            gbc.weighty = 0.6;
            result.add(tabbedPane, gbc);
        }

        return result;
    }

    @NotNull
    private static EmptyBorder buildBorderForScrollBarAlignment() {
        // Number of blank pixels to miss scroll bar of inner scroll panels.
        return new EmptyBorder(STYLES.INDICATORS_PANEL_SETTINGS_TAB_PANE_SCROLL_ALIGN_BORDER_TOP,
                               STYLES.INDICATORS_PANEL_SETTINGS_TAB_PANE_SCROLL_ALIGN_BORDER_LEFT,
                               STYLES.INDICATORS_PANEL_SETTINGS_TAB_PANE_SCROLL_ALIGN_BORDER_BOTTOM,
                               STYLES.INDICATORS_PANEL_SETTINGS_TAB_PANE_SCROLL_ALIGN_BORDER_RIGHT);
    }

    private static boolean isStylesActive(IndicatorDescription indicator) {
        // Styles count as active when the indicator has at least one output column, or when its
        // color inputs can tune price colors.
        return columnsCount(indicator) > 0 || hasTunablePriceColors(indicator);
    }

    private static boolean hasTunablePriceColors(IndicatorDescription indicator) {
        // Price-color inputs count only for indicators that override color settings. The relateTo
        // match against "priceColor" ignores case.
        if (!indicator.isDoesIndicatorOverrideColorSettings()) {
            return false;
        }
        return indicator.getInputs().stream().anyMatch(x -> {
            return x.getType().equals(ChartColor.class)
                && "priceColor".equalsIgnoreCase(x.getRelateTo());
        });
    }

    private void addStyleTabForExistingPanels(JTabbedPane tabbedPane,
                                              List<IndicatorInputDescription<?>> inputColors) {
        IndicatorStylePanel indicatorStylePanel = new IndicatorStylePanel(model, inputColors);
        indicatorStylePanel.setBorder(PANEL_BORDER);
        JScrollPane scrollPane = createScrollPane(indicatorStylePanel);
        // The scroll pane is always created, but the tab is added only if the style panel ended up
        // with sub-panels.
        if (!indicatorStylePanel.getPanels().isEmpty()) {
            tabbedPane.setBorder(buildBorderForScrollBarAlignment());
            tabbedPane.addTab(L10N.getMessage(ChartControlsMessageBundle.STYLE_TAB), scrollPane);
        }
    }

    private static Component createIndicatorSettingsPanel(IndicatorDescription indicator,
        StudySelectionModel selectionModel)
    {
        JPanel root = DxJPanelFactory.createJPanel();
        root.setBorder(buildBorderForScrollBarAlignment());
        root.setLayout(new BoxLayout(root, BoxLayout.Y_AXIS));

        // The override notice sits above the plot settings. It appears only for indicators that
        // override color settings.
        if (indicator.isDoesIndicatorOverrideColorSettings()) {
            String message = L10N.getMessage(IndicatorsMessageBundle.INDICATOR_OVERRIDES_COLOR);
            String id = JLabelUpdateIdUtil.buildIndicatorSettingsPanelLabelId(message);
            root.add(DxJLabelFactory.createJLabel(id, message));
        }

        JScrollPane scrollPane = createScrollPane(createIndicatorPlotSettingsPanel(indicator, selectionModel));
        scrollPane.revalidate();
        root.add(scrollPane);

        return root;
    }

    private static Component createIndicatorPlotSettingsPanel(IndicatorDescription indicator,
        StudySelectionModel selectionModel)
    {
        JPanel result = DxJPanelFactory.createJPanel();
        result.setLayout(new BoxLayout(result, BoxLayout.X_AXIS));
        result.setAlignmentX(Component.LEFT_ALIGNMENT);

        // All columns share one width, taken from how many output kinds are non-empty.
        int columnWidth = getColumnWidthInSymbols(columnsCount(indicator));

        List<IndicatorPlotDescription> plots = indicator.getPlots();
        if (!plots.isEmpty()) {
            JComponent panel = new IndicatorPlotsPanel(plots, selectionModel, columnWidth);
            panel.setAlignmentY(Component.TOP_ALIGNMENT);
            result.add(panel);
        }

        List<IndicatorPlotGroupDescription> plotGroups = indicator.getPlotGroups();
        if (!plotGroups.isEmpty()) {
            JComponent panel = new IndicatorPlotGroupsPanel(plotGroups, selectionModel, columnWidth);
            panel.setAlignmentY(Component.TOP_ALIGNMENT);
            result.add(panel);
        }

        // Each of these four calls adds a column only when its list is non-empty. The columns are
        // added in this fixed order after plots and plot groups.
        addDescriptionsToPanel(indicator.getVerticalLines(), selectionModel, result,
                               L10N.getMessage(IndicatorsMessageBundle.VERTICAL_LINES), columnWidth);
        addDescriptionsToPanel(indicator.getChartBubbles(), selectionModel, result,
                               L10N.getMessage(IndicatorsMessageBundle.CHART_BUBBLES), columnWidth);
        addDescriptionsToPanel(indicator.getChartProfiles(), selectionModel, result,
                               L10N.getMessage(IndicatorsMessageBundle.CHART_PROFILES), columnWidth);
        addDescriptionsToPanel(indicator.getPlotCandles(), selectionModel, result,
                               L10N.getMessage(IndicatorsMessageBundle.PLOT_CANDLES), columnWidth);

        return result;
    }

    /**
     * Adds 1 for each non-empty output kind, so the result is between 0 and 7. For example, plots
     * plus vertical lines gives 2.
     */
    private static int columnsCount(IndicatorDescription indicator) {
        return ((indicator.getPlots().isEmpty()) ? 0 : 1) +
            ((indicator.getLabels().isEmpty()) ? 0 : 1) +
            ((indicator.getPlotGroups().isEmpty()) ? 0 : 1) +
            ((indicator.getVerticalLines().isEmpty()) ? 0 : 1) +
            ((indicator.getChartBubbles().isEmpty()) ? 0 : 1) +
            ((indicator.getChartProfiles().isEmpty()) ? 0 : 1) +
            ((indicator.getPlotCandles().isEmpty()) ? 0 : 1);
    }

    private static int getColumnWidthInSymbols(int columnsCount) {
        // Counts of 0 or 1 map to 40, 2 maps to 20, 3 maps to 12, and 4 through 7 map to 10. Each
        // extra column narrows the others.
        if (columnsCount < 2) {
            return 40;
        } else if (columnsCount == 2) {
            return 20;
        } else if (columnsCount == 3) {
            return 12;
        }
        return 10;
    }

    /**
     * The same column builder is shared by every output kind that extends IndicatorMetadata. An
     * empty list adds nothing to target.
     */
    private static <T extends IndicatorMetadata> void addDescriptionsToPanel(
        List<T> items, StudySelectionModel selectionModel,
        Container target, String typeName, int showHideColumnWidth
    ) {
        if (!items.isEmpty()) {
            JComponent panel =
                new IndicatorCommonDescriptionsPanel(items, selectionModel, typeName, showHideColumnWidth);
            panel.setAlignmentY(Component.TOP_ALIGNMENT);
            target.add(panel);
        }
    }

    @NotNull
    private static JScrollPane createScrollPane(Component content) {
        return JScrollPaneUtils.createScrollPane(content, SCROLLPANE_DIMENSION);
    }

    /**
     * These getters return null until createCenterPanel has run, and also when the matching inputs
     * do not exist.
     */
    public IndicatorInputsPanel getIndicatorParameterInputsPanel() {
        return indicatorParameterInputsPanel;
    }

    public IndicatorStylePanel getIndicatorStylePanel() {
        return indicatorStylePanel;
    }

    public IndicatorInputsPanel getIndicatorUnlinkedColorsPanel() {
        return indicatorUnlinkedColorsPanel;
    }
}
