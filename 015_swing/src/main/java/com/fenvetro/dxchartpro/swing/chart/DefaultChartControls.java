/*
 * Builds the Swing toolbar controls for one chart (symbol, price type, time frame, chart type,
 * indicators button, zoom slider, crosshair and drawing dropdowns) and ties most of them to a
 * ChartStateModel in both directions: state values reach a control through an Rx subscription, and
 * user actions write back through action or change listeners. On the incoming side, equality
 * filters drop values the control already shows, so a write that came from the control is not
 * applied to it a second time. All of these subscriptions go into one list, and destroy() ends
 * them. Changing the symbol, aggregation or chart type resets every subgraph's price axis.
 * Switching to or from Heikin Ashi also asks the configuration for a new data subscription.
 */
package com.fenvetro.dxchartpro.swing.chart;

import com.fenvetro.dxchartpro.ChartInstrument;
import com.fenvetro.dxchartpro.chart.ChartSpecification;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.indicators.symbol.SymbolModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.SymbolSettingsModel;
import com.fenvetro.dxchartpro.data.Aggregation;
import com.fenvetro.dxchartpro.data.TimeFrame;
import com.fenvetro.dxchartpro.event.ConfigurationEvent;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ChartControlsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.CrosshairMode;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.statemodel.ChartStateKey;
import com.fenvetro.dxchartpro.statemodel.ChartStateModel;
import com.fenvetro.dxchartpro.statemodel.CoreChartStateKeys;
import com.fenvetro.dxchartpro.subgraph.SubgraphModel;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConfiguration;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverterLogic;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisValueTransformer;
import com.fenvetro.dxchartpro.swing.base.ChangeControlsObserver;
import com.fenvetro.dxchartpro.swing.base.DefaultChartControlsPanel;
import com.fenvetro.dxchartpro.swing.base.component.ContentVisibilitySettingsComponent;
import com.fenvetro.dxchartpro.swing.base.component.hideAllDrawings.DefaultHideAllDrawingsSettingsComponent;
import com.fenvetro.dxchartpro.swing.base.component.hideAllDrawings.DefaultHideAllOrdersSettingsComponent;
import com.fenvetro.dxchartpro.swing.base.component.hideAllDrawings.DefaultHideAllStudiesSettingsComponent;
import com.fenvetro.dxchartpro.swing.base.component.hideAllDrawings.DefaultHideIndicatorsSettingsComponent;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJButtonFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJScrollBarFactory;
import com.fenvetro.dxchartpro.swing.drawing.DrawingToolCombo;
import com.fenvetro.dxchartpro.swing.tools.settings.ChartElementFactory;
import com.fenvetro.dxchartpro.swing.tools.settings.tunable.SymbolTunable;
import com.fenvetro.dxchartpro.swing.ui.ChartControl;
import com.fenvetro.dxchartpro.swing.ui.ChartZoomControl;
import com.fenvetro.dxchartpro.swing.ui.ChartZoomControlFactory;
import com.fenvetro.dxchartpro.swing.ui.CompressibleDropdown;
import com.fenvetro.dxchartpro.swing.ui.DropdownControl;
import com.fenvetro.dxchartpro.swing.ui.DropdownControlWithTuning;
import com.fenvetro.dxchartpro.swing.ui.EditableChartControl;
import com.fenvetro.dxchartpro.swing.ui.TimeFrameControl;
import com.fenvetro.dxchartpro.swing.ui.TuningController;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.dxfeed.event.candle.CandlePrice;

import java.awt.Color;
import java.awt.Container;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;

import rx.Subscription;
import rx.functions.Action1;

public class DefaultChartControls implements ChartControlsContainer {

	/**
	 * Shared style source for the indicators button margins and for the minimum bar count that
	 * gates the zoom slider.
	 */
	private static final StylesParser styles = StylesParser.instantiate();
	/**
	 * Passed to OhlcRepresentation.valueOf in isSwitchingFrom, so it must equal an enum constant
	 * name exactly, or valueOf throws IllegalArgumentException.
	 */
	private static final String HEIKIN_ASHI = "HEIKIN_ASHI";

	/**
	 * The listeners on the aggregation and chart type controls read this field when they fire, so
	 * they see the configuration held at that moment.
	 */
	private ChartConfiguration chartConfiguration;

	private final JScrollBar scrollbar = DxJScrollBarFactory.createHorizontalScrollBar();
	/**
	 * Holds every Rx subscription created by this class so that destroy() can release them.
	 */
	private final Collection<Subscription> subscriptions = new ArrayList<>();

	/**
	 * One instance is shared by createTunable and DropdownControlWithTuning. Being a field
	 * initializer, it is ready before the constructor body calls createChartTypeControl.
	 */
	private final TuningControlsFactory tuningControlsFactory = new DefaultTuningControlsFactory();

	private final ChartStateModel model;
	private final EditableChartControl<String> symbolControl;
	private final DropdownControl<CandlePrice> priceTypeControl;
	private final ChartControl<TimeFrame> timeFrameControl;
	protected final ChartControl<SymbolTunable<?>> chartTypeControl;
	private final AbstractButton indicatorsButton;
	private final DropdownControl<CrosshairMode> crosshairCombo;
	private final DropdownControl<DrawingMode> drawingCombo;
	private final ChartZoomControl zoomControl;

	/**
	 * Must be assigned before createChartTypeControl runs, because that method passes it to
	 * ChartElementFactory.createTunable.
	 */
	public ChartData<?> chartData;

	/**
	 * Set only inside createChartTypeControl, so it stays null until the constructor has built the
	 * chart type control.
	 */
	private TuningController tuningController;

	public DefaultChartControls(EditableChartControl<String> symbolControl,
			GuiChartSpecification<? extends ChartControlsContainer> chartSpecification,
			ChartStateModel model, ChartConfiguration chartConfiguration, ChartData<?> chartData) {
		this.chartConfiguration = chartConfiguration;
		this.model = model;
		this.symbolControl = symbolControl;

		// A new symbol resets the price axis of every subgraph to its default logic and an empty
		// range.
		symbolControl.addActionListener(e -> Arrays.stream(chartConfiguration.getSubgraphModels())
				.forEach(this::resetPriceAxisConfiguration));

		// Assigned before the create calls below, because createChartTypeControl reads it.
		this.chartData = chartData;
		priceTypeControl = createPriceTypeControl(model);
		timeFrameControl = createTimeFrameControl(model, chartSpecification);
		chartTypeControl = createChartTypeControl(model, chartSpecification, chartConfiguration);
		indicatorsButton = createIndicatorsButton(model);
		zoomControl = createZoomControl(model);
		crosshairCombo = createCrosshairCombo(model);
		drawingCombo = createDrawingCombo(model);
		// Binds the symbol control and subscribes to data and instrument changes. Those callbacks
		// touch indicatorsButton, zoomControl and priceTypeControl, so this call must stay after
		// all of them are assigned.
		initControlStateListeners(model, chartConfiguration.getChartSettings());
	}

	@Override
	public TuningController getTuningController() {
		return tuningController;
	}

	private DropdownControl<DrawingMode> createDrawingCombo(ChartStateModel model) {
		String tooltipMessage = L10N.getMessage(ChartControlsMessageBundle.TOOL_TOOLTIP);
		DropdownControl<DrawingMode> res = new DropdownControl<>(tooltipMessage, new DrawingToolCombo());
		initControlListeners(res, model, CoreChartStateKeys.DRAWING_MODE_KEY);
		return res;
	}

	private DropdownControl<CrosshairMode> createCrosshairCombo(ChartStateModel model) {
		DropdownControl<CrosshairMode> res = new DropdownControl<>(L10N.getMessage(ChartControlsMessageBundle.CURSOR_TOOLTIP),
				new CrosshairModeCombo());
		initControlListeners(res, model, CoreChartStateKeys.CROSSHAIR_MODE_KEY);
		return res;
	}

	private ChartZoomControl createZoomControl(ChartStateModel model) {
		// The slider spans 0 to 100, and ZOOM_FACTOR_KEY is written with values in that range.
		final ChartZoomControl res = ChartZoomControlFactory.createSlider(0, 100);
		// Values equal to the slider's current zoom are dropped, so a change the slider itself
		// sent to the model (see the change listener below) is not pushed back into it.
		Subscription subscription = model
				.<Integer> observeState(CoreChartStateKeys.ZOOM_FACTOR_KEY)
				.filter(zoom -> !zoom.equals(res.getZoom()))
				.subscribe(res::setZoom);
		subscriptions.add(subscription);
		res.addChangeListener(e -> model.setProperty(CoreChartStateKeys.ZOOM_FACTOR_KEY, res.getZoom()));
		// Starts disabled; the data subscription in initControlStateListeners enables it once the
		// chart has more candles than CHART_PANEL_BARS_MIN_VALUE.
		res.setEnabled(false);
		return res;
	}

	private AbstractButton createIndicatorsButton(final ChartStateModel model) {
		final AbstractButton res = DxJButtonFactory.createAbstractButton(ChartControlsMessageBundle.INDICATORS_BUTTON,
				"icon_studies.png");
		res.setMargin(new Insets(styles.INDICATORS_BUTTON_MARGIN_INSETS_TOP,
				styles.INDICATORS_BUTTON_MARGIN_INSETS_LEFT, styles.INDICATORS_BUTTON_MARGIN_INSETS_BOTTOM,
				styles.INDICATORS_BUTTON_MARGIN_INSETS_RIGHT));
		res.setToolTipText(L10N.getMessage(ChartControlsMessageBundle.INDICATORS_TOOLTIP));
		// Raises the popup action first, then stores the height of the window that holds the
		// button in the configuration.
		res.addActionListener(e -> {
			model.raiseAction(ChartControlsEvent.SHOW_INDICATORS_POPUP);
			int height = SwingUtilities.windowForComponent(res).getHeight();
			chartConfiguration.setFrameHeight(height);
		});
		// On any property change the outer matte border's colour is compared with the theme border
		// colour, and on a mismatch the border is replaced with the look-and-feel button border.
		// Only a CompoundBorder with a MatteBorder outside is checked; other borders are left
		// as they are.
		res.addPropertyChangeListener(evt ->  {
			AbstractButton abstractButton = (AbstractButton) evt.getSource();
			if (!(abstractButton.getBorder() instanceof CompoundBorder))
				return;
			CompoundBorder border = (CompoundBorder)abstractButton.getBorder();
			if (!(border.getOutsideBorder() instanceof MatteBorder))
				return;
			MatteBorder outsideBorder = (MatteBorder)border.getOutsideBorder();
			Color matteColor = outsideBorder.getMatteColor();
			Color borderColor = ThemeLoader.getCurrentTheme().getAppBorderColor().toColor();
			if (!matteColor.equals(borderColor)) {
				res.setBorder(UIManager.getBorder("Button.border"));
			}
		});
		return res;
	}

	@SuppressWarnings("unchecked")
	private DropdownControl<CandlePrice> createPriceTypeControl(ChartStateModel stateModel) {
		DropdownControl<CandlePrice> priceTypeControl = new DropdownControl<>(
				L10N.getMessage(ChartControlsMessageBundle.PRICE_TYPE_TOOLTIP), new DefaultComboBoxModel());
		initControlListeners(priceTypeControl, stateModel, CoreChartStateKeys.PRICE_TYPE_KEY);
		priceTypeControl.setEditable(false);
		priceTypeControl.setVisible(false);
		return priceTypeControl;
	}

	/**
	 * Generic two-way binding between a control and one state key. Model values pass through a
	 * null-safe Objects.equals filter before setValue, and each control action writes getValue()
	 * into the key. Example: the user picks X, the action sets the key to X, the model emits X,
	 * and the filter drops it because the control already holds X.
	 */
	private <T> void initControlListeners(final EditableChartControl<T> control,
			ChartStateModel model, final ChartStateKey<T> key) {

		final Subscription subscription = model
				.observeState(key)
				.filter(val -> !Objects.equals(val, control.getValue()))
				.<T> subscribe((Action1<T>) control::setValue);
		subscriptions.add(subscription);
		control.addActionListener(e -> model.setProperty(key, control.getValue()));
	}

	private ChartControl<TimeFrame> createTimeFrameControl(
			ChartStateModel stateModel, ChartSpecification chartSpecification) {
		// Changing only the aggregation inside the time-frame control also resets every subgraph's
		// price axis, like a symbol change.
		final TimeFrameControl chartTimeFrameControl = new TimeFrameControl(chartSpecification);
		DropdownControl<Aggregation> aggregationControl = chartTimeFrameControl.getAggregationControl();
		aggregationControl.addActionListener(e -> Arrays.stream(chartConfiguration.getSubgraphModels())
				.forEach(this::resetPriceAxisConfiguration));
		chartTimeFrameControl.setEditable(false);
		initControlListeners(chartTimeFrameControl, stateModel, CoreChartStateKeys.TIME_FRAME_KEY);
		return chartTimeFrameControl;
	}

	private ChartControl<SymbolTunable<?>> createChartTypeControl(ChartStateModel chartModel,
			GuiChartSpecification<? extends ChartControlsContainer> chartSpecification,
			final ChartConfiguration configuration) {
		// LinkedHashMap keeps the dropdown in the order of getSymbolModels(). If two symbol models
		// share a representation, the later tunable replaces the earlier one but keeps the first
		// insertion position, so the combo gets one entry per representation.
		final Map<OhlcRepresentation, SymbolTunable<?>> tunableMap = new LinkedHashMap<>();
		for (SymbolModel<?> symbolModel : configuration.getSymbolModels()) {
			OhlcRepresentation key = symbolModel.getSettings().getRepresentation();
			SymbolTunable<?> tunable = ChartElementFactory.createTunable(symbolModel, chartSpecification,
					tuningControlsFactory, configuration, this, chartData);
			tunableMap.put(key, tunable);
		}

		DefaultComboBoxModel<SymbolTunable<?>> model = new DefaultComboBoxModel<SymbolTunable<?>>(
				tunableMap.values().toArray(new SymbolTunable[tunableMap.size()]));

		JComboBox<SymbolTunable<?>> combo = new CompressibleDropdown<SymbolTunable<?>>(model) {
			@Override
			protected String getText(SymbolTunable<?> value) {
				// Returning null leaves only the representation icon in the dropdown.
				return null;
			}

			@Override
			protected Icon getIcon(SymbolTunable<?> value) {
				return value.getRepresentationIcon();
			}

		};

		String labelText = L10N.getMessage(ChartControlsMessageBundle.CHART_TYPE_TOOLTIP);
		DropdownControlWithTuning<SymbolTunable<?>> chartTypeControl =
				new DropdownControlWithTuning<SymbolTunable<?>>(labelText, combo, chartSpecification,
						tuningControlsFactory);

		chartTypeControl.setEditable(false);
		// Maps a chart-type state value to its tunable. The filter compares enum identity with the
		// representation of the current selection, so a value already selected is skipped.
		final Subscription subscription = chartModel
				.<OhlcRepresentation> observeState(CoreChartStateKeys.CHART_TYPE_KEY)
				.filter(value -> value != ((SymbolSettingsModel)chartTypeControl.getValue().getModel()).getRepresentation())
				.map(tunableMap::get)
				.subscribe(chartTypeControl::setValue);
		subscriptions.add(subscription);
		chartTypeControl.addActionListener(e -> Arrays.stream(chartConfiguration.getSubgraphModels())
				.forEach(this::resetPriceAxisConfiguration));
		chartTypeControl.addActionListener(e -> {
			// The old representation must be read before setProperty overwrites CHART_TYPE_KEY, or
			// the Heikin Ashi comparison below would always see equal values.
			OhlcRepresentation oldOhlcRepresentation = (OhlcRepresentation) chartModel.getProperty(CoreChartStateKeys.CHART_TYPE_KEY);
			OhlcRepresentation newOhlcRepresentation = ((SymbolSettingsModel) (chartTypeControl.getValue().getModel())).getRepresentation();
			chartModel.setProperty(CoreChartStateKeys.CHART_TYPE_KEY, ((SymbolSettingsModel)(chartTypeControl.getValue().getModel())).getRepresentation());
			chartTypeControl.getValue().getTuningPanel().repaint();
			// switching to or from Heikin Ashi requests a subscription change
			if (isSwitchingFrom(oldOhlcRepresentation, HEIKIN_ASHI, newOhlcRepresentation) ||
					isSwitchingFrom(newOhlcRepresentation, HEIKIN_ASHI, oldOhlcRepresentation)) {
				chartConfiguration.getChartSettings().setChangeSubscription(true);
				chartConfiguration.fireModelChanged(new ConfigurationEvent(ConfigurationEvent.Type.SUBSCRIPTION_CHANGED));
			}
		});
		// This is where the controller returned by getTuningController() comes from.
		tuningController = chartTypeControl.getTuning().getController();

		return chartTypeControl;
	}

	public JComponent getChartTypeControl() {
		return chartTypeControl.getComponent();
	}

	public JComponent getCrosshairControl() {
		return crosshairCombo.getComponent();
	}

	public JComponent getDrawingControl() {
		return drawingCombo.getComponent();
	}

	@Override
	public JComponent getIndicatorsControl() {
		return indicatorsButton;
	}

	public JComponent getPriceTypeControl() {
		return priceTypeControl.getComponent();
	}

	public JComponent getSymbolControl() {
		return symbolControl.getComponent();
	}

	public JComponent getTimeFrameControl() {
		return timeFrameControl.getComponent();
	}

	@Override
	public ChartZoomControl getZoomController() {
		return zoomControl;
	}

	/**
	 * Builds a settings panel with these rows in order: hide drawings, remove drawings, hide
	 * studies, remove indicators, hide orders, hide indicator descriptions. Each visibility
	 * component is wired both ways with the observer: it reports its changes to the observer and
	 * also listens to the observer. The first row labels itself with getMessage(), while the
	 * others pass bundle keys directly.
	 */
	@Override
	public Container createChartControlsSettingPanel(ChartSettings chartSettings,
			ChangeControlsObserver observer) {
		DefaultChartControlsPanel panel = new DefaultChartControlsPanel();
		ContentVisibilitySettingsComponent hideAllDrawingsSettingsComponent =
				new DefaultHideAllDrawingsSettingsComponent(chartSettings);
		// The two registrations together keep this toggle and the observer in step in both
		// directions.
		hideAllDrawingsSettingsComponent.addChangeListener(observer);
		observer.addChangeControlsListener(hideAllDrawingsSettingsComponent);
		panel.addRow(hideAllDrawingsSettingsComponent.getMessage(),
				hideAllDrawingsSettingsComponent.getControl());
		AbstractButton removeDrawingsButton = createRemoveButton(ChartControlsEvent.REMOVE_ALL_DRAWINGS);
		removeDrawingsButton.setToolTipText(L10N.getMessage(SettingsPanelMessageBundle.REMOVE_ALL_DRAWINGS));
		panel.addRow(SettingsPanelMessageBundle.REMOVE_ALL_DRAWINGS, removeDrawingsButton);
		ContentVisibilitySettingsComponent hideAllStudiesSettingsComponent =
				new DefaultHideAllStudiesSettingsComponent(chartSettings);
		hideAllStudiesSettingsComponent.addChangeListener(observer);
		observer.addChangeControlsListener(hideAllStudiesSettingsComponent);
		panel.addRow(SettingsPanelMessageBundle.HIDE_ALL_STUDIES, hideAllStudiesSettingsComponent.getControl());
		AbstractButton removeIndicatorsButton = createRemoveButton(ChartControlsEvent.REMOVE_ALL_INDICATORS);
		removeIndicatorsButton.setToolTipText(L10N.getMessage(SettingsPanelMessageBundle.REMOVE_ALL_INDICATORS));
		panel.addRow(SettingsPanelMessageBundle.REMOVE_ALL_INDICATORS, removeIndicatorsButton);
		ContentVisibilitySettingsComponent hideAllOrdersSettingsComponent =
				new DefaultHideAllOrdersSettingsComponent(chartSettings);
		hideAllOrdersSettingsComponent.addChangeListener(observer);
		observer.addChangeControlsListener(hideAllOrdersSettingsComponent);
		panel.addRow(SettingsPanelMessageBundle.HIDE_ALL_ORDERS, hideAllOrdersSettingsComponent.getControl());
		ContentVisibilitySettingsComponent hideIndicatorsDescriptionSettingsComponent =
				new DefaultHideIndicatorsSettingsComponent(chartSettings);
		hideIndicatorsDescriptionSettingsComponent.addChangeListener(observer);
		observer.addChangeControlsListener(hideIndicatorsDescriptionSettingsComponent);
		panel.addRow(SettingsPanelMessageBundle.HIDE_INDICATORS_DESCRIPTION,
				hideIndicatorsDescriptionSettingsComponent.getControl());
		return panel.getComponent();
	}

	/**
	 * @return the scrollbar
	 */
	@Override
	public JScrollBar getScrollbar() {
		return scrollbar;
	}

	@Override
	public void destroy() {
		// Already-ended subscriptions are skipped. The list is not cleared, so a second call only
		// finds ended entries and does nothing.
		subscriptions.stream().filter(subscription -> !subscription.isUnsubscribed())
				.forEach(Subscription::unsubscribe);
	}

	private void initControlStateListeners(
			final ChartStateModel chartModel, final ChartSettings chartSettings) {
		initControlListeners(symbolControl, chartModel, CoreChartStateKeys.SYMBOL_KEY);
		// On each data update, the indicators button is enabled when there is at least one candle.
		// The zoom slider also requires more candles than CHART_PANEL_BARS_MIN_VALUE. With zero
		// candles, both are disabled.
		Subscription subscription = chartModel
				.observeData()
				.subscribe((final ChartData data) -> {
							int candlesCount = data.getTotalCandlesCount();
							indicatorsButton.setEnabled(candlesCount > 0);
							zoomControl.setEnabled((candlesCount > 0 && candlesCount > styles.CHART_PANEL_BARS_MIN_VALUE));
						});
		subscriptions.add(subscription);
		// A null instrument hides the price type control. Otherwise a new combo model is built
		// from the instrument's price types. The current PRICE_TYPE_KEY is kept if the instrument
		// supports it, else the first type in the set's iteration order is selected. With exactly
		// one type, the control stays hidden but still selects that type.
		subscription = chartModel
				.observeState(CoreChartStateKeys.INSTRUMENT_KEY)
				.subscribe(value -> {
					ChartInstrument instrument = (ChartInstrument)value;
					if (instrument == null) {
						priceTypeControl.setVisible(false);
						return;
					}
					final Set<CandlePrice> priceTypes = instrument.getPriceTypes();
					priceTypeControl.setVisible(priceTypes.size() > 1);

					final CandlePrice[] candlePrices = new CandlePrice[priceTypes.size()];
					final ComboBoxModel<CandlePrice> model = new DefaultComboBoxModel<>(
							priceTypes.toArray(candlePrices));

					// Read before setModel so the previous selection can be carried into the new
					// model.
					final CandlePrice priceType = (CandlePrice) chartModel.getProperty(CoreChartStateKeys.PRICE_TYPE_KEY);

					priceTypeControl.setModel(model);

					model.setSelectedItem(priceTypes.contains(priceType) ? priceType : candlePrices[0]);
				});
		subscriptions.add(subscription);
	}

	private AbstractButton createRemoveButton(final ChartControlsEvent chartControlsEvent) {
		// The button raises the given event on the state model when clicked. The panel rows use it
		// for removing all drawings and all indicators.
		AbstractButton button = DxJButtonFactory.createJButton(
				L10N.getMessage(ChartControlsMessageBundle.REMOVE_BUTTON));
		button.addActionListener(e -> model.raiseAction(chartControlsEvent));
		return button;
	}

	/**
	 * Sets the axis back to normal logic with a direct transformer, and stores an inverted empty
	 * range (maximum negative infinity, minimum positive infinity). Under ordinary min and max
	 * updates, the first real value then replaces both bounds.
	 */
	private void resetPriceAxisConfiguration(SubgraphModel subModel) {
		PriceAxisConfiguration priceAxisConfiguration = subModel.getPriceAxisConfiguration();
		priceAxisConfiguration.setLogic(PriceAxisConverterLogic.NORMAL);
		priceAxisConfiguration.setValueTransformer(PriceAxisValueTransformer.DIRECT);
		priceAxisConfiguration.setMaximum(Double.NEGATIVE_INFINITY);
		priceAxisConfiguration.setMinimum(Double.POSITIVE_INFINITY);
	}

	/**
	 * True only when old equals the named representation and new differs from it. Example:
	 * ("HEIKIN_ASHI", old HEIKIN_ASHI, new any other) gives true, and old equal to new gives
	 * false.
	 */
	private boolean isSwitchingFrom(OhlcRepresentation oldOhlcRepresentation, String chartType,
									OhlcRepresentation newOhlcRepresentation) {
		OhlcRepresentation ohlcRepresentation = OhlcRepresentation.valueOf(chartType);
		return ohlcRepresentation == oldOhlcRepresentation && ohlcRepresentation != newOhlcRepresentation;
	}
}
