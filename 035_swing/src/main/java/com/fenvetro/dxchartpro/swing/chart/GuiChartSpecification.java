/*
 * Declares the hooks a Swing chart host implements to build chart panels, controls, settings
 * popups, infobox settings and indicator and drawing settings UIs, on top of ChartSpecification.
 * Implementers must supply panel and control creation, the deprecated popup builder and both
 * settings factories. Defaults cover popups, infobox settings, the palette and empty activation
 * hooks, while the context menu and watermark default to null. The controls of type T made by
 * createControls are what createChartPanel later receives.
 */
package com.fenvetro.dxchartpro.swing.chart;

import com.fenvetro.dxchartpro.api.chart.ChartSpecification;
import com.fenvetro.dxchartpro.api.trading.integration.WaterMarkPaintStrategy;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.statemodel.ChartStateModel;
import com.fenvetro.dxchartpro.swing.chart.context.ChartContextMenuFactory;
import com.fenvetro.dxchartpro.swing.chart.indicators.dialog.IndicatorSettingsUIFactory;
import com.fenvetro.dxchartpro.swing.chart.shortcuts.ShortcutsManager;
import com.fenvetro.dxchartpro.swing.ui.ChartPopup;
import com.fenvetro.dxchartpro.swing.ui.SmartPopup;
import com.fenvetro.dxchartpro.swing.ui.Tunable;
import com.fenvetro.dxchartpro.swing.util.SymbolsEnum;
import com.fenvetro.dxchartpro.theme.ChartPalette;
import com.fenvetro.dxchartpro.theme.ThemeLoader;

import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nullable;

public interface GuiChartSpecification<T extends ChartControlsContainer> extends ChartSpecification {

    /**
     * Variant with a toolbar flag. Unless an implementation overrides it, every call throws
     * UnsupportedOperationException.
     */
    default DetachableChartPanel createChartPanel(T chartControls, SubgraphsPanel subgraphsPanel,
        boolean insertToolbars)
    {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    JPanel createChartPanel(T chartControls, SubgraphsPanel subgraphsPanel);

    T createControls(ChartConfiguration configuration,
        ChartStateModel stateModel,
        ChartData<?> data,
        ShortcutsManager shortcutsManager);

    @Deprecated
    TuningPopup createSettingsPopup(JComponent parent, Object model, String titleKey, ActionListener removeListener,
        Icon icon);

    /**
     * Unpacks the Tunable into its model and remove listener and forwards to the deprecated
     * overload, so implementations still provide only that one.
     */
    default TuningPopup createSettingsPopup(JComponent parent, Tunable<?, ?> tunable, String titleKey, Icon icon) {
        return createSettingsPopup(parent, tunable.getModel(), titleKey, tunable.getRemoveListener(), icon);
    }

    IndicatorSettingsUIFactory getIndicatorSettingsUIFactory(ChartConfiguration configuration);

    /**
     * Both fonts are 10-point plain "Sans", and the open and close icons are the GREATER and
     * SMALLER symbol strings. A new settings object is made on each call.
     */
    default InfoboxSettings createDefaultInfoboxSettings() {
        InfoboxSettings infoboxSettings = new InfoboxSettings();
        infoboxSettings.setWidgetFont(new Font("Sans", Font.PLAIN, 10));
        infoboxSettings.setIconFont(new Font("Sans", Font.PLAIN, 10));
        infoboxSettings.setOpenIcon(SymbolsEnum.GREATER.getValue());
        infoboxSettings.setCloseIcon(SymbolsEnum.SMALLER.getValue());
        return infoboxSettings;
    }

    /**
     * Returns a new SmartPopup on each call, with the decoration flag and padding already applied,
     * so callers get it fully configured.
     */
    default ChartPopup createPopup(Component parent, boolean undecorated, String titleKey, int padding, Icon icon) {
        SmartPopup result = new SmartPopup(parent, titleKey, icon);
        result.setUndecorated(undecorated);
        result.setPadding(padding);
        return result;
    }

    /**
     * Defaults to the parent's bounds, which are given in the coordinates of the parent's own
     * container, not in the parent's local space.
     */
    default Rectangle getInfoboxAvailableArea(Component parentComponent) {
        return parentComponent.getBounds();
    }

    DrawingsSettingsFactory<JComponent> getDrawingsSettingsFactory();

    /**
     * Reads the current theme on every call, so a theme change shows up on the next call instead
     * of being fixed at creation.
     */
    default ChartPalette getPrimaryPalette() {
        return ThemeLoader.getCurrentTheme().getPalette();
    }

    /**
     * No context menu factory by default; callers receive null unless an implementation overrides
     * this.
     */
    default ChartContextMenuFactory createChartContextMenuFactory() {
        return null;
    }

    // null means there is no watermark strategy
    @Nullable
    default WaterMarkPaintStrategy createWaterMarkPaintStrategy(ChartStateModel stateModel) {
        return null;
    }

    /**
     * Both hooks receive the panel and its visual group index and are empty by default, so
     * implementations override only the ones they need.
     */
    default void activateChart(ChartPanel<?> chartPanel, int visualGroupIndex) {}
    default void deactivateChart(ChartPanel<?> chartPanel, int visualGroupIndex) {}
}
