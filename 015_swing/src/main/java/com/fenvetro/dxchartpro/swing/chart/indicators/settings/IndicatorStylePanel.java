/*
 * Builds the Style page of an indicator's settings as a combo of sub-pages, one per styleable
 * element, and keeps the combo in step with which elements are selected. The constructor matches
 * each color input to the element whose id it relates to, builds a page per price-color set, plot,
 * plot group, vertical line, label and chart bubble, and stores the pages by tab name. fillCombo
 * then shows pages only for selected elements, plus every label page and the price-color page, and
 * runs again on each selection event. The IndicatorInputsPanels built here for color inputs are
 * collected in styleInputPanels for callers to read.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.settings;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.core.indicators.StudySelectionModel;
import com.fenvetro.dxchartpro.core.indicators.plot.ChartBubbleSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.VerticalLineSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.group.PlotGroupSettings;
import com.fenvetro.dxchartpro.core.indicators.symbol.TunableIndicatorModel;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorMetadata;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotGroupDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotGroupType;
import com.fenvetro.dxchartpro.indicator.api.IndicatorVerticalLineDescription;
import com.fenvetro.dxchartpro.indicator.api.chartbubbles.IndicatorChartBubbleDescription;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.ui.ComboPanel;
import com.fenvetro.dxchartpro.swing.ui.SmartPopup;

import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * A panel for style tuning
 */
public class IndicatorStylePanel extends ComboPanel implements ModelListener<StudySelectionModel.SelectionEvent> {

    private static final StylesParser STYLES = StylesParser.instantiate();
    private static final Border INDICATOR_PANEL_STYLE_BORDER = new EmptyBorder(
        STYLES.INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_TOP,
        STYLES.INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_LEFT,
        STYLES.INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_BOTTOM,
        STYLES.INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_RIGHT);

    /**
     * Value of relateTo that ties a color input to the price colors rather than to an element;
     * also the key of that page in panels.
     */
    public static final String PRICE_COLOR_ITEM = "priceColor";
    /**
     * Pages keyed by tab name; elements whose tab names coincide share one key, and the later page
     * replaces the earlier.
     */
    private final Map<String, JComponent> panels = new HashMap<>();
    private final StudySelectionModel selectionModel;
    private final IndicatorDescription indicator;
    /**
     * Color input panels in creation order, for callers reading the chosen style values; also
     * handed to the vertical line and chart bubble panels.
     */
    private final List<IndicatorInputsPanel> styleInputPanels = new ArrayList<>();

    public IndicatorStylePanel(TunableIndicatorModel studyModel, List<IndicatorInputDescription<?>> inputColors) {
        indicator = studyModel.getIndicatorSubscription().getIndicator();
        selectionModel = studyModel.getSelectionModel();
        // Registered before any page exists; every later selection event triggers fillCombo.
        selectionModel.addModelListener(this);

        if (indicator.isDoesIndicatorOverrideColorSettings()) {
            List<IndicatorInputDescription<?>> priceColors = new ArrayList<>();
            // Each entry's relateTo must be non-null, which the caller's filter in
            // IndicatorSettingsPanel ensures; this match ignores case, while the element matches
            // below are exact.
            for (IndicatorInputDescription<?> colorDescription : inputColors) {
                if (colorDescription.getRelateTo().equalsIgnoreCase(PRICE_COLOR_ITEM)) {
                    priceColors.add(colorDescription);
                }
            }

            // The price-color page exists only when the indicator overrides color settings and at
            // least one price color input is present.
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
            PlotSettings settings = buildPlotSettings(plotsSettings, plot);

            JPanel parentPanel = new JPanel();
            parentPanel.setLayout(new BoxLayout(parentPanel, BoxLayout.Y_AXIS));

            List<IndicatorInputDescription<?>> plotColors = new ArrayList<>();
            for (IndicatorInputDescription<?> colorDescription : inputColors) {
                // A color input tied to this plot marks the settings so the plot's own color
                // cannot be customized, leaving the color to the input panel below; when the
                // settings came from the model, this changes the model's object.
                if (colorDescription.getRelateTo().equals(plot.getId())) {
                    settings.setColorCustomizationIsProhibited(true);
                    plotColors.add(colorDescription);
                }
            }

            JPanel indicatorPlotPanel = IndicatorPlotPanelFactory.
                createIndicatorPlotPanel(studyModel, plot.getName(), settings);
            parentPanel.add(indicatorPlotPanel);

            // Built even when plotColors is empty, so every plot page has an inputs panel below
            // its plot panel.
            IndicatorInputsPanel indicatorInputsPanel = new IndicatorInputsPanel(plotColors);
            indicatorInputsPanel.setInputValues(studyModel.getIndicatorSubscription().getInputValues());
            indicatorInputsPanel.setBorder(INDICATOR_PANEL_STYLE_BORDER);
            styleInputPanels.add(indicatorInputsPanel);
            parentPanel.add(indicatorInputsPanel);
            panels.put(createTabName(plot), parentPanel);
        });

        Map<IndicatorPlotGroupDescription, PlotGroupSettings> plotGroupsSettings = studyModel.getPlotGroupsSettings();
        indicator.getPlotGroups().forEach(plotGroup -> {
            // Unlike plots, no fallback settings are made; whatever the map holds for the group,
            // null included, is passed on.
            IndicatorPlotGroupPanel indicatorPlotGroupPanel = new IndicatorPlotGroupPanel(plotGroup,
                plotGroupsSettings.get(plotGroup));
            panels.put(createTabName(plotGroup), indicatorPlotGroupPanel);
        });

        Map<IndicatorVerticalLineDescription, VerticalLineSettings> verticalLinesSettings = studyModel
            .getVerticalLinesSettings();
        indicator.getVerticalLines().forEach(verticalLine -> {

            List<IndicatorInputDescription<?>> lineColors = new ArrayList<>();
            for (IndicatorInputDescription<?> colorDescription : inputColors) {
                if (colorDescription.getRelateTo().equals(verticalLine.getId())) {
                    lineColors.add(colorDescription);
                }
            }
            // The line's color inputs, the model and the shared styleInputPanels list go to the
            // line panel, which builds its own controls.
            JComponent indicatorVerticalLinePanel = new IndicatorVerticalLinePanel(
                verticalLine.getName(),
                verticalLinesSettings.get(verticalLine),
                lineColors,
                studyModel,
                styleInputPanels,
                STYLES);
            panels.put(createTabName(verticalLine), indicatorVerticalLinePanel);
        });

        indicator.getLabels().forEach(label -> {
            List<IndicatorInputDescription<?>> labelColors = new ArrayList<>();
            for (IndicatorInputDescription<?> colorDescription : inputColors) {
                if (colorDescription.getRelateTo().equals(label.getId())) {
                    labelColors.add(colorDescription);
                }
            }
            // A label page is just its color inputs panel, with no settings object of its own.
            IndicatorInputsPanel indicatorInputsPanel = new IndicatorInputsPanel(labelColors);
            indicatorInputsPanel.setInputValues(studyModel.getIndicatorSubscription().getInputValues());
            indicatorInputsPanel.setBorder(INDICATOR_PANEL_STYLE_BORDER);
            styleInputPanels.add(indicatorInputsPanel);
            panels.put(createTabName(label), indicatorInputsPanel);

        });

        Map<IndicatorChartBubbleDescription, ChartBubbleSettings> chartBubbleSettings = studyModel
            .getChartBubblesSettings();
        indicator.getChartBubbles().forEach(chartBubble -> {
            List<IndicatorInputDescription<?>> lineColors = new ArrayList<>();
            for (IndicatorInputDescription<?> colorDescription : inputColors) {
                if (colorDescription.getRelateTo().equals(chartBubble.getId())) {
                    lineColors.add(colorDescription);
                }
            }
            JComponent indicatorChartBubblePanel = new IndicatorChartBubblePanel(
                chartBubble.getName(),
                chartBubbleSettings.get(chartBubble),
                lineColors,
                studyModel,
                styleInputPanels,
                STYLES);
            panels.put(createTabName(chartBubble), indicatorChartBubblePanel);
        });

        // Fills the combo once so the page is usable before any selection event.
        fillCombo();
    }

    @Override
    public void onModelChange(StudySelectionModel.SelectionEvent event) {
        fillCombo();
    }

    /**
     * Rebuilds the tabs from scratch in a fixed order: price colors, selected plots, selected plot
     * groups, selected vertical lines, all labels, selected chart bubbles, then asks select to
     * restore the previously selected tab name. Example: with plots A and B and only B selected,
     * the combo shows B and the label tabs.
     */
    private void fillCombo() {
        String selectedItem = getSelected();
        clearCombo();

        if (indicator.isDoesIndicatorOverrideColorSettings() && panels.containsKey(PRICE_COLOR_ITEM)) {
            addTab(L10N.getMessage(IndicatorsMessageBundle.PRICE_COLORS), panels.get(PRICE_COLOR_ITEM));
        }

        indicator.getPlots().forEach(plot -> {
            if (selectionModel.isSelected(plot)) {
                String tabName = createTabName(plot);
                addTab(tabName, panels.get(tabName));
            }
        });

        indicator.getPlotGroups().forEach(plotGroup -> {
            if (selectionModel.isSelected(plotGroup)) {
                String tabName = createTabName(plotGroup);
                addTab(tabName, panels.get(tabName));
            }
        });

        indicator.getVerticalLines().forEach(verticalLine -> {
            if (selectionModel.isSelected(verticalLine)) {
                String tabName = createTabName(verticalLine);
                addTab(tabName, panels.get(tabName));
            }
        });

        // Labels are added without checking the selection model.
        indicator.getLabels().forEach(label -> {
            String tabName = createTabName(label);
            addTab(tabName, panels.get(tabName));
        });

        indicator.getChartBubbles().forEach(chartBubble -> {
            if (selectionModel.isSelected(chartBubble)) {
                String tabName = createTabName(chartBubble);
                addTab(tabName, panels.get(tabName));
            }
        });

        select(selectedItem);
        revalidate();

        // Walks up to the nearest enclosing SmartPopup and packs it so the window fits the new set
        // of tabs; the cast assumes a SmartPopup is a Window, and nothing is packed when there is
        // none.
        Container componentToResize = this;
        while (componentToResize.getParent() != null) {
            componentToResize = componentToResize.getParent();
            if (componentToResize instanceof SmartPopup) {
                ((Window) componentToResize).pack();
                break;
            }
        }
    }

    /**
     * Falls back to defaults built from the plot when the model holds no settings for it; the
     * fresh object is not put back into the map.
     */
    private static PlotSettings buildPlotSettings(Map<IndicatorPlotDescription, PlotSettings> plotsSettings,
        IndicatorPlotDescription plot)
    {
        PlotSettings settings = plotsSettings.get(plot);
        if (settings == null) {
            settings = new PlotSettings(plot);
        }
        return settings;
    }

    /**
     * Tab name for a plot group: its name, a space and a type suffix. Example: group "Bands" of
     * type OHLC gives "Bands OHLC", while a study cloud gives "Bands " with a trailing space.
     */
    private static String createTabName(IndicatorPlotGroupDescription plotGroup) {
        return plotGroup.getName() + " " + getSuffix(plotGroup.getType());
    }

    /**
     * Cloud types add no suffix and OHLC adds "OHLC"; any other type throws
     * IllegalArgumentException, which aborts building the page.
     */
    private static String getSuffix(IndicatorPlotGroupType type) {
        switch (type) {
            case STUDY_CLOUD:
            case SCRIPT_CLOUD:
                return "";
            case OHLC:
                return "OHLC";
            default:
                throw new IllegalArgumentException("Unexpected type: " + type);
        }
    }

    /**
     * Plots, vertical lines, labels and chart bubbles are named by their plain name, so two
     * elements with the same name map to one key in panels.
     */
    private static String createTabName(IndicatorMetadata plot) {
        return plot.getName();
    }


    /**
     * Live map, not a copy; IndicatorSettingsPanel checks it for emptiness to decide whether to
     * add the Style tab.
     */
    public Map<String, JComponent> getPanels() {
        return panels;
    }

    /**
     * Live list of the color input panels built for this page.
     */
    public List<IndicatorInputsPanel> getStyleInputPanels() {
        return styleInputPanels;
    }
}
