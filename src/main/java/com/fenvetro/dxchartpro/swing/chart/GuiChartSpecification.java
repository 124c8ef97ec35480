/*
 * Supplies the Swing pieces a chart needs: the inner chart panel, control container, settings
 * popups, infobox settings, palette and optional extras. ChartPanel first calls the three-argument
 * createChartPanel and falls back to the two-argument one when the default implementation throws
 * UnsupportedOperationException. Defaults that return null mark features an implementation does
 * not provide.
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

/**
 * Chart specification. It provides all dependencies that chart may have.
 */
public interface GuiChartSpecification<T extends ChartControlsContainer> extends ChartSpecification {

    /**
     * Creates detachable chart panel.
     *
     * @param chartControls container of control components
     * @param subgraphsPanel panel with subgraphs
     * @param isInsertToolbars indicates whether the toolbars should be inserted into panel.
     * @return detachable chart panel
     */
    default DetachableChartPanel createChartPanel(final T chartControls,
                                                  final SubgraphsPanel subgraphsPanel,
                                                  final boolean isInsertToolbars) {
        // ChartPanel catches this exception and uses the two-argument createChartPanel, so
        // implementations need not override this method.
        throw new UnsupportedOperationException("Not implemented yet");
    }

    /**
     * Required fallback used whenever the toolbar-aware variant is not overridden.
     */
    JPanel createChartPanel(final T chartControls,
                            final SubgraphsPanel subgraphsPanel);

    T createControls(ChartConfiguration configuration, ChartStateModel stateModel,
                     ChartData<?> data, ShortcutsManager shortcutsManager);

    /**
     * Returns new settings popup.
     *
     * @deprecated Use {@link GuiChartSpecification#createSettingsPopup(JComponent, Tunable, String, Icon)} instead
     */
    @Deprecated
    TuningPopup createSettingsPopup(final JComponent parentComponent, final Object model,
                                    final String title, final ActionListener removeListener,
                                    final Icon icon);

    /**
     * Unpacks the Tunable into its model and remove listener and delegates to the deprecated
     * method, so implementations still override only that one.
     */
    default TuningPopup createSettingsPopup(
            final JComponent parentComponent,
            final Tunable<?, ?> tunable,
            final String title,
            final Icon icon) {
        //noinspection deprecation
        return createSettingsPopup(parentComponent, tunable.getModel(), title, tunable.getRemoveListener(), icon);
    }

    IndicatorSettingsUIFactory getIndicatorSettingsUIFactory(ChartConfiguration configuration);

    default InfoboxSettings createDefaultInfoboxSettings() {
        InfoboxSettings infoboxSettings = new InfoboxSettings();
        // Font style 0 is Font.PLAIN; both the widget and icon fonts are size 10.
        infoboxSettings.setWidgetFont(new Font("Sans", 0, 10));
        infoboxSettings.setIconFont(new Font("Sans", 0, 10));
        infoboxSettings.setOpenIcon(SymbolsEnum.GREATER.getValue());
        infoboxSettings.setCloseIcon(SymbolsEnum.SMALLER.getValue());
        return infoboxSettings;
    }

    /**
     * Uses a SmartPopup with the given title and icon, then applies decoration and padding.
     */
    default ChartPopup createPopup(Component parentComponent, boolean undecorated, String title, int padding, Icon icon) {
        final SmartPopup result = new SmartPopup(parentComponent, title, icon);
        result.setUndecorated(undecorated);
        result.setPadding(padding);
        return result;
    }

    default Rectangle getInfoboxAvailableArea(Component parentComponent) {
        // Bounds are in the parent's own container coordinates, so the whole parent area is
        // available by default.
        return parentComponent.getBounds();
    }

    DrawingsSettingsFactory<JComponent> getDrawingsSettingsFactory();

    default ChartPalette getPrimaryPalette() {
        // Reads the current theme on each call, so a theme switch is picked up without caching.
        return ThemeLoader.getCurrentTheme().getPalette();
    }

    /**
     * Creates instance of {@link ChartContextMenuFactory} implementation
     *
     * @return Instance of {@link ChartContextMenuFactory}
     */
    default ChartContextMenuFactory createChartContextMenuFactory() {
        // A null return means no context menu factory is supplied.
        return null;
    }

    @Nullable
    default WaterMarkPaintStrategy createWaterMarkPaintStrategy(ChartStateModel stateModel) {
        // Null means no watermark strategy; callers must check for it.
        return null;
    }

}
