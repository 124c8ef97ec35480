/*
 * Builds the body of an indicator's tuning view from its description: a tab pane with a Parameters
 * tab for ordinary inputs and a Style tab for element colors and looks, placed under a strip
 * listing the indicator's plots, plot groups, vertical lines and chart bubbles. createCenterPanel
 * reads the subscription from the inherited model, splits the inputs between the two tabs and
 * fills the two panel fields the getters expose. Each call rebuilds the panels and first resets
 * both fields to null, so a getter returns null whenever its tab was not built that way.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.settings;

import com.fenvetro.dxchartpro.core.indicators.StudySelectionModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.TunableIndicatorModel;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotGroupDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorVerticalLineDescription;
import com.fenvetro.dxchartpro.indicator.api.chartbubbles.IndicatorChartBubbleDescription;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ChartControlsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJScrollPaneFactory;
import com.fenvetro.dxchartpro.swing.ui.ChartTabbedPane;
import com.fenvetro.dxchartpro.swing.ui.TunableView;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import org.jetbrains.annotations.NotNull;

/**
 * A panel that holds inputs and styles of a custom tune study
 */
public class IndicatorSettingsPanel extends TunableView<TunableIndicatorModel> {

    private static final StylesParser STYLES = StylesParser.instantiate();
    /**
     * Padding around the content of both tabs; its top comes from the scroll-pane setting while
     * the other three sides reuse the plot color panel values.
     */
    private static final Border PANEL_BORDER = new EmptyBorder(STYLES.INDICATORS_PANEL_SETTINGS_SCROLL_PANE_COMPONENT_BORDER_TOP,
        STYLES.INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_LEFT,
        STYLES.INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_BOTTOM,
        STYLES.INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_RIGHT);
    /**
     * Panel of ordinary inputs shown on the Parameters tab; null when the indicator has no such
     * input or before createCenterPanel runs.
     */
    private IndicatorInputsPanel indicatorParameterInputsPanel;
    /**
     * Set only in the branch with inputs; stays null when the Style tab is made by
     * addStyleTabForExistingPanels, which keeps its panel only inside the tab.
     */
    private IndicatorStylePanel indicatorStylePanel;


    public IndicatorSettingsPanel(TunableIndicatorModel indicatorModel) {
        super(indicatorModel);
    }

    public IndicatorInputsPanel getIndicatorParameterInputsPanel() {
        return indicatorParameterInputsPanel;
    }

    public IndicatorStylePanel getIndicatorStylePanel() {
        return indicatorStylePanel;
    }

    @Override
    protected Component createCenterPanel() {
        JTabbedPane tabbedPane = new ChartTabbedPane();
        ChartlessIndicatorSubscription subscription = model.getIndicatorSubscription();
        IndicatorDescription indicator = subscription.getIndicator();
        List<IndicatorInputDescription<?>> inputs = indicator.getInputs();

        // Reset so a rebuild never leaves a panel from a previous call behind a getter.
        indicatorParameterInputsPanel = null;
        indicatorStylePanel = null;
        if(!inputs.isEmpty()) {
            List<IndicatorInputDescription<?>> parameters = new ArrayList<>();
            List<IndicatorInputDescription<?>> inputColors = new ArrayList<>();
            // Inputs of type ChartColor related to an element go to the Style tab and everything
            // else (a color related to nothing too) goes to the Parameters tab, so no input
            // appears on both tabs.
            inputs.forEach(x -> {
                if (x.getType().equals(ChartColor.class) && x.getRelateTo() != null) {
                    inputColors.add(x);
                } else {
                    parameters.add(x);
                }
            });
            // Example: inputs [length, lineColor related to "plot1"] give parameters [length] and
            // inputColors [lineColor], so the Parameters tab shows one field and the color lands
            // on the plot1 style page.
            if (!parameters.isEmpty()) {
                // The pack name is passed only for the parameter inputs; the style input panels
                // use the constructor without it.
                indicatorParameterInputsPanel = new IndicatorInputsPanel(parameters, subscription.getPack().getName());
                // Fields start from the subscription's current values, so the tab shows what is
                // applied now.
                indicatorParameterInputsPanel.setInputValues(subscription.getInputValues());
                indicatorParameterInputsPanel.setBorder(PANEL_BORDER);

                // The same alignment border is set each time a tab is added, so it holds whichever
                // tabs exist.
                tabbedPane.setBorder(buildBorderForScrollBarAlignment());
                tabbedPane.addTab(
                    L10N.getMessage(ChartControlsMessageBundle.PARAMETERS_TAB),
                    createScrollPane(indicatorParameterInputsPanel));
            }
            // In this branch the Style tab is added whenever anything is styleable, without
            // checking getPanels, unlike the no-input branch below.
            if (isStylesActive(indicator)) {
                indicatorStylePanel = new IndicatorStylePanel(model, inputColors);
                indicatorStylePanel.setBorder(PANEL_BORDER);

                tabbedPane.setBorder(buildBorderForScrollBarAlignment());
                tabbedPane.addTab(
                    L10N.getMessage(ChartControlsMessageBundle.STYLE_TAB),
                    createScrollPane(indicatorStylePanel));
            }
        } else {
            // With no inputs there are no colors to pass, so the style panel gets an empty list
            // and only element pages.
            if(isStylesActive(indicator)) {
                addStyleTabForExistingPanels(tabbedPane, new ArrayList<>());
            }
        }

        JPanel result = DxJPanelFactory.createJPanel(new BorderLayout());
        // The tab pane is left out when neither tab could apply; the element strip in NORTH is
        // always added.
        if(isStylesActive(indicator) || !inputs.isEmpty()){
            result.add(tabbedPane, BorderLayout.CENTER);
        }
        result.add(createIndicatorSettingsPanel(indicator, model.getSelectionModel()),
            BorderLayout.NORTH);

        return result;
    }

    @NotNull
    private static EmptyBorder buildBorderForScrollBarAlignment() {
        return new EmptyBorder(STYLES.INDICATORS_PANEL_SETTINGS_TAB_PANE_SCROLL_ALIGN_BORDER_TOP,
            STYLES.INDICATORS_PANEL_SETTINGS_TAB_PANE_SCROLL_ALIGN_BORDER_LEFT,
            STYLES.INDICATORS_PANEL_SETTINGS_TAB_PANE_SCROLL_ALIGN_BORDER_BOTTOM,
            STYLES.INDICATORS_PANEL_SETTINGS_TAB_PANE_SCROLL_ALIGN_BORDER_RIGHT);
    }

    /**
     * True when the indicator has any plot, plot group, vertical line, label or chart bubble, or a
     * tunable price color; decides whether a Style tab is built. Example: an indicator with inputs
     * but no elements gets only a Parameters tab.
     */
    private static boolean isStylesActive(IndicatorDescription indicator) {
        return !indicator.getPlots().isEmpty() ||
            !indicator.getPlotGroups().isEmpty() ||
            !indicator.getVerticalLines().isEmpty() ||
            !indicator.getLabels().isEmpty() ||
            !indicator.getChartBubbles().isEmpty() ||
            hasTunablePriceColors(indicator);
    }

    /**
     * Price colors count only when the indicator overrides the chart's color settings and some
     * ChartColor input relates to the price-color item, compared ignoring case; a null relateTo
     * does not match, since equalsIgnoreCase(null) is false.
     */
    private static boolean hasTunablePriceColors(IndicatorDescription indicator) {
        if (!indicator.isDoesIndicatorOverrideColorSettings()) {
            return false;
        }

        return indicator.getInputs().stream()
            .anyMatch(x -> x.getType().equals(ChartColor.class)
                && IndicatorStylePanel.PRICE_COLOR_ITEM.equalsIgnoreCase(x.getRelateTo()));
    }

    /**
     * Wraps a panel in a scroll pane with the standard settings size; callers may set another
     * preferred size afterwards.
     */
    private static JScrollPane createScrollPane(Component inputsPanel) {
        JScrollPane scrollPane = DxJScrollPaneFactory.createJScrollPane();
        scrollPane.setViewportView(inputsPanel);
        scrollPane.setPreferredSize(new Dimension(
            STYLES.INDICATORS_PANEL_SETTINGS_SCROLL_PANE_WIDTH,
            STYLES.INDICATORS_PANEL_SETTINGS_SCROLL_PANE_HEIGHT));
        scrollPane.revalidate();
        return scrollPane;
    }

    /**
     * Builds the Style tab when the indicator has no inputs; the tab is added only if the style
     * panel produced at least one page, and the panel is not stored in the indicatorStylePanel
     * field.
     */
    private void addStyleTabForExistingPanels(JTabbedPane tabbedPane,
        List<IndicatorInputDescription<?>> inputColors)
    {
        IndicatorStylePanel indicatorStylePanel = new IndicatorStylePanel(model, inputColors);
        indicatorStylePanel.setBorder(PANEL_BORDER);
        JScrollPane scrollPane = createScrollPane(indicatorStylePanel);
        if (!indicatorStylePanel.getPanels().isEmpty()) {
            tabbedPane.setBorder(buildBorderForScrollBarAlignment());
            tabbedPane.addTab(
                L10N.getMessage(ChartControlsMessageBundle.STYLE_TAB),
                scrollPane);
        }
    }


    /**
     * Builds the top strip: an optional notice that the indicator overrides color settings, then a
     * scroll pane holding the element lists, sized by the plot scroll-pane styles instead of the
     * defaults from createScrollPane.
     */
    private static Component createIndicatorSettingsPanel(IndicatorDescription indicator,
        StudySelectionModel selectionModel)
    {
        JPanel root = DxJPanelFactory.createJPanel();
        root.setBorder(buildBorderForScrollBarAlignment());
        root.setLayout(new BoxLayout(root, BoxLayout.Y_AXIS));
        if (indicator.isDoesIndicatorOverrideColorSettings()) {
            String message = L10N.getMessage(IndicatorsMessageBundle.INDICATOR_OVERRIDES_COLOR);
            root.add(DxJLabelFactory.createJLabel(JLabelUpdateIdUtil
                .buildIndicatorSettingsPanelLabelId(message), message));
        }
        JScrollPane scrollPane = createScrollPane(createIndicatorPlotSettingsPanel(indicator, selectionModel));
        scrollPane.setPreferredSize(new Dimension(
            STYLES.INDICATORS_PANEL_PLOT_SCROLL_PANE_WIDTH,
            STYLES.INDICATORS_PANEL_PLOT_SCROLL_PANE_HEIGHT));
        scrollPane.revalidate();
        root.add(scrollPane);

        return root;
    }

    /**
     * Lays the element lists side by side in a horizontal box, one column per non-empty kind in
     * the fixed order plots, plot groups, vertical lines, chart bubbles; labels get no column.
     * Each column gets the model's selection model, which the style panel also listens to in order
     * to show pages for selected elements.
     */
    private static Component createIndicatorPlotSettingsPanel(IndicatorDescription indicator,
        StudySelectionModel selectionModel)
    {
        JPanel result = DxJPanelFactory.createJPanel();
        result.setLayout(new BoxLayout(result, BoxLayout.X_AXIS));
        result.setAlignmentX(JPanel.LEFT_ALIGNMENT);
        List<IndicatorPlotDescription> plots = indicator.getPlots();
        if (!plots.isEmpty()) {
            JComponent panel = new IndicatorPlotsPanel(plots, selectionModel);
            // Top alignment keeps columns of different heights flush at the top of the horizontal
            // box.
            panel.setAlignmentY(JPanel.TOP_ALIGNMENT);
            result.add(panel);
        }
        List<IndicatorPlotGroupDescription> plotGroups = indicator.getPlotGroups();
        if (!plotGroups.isEmpty()) {
            JComponent panel = new IndicatorPlotGroupsPanel(plotGroups, selectionModel);
            panel.setAlignmentY(JPanel.TOP_ALIGNMENT);
            result.add(panel);
        }
        List<IndicatorVerticalLineDescription> verticalLines = indicator.getVerticalLines();
        if (!verticalLines.isEmpty()) {
            JComponent panel = new IndicatorCommonDescriptionsPanel(verticalLines, selectionModel,
                L10N.getMessage(IndicatorsMessageBundle.VERTICAL_LINES));
            panel.setAlignmentY(JPanel.TOP_ALIGNMENT);
            result.add(panel);
        }
        List<IndicatorChartBubbleDescription> chartBubbles = indicator.getChartBubbles();
        if (!chartBubbles.isEmpty()) {
            JComponent panel = new IndicatorCommonDescriptionsPanel(chartBubbles, selectionModel,
                L10N.getMessage(IndicatorsMessageBundle.CHART_BUBBLES));
            panel.setAlignmentY(JPanel.TOP_ALIGNMENT);
            result.add(panel);
        }

        return result;
    }
}
