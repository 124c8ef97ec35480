/*
 * Builds the style editors for one indicator and shows them as tabs in a combo. The constructor
 * creates one component per plot, plot group, vertical line, label, chart bubble, chart profile
 * and plot candle, plus an optional price-color editor. It hands each one the color inputs whose
 * relate-to value matches the element's id, and stores the components in a map keyed by tab name.
 * fillCombo runs once at construction and again on every study selection change: it rebuilds the
 * visible tabs from the current selection, keeps the previously chosen tab, and repacks the
 * nearest enclosing popup.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.settings;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.core.indicators.StudySelectionModel;
import com.fenvetro.dxchartpro.core.indicators.plot.LabelSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.bubble.ChartBubbleSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.group.PlotGroupSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.plotcandles.PlotCandleSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.profile.ChartProfileSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.verticallines.VerticalLineSettings;
import com.fenvetro.dxchartpro.core.indicators.symbol.TunableIndicatorModel;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorLabelDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorMetadata;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotGroupDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotGroupType;
import com.fenvetro.dxchartpro.indicator.api.IndicatorVerticalLineDescription;
import com.fenvetro.dxchartpro.indicator.api.chartbubbles.IndicatorChartBubbleDescription;
import com.fenvetro.dxchartpro.indicator.api.plotcandles.IndicatorPlotCandleDescription;
import com.fenvetro.dxchartpro.indicator.api.profiles.IndicatorChartProfileDescription;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.ui.ComboPanel;
import com.fenvetro.dxchartpro.swing.ui.SmartPopup;

import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Style panel for indicators on the chart.
 */
public class IndicatorStylePanel extends ComboPanel implements ModelListener<StudySelectionModel.SelectionEvent> {

    private static final StylesParser STYLES = StylesParser.instantiate();
    /**
     * Shared padding for every inputs panel created in the constructor, sized from the style
     * constants.
     */
    private static final Border INDICATOR_PANEL_STYLE_BORDER = new EmptyBorder(STYLES.INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_TOP,
        STYLES.INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_LEFT, STYLES.INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_BOTTOM,
        STYLES.INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_RIGHT);

    /**
     * The element lists on this description drive both which components are built and the order of
     * the tabs.
     */
    private final IndicatorDescription indicator;
    /**
     * The current selection decides which non-label elements get a tab. This object listens to it
     * from construction on.
     */
    private final StudySelectionModel selectionModel;

    /**
     * Used both as the map key for the price-color component and as the relate-to value that color
     * inputs are matched against, ignoring case.
     */
    public static final String PRICE_COLOR_ITEM = "priceColor";

    /**
     * Keyed by the same strings createTabName produces, so addTabs can find each component. An
     * element whose tab name equals an earlier one's replaces that earlier component.
     */
    private final Map<String, JComponent> panels = new HashMap<>();
    /**
     * Holds the price and per-plot inputs panels built here. It is also passed to the other
     * element panels' constructors and is exposed through getStyleInputPanels.
     */
    private final List<IndicatorInputsPanel> styleInputPanels = new ArrayList<>();

    public IndicatorStylePanel(TunableIndicatorModel studyModel, List<IndicatorInputDescription<?>> inputColors) {
        indicator = studyModel.getIndicatorSubscription().getIndicator();
        selectionModel = studyModel.getSelectionModel();
        // Registered before any tab exists. Later selection events trigger a full tab rebuild.
        selectionModel.addModelListener(this);

        // The price-color tab is only considered when the indicator overrides color settings.
        if (indicator.isDoesIndicatorOverrideColorSettings()) {
            List<IndicatorInputDescription<?>> priceColors = new ArrayList<>();
            for (IndicatorInputDescription<?> colorDescription : inputColors) {
                // Unlike the other elements, which use exact equals on their id, this match
                // ignores case.
                if (colorDescription.getRelateTo().equalsIgnoreCase(PRICE_COLOR_ITEM)) {
                    priceColors.add(colorDescription);
                }
            }
            // When no input relates to price colors, no map entry is made, so fillCombo's
            // containsKey check skips the tab.
            if (!priceColors.isEmpty()) {
                IndicatorInputsPanel indicatorInputsPanel = new IndicatorInputsPanel(priceColors);
                indicatorInputsPanel.setInputValues(studyModel.getIndicatorSubscription().getInputValues());
                indicatorInputsPanel.setBorder(INDICATOR_PANEL_STYLE_BORDER);
                styleInputPanels.add(indicatorInputsPanel);
                JPanel parentPanel = new JPanel();
                parentPanel.setLayout(new BoxLayout(parentPanel, BoxLayout.Y_AXIS));
                parentPanel.add(indicatorInputsPanel);
                panels.put(PRICE_COLOR_ITEM, parentPanel);
            }
        }

        Map<IndicatorPlotDescription, PlotSettings> plotsSettings = studyModel.getPlotsSettings();
        indicator.getPlots().forEach(plot -> {
            // Plots without stored settings get a fresh PlotSettings, so the factory never
            // receives null.
            PlotSettings settings = buildPlotSettings(plotsSettings, plot);

            JPanel plotContainer = new JPanel();
            plotContainer.setLayout(new BoxLayout(plotContainer, BoxLayout.Y_AXIS));
            List<IndicatorInputDescription<?>> plotColors = new ArrayList<>();
            for (IndicatorInputDescription<?> colorDescription : inputColors) {
                if (colorDescription.getRelateTo().equals(plot.getId())) {
                    // Any color input tied to this plot marks its built-in color customization as
                    // prohibited. The factory also receives true in that case, so color is edited
                    // through the inputs panel below instead.
                    settings.setColorCustomizationIsProhibited(true);
                    plotColors.add(colorDescription);
                }
            }
            JPanel indicatorPlotPanel = IndicatorPlotPanelFactory.createIndicatorPlotPanel(studyModel, plot.getName(), settings,
                !plotColors.isEmpty());
            plotContainer.add(indicatorPlotPanel);

            // Created even when plotColors is empty, so every plot adds one inputs panel to
            // styleInputPanels.
            IndicatorInputsPanel plotInputsPanel = new IndicatorInputsPanel(plotColors);
            plotInputsPanel.setInputValues(studyModel.getIndicatorSubscription().getInputValues());
            plotInputsPanel.setBorder(INDICATOR_PANEL_STYLE_BORDER);
            styleInputPanels.add(plotInputsPanel);
            plotContainer.add(plotInputsPanel);

            panels.put(createTabName(plot), plotContainer);
        });
        Map<IndicatorPlotGroupDescription, PlotGroupSettings> plotGroupsSettings = studyModel.getPlotGroupsSettings();
        indicator.getPlotGroups().forEach(plotGroup -> {
            IndicatorPlotGroupPanel indicatorPlotGroupPanel =
                new IndicatorPlotGroupPanel(plotGroup, plotGroupsSettings.get(plotGroup));
            panels.put(createTabName(plotGroup), indicatorPlotGroupPanel);
        });
        Map<IndicatorVerticalLineDescription, VerticalLineSettings> verticalLinesSettings =
            studyModel.getVerticalLinesSettings();
        indicator.getVerticalLines().forEach(verticalLine -> {
            List<IndicatorInputDescription<?>> lineColors = new ArrayList<>();
            for (IndicatorInputDescription<?> colorDescription : inputColors) {
                if (colorDescription.getRelateTo().equals(verticalLine.getId())) {
                    lineColors.add(colorDescription);
                }
            }
            // Receives the shared styleInputPanels list and the style parser along with the
            // matching color inputs.
            JComponent indicatorVerticalLinePanel = new IndicatorVerticalLinePanel(verticalLine,
                verticalLinesSettings.get(verticalLine), lineColors, studyModel, styleInputPanels, STYLES);
            panels.put(createTabName(verticalLine), indicatorVerticalLinePanel);
        });
        Map<IndicatorLabelDescription, LabelSettings> labelsSettings = studyModel.getLabelsSettings();
        indicator.getLabels().forEach(label -> {
            List<IndicatorInputDescription<?>> labelColors = new ArrayList<>();
            for (IndicatorInputDescription<?> colorDescription : inputColors) {
                if (colorDescription.getRelateTo().equals(label.getId())) {
                    labelColors.add(colorDescription);
                }
            }
            JComponent indicatorLabelPanel = new IndicatorLabelPanel(label, labelsSettings.get(label),
                labelColors, studyModel, styleInputPanels, STYLES);
            panels.put(createTabName(label), indicatorLabelPanel);
        });
        Map<IndicatorChartBubbleDescription, ChartBubbleSettings> chartBubbleSettings = studyModel.getChartBubblesSettings();
        indicator.getChartBubbles().forEach(chartBubble -> {
            List<IndicatorInputDescription<?>> colors = new ArrayList<>();
            for (IndicatorInputDescription<?> colorDescription : inputColors) {
                if (colorDescription.getRelateTo().equals(chartBubble.getId())) {
                    colors.add(colorDescription);
                }
            }
            JComponent indicatorChartBubblePanel = new IndicatorChartBubblePanel(chartBubble,
                chartBubbleSettings.get(chartBubble), colors, studyModel, styleInputPanels, STYLES);
            panels.put(createTabName(chartBubble), indicatorChartBubblePanel);
        });
        Map<IndicatorChartProfileDescription, ChartProfileSettings> chartProfileSettings =
            studyModel.getChartProfilesSettings();
        indicator.getChartProfiles().forEach(profile -> {
            List<IndicatorInputDescription<?>> colors = inputColors
                .stream()
                .filter(descr -> descr.getRelateTo().equals(profile.getId()))
                .collect(Collectors.toList());
            JComponent indicatorChartProfilePanel = new IndicatorChartProfilePanel(profile.getName(), chartProfileSettings.get(profile),
                colors, studyModel, styleInputPanels, STYLES);
            panels.put(createTabName(profile), indicatorChartProfilePanel);
        });

        Map<IndicatorPlotCandleDescription, PlotCandleSettings> plotCandleSettings = studyModel.getPlotCandlesSettings();
        indicator.getPlotCandles().forEach(plotCandle -> {
            List<IndicatorInputDescription<?>> colors = inputColors.stream()
                .filter(descr -> descr.getRelateTo().equals(plotCandle.getId()))
                .collect(Collectors.toList());
            JComponent indicatorPlotCandlePanel = new IndicatorPlotCandlePanel(plotCandle,
                plotCandleSettings.get(plotCandle), colors, studyModel, styleInputPanels, STYLES);
            panels.put(createTabName(plotCandle), indicatorPlotCandlePanel);
        });
        // Builds the initial tabs now that every component is in the map.
        fillCombo();
    }

    @Override
    public void onModelChange(StudySelectionModel.SelectionEvent event) {
        fillCombo();
    }

    private void fillCombo() {
        // The selection is captured before clearCombo so the same tab name can be reselected after
        // the rebuild.
        String selectedItem = getSelected();
        clearCombo();
        if (indicator.isDoesIndicatorOverrideColorSettings() && panels.containsKey(PRICE_COLOR_ITEM)) {
            addTab(L10N.getMessage(IndicatorsMessageBundle.PRICE_COLORS), panels.get(PRICE_COLOR_ITEM));
        }
        // The tab order is fixed: price colors, then plots, plot groups, vertical lines, labels,
        // chart bubbles, chart profiles and plot candles.
        addTabs(indicator.getPlots());
        addTabs(indicator.getPlotGroups());
        addTabs(indicator.getVerticalLines());
        addTabs(indicator.getLabels());
        addTabs(indicator.getChartBubbles());
        addTabs(indicator.getChartProfiles());
        addTabs(indicator.getPlotCandles());
        select(selectedItem);
        revalidate();

        // Repack the enclosing popup so it fits the new set of tabs
        Container componentToResize = this;
        // Climbs the parent chain and packs only the first SmartPopup found, as a Window. If no
        // such ancestor exists, nothing is resized.
        while (componentToResize.getParent() != null) {
            componentToResize = componentToResize.getParent();
            if (componentToResize instanceof SmartPopup) {
                ((Window) componentToResize).pack();
                break;
            }
        }
    }

    private void addTabs(Collection<? extends IndicatorMetadata> items) {
        items.forEach(item -> {
            // An element gets a tab if the selection model has it selected or if its runtime class
            // counts as always selected. The tab name is recomputed so it matches the key the
            // constructor used.
            if (selectionModel.isSelected(item) || isAlwaysSelected(item.getClass())) {
                String tabName = IndicatorStylePanel.createTabName(item);
                addTab(tabName, panels.get(tabName));
            }
        });
    }

    private static boolean isAlwaysSelected(Class<? extends IndicatorMetadata> item) {
        // The test runs in this direction: true when the element's runtime class is
        // IndicatorLabelDescription itself or one of its supertypes. A label description instance
        // yields true, so labels are always shown. A subclass of it would yield false.
        return item.isAssignableFrom(IndicatorLabelDescription.class);
    }

    private static PlotSettings buildPlotSettings(Map<IndicatorPlotDescription, PlotSettings> plotsSettings,
                                                  IndicatorPlotDescription plot)
    {
        // A null lookup, meaning the plot has no stored settings, falls through to a new
        // PlotSettings built from the plot.
        PlotSettings settings = plotsSettings.get(plot);
        if (settings == null) {
            settings = new PlotSettings(plot);
        }
        return settings;
    }

    private static String createTabName(IndicatorPlotGroupDescription plotGroup) {
        // The name plus a space plus the suffix. For example, group "Bands" of type OHLC gives
        // "Bands OHLC", while a cloud type gives "Bands " with a trailing space.
        return plotGroup.getName() + " " + getSuffix(plotGroup.getType());
    }

    private static String getSuffix(IndicatorPlotGroupType type) {
        switch (type) {
            case STUDY_CLOUD:
            case SCRIPT_CLOUD:
                return "";
            case OHLC:
                return "OHLC";
            default:
                // Any other group type throws, so the constructor or fillCombo fails for an
                // indicator containing one.
                throw new IllegalArgumentException("Unexpected type: " + type);
        }
    }

    private static String createTabName(IndicatorMetadata plot) {
        // Overloads are chosen by static type. addTabs passes IndicatorMetadata, so this runtime
        // check is what makes plot groups get the same suffixed key the constructor used.
        if (plot instanceof IndicatorPlotGroupDescription) {
            return createTabName((IndicatorPlotGroupDescription) plot);
        }
        return plot.getName();
    }

    /**
     * Returns the live map, so callers see and can change the components this panel uses for its
     * tabs.
     */
    public Map<String, JComponent> getPanels() {
        return panels;
    }

    /**
     * Returns the live list that this panel and the element panels share.
     */
    public List<IndicatorInputsPanel> getStyleInputPanels() {
        return styleInputPanels;
    }
}
