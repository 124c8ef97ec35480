/*
 * Builds the chart tab of the settings panel by asking the ChartControlsContainer for a controls
 * panel bound to the given ChartSettings and observer, then placing it inside a MigLayout panel
 * styled by StylesParser constraints. The two panels are held in static fields, so each call to
 * initAndFillChartPanel replaces the previous call's panels. fillChartPanel and addOnChartPanel
 * read those fields, so they work only after initAndFillChartPanel has assigned both.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.panel.tabs.chart;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.swing.base.ChangeControlsObserver;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;

import java.awt.Component;
import java.awt.Container;

import net.miginfocom.swing.MigLayout;

public class ChartTabPanelFactory {

    // -----  Styles -----
    private static final StylesParser styles = StylesParser.instantiate();

    // -----  GUI components -----
    private static Container chartPanel;
    /**
     * Shared with fillChartPanel and addOnChartPanel; each new call to initAndFillChartPanel
     * overwrites it along with chartPanel.
     */
    private static Container chartContentSettingsPanel;

    /**
     * Static init tabs
     *
     * @param chartSettings            - current chart settings
     * @param chartControlsContainer   - custom chart setting panel from {@link ChartControlsContainer}
     * @param changeControlsObserver   - data holder
     */
    public static Container initAndFillChartPanel(final ChartSettings chartSettings,
                                                  final ChartControlsContainer chartControlsContainer,
                                                  final ChangeControlsObserver changeControlsObserver) {

        // The content panel is built first because fillChartPanel reads it from the static field;
        // creating it later would add a null or stale component.
        chartContentSettingsPanel = chartControlsContainer.createChartControlsSettingPanel(chartSettings, changeControlsObserver);
        chartPanel = DxJPanelFactory.createJPanel(new MigLayout(styles.SYMBOL_SETTINGS_CHART_PANEL_CONSTRAINT));
        // Must follow the two assignments above, since fillChartPanel works only through the
        // static fields they set.
        fillChartPanel();
        return chartPanel;
    }

    /**
     * Fill tabs component
     */
    private static void fillChartPanel() {
        addOnChartPanel(chartContentSettingsPanel);
    }

    //----------------------------------------------------------------------------------------------
    //                                           Add
    //----------------------------------------------------------------------------------------------

    /**
     * Add component on chart panel
     *
     * @param component - component to add
     */
    private static void addOnChartPanel(final Component component) {
        // The component is laid out with the shared MigLayout constraint string, so its size and
        // position follow the style settings rather than code here.
        chartPanel.add(component, styles.SYMBOL_SETTINGS_ON_CHART_PANEL_CONSTRAINT);
    }

    /**
     * Private constructor: the class is used only through its static factory method.
     */
    private ChartTabPanelFactory() {}
}
