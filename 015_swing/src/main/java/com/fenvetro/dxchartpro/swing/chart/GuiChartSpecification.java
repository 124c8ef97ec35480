/*
 * Defines the Swing side of a chart specification. It creates the chart panel and the controls
 * container, the settings popups and indicator settings UI, and the drawings settings factory.
 * Default methods provide infobox fonts and icons, a plain non-resizable popup, the current theme
 * palette, and null for the context menu factory and watermark strategy, which implementations may
 * override. The Tunable-based settings popup method only unpacks the tunable and delegates to the
 * deprecated five-argument method, so implementations must still provide that one.
 */
package com.fenvetro.dxchartpro.swing.chart;

import com.fenvetro.dxchartpro.api.trading.integration.WaterMarkPaintStrategy;
import com.fenvetro.dxchartpro.chart.ChartSpecification;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.statemodel.ChartStateModel;
import com.fenvetro.dxchartpro.swing.chart.context.ChartContextMenuFactory;
import com.fenvetro.dxchartpro.swing.chart.indicators.dialog.IndicatorSettingsUIFactory;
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
    JPanel createChartPanel(T chartControlsContainer, SubgraphsPanel mainPanelWrapper);

    T createControls(ChartConfiguration configuration, ChartStateModel model, ChartData<?> chartData);

    /**
     * @deprecated Use {@link #createSettingsPopup(JComponent, Tunable, String, Icon)} instead.
     */
    @Deprecated
    TuningPopup createSettingsPopup(JComponent source, Object tunedObject, String title, ActionListener removeListener, Icon icon);

    /**
     * Passes the tunable's current model and remove listener, so a popup built here sees whatever
     * model the tunable holds at this moment.
     */
    default TuningPopup createSettingsPopup(JComponent source, Tunable<?, ?> tunable, String title, Icon icon) {
        return createSettingsPopup(source, tunable.getModel(), title, tunable.getRemoveListener(), icon);
    }

    IndicatorSettingsUIFactory getIndicatorSettingsUIFactory(ChartConfiguration configuration);

    /**
     * Returns a new mutable object on each call; both fonts are plain 10-point "Sans", and the
     * open and close icons are the GREATER and SMALLER symbol strings.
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
     * The popup is never resizable; only decoration, padding, title and icon vary with the
     * arguments.
     */
    default ChartPopup createPopup(Component source, boolean undecorated, String title, int padding, Icon icon) {
        SmartPopup result = new SmartPopup(source, title, icon);
        result.setResizable(false);
        result.setUndecorated(undecorated);
        result.setPadding(padding);

        return result;
    }

    /**
     * Component bounds are relative to the component's parent, so the default area is in the
     * parent's coordinate space.
     */
    default Rectangle getInfoboxAvailableArea(Component component) {
        return component.getBounds();
    }

    DrawingsSettingsFactory<JComponent> getDrawingsSettingsFactory();

    default ChartPalette getPrimaryPalette() {
        return ThemeLoader.getCurrentTheme().getPalette();
    }

    /**
     * Returns null by default, so callers must handle a missing context menu factory.
     */
    default ChartContextMenuFactory createChartContextMenuFactory() {
        return null;
    }

    @Nullable
    default WaterMarkPaintStrategy createWaterMarkPaintStrategy(ChartStateModel model) {
        return null;
    }

}
