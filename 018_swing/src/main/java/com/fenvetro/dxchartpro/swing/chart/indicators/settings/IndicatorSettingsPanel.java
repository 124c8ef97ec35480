/*
 * Builds the settings view for one indicator subscription. The top area shows the indicator's
 * plots, plot groups, vertical lines, chart bubbles, chart profiles and plot candles as
 * side-by-side columns. An optional tabbed pane below it holds parameter and style tabs.
 * createCenterPanel reads the indicator description from the model and splits its inputs by type
 * and relateTo into plain parameters, self-related colors and colors tied to other elements. It
 * builds a panel for each non-empty group. The panels it creates are kept in fields and exposed
 * through getters. The number of non-empty element categories sets the column width that every
 * column shares.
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

/**
 * The inherited model field supplies both the indicator subscription and the StudySelectionModel
 * that every column panel receives.
 */
public class IndicatorSettingsPanel extends TunableView<TunableIndicatorModel> {

    private static final StylesParser STYLES = StylesParser.instantiate();

    /**
     * Padding applied to every inputs panel and style panel this view builds.
     */
    private static final Border PANEL_BORDER = new EmptyBorder(
        STYLES.INDICATORS_PANEL_SETTINGS_SCROLL_PANE_COMPONENT_BORDER_TOP,
        STYLES.INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_LEFT,
        STYLES.INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_BOTTOM,
        STYLES.INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_RIGHT
    );

    /**
     * Size handed to JScrollPaneUtils for every scroll pane created here.
     */
    private static final Dimension SCROLLPANE_DIMENSION = new Dimension(
        STYLES.INDICATORS_PANEL_SETTINGS_SCROLL_PANE_WIDTH,
        STYLES.INDICATORS_PANEL_SETTINGS_SCROLL_PANE_HEIGHT
    );

    /**
     * Null until createCenterPanel runs, and null afterwards when the indicator has no non-color
     * inputs.
     */
    private IndicatorInputsPanel indicatorParameterInputsPanel;
    /**
     * Stays null when the style tab comes from addStyleTabForExistingPanels, because that method
     * keeps its panel in a local variable.
     */
    private IndicatorStylePanel indicatorStylePanel;
    /**
     * Holds color inputs whose relateTo is null or equal to their own id; null when there are
     * none.
     */
    private IndicatorInputsPanel indicatorUnlinkedColorsPanel;

    public IndicatorSettingsPanel(TunableIndicatorModel indicatorModel) {
        super(indicatorModel);
    }

    @Override
    protected Component createCenterPanel() {
        // Always created, but added to the result only when hasStylePanel is true.
        final JTabbedPane tabbedPane = new ChartTabbedPane();
        tabbedPane.setBackground(ThemeLoader.getCurrentTheme().getAppBackgroundColor().toColor());
        final ChartlessIndicatorSubscription sub = model.getIndicatorSubscription();
        final IndicatorDescription indicator = sub.getIndicator();
        final List<IndicatorInputDescription<?>> inputs = indicator.getInputs();
        // Resetting first means the getters never return panels left over from an earlier build of
        // this view.
        indicatorParameterInputsPanel = null;
        indicatorStylePanel = null;
        indicatorUnlinkedColorsPanel = null;
        if (!inputs.isEmpty()) {
            // Split inputs into plain parameters, colors related to other elements and self-related colors
            final List<IndicatorInputDescription<?>> parameters = new ArrayList<>();
            final List<IndicatorInputDescription<?>> inputColors = new ArrayList<>();
            final List<IndicatorInputDescription<?>> unlinkedInputColors = new ArrayList<>();
            // Example: a color with relateTo null and a color with relateTo equal to its own id
            // both go to unlinkedInputColors. A color with relateTo "plot1" goes to inputColors. A
            // non-color input such as an int length goes to parameters.
            inputs.forEach(x ->
            {
                if (x.getType().equals(ChartColor.class)) {
                    // A color input that relates to its own id or to nothing (null) goes to its own
                    // panel above the style panel; a color whose relateTo names another element
                    // is handed to IndicatorStylePanel instead.
                    if (x.getRelateTo() == null || Objects.equals(x.getId(), x.getRelateTo())) {
                        unlinkedInputColors.add(x);
                    } else {
                        inputColors.add(x);
                    }
                } else {
                    parameters.add(x);
                }
            });

            // The parameters tab is added before the style tab, so it appears first when both
            // exist.
            if (!parameters.isEmpty()) {
                indicatorParameterInputsPanel = new IndicatorInputsPanel(parameters,
                    sub.getPack().getName()
                );
                // Seeds the editors with the subscription's current input values.
                indicatorParameterInputsPanel.setInputValues(sub.getInputValues());
                indicatorParameterInputsPanel.setBorder(PANEL_BORDER);
                tabbedPane.setBorder(buildBorderForScrollBarAlignment());
                tabbedPane.addTab(L10N.getMessage(ChartControlsMessageBundle.PARAMETERS_TAB), createScrollPane(indicatorParameterInputsPanel));
            }
            // A style tab is needed when the indicator has any drawable category or tunable price
            // colors, or when any color input exists.
            if (isStylesActive(indicator) || !unlinkedInputColors.isEmpty() || !inputColors.isEmpty()) {
                final JPanel aggregationPanel = new JPanel();
                aggregationPanel.setLayout(new BoxLayout(aggregationPanel, BoxLayout.Y_AXIS));
                if (!unlinkedInputColors.isEmpty()) {
                    indicatorUnlinkedColorsPanel = new IndicatorInputsPanel(unlinkedInputColors,
                        sub.getPack().getName());

                    indicatorUnlinkedColorsPanel.setInputValues(sub.getInputValues());
                    indicatorUnlinkedColorsPanel.setBorder(PANEL_BORDER);
                    aggregationPanel.add(indicatorUnlinkedColorsPanel);
                }
                if (isStylesActive(indicator) || !inputColors.isEmpty()) {
                    // The separator only appears when both the unlinked colors panel and the style
                    // panel sit in the tab.
                    if (indicatorUnlinkedColorsPanel != null) {
                        aggregationPanel.add(new JSeparator());
                    }
                    // Only colors linked to other elements reach IndicatorStylePanel; self-related
                    // colors were already placed above.
                    indicatorStylePanel = new IndicatorStylePanel(model, inputColors);
                    indicatorStylePanel.setBorder(PANEL_BORDER);
                    aggregationPanel.add(indicatorStylePanel);
                }
                tabbedPane.setBorder(buildBorderForScrollBarAlignment());
                tabbedPane.addTab(L10N.getMessage(ChartControlsMessageBundle.STYLE_TAB), createScrollPane(aggregationPanel));
            }
        } else if (isStylesActive(indicator)) {
            // With no inputs there are no input colors, so an empty list is passed.
            addStyleTabForExistingPanels(tabbedPane, new ArrayList<>());
        }

        final JComponent result = DxJPanelFactory.createJPanel(new GridBagLayout());
        // Worked example: with a tabbed pane, extra vertical space splits 0.4 to the element
        // columns and 0.6 to the tabs. Without one, the columns take all of it with weight 1.
        final boolean hasStylePanel = isStylesActive(indicator) || !inputs.isEmpty();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        // REMAINDER puts each added component on its own row, so the two parts stack vertically.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weighty = hasStylePanel ? 0.4 : 1;
        gbc.weightx = 1;
        result.add(createIndicatorSettingsPanel(indicator, model.getSelectionModel()), gbc);
        if (hasStylePanel) {
            gbc.weighty = 0.6;
            result.add(tabbedPane, gbc);
        }
        return result;
    }

    @NotNull
    private static EmptyBorder buildBorderForScrollBarAlignment() {
        return new EmptyBorder(
            STYLES.INDICATORS_PANEL_SETTINGS_TAB_PANE_SCROLL_ALIGN_BORDER_TOP,
            STYLES.INDICATORS_PANEL_SETTINGS_TAB_PANE_SCROLL_ALIGN_BORDER_LEFT,
            STYLES.INDICATORS_PANEL_SETTINGS_TAB_PANE_SCROLL_ALIGN_BORDER_BOTTOM,
            STYLES.INDICATORS_PANEL_SETTINGS_TAB_PANE_SCROLL_ALIGN_BORDER_RIGHT
        );
    }

    /**
     * True when at least one element category is non-empty, or when price colors can be tuned.
     */
    private static boolean isStylesActive(IndicatorDescription indicator) {
        // WARNING. If any panel will be added that should be placed in the same tab with style
        // panel, please make sure its contents are placed in a scroll pane
        return columnsCount(indicator) > 0 || hasTunablePriceColors(indicator);
    }

    /**
     * Requires the indicator to override color settings and to have a ChartColor input whose
     * relateTo matches "priceColor" ignoring case. A null relateTo never matches.
     */
    private static boolean hasTunablePriceColors(IndicatorDescription indicator) {
        if (!indicator.isDoesIndicatorOverrideColorSettings()) {
            return false;
        }
        return indicator.getInputs().stream().anyMatch(x ->
            x.getType().equals(ChartColor.class) && "priceColor".equalsIgnoreCase(x.getRelateTo()));
    }

    /**
     * The scroll pane is always built, but the style tab is only added when the style panel
     * produced at least one sub-panel.
     */
    private void addStyleTabForExistingPanels(JTabbedPane tabbedPane, List<IndicatorInputDescription<?>> inputColors) {
        IndicatorStylePanel indicatorStylePanel = new IndicatorStylePanel(model, inputColors);
        indicatorStylePanel.setBorder(PANEL_BORDER);
        JScrollPane scrollPane = createScrollPane(indicatorStylePanel);
        if (!indicatorStylePanel.getPanels().isEmpty()) {
            tabbedPane.setBorder(buildBorderForScrollBarAlignment());
            tabbedPane.addTab(L10N.getMessage(ChartControlsMessageBundle.STYLE_TAB), scrollPane);
        }
    }

    /**
     * Top area: an optional notice when the indicator overrides color settings, followed by the
     * scrolled row of element columns.
     */
    private static Component createIndicatorSettingsPanel(IndicatorDescription indicator,
        StudySelectionModel selectionModel) {

        final JPanel root = DxJPanelFactory.createJPanel();
        root.setBorder(buildBorderForScrollBarAlignment());
        root.setLayout(new BoxLayout(root, BoxLayout.Y_AXIS));
        if (indicator.isDoesIndicatorOverrideColorSettings()) {
            final String message = L10N.getMessage(IndicatorsMessageBundle.INDICATOR_OVERRIDES_COLOR);
            root.add(DxJLabelFactory.createJLabel(
                JLabelUpdateIdUtil.buildIndicatorSettingsPanelLabelId(message), message));
        }
        final JScrollPane scrollPane = createScrollPane(createIndicatorPlotSettingsPanel(indicator, selectionModel));
        scrollPane.revalidate();
        root.add(scrollPane);
        return root;
    }

    /**
     * Adds one column per non-empty category, left to right, in a fixed order: plots, plot groups,
     * vertical lines, bubbles, profiles, candles.
     */
    private static Component createIndicatorPlotSettingsPanel(IndicatorDescription indicator,
        StudySelectionModel selectionModel) {

        final JPanel result = DxJPanelFactory.createJPanel();
        result.setLayout(new BoxLayout(result, BoxLayout.X_AXIS));
        // Left-aligns this row inside the parent's vertical BoxLayout.
        result.setAlignmentX(0);
        // Every column gets the same width, derived from how many columns will be shown.
        final int columnWidth = getColumnWidthInSymbols(columnsCount(indicator));
        final List<IndicatorPlotDescription> plots = indicator.getPlots();
        if (!plots.isEmpty()) {
            JComponent panel = new IndicatorPlotsPanel(plots, selectionModel, columnWidth);
            // An alignmentY of 0 top-aligns the columns inside the horizontal BoxLayout, so
            // shorter columns do not float to the middle.
            panel.setAlignmentY(0);
            result.add(panel);
        }
        final List<IndicatorPlotGroupDescription> plotGroups = indicator.getPlotGroups();
        if (!plotGroups.isEmpty()) {
            JComponent panel = new IndicatorPlotGroupsPanel(plotGroups, selectionModel, columnWidth);
            panel.setAlignmentY(0);
            result.add(panel);
        }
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
     * Counts the non-empty categories, giving a value from 0 to 6. It must stay in step with the
     * columns that createIndicatorPlotSettingsPanel actually adds.
     */
    private static int columnsCount(IndicatorDescription indicator) {
        // WARNING. If any panel is added that should be taken into calculation for amount of
        // columns, please increase column calculation logic here.
        return  (indicator.getPlots().isEmpty() ? 0: 1)+
            (indicator.getPlotGroups().isEmpty() ? 0: 1) +
            (indicator.getVerticalLines().isEmpty() ? 0: 1) +
            (indicator.getChartBubbles().isEmpty() ? 0: 1) +
            (indicator.getChartProfiles().isEmpty() ? 0: 1) +
            (indicator.getPlotCandles().isEmpty() ? 0: 1);
    }

    /**
     * Column width is measured in symbols. Examples: 0 or 1 column gives 40, 2 give 20 each (40
     * total), 3 give 12 each (36), and 4 to 6 give 10 each.
     */
    private static int getColumnWidthInSymbols(int columnsCount) {
        if (columnsCount < 2) {
            return 40;
        } else if (columnsCount == 2) {
            return 20;
        } else if (columnsCount == 3) {
            return 12;
        }
        return 10;
    }

    private static <T extends IndicatorMetadata> void addDescriptionsToPanel(List<T> items,
        StudySelectionModel selectionModel, Container target, String typeName, int columnWidth) {
        // Empty lists add no column, which keeps the layout consistent with columnsCount.
        if (!items.isEmpty()) {
            JComponent panel = new IndicatorCommonDescriptionsPanel(items, selectionModel, typeName, columnWidth);
            panel.setAlignmentY(0);
            target.add(panel);
        }
    }

    @NotNull
    private static JScrollPane createScrollPane(Component content) {
        return JScrollPaneUtils.createScrollPane(content, SCROLLPANE_DIMENSION);
    }

    /**
     * May return null if the center panel has not been built or the indicator has no parameter
     * inputs.
     */
    public IndicatorInputsPanel getIndicatorParameterInputsPanel() {
        return indicatorParameterInputsPanel;
    }

    /**
     * May return null when there is no style tab, or when the indicator has no inputs at all.
     */
    public IndicatorStylePanel getIndicatorStylePanel() {
        return indicatorStylePanel;
    }

    /**
     * May return null when no self-related color inputs exist.
     */
    public IndicatorInputsPanel getIndicatorUnlinkedColorsPanel() {
        return indicatorUnlinkedColorsPanel;
    }
}
