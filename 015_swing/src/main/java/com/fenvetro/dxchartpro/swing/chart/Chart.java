/*
 * Defines the contract of a Swing chart. It supplies the view component, takes indicators and
 * drawing agents, publishes alerts as an RxJava observable, and manages named UI actions and their
 * keyboard shortcuts. The symbol is not a separate field: it is a property of the chart state
 * model.
 */
package com.fenvetro.dxchartpro.swing.chart;

import com.fenvetro.dxchartpro.drawing.register.Register;
import com.fenvetro.dxchartpro.indicator.api.Alert;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPackageDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotDescription;
import com.fenvetro.dxchartpro.statemodel.ChartStateModel;
import com.fenvetro.dxchartpro.statemodel.CoreChartStateKeys;
import com.fenvetro.dxchartpro.swing.chart.actions.UIAction;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;

import io.reactivex.Observable;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Chart {
    Component getView();

    void addIndicator(IndicatorPackageDescription indicatorPackageDescription, IndicatorDescription indicatorDescription, Map<IndicatorInputDescription<?>, ?> inputs, Set<IndicatorPlotDescription> activePlots);

    void close();

    ExternalDrawingAgent createExternalDrawingAgent(List<Register<ActivatableDrawing<?>>> drawingRegisters);

    ChartStateModel getStateModel();

    @NotNull Observable<Collection<Alert>> getAlertsObservable();

    /**
     * Stores the symbol, which may be null, under SYMBOL_KEY in the state model. getSymbol reads
     * the same key, so a value set here is read back only if getStateModel returns the same model
     * on both calls.
     */
    default void setSymbol(@Nullable String symbol) {
        getStateModel().setProperty(CoreChartStateKeys.SYMBOL_KEY, symbol);
    }

    @Nullable default String getSymbol() {
        return getStateModel().getProperty(CoreChartStateKeys.SYMBOL_KEY);
    }

    Collection<UIAction> getActions();

    UIAction getAction(String actionDefaultName);

    boolean executeAction(String actionDefaultName);

    boolean checkKeyAndExecuteAction(KeyEvent e);

    String getShortcutByAction(String actionDefaultName);

    UIAction getActionByShortcut(String shortcut);

    String keyEventToShortcut(KeyEvent e);

    void setActionShortcut(String actionDefaultName, String shortcut);

    void saveShortcutsIntoConfiguration();
}
