package com.fenvetro.dxchartpro.swing.chart;

import com.fenvetro.dxchartpro.api.trading.integration.WaterMarkPaintStrategy;
import com.fenvetro.dxchartpro.chart.ChartSpecification;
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
 * Swing-side chart specification; T is the controls container type that createControls builds and
 * createChartPanel consumes.
 */
public interface GuiChartSpecification<T extends ChartControlsContainer> extends ChartSpecification {
    /**
     * Creates panel that contains subgraphs and controls for the chart
     * If chart is not detachable, the parameter should be ignored
     *
     * @param chartControls  controls created by the specification
     * @param subgraphsPanel panel that contains subgraphs and their axes
     * @param insertToolbars is toolbar should be inserted in chart view when chart is not detachable.
     *                       If false then toolbars should be created in {@link ChartControlsContainer}
     * @return panel that contains subgraphs and controls
     */
    default DetachableChartPanel createChartPanel(T chartControls,
                                                            SubgraphsPanel subgraphsPanel,
                                                            boolean insertToolbars) {
        // Implementations that support detachable charts must override this; the default always
        // throws.
        throw new UnsupportedOperationException("Not implemented yet");
    }

    /**
     * Creates panel that contains subgraphs and controls for the chart
     *
     * @param chartControls  controls created by the specification
     * @param subgraphsPanel panel that contains subgraphs and their axes
     * @return panel that contains subgraphs and controls
     */
    JPanel createChartPanel(T chartControls, SubgraphsPanel subgraphsPanel);

    /**
     * Creates a container with controls for the chart that allows it to be detached to a window
     *
     * @param chartConfiguration chart configuration to be associated with controls' model
     * @return controls container
     */
    T createControls(ChartConfiguration chartConfiguration, ChartStateModel stateModel,
                     ChartData<?> chartData, ShortcutsManager shortcutsManager);

    /**
     * Creates custom settings popup
     *
     * @param parent         element which the popup should be related with
     * @param tunedObject    tuned object
     * @param removeListener listener to be called when remove button is clicked
     * @param icon           icon of the popup
     * @return custom settings popup instance
     */
    @Deprecated
    TuningPopup createSettingsPopup(JComponent parent, Object tunedObject,
                                    String title, ActionListener removeListener, Icon icon);

    /**
     * Creates custom settings popup
     *
     * @param parent  element which the popup should be related with
     * @param tunable tunable instance
     * @param icon    icon of the popup
     * @return custom settings popup instance
     */
    default TuningPopup createSettingsPopup(JComponent parent, Tunable<?, ?> tunable, String title, Icon icon) {
        // Delegates to the deprecated overload with the tunable's model and remove listener, so an
        // implementation overriding only that overload still gets both entry points.
        return createSettingsPopup(parent, tunable.getModel(), title, tunable.getRemoveListener(), icon);
    }

    /**
     * Creates factory for indicator settings UI
     */
    IndicatorSettingsUIFactory getIndicatorSettingsUIFactory(ChartConfiguration chartConfiguration);

    /**
     * Each call returns a new settings object, so callers may modify it without affecting other
     * charts.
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
     * The padding and undecorated flag are applied after construction, and the returned popup is
     * always a SmartPopup.
     */
    default ChartPopup createPopup(Component parent, boolean undecorated, String title, int padding,
                                   Icon icon) {
        SmartPopup result = new SmartPopup(parent, title, icon);
        result.setUndecorated(undecorated);
        result.setPadding(padding);
        return result;
    }

    /**
     * Uses the parent's bounds, which are in its own parent's coordinate space rather than its
     * own.
     */
    default Rectangle getInfoboxAvailableArea(Component parentComponent) {
        return parentComponent.getBounds();
    }

    DrawingsSettingsFactory<JComponent> getDrawingsSettingsFactory();

    default ChartPalette getPrimaryPalette() {
        // Read on every call, so a theme change is reflected the next time the palette is
        // requested.
        return ThemeLoader.getCurrentTheme().getPalette();
    }

    /**
     * @return chart context menu factory, null if such menu should not be shown
     */
    default ChartContextMenuFactory createChartContextMenuFactory() {
        // Returning null means no context menu is shown.
        return null;
    }

    /**
     * @return Creates paint strategy that paints water mark on the background in the main subgraph
     */
    @Nullable
    default WaterMarkPaintStrategy createWaterMarkPaintStrategy(ChartStateModel model) {
        // Returning null means no watermark is painted in the main subgraph.
        return null;
    }
}
