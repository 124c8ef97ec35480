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

import io.reactivex.rxjava3.core.Observable;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Allows to interact with the chart.
 */
public interface Chart {

    /**
     * Returns chart component
     */
    Component getView();

    /**
     * Returns north toolbar component
     */
    Component getNorthToolbar();

    /**
     * Returns south toolbar component
     */
    Component getSouthToolbar();

    /**
     * Adds indicator described by {@code indicatorDescription} with inputs {@code inputs}
     * and plots {@code plotsForSelection} to the chart.
     */
    void addIndicator(IndicatorPackageDescription indicatorPackageDescription, IndicatorDescription indicatorDescription,
                      Map<IndicatorInputDescription<?>, ?> inputs, Set<IndicatorPlotDescription> plotsForSelection);

    /**
     * Closes chart and all its related resources
     */
    void close();

    /**
     * Creates an agent for the given external drawings.
     *
     * @param externalDrawings external drawings
     */
    ExternalDrawingAgent createExternalDrawingAgent(List<Register<ActivatableDrawing<?>>> externalDrawings);

    /**
     * The state model holds per-chart properties such as the symbol, which the default methods
     * below read and write.
     */
    ChartStateModel getStateModel();

    /**
     * Get an observable of indicator-sourced alerts
     *
     * @return notifies with a new collection of alerts
     */
    @NotNull
    Observable<Collection<Alert>> getAlertsObservable();

    /**
     * Setting null is passed on to the state model as is; the symbol is stored under SYMBOL_KEY.
     */
    default void setSymbol(@Nullable String instrument) {
        getStateModel().setProperty(CoreChartStateKeys.SYMBOL_KEY, instrument);
    }

    @Nullable
    default String getSymbol() {
        return getStateModel().getProperty(CoreChartStateKeys.SYMBOL_KEY);
    }

    /**
     * Shortcut and action lookups are tied to action names; setActionShortcut changes the mapping
     * only in memory until saveShortcutsIntoConfiguration is called.
     */
    String getShortcutByAction(String actionName);

    UIAction getActionByShortcut(String shortcut);

    void setActionShortcut(String actionName, String shortcut);

    /**
     *  Get all actions for the chart.
     *  Actions can be executed by the chart and/or another aggregating UI
     */
    Collection<UIAction> getActions();

    /**
     *  Get the action for the chart by name.
     */
    UIAction getAction(String actionName);

    /**
     * Execute the action by name.
     */
    boolean executeAction(String actionName);

    /**
     * Resolve keyEvent into the action and execute it immediately if found
     */
    boolean checkKeyAndExecuteAction(KeyEvent keyEvent);

    /**
     * Generate a shortcut value for keyEvent
     */
    String keyEventToShortcut(KeyEvent keyEvent);

    void saveShortcutsIntoConfiguration();

    /**
     *  Return visual group index of this chart in the enclosing application, if
     *  group control is supported by the application; null otherwise.
     */
    Integer getVisualGroupIndex();

    /**
     * Makes this chart the active one; registered activation listeners are the way to observe
     * this.
     */
    void activate();

    void addActivationListener(ChartActivationListener activationListener);

    void removeActivationListener(ChartActivationListener activationListener);

}
