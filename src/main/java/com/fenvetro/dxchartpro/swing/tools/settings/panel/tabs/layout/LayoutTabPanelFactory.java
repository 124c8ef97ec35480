/*
 * Builds the layout tab of the symbol settings panel as one MigLayout container.
 * initAndFillLayoutPanel creates the panel and stores it in a static field, and the private
 * helpers then add rows to that field rather than receiving the panel. Each row is a label
 * followed by its control: four plain rows, a named separator, three indented fit rows, and then
 * any extra controls the symbol settings panel contributes. Each call replaces the stored panel,
 * so the helpers always write into the container from the latest call.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.panel.tabs.layout;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.PriceAxisMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;
import com.fenvetro.dxchartpro.swing.tools.settings.SymbolSettingsUtils;
import com.fenvetro.dxchartpro.swing.tools.settings.panel.SymbolSettingsPanel;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;

import java.awt.Container;

import javax.swing.JComponent;

import net.miginfocom.swing.MigLayout;

/**
 * Utility class, a factory for building layout tab panel for symbol settings panel
 */
public class LayoutTabPanelFactory {
    private static final StylesParser STYLES = StylesParser.instantiate();
    /**
     * Shared by all methods here; it is null until initAndFillLayoutPanel runs, so fillLayoutPanel
     * must not be called before that.
     */
    private static Container layoutPanel;

    /**
     * Initializes and fills layout panel for symbol settings
     * @param layoutTabSettings not null layout tab settings
     * @param symbolSettingsPanel not null symbol settings panel
     * @return a container with layout tab panel
     */
    public static Container initAndFillLayoutPanel(LayoutTabSettings layoutTabSettings,
        SymbolSettingsPanel<?> symbolSettingsPanel) {
        // Assigned before filling because fillLayoutPanel and addOnLayoutPanel add their
        // components to this field, not to a local panel.
        layoutPanel = DxJPanelFactory.createJPanel(new MigLayout(STYLES.SYMBOL_SETTINGS_LAYOUT_PANEL_CONSTRAINT));
        fillLayoutPanel(layoutTabSettings, symbolSettingsPanel);
        return layoutPanel;
    }

    protected static void fillLayoutPanel(LayoutTabSettings layoutTabSettings,
        SymbolSettingsPanel<?> symbolSettingsPanel) {
        // The first four rows pass false for indentation, so their labels get an empty MigLayout
        // constraint.
        addOnLayoutPanel(L10N.getMessage(SettingsPanelMessageBundle.SNAP_TO_CANDLE),
            layoutTabSettings.getSnapToCandleComponent().getComponent(), false);
        addOnLayoutPanel(L10N.getMessage(SettingsPanelMessageBundle.RIGHT_MARGIN),
            layoutTabSettings.getRightMargin().getComponent(), false);
        addOnLayoutPanel(L10N.getMessage(SettingsPanelMessageBundle.PADDING_SETTINGS),
            layoutTabSettings.getPaddingSettingsComponent().getComponent(), false);
        addOnLayoutPanel(L10N.getMessage(SettingsPanelMessageBundle.ADJUST_DRAWINGS),
            layoutTabSettings.getDisplayedDrawingsControl().getComponent(), false);
        JComponent separator = SymbolSettingsUtils.createNamedSeparator(L10N.getMessage(SettingsPanelMessageBundle.FIT_SECTION));
        // The separator sits between the general rows above and the fit rows below it.
        layoutPanel.add(separator, STYLES.SYMBOL_SETTINGS_SEPARATOR_LAYOUT_PANEL_CONSTRAINT);
        // These three rows pass true, so each label gets the indentation style and the rows appear
        // nested under the separator.
        addOnLayoutPanel(L10N.getMessage(PriceAxisMessageBundle.FIT_DRAWINGS), layoutTabSettings.getFitDrawings(), true);
        addOnLayoutPanel(L10N.getMessage(PriceAxisMessageBundle.FIT_HIGH_LOW), layoutTabSettings.getFitHighLowButton(), true);
        addOnLayoutPanel(L10N.getMessage(PriceAxisMessageBundle.FIT_ORDERS_POSITIONS), layoutTabSettings.getFitOrdersPositions(), true);
        // Runs last, so any controls the symbol settings panel appends to this same container
        // follow the fit rows; when hasLayoutSettings is false the tab ends with the fit rows.
        if (isLayoutPanelForCandles(symbolSettingsPanel)) {
            symbolSettingsPanel.fillLayoutChartTypeRelatedControlsPanel(layoutPanel);
        }
    }

    /**
     * One text feeds three places: the control's tooltip, the label's caption and the label's id.
     * The label goes in first, then the control with the shared on-layout constraint, so each call
     * adds exactly two components in that order.
     */
    private static void addOnLayoutPanel(String text, JComponent component, boolean indented) {
        component.setToolTipText(text);
        layoutPanel.add(DxJLabelFactory.createJLabel(
            JLabelUpdateIdUtil.buildLayoutTabPanelFactoryLabelId(text), text),
            indented ? STYLES.SYMBOL_SETTINGS_LAYOUT_PANEL_INDENTATION_STYLE : "");
        layoutPanel.add(component, STYLES.SYMBOL_SETTINGS_ON_LAYOUT_PANEL_CONSTRAINT);
    }

    /**
     * Returns hasLayoutSettings unchanged; no chart type is checked here.
     */
    private static boolean isLayoutPanelForCandles(SymbolSettingsPanel<?> symbolSettingsPanel) {
        return symbolSettingsPanel.hasLayoutSettings();
    }

    private LayoutTabPanelFactory() {
    }
}
