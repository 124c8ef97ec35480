/*
 * Adapts a drawing's model to the settings UI: description, icon, restore to the initial state,
 * reset to defaults, and custom defaults. Custom defaults are stored in the chart configuration,
 * keyed by the model's exact class. A snapshot taken in the constructor is the baseline for
 * restore and for change detection. Defaults come from a custom default for the model's class when
 * one exists, otherwise from DefaultStates. The groups in GROUPS_TO_EXCLUDE are skipped in both
 * cases, so their values survive a reset.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.DefaultStates;
import com.fenvetro.dxchartpro.base.Memento;
import com.fenvetro.dxchartpro.base.OriginatorHelper;
import com.fenvetro.dxchartpro.base.Restorable;
import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.drawing.InternalDrawingType;
import com.fenvetro.dxchartpro.drawing.common.DrawingsRemoveController;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.subgraph.AxisConvertersAndModels;
import com.fenvetro.dxchartpro.swing.HostSpecificationReference;
import com.fenvetro.dxchartpro.swing.ui.EntityTunable;
import com.fenvetro.dxchartpro.swing.ui.TunableView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DrawingTunable<M extends DrawingModel> extends EntityTunable<M, TunableView<M>> implements Restorable {

	private static final Logger log = LoggerFactory.getLogger(DrawingTunable.class);
	/**
	 * Group names passed to every restore or reset from defaults, so those groups keep the current
	 * model's values.
	 */
	private static final List<String> GROUPS_TO_EXCLUDE = Arrays.asList("TEXT", "COORDINATES", "DRAWING_TYPE");

	private final TunableDrawing<M> drawing;
	private final DrawingsSettingsFactory<JComponent> drawingsSettingsFactory;
	private final AxisConvertersAndModels converters;
	private final Memento initialModelState;
	private final DefaultStates defaultStates;
	private final ChartConfiguration chartConfiguration;

	public DrawingTunable(DrawingsRemoveController<ActivatableDrawing<?>> subgraphController, TunableDrawing<M> drawing,
			DrawingsSettingsFactory<JComponent> drawingsSettingsFactory, AxisConvertersAndModels converters, DefaultStates defaultStates,
			ChartConfiguration chartConfiguration) {
		// The remove action wraps this single drawing in a one-element list, because the
		// controller removes drawings as a list.
		super(drawing.getModel(), e -> {
			List<ActivatableDrawing<?>> drawings = new ArrayList<>(1);
			drawings.add(drawing);
			subgraphController.removeDrawings(drawings);
		});
		this.defaultStates = defaultStates;
		this.drawing = drawing;
		this.drawingsSettingsFactory = drawingsSettingsFactory;
		this.converters = converters;
		this.chartConfiguration = chartConfiguration;
		// The snapshot may be null. restoreInitialModel and isModelChanged then throw, so callers
		// check canRestoreInitialModel first.
		this.initialModelState = OriginatorHelper.getState(getModel());
	}

	protected TunableDrawing<M> getDrawing() {
		return drawing;
	}

	@Override
	protected TunableView<M> createComponent() {
		return new DrawingTunablePanel<>(drawing, drawingsSettingsFactory);
	}

	@Override
	public String getDescription() {
		String dateFormat = HostSpecificationReference.getDateTimePattern();
		return drawing.getDescription(false, converters.getPriceFormatter(), dateFormat);
	}

	@Override
	public Icon getIcon() {
		Icon icon = drawing.getIcon();
		// The registered icon is used only when the drawing has no icon of its own and its type is
		// an InternalDrawingType. The cast to Object lets the instanceof test and the cast compile
		// whatever static type getType declares.
		if (icon == null && (Object) drawing.getType() instanceof InternalDrawingType) {
			return DrawingToolCombo.getRegisteredIcon(((InternalDrawingType) (Object) drawing.getType()).getMode());
		} else {
			return icon;
		}
	}

	@Override
	public boolean canRestoreInitialModel() {
		return initialModelState != null;
	}

	@Override
	public void restoreInitialModel() {
		if (canRestoreInitialModel()) {
			initialModelState.restore();
			getModel().fireModelChanged(DrawingEvent.REPAINT);
		} else {
			throw new UnsupportedOperationException();
		}
	}

	@Override
	public boolean hasModelDefaults() {
		Class<? extends DrawingModel> clz = getModel().getClass();
		// Defaults exist if either source has an entry for the model's exact runtime class.
		return defaultStates.hasDefaults(clz) || chartConfiguration.getDefaultsForDrawingModels().containsKey(clz);
	}

	@Override
	public void resetModelToDefaults() {
		// A custom default takes precedence over DefaultStates. A REPAINT event fires only when
		// something was applied: a custom default with a non-null memento, or a built-in reset
		// that returns true.
		DrawingModel customDefault = chartConfiguration.getDefaultsForDrawingModels().get(model.getClass());
		if (customDefault != null) {
			Memento memento = OriginatorHelper.getState(customDefault);
			if (memento != null) {
				memento.restore(getModel(), GROUPS_TO_EXCLUDE);
				getModel().fireModelChanged(DrawingEvent.REPAINT);
			}
		} else {
			if (defaultStates.resetToDefaults(getModel(), GROUPS_TO_EXCLUDE)) {
				getModel().fireModelChanged(DrawingEvent.REPAINT);
			}
		}
	}

	@Override
	public boolean isModelChanged() {
		if (canRestoreInitialModel()) {
			// The model counts as changed when the snapshot reports at least one changed group
			// since construction.
			return !initialModelState.getChangedGroups().isEmpty();
		} else {
			throw new UnsupportedOperationException();
		}
	}

	@Override
	public boolean isSameAsDefaults() {
		// Compares cleaned-up copies of the current model and its defaults. A failed clone counts
		// as equal, while a missing default model counts as different.
		M defaultModel = getDefaultModel();
		if (defaultModel == null) {
			return false;
		}
		try {
			return OriginatorHelper.equals(cleanupDefaults((M)getModel().clone()), cleanupDefaults(defaultModel));
		} catch (CloneNotSupportedException e) {
			return true; // Can't compare => consider equal
		}
	}

	protected DrawingsSettingsFactory<JComponent> getDrawingsSettingsFactory() {
		return drawingsSettingsFactory;
	}

	@Override
	public void createCustomDefaults() {
		try {
			// Stores a cleaned-up clone rather than the live model, under the model's class,
			// replacing any earlier entry.
			chartConfiguration.getDefaultsForDrawingModels().put(model.getClass(), cleanupDefaults((M)model.clone()));
		} catch (CloneNotSupportedException e) {
			log.error("Unable to create the model clone to save it as custom defaults", e);
		}
	}

	/**
	 * cleanupDefaults changes the given model in place, so this class passes it only clones.
	 */
	private M cleanupDefaults(M model) {
		model.cleanupDefaults();
		return model;
	}

	@Override
	public boolean hasCustomDefaults() {
		return chartConfiguration.getDefaultsForDrawingModels().get(model.getClass()) != null;
	}

	@Override
	public void dropCustomDefaults() {
		chartConfiguration.getDefaultsForDrawingModels().remove(model.getClass());
	}

	/**
	 * Builds the defaults on a clone of the current model, so the excluded groups keep their
	 * current values. It applies them the same way resetModelToDefaults does but fires no event.
	 * Returns null if the clone fails.
	 */
	private M getDefaultModel() {
		DrawingModel customDefault = chartConfiguration.getDefaultsForDrawingModels().get(model.getClass());
		try {
			M clonedModel = (M)getModel().clone();
			if (customDefault != null) {
				Memento memento = OriginatorHelper.getState(customDefault);
				if (memento != null) {
					memento.restore(clonedModel, GROUPS_TO_EXCLUDE);
				}
			} else {
				defaultStates.resetToDefaults(clonedModel, GROUPS_TO_EXCLUDE);
			}
			return clonedModel;
		} catch (CloneNotSupportedException ignored) {
			return null;
		}
	}
}
