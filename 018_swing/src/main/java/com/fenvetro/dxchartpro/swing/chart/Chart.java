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

/**
 * User-facing chart abstraction. Main entry-point into per-chart API.
 */
public interface Chart {

	/* +++ chart view, el. API +++ */

	/**
	 * Chart view, not {@code null}.
	 */
	Component getView();

	Component getNorthToolbar();

	Component getSouthToolbar();

	/* --- chart view, el. API --- */


	/* +++ model interaction API +++ */

	void addIndicator(IndicatorPackageDescription indicator, IndicatorDescription indicatorDescription,
		Map<IndicatorInputDescription<?>, ?> inputs, Set<IndicatorPlotDescription> selectedPlots);

	/* --- model interaction API --- */


	/* +++ old-school chart API *** */
		/* +++ lifecycle +++ */
		void close();
		/* --- lifecycle --- */

		/* +++ drawings +++ */
		ExternalDrawingAgent createExternalDrawingAgent(List<Register<ActivatableDrawing<?>>> registers);
		/* --- drawings --- */

		ChartStateModel getStateModel();

		/**
		 * Never null; callers subscribe directly.
		 */
		@NotNull Observable<Collection<Alert>> getAlertsObservable();
		/* --- old-school chart API --- */

	// chart-common extension methods

	default void setSymbol(@Nullable String instrument) {
		getStateModel().setProperty(CoreChartStateKeys.SYMBOL_KEY, instrument);
	}

	/**
	 * Reads back the value stored by setSymbol; any other type under SYMBOL_KEY fails the cast.
	 */
	@Nullable
	default String getSymbol() {
		return (String) getStateModel().getProperty(CoreChartStateKeys.SYMBOL_KEY);
	}




	// chart actions

	/**
	 * All actions, registered in this chart. Contract:
	 * <ul>
	 *     <li>returned collection is not cached and may be mutated using returned iterator</li>
	 *     <li>returned collection is always <b>modifiable</b> and <b>structurally mutable</b></li>
	 *     <li>returned collection is weakly consistent wrt underlying state</li>
	 * </ul>
	 */
	Collection<UIAction> getActions();

	/**
	 * Looks up one action by its key, the same key used by executeAction and the shortcut methods.
	 */
	UIAction getAction(String actionKey);

	/**
	 * The boolean result reports whether an action ran for the given key.
	 */
	boolean executeAction(String actionKey);

	/**
	 * Maps the key event to a shortcut and runs the bound action if any; the result tells whether
	 * it was consumed.
	 */
	boolean checkKeyAndExecuteAction(KeyEvent event);

	/**
	 * Retrieve shortcut for this action.
	 * @param actionKey action name
	 * @return current action shortcut or
	 * {@code null} if not assigned
	 */
	String getShortcutByAction(String actionKey);

	/**
	 * Retrieve action for this shortcut.
	 * This lookup is performed in reverse order,
	 * thus not all actions with similar shortcuts may comply.
	 * @param shortcut to go by
	 * @return {@code null} if no action found
	 */
	UIAction getActionByShortcut(String shortcut);

	/**
	 * Produces the shortcut string format expected by getActionByShortcut and setActionShortcut.
	 */
	String keyEventToShortcut(KeyEvent keyEvent);

	void setActionShortcut(String actionKey, String shortcut);

	/**
	 * Shortcuts changed through setActionShortcut are kept only until this writes them to
	 * configuration.
	 */
	void saveShortcutsIntoConfiguration();

	// eof chart actions

	Integer getVisualGroupIndex();


	/**
	 * Focuses this chart; activation listeners receive chartActivated.
	 */
	void activate();

	void addActivationListener(ChartActivationListener listener);

	void removeActivationListener(ChartActivationListener listener);

}
