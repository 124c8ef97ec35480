/*
 * Builds the Swing toolbar controls of one chart and binds each to a key of a ChartStateModel in
 * both directions. Observed model state is pushed into the controls through rx subscriptions, and
 * control actions write values back with setProperty. All subscriptions are kept in one list so
 * destroy can release them. Incoming chart data and chart-type switches decide which one of the
 * aggregation, price-range and tick controls is shown. Changing the symbol, the aggregation or the
 * chart type resets the price axis of every subgraph. When chart linking is enabled, the instance
 * also joins a SymbolLinkManager group and receives symbols from it through symbolChanged.
 */
package com.fenvetro.dxchartpro.swing.chart;

import com.fenvetro.dxchartpro.ChartInstrument;
import com.fenvetro.dxchartpro.chart.ChartSpecification;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.SymbolLinkClient;
import com.fenvetro.dxchartpro.core.SymbolLinkManager;
import com.fenvetro.dxchartpro.core.indicators.symbol.SymbolModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.SymbolSettingsModel;
import com.fenvetro.dxchartpro.data.Aggregation;
import com.fenvetro.dxchartpro.data.TimeFrame;
import com.fenvetro.dxchartpro.event.ConfigurationEvent;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ChartControlsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.CrosshairMode;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.LinkMode;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.model.DropdownModel;
import com.fenvetro.dxchartpro.model.LinkDropdownModel;
import com.fenvetro.dxchartpro.model.PriceRangePeriodDropdownModel;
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
import com.fenvetro.dxchartpro.swing.base.component.DefaultKeepDrawingToolActiveSettingsComponent;
import com.fenvetro.dxchartpro.swing.base.component.DefaultShowHighLowSettingsComponent;
import com.fenvetro.dxchartpro.swing.base.component.hideAllDrawings.DefaultHideAllDrawingsSettingsComponent;
import com.fenvetro.dxchartpro.swing.base.component.hideAllDrawings.DefaultHideAllOrdersSettingsComponent;
import com.fenvetro.dxchartpro.swing.base.component.hideAllDrawings.DefaultHideAllStudiesSettingsComponent;
import com.fenvetro.dxchartpro.swing.base.component.hideAllDrawings.DefaultHideIndicatorsSettingsComponent;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJButtonFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJScrollBarFactory;
import com.fenvetro.dxchartpro.swing.chart.shortcuts.ShortcutsManager;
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
import com.fenvetro.dxchartpro.util.BooleanUtils;
import com.dxfeed.event.candle.CandlePrice;
import com.dxfeed.event.candle.CandleType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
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
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

import rx.Subscription;

public class DefaultChartControls implements ChartControlsContainer, SymbolLinkClient {

    private static final StylesParser STYLES = StylesParser.instantiate();
    /**
     * These names are passed to OhlcRepresentation.valueOf in isSwitchingFrom, so each must spell
     * an enum constant exactly; a mismatch throws IllegalArgumentException while updateChartType
     * is running.
     */
    private static final String HEIKIN_ASHI = "HEIKIN_ASHI";
    private static final String RANGE_BAR = "RANGE_BAR";
    private static final String RENKO = "RENKO";
    private static final String TICK = "TICK";
    /**
     * Loaded once from a resource beside this class and shared by every label that
     * getRemoveIndicatorButton creates.
     */
    private final static Icon REMOVE_ICON = new ImageIcon(DefaultChartControls.class.getResource("remove_indicator.png"));
    private final static Icon CONFIGURE_ICON =
        new ImageIcon(DefaultChartControls.class.getResource("configure_indicator.png"));
    /**
     * Only created and handed out by getScrollbar; nothing in this class reads or moves it.
     */
    private final JScrollBar scrollbar = DxJScrollBarFactory.createHorizontalScrollBar();
    /**
     * Holds every rx subscription made here, whether for state keys, chart data or the instrument;
     * destroy unsubscribes each one that is still active.
     */
    private final Collection<Subscription> subscriptions = new ArrayList<>();
    /**
     * The same factory goes to each chart-type tunable and to the DropdownControlWithTuning, so
     * their tuning panels come from one source.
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
    private final DropdownControl<Double> priceRangeControl;
    private final DropdownControl<Integer> tickControl;
    private final DropdownControl<LinkMode> linkControl;
    /**
     * Read by updateChartType to count candles and fetch the first one, and passed to each tunable
     * when it is created.
     */
    public ChartData<?> chartData;

    /**
     * Assigned as a side effect of createChartTypeControl, not in the constructor body, so it
     * stays null until that call has run.
     */
    private TuningController tuningController;
    private final ChartConfiguration chartConfiguration;
    private final ShortcutsManager shortcutsManager;
    /**
     * The representation that updateChartType last applied, starting from CHART_TYPE_KEY. It is
     * compared with the new one to spot a switch into or out of a special chart type.
     */
    private OhlcRepresentation currentChartType;

    public DefaultChartControls(final EditableChartControl<String> symbolControl,
        GuiChartSpecification<? extends ChartControlsContainer> chartSpecification, ChartStateModel model,
        ChartConfiguration chartConfiguration, ChartData<?> chartData, ShortcutsManager shortcutsManager)
    {
        this.chartConfiguration = chartConfiguration;
        this.model = model;
        this.symbolControl = symbolControl;
        // Runs when the user commits a symbol. It clears every subgraph's price axis so the old
        // symbol's range and scale do not carry over, and when linking is on it sends the symbol
        // to the link group.
        this.symbolControl.addActionListener(e -> {
            Arrays.stream(chartConfiguration.getSubgraphModels()).forEach(this::resetPriceAxisConfiguration);
            if (BooleanUtils.getUseChartLinking()) setLinkSymbol(symbolControl);
        });
        // Stays null when chart linking is disabled; getLinkControl checks the same flag before
        // touching it.
        linkControl = BooleanUtils.getUseChartLinking() ? createLinkControl(model) : null;
        // Each model event is cast to ConfigurationEvent. Only LINK_MODE changes act here, moving
        // this client into the group of the new link mode.
        chartConfiguration.addModelListener(modelEvent -> {
            ConfigurationEvent event = (ConfigurationEvent) modelEvent;
            if (event.getType() == ConfigurationEvent.Type.LINK_MODE) updateLinkMode();
        });

        // chartData and shortcutsManager must be assigned before createChartTypeControl, because
        // every tunable is built with them.
        this.chartData = chartData;
        this.shortcutsManager = shortcutsManager;
        this.priceTypeControl = createPriceTypeControl(model);
        this.timeFrameControl = createTimeFrameControl(model, chartSpecification);
        this.chartTypeControl = createChartTypeControl(model, chartSpecification, chartConfiguration);
        this.indicatorsButton = createIndicatorsButton(model);
        this.zoomControl = createZoomControl(model);
        this.crosshairCombo = createCrosshairCombo(model);
        this.drawingCombo = createDrawingCombo(model);
        this.priceRangeControl = createPriceRangeControl(model);
        this.tickControl = createTickControl(model, chartSpecification);
        // Seeds the chart type that updateChartType compares against. Without it, the first call
        // would compare with null.
        this.currentChartType = model.getProperty(CoreChartStateKeys.CHART_TYPE_KEY);

        // All controls that the data and instrument subscribers touch are created above, so a
        // subscriber that fires right away still finds them set.
        initControlStateListeners(model);
        updateLinkMode();
    }

    /**
     * Does nothing when linking is disabled. Otherwise it places this client in the group named by
     * the configuration's current link mode.
     */
    private void updateLinkMode() {
        if (BooleanUtils.getUseChartLinking()) {
            SymbolLinkManager.setGroup(this, chartConfiguration.getLinkMode());
        }
    }

    /**
     * Publishes whatever value the symbol control now holds to the other clients of this client's
     * link group.
     */
    private void setLinkSymbol(EditableChartControl<String> symbolControl) {
        SymbolLinkManager.setSymbol(this, symbolControl.getValue());
    }

    private DropdownControl<LinkMode> createLinkControl(ChartStateModel model) {
        // The raw DropdownModel cast lets LinkDropdownModel fill the generic parameter of
        // DropdownControl<LinkMode>.
        DropdownControl<LinkMode> res =
            new DropdownControl<>(L10N.getMessage(ChartControlsMessageBundle.LINK_TOOLTIP),
                (DropdownModel) new LinkDropdownModel());
        initControlListeners(res, model, CoreChartStateKeys.LINK_KEY);
        initLinkComboBox(res);
        return res;
    }

    private void initLinkComboBox(DropdownControl<LinkMode> control) {
        JComboBox<LinkMode> dropdown = control.getDropdown();
        dropdown.setRenderer(new LinkModeRenderer<>());
    }

    /**
     * The tick-count dropdown asks the chart specification for its items and its default each time
     * they are needed.
     */
    private DropdownControl<Integer> createTickControl(ChartStateModel model, ChartSpecification chartSpecification) {
        DropdownControl<Integer> res =
            new DropdownControl<>(L10N.getMessage(ChartControlsMessageBundle.TICK_AMOUNT_TOOLTIP), new DropdownModel<Integer>() {
                @Override
                public Integer[] getItems() {
                    return chartSpecification.getTickPeriods();
                }

                @Override
                public Integer getDefaultItem() {
                    return chartSpecification.getDefaultTickPeriod();
                }
            });
        // Hidden at first; it is shown only for tick charts, either by the data subscriber or by
        // updateChartType.
        res.setVisible(false);
        initControlListeners(res, model, CoreChartStateKeys.TICK_AMOUNT_KEY);
        return res;
    }

    /**
     * The price-range dropdown is hidden at first and is shown only for Renko or range-bar data,
     * whether seen in the candle type or in the chart type.
     */
    private DropdownControl<Double> createPriceRangeControl(ChartStateModel model) {
        DropdownControl<Double> res =
            new DropdownControl<>(L10N.getMessage(ChartControlsMessageBundle.PRICE_RANGE_AMOUNT_TOOLTIP),
                (DropdownModel) new PriceRangePeriodDropdownModel());
        res.setVisible(false);
        initControlListeners(res, model, CoreChartStateKeys.PRICE_RANGE_AMOUNT_KEY);
        return res;
    }

    @Override
    public TuningController getTuningController() {
        return tuningController;
    }

    @Override
    public void updateChartType(OhlcRepresentation representation) {
        // Repaints the tuning panel of the selected tunable first, so the selected value must not
        // be null here.
        this.chartTypeControl.getValue().getTuningPanel().repaint();
        // True when exactly one of the old and new types is HEIKIN_ASHI, RANGE_BAR, RENKO or TICK,
        // or when they are two different ones of these. For example, CANDLE to RENKO passes
        // through the RENKO pair. A switch between two types that are none of the four skips the
        // block, and so does a repeat of the same type.
        if (isSwitchingFrom(currentChartType, HEIKIN_ASHI, representation) ||
            isSwitchingFrom(representation, HEIKIN_ASHI, currentChartType) ||
            isSwitchingFrom(representation, RANGE_BAR, currentChartType) ||
            isSwitchingFrom(currentChartType, RANGE_BAR, representation) ||
            isSwitchingFrom(representation, RENKO, currentChartType)     ||
            isSwitchingFrom(currentChartType, RENKO, representation)     ||
            isSwitchingFrom(representation, TICK, currentChartType)      ||
            isSwitchingFrom(currentChartType, TICK, representation)
        ) {
            // These defaults (aggregation shown, the other two hidden) remain when there are no
            // candles or the first candle is null.
            boolean isAggregationControlVisible = true;
            boolean isPriceRangeControlVisible = false;
            boolean isTickControlVisible = false;
            if (0 < chartData.getTotalCandlesCount()) {
                ChartCandle element = (ChartCandle) chartData.getAllCandles().getElement(0);
                if (element != null) {
                    // Unlike the data subscriber, this check uses the new representation instead
                    // of the candle type. For example, switching to TICK with 500 loaded candles
                    // hides aggregation and shows the tick dropdown.
                    if (OhlcRepresentation.RENKO == representation || OhlcRepresentation.RANGE_BAR == representation) {
                        isAggregationControlVisible = false;
                        isPriceRangeControlVisible = true;
                    } else if (OhlcRepresentation.TICK == representation) {
                        isAggregationControlVisible = false;
                        isTickControlVisible = true;
                    }
                }
            }
            this.timeFrameControl.setAggregationControlVisibility(isAggregationControlVisible);
            this.priceRangeControl.setVisible(isPriceRangeControlVisible);
            this.tickControl.setVisible(isTickControlVisible);
            // Marks the settings as having a changed subscription, then tells configuration
            // listeners that the subscription changed.
            chartConfiguration.getChartSettings().setChangeSubscription(true);
            chartConfiguration.fireModelChanged(new ConfigurationEvent(ConfigurationEvent.Type.SUBSCRIPTION_CHANGED));
        }
        // Runs on every call, whether or not the block above ran. The CHARTTYPE_CHANGED event and
        // the time axis refresh follow each time.
        currentChartType = representation;
        chartConfiguration.fireModelChanged(new ConfigurationEvent(ConfigurationEvent.Type.CHARTTYPE_CHANGED));
        chartData.refreshTimeAxis();
    }

    @Override
    public Component getRemoveIndicatorButton() {
        // Each call returns a new label with an icon and no text. Background and opacity are
        // cleared so the label blends into its parent.
        JLabel label = DxJLabelFactory.createJLabel("", REMOVE_ICON);
        label.setToolTipText(L10N.getMessage(ChartControlsMessageBundle.REMOVE_INDICATOR_TOOLTIP));
        label.setBorder(
            new EmptyBorder(
                STYLES.REMOVE_INDICATOR_BUTTON_MARGIN_INSETS_TOP,
                STYLES.REMOVE_INDICATOR_BUTTON_MARGIN_INSETS_LEFT,
                STYLES.REMOVE_INDICATOR_BUTTON_MARGIN_INSETS_BOTTOM,
                STYLES.REMOVE_INDICATOR_BUTTON_MARGIN_INSETS_RIGHT
            )
        );
        label.setBackground(null);
        label.setOpaque(false);
        return label;
    }

    @Override
    public Component getConfigureIndicatorButton() {
        // Built the same way as the remove label, with its own icon, tooltip and margins from
        // STYLES.
        JLabel label = DxJLabelFactory.createJLabel("", CONFIGURE_ICON);
        label.setToolTipText(L10N.getMessage(ChartControlsMessageBundle.CONFIGURE_INDICATOR_TOOLTIP));
        label.setBorder(
            new EmptyBorder(
                STYLES.CONFIGURE_INDICATOR_BUTTON_MARGIN_INSETS_TOP,
                STYLES.CONFIGURE_INDICATOR_BUTTON_MARGIN_INSETS_LEFT,
                STYLES.CONFIGURE_INDICATOR_BUTTON_MARGIN_INSETS_BOTTOM,
                STYLES.CONFIGURE_INDICATOR_BUTTON_MARGIN_INSETS_RIGHT
            )
        );
        label.setBackground(null);
        label.setOpaque(false);
        return label;
    }

    private DropdownControl<DrawingMode> createDrawingCombo(ChartStateModel model) {
        String tooltipMessage = L10N.getMessage(ChartControlsMessageBundle.TOOL_TOOLTIP);
        // Each drawing mode's tooltip gets its keyboard shortcut added in bold through Swing HTML.
        // For example, tooltip "Line" with shortcut "L" becomes "<html>Line (<b>L</b>)</html>". A
        // null or empty shortcut leaves the plain tooltip.
        DropdownControl<DrawingMode> res = new DropdownControl<>(tooltipMessage, new DrawingToolCombo() {
            @Override
            protected String getTooltip(DrawingMode mode) {
                String shortcut = ShortcutsManager.getByActionCommand(mode.getCommand());
                return shortcut == null || shortcut.isEmpty() ? mode.getTooltip() :
                    String.format("<html>%s (<b>%s</b>)</html>", mode.getTooltip(), shortcut);
            }
        });
        initControlListeners(res, model, CoreChartStateKeys.DRAWING_MODE_KEY);
        return res;
    }

    private DropdownControl<CrosshairMode> createCrosshairCombo(ChartStateModel model) {
        DropdownControl<CrosshairMode> res =
            new DropdownControl<>(L10N.getMessage(ChartControlsMessageBundle.CURSOR_TOOLTIP), new CrosshairModeCombo());
        initControlListeners(res, model, CoreChartStateKeys.CROSSHAIR_MODE_KEY);
        return res;
    }

    private ChartZoomControl createZoomControl(ChartStateModel model) {
        // A slider from 0 to 100 that starts at 100.
        ChartZoomControl res = ChartZoomControlFactory.createSlider(0, 100, 100);

        // The filter breaks the feedback loop. A model value sets the slider, the slider's change
        // listener writes the same value back, and that echo is dropped here because it equals the
        // slider's zoom.
        Subscription subscription = model.observeState(CoreChartStateKeys.ZOOM_FACTOR_KEY)
            .filter(zoom -> !zoom.equals(res.getZoom()))
            .subscribe(res::setZoom);
        subscriptions.add(subscription);
        res.addChangeListener(e -> model.setProperty(CoreChartStateKeys.ZOOM_FACTOR_KEY, res.getZoom()));
        // Starts disabled; the data subscriber enables it once there are more candles than
        // STYLES.CHART_PANEL_BARS_MIN_VALUE.
        res.setEnabled(false);
        return res;
    }

    private AbstractButton createIndicatorsButton(ChartStateModel model) {
        AbstractButton res = DxJButtonFactory.createAbstractButton(ChartControlsMessageBundle.INDICATORS_BUTTON, "icon_studies.png");
        res.setMargin(new Insets(STYLES.INDICATORS_BUTTON_MARGIN_INSETS_TOP, STYLES.INDICATORS_BUTTON_MARGIN_INSETS_LEFT,
                STYLES.INDICATORS_BUTTON_MARGIN_INSETS_BOTTOM, STYLES.INDICATORS_BUTTON_MARGIN_INSETS_RIGHT));
        res.setToolTipText(L10N.getMessage(ChartControlsMessageBundle.INDICATORS_TOOLTIP));


        res.addActionListener(e -> {
            // Raises the popup action first, then stores the height of the window holding this
            // button in the configuration.
            model.raiseAction(ChartControlsEvent.SHOW_INDICATORS_POPUP);
            int height = SwingUtilities.windowForComponent(res).getHeight();
            chartConfiguration.setFrameHeight(height);
        });

        // Fires on every property change. Only a CompoundBorder whose outer part is a MatteBorder
        // is checked; other borders are left as they are.
        res.addPropertyChangeListener((PropertyChangeEvent evt) -> {
            AbstractButton abstractButton = (AbstractButton)evt.getSource();
            if (!(abstractButton.getBorder() instanceof CompoundBorder))
                return;
            CompoundBorder border = (CompoundBorder) abstractButton.getBorder();
            if (!(border.getOutsideBorder() instanceof MatteBorder))
                return;
            MatteBorder outsideBorder = (MatteBorder) border.getOutsideBorder();
            Color matteColor = outsideBorder.getMatteColor();
            Color borderColor = ThemeLoader.getCurrentTheme().getAppBorderColor().toColor();
            // When the outer matte colour differs from the current theme's border colour, the
            // whole border is replaced with the look-and-feel default "Button.border".
            if (!matteColor.equals(borderColor)) {
                res.setBorder(UIManager.getBorder("Button.border"));
            }
        });
        return res;
    }

    private DropdownControl<CandlePrice> createPriceTypeControl(ChartStateModel stateModel) {
        // Starts with an empty model; the instrument subscriber installs the real price types
        // later.
        final DropdownControl<CandlePrice> priceTypeControl = new DropdownControl<>(L10N.getMessage(ChartControlsMessageBundle.PRICE_TYPE_TOOLTIP),
                new DefaultComboBoxModel());
        initControlListeners(priceTypeControl, stateModel, CoreChartStateKeys.PRICE_TYPE_KEY);
        priceTypeControl.setEditable(false);
        // Kept hidden until an instrument offers more than one price type.
        priceTypeControl.setVisible(false);
        return priceTypeControl;
    }

    /**
     * Binds one control to one state key in both directions. A user action writes the control
     * value to the model. A model emission sets the control unless Objects.equals, which handles
     * null, finds the value already there. That check stops a written value from coming back and
     * resetting the control.
     */
    private <T> void initControlListeners(EditableChartControl<T> control, ChartStateModel model,
        ChartStateKey<T> key)
    {
        Subscription subscription = model.observeState(key)
            .filter(val -> !Objects.equals(val, control.getValue()))
            .subscribe(control::setValue);
        subscriptions.add(subscription);
        control.addActionListener(e -> model.setProperty(key, control.getValue()));
    }

    private ChartControl<TimeFrame> createTimeFrameControl(ChartStateModel stateModel, ChartSpecification chartSpecification)
    {
        TimeFrameControl chartTimeFrameControl = new TimeFrameControl(chartSpecification);
        DropdownControl<Aggregation> aggregationControl = chartTimeFrameControl.getAggregationControl();
        // Picking another aggregation resets each subgraph's price axis, as a symbol change does.
        aggregationControl.addActionListener(e -> {
            Arrays.stream(chartConfiguration.getSubgraphModels()).forEach(this::resetPriceAxisConfiguration);
        });
        chartTimeFrameControl.setEditable(false);
        initControlListeners(chartTimeFrameControl, stateModel, CoreChartStateKeys.TIME_FRAME_KEY);
        return chartTimeFrameControl;
    }

    private ChartControl<SymbolTunable<?>> createChartTypeControl(
        final ChartStateModel chartModel,
        GuiChartSpecification<? extends ChartControlsContainer> chartSpecification,
        ChartConfiguration configuration)
    {
        // A LinkedHashMap keeps the configuration's order for the combo. If two symbol models
        // share a representation, the later tunable replaces the earlier one, and the entry keeps
        // its first position.
        final Map<OhlcRepresentation, SymbolTunable<?>> tunableMap = new LinkedHashMap<>();
        for (SymbolModel<?> symbolModel : configuration.getSymbolModels()) {
            final OhlcRepresentation key = symbolModel.getSettings().getRepresentation();
            // && binds tighter than ||, so each line reads as "this type's show flag is off and
            // the key is that type". A matching model gets no tunable and never appears in the
            // combo.
            if (!BooleanUtils.showRenkoChartType && OhlcRepresentation.RENKO == key ||
                !BooleanUtils.showTickChartType && OhlcRepresentation.TICK == key ||
                !BooleanUtils.showEquivolumeChartType && OhlcRepresentation.EQUIVOLUME == key ||
                !BooleanUtils.showRangeBarChartType && OhlcRepresentation.RANGE_BAR == key) {
                continue;
            }
            SymbolTunable<?> tunable = ChartElementFactory.createTunable(symbolModel, chartSpecification,
                tuningControlsFactory, configuration, this, chartData, shortcutsManager);
            tunableMap.put(key, tunable);
        }
        DefaultComboBoxModel<SymbolTunable<?>> model =
            new DefaultComboBoxModel<>(tunableMap.values().toArray(new SymbolTunable[tunableMap.size()]));
        // The combo shows only each tunable's representation icon; getText returns null so no
        // label text is drawn.
        JComboBox<SymbolTunable<?>> combo = new CompressibleDropdown<SymbolTunable<?>>(model) {
            @Override
            protected String getText(SymbolTunable<?> value) {
                // no text will be shown (only icons), tooltips explain text meaning
                return null;
            }

            @Override
            protected Icon getIcon(SymbolTunable<?> value) {
                return value.getRepresentationIcon();
            }
        };

        String labelText = L10N.getMessage(ChartControlsMessageBundle.CHART_TYPE_TOOLTIP);
        final DropdownControlWithTuning<SymbolTunable<?>> chartTypeControl = new DropdownControlWithTuning<>(labelText, combo,
                chartSpecification, tuningControlsFactory);
        chartTypeControl.setEditable(false);
        // State to control: the reference comparison on the enum skips a representation that is
        // already selected. The map then turns the representation back into its tunable before it
        // is set on the control.
        Subscription subscription = chartModel.observeState(CoreChartStateKeys.CHART_TYPE_KEY)
            .filter(representation -> representation
                != ((SymbolSettingsModel) chartTypeControl.getValue().getModel()).getRepresentation())
            .map(tunableMap::get)
            .subscribe(chartTypeControl::setValue);
        subscriptions.add(subscription);
        // Two separate listeners on the same control. One resets the price axes, and the other
        // writes the selected representation to CHART_TYPE_KEY.
        chartTypeControl.addActionListener(e -> {
            Arrays.stream(chartConfiguration.getSubgraphModels()).forEach(this::resetPriceAxisConfiguration);
        });
        chartTypeControl.addActionListener(e -> chartModel.setProperty(CoreChartStateKeys.CHART_TYPE_KEY,
            ((SymbolSettingsModel) chartTypeControl.getValue().getModel()).getRepresentation()));
        // The controller is taken from the tuning of this control, so getTuningController returns
        // the chart-type tuning.
        this.tuningController = chartTypeControl.getTuning().getController();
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

    public JComponent getPriceRangeControl() {
        return priceRangeControl.getComponent();
    }

    public JComponent getTickControl() {
        return tickControl.getComponent();
    }

    public JComponent getLinkControl() {
        // Returns null when linking is disabled, matching the null linkControl field.
        return BooleanUtils.getUseChartLinking() ? linkControl.getComponent() : null;
    }

    @Override
    public ChartZoomControl getZoomController() {
        return zoomControl;
    }

    @Override
    public Container createChartControlsSettingPanel(ChartSettings chartSettings,
        ChangeControlsObserver observer)
    {
        // Builds a new panel on each call. Six visibility settings and two remove buttons are
        // added as rows in a fixed order.
        DefaultChartControlsPanel panel = new DefaultChartControlsPanel();

        ContentVisibilitySettingsComponent hideAllDrawingsSettingsComponent =
            new DefaultHideAllDrawingsSettingsComponent(chartSettings);
        // Each visibility component is wired both ways: it reports its changes to the observer and
        // is registered to hear changes from it.
        hideAllDrawingsSettingsComponent.addChangeListener(observer);
        observer.addChangeControlsListener(hideAllDrawingsSettingsComponent);
        panel.addRow(hideAllDrawingsSettingsComponent.getMessage(), hideAllDrawingsSettingsComponent.getControl());

        // The button raises REMOVE_ALL_DRAWINGS on the chart state model when clicked; the
        // indicators button below does the same with REMOVE_ALL_INDICATORS.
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
        panel.addRow(SettingsPanelMessageBundle.HIDE_INDICATORS_DESCRIPTION, hideIndicatorsDescriptionSettingsComponent.getControl());

        ContentVisibilitySettingsComponent keepDrawingToolActiveSettingsComponent =
            new DefaultKeepDrawingToolActiveSettingsComponent(chartSettings);
        keepDrawingToolActiveSettingsComponent.addChangeListener(observer);
        observer.addChangeControlsListener(keepDrawingToolActiveSettingsComponent);
        panel.addRow(SettingsPanelMessageBundle.KEEP_DRAWING_TOOL_ACTIVE, keepDrawingToolActiveSettingsComponent.getControl());

        ContentVisibilitySettingsComponent showHighLowSettingsComponent =
            new DefaultShowHighLowSettingsComponent(chartSettings);
        showHighLowSettingsComponent.addChangeListener(observer);
        observer.addChangeControlsListener(showHighLowSettingsComponent);
        panel.addRow(SettingsPanelMessageBundle.SHOW_HIGH_LOW, showHighLowSettingsComponent.getControl());

        return panel.getComponent();
    }

    @Override
    public JScrollBar getScrollbar() {
        return scrollbar;
    }

    @Override
    public void destroy() {
        // Leaves the link group, then unsubscribes each stored subscription that is still active.
        // Swing listeners added to the controls are not removed here.
        SymbolLinkManager.removeClient(this);
        subscriptions.stream().filter(s -> !s.isUnsubscribed()).forEach(Subscription::unsubscribe);
    }

    private void initControlStateListeners(ChartStateModel chartModel) {
        // The symbol control gets the same two-way binding as the other dropdowns, on SYMBOL_KEY.
        initControlListeners(symbolControl, chartModel, CoreChartStateKeys.SYMBOL_KEY);

        Subscription subscription = chartModel.observeData()
            .subscribe(data -> {
                int candlesCount = data.getTotalCandlesCount();
                // The indicators button needs at least one candle.
                indicatorsButton.setEnabled(candlesCount > 0);
                // Zoom is enabled only when the count is above STYLES.CHART_PANEL_BARS_MIN_VALUE,
                // so a chart whose count is at or below that value cannot be zoomed.
                zoomControl.setEnabled(candlesCount > 0 && candlesCount > STYLES.CHART_PANEL_BARS_MIN_VALUE);
                boolean isAggregationControlVisible = true;
                boolean isPriceRangeControlVisible = false;
                boolean isTickControlVisible = false;
                if (0 < candlesCount) {
                    ChartCandle element = (ChartCandle) data.getAllCandles().getElement(0);
                    if (element != null) {
                        // Here the choice comes from the period type of the first candle's event
                        // symbol. PRICE and PRICE_RENKO show the price-range control, TICK shows
                        // the tick control, and any other type keeps aggregation visible.
                        CandleType type = element.getOhlc().getEventSymbol().getPeriod().getType();
                        if (CandleType.PRICE == type || CandleType.PRICE_RENKO == type) {
                            isAggregationControlVisible = false;
                            isPriceRangeControlVisible = true;
                        }
                        if (CandleType.TICK == type) {
                            isAggregationControlVisible = false;
                            isTickControlVisible = true;
                        }
                    }
                }
                this.timeFrameControl.setAggregationControlVisibility(isAggregationControlVisible);
                this.priceRangeControl.setVisible(isPriceRangeControlVisible);
                this.tickControl.setVisible(isTickControlVisible);
            });
        subscriptions.add(subscription);

        subscription = chartModel.observeState(CoreChartStateKeys.INSTRUMENT_KEY)
            .subscribe((ChartInstrument instrument) -> {
                // With no instrument there is nothing to choose from, so the price type dropdown
                // is hidden.
                if (instrument == null) {
                    this.priceTypeControl.setVisible(false);
                    return;
                }

                Set<CandlePrice> priceTypes = instrument.getPriceTypes();
                // Shown only when there is a real choice. A single price type keeps the dropdown
                // hidden, although its model is still replaced below.
                this.priceTypeControl.setVisible(priceTypes.size() > 1);

                // A new model is built from the instrument's set each time. Its item order follows
                // the set's iteration order.
                CandlePrice[] candlePrices = new CandlePrice[priceTypes.size()];
                ComboBoxModel<CandlePrice> model =
                    new DefaultComboBoxModel<>(priceTypes.toArray(candlePrices));
                CandlePrice priceType = chartModel.getProperty(CoreChartStateKeys.PRICE_TYPE_KEY);

                this.priceTypeControl.setModel(model);
                // Keeps the price type already stored in PRICE_TYPE_KEY when the new instrument
                // supports it. Otherwise the first element of the array is selected.
                model.setSelectedItem(priceTypes.contains(priceType) ? priceType :
                    candlePrices[0]);
            });
        subscriptions.add(subscription);
    }

    private AbstractButton createRemoveButton(ChartControlsEvent chartControlsEvent) {
        // Each remove button raises its given event on the shared chart state model field when
        // clicked.
        AbstractButton button = DxJButtonFactory.createJButton(L10N.getMessage(ChartControlsMessageBundle.REMOVE_BUTTON));
        button.addActionListener(e -> model.raiseAction(chartControlsEvent));
        return button;
    }

    // reset converter to the default state and clear max / min values
    private void resetPriceAxisConfiguration(SubgraphModel subModel) {
        PriceAxisConfiguration priceAxisConfiguration = subModel.getPriceAxisConfiguration();
        // Returns the axis to normal logic with direct values. The maximum at negative infinity
        // and the minimum at positive infinity make an inverted range: any finite price lies above
        // that maximum and below that minimum.
        priceAxisConfiguration.setLogic(PriceAxisConverterLogic.NORMAL);
        priceAxisConfiguration.setValueTransformer(PriceAxisValueTransformer.DIRECT);
        priceAxisConfiguration.setMaximum(Double.NEGATIVE_INFINITY);
        priceAxisConfiguration.setMinimum(Double.POSITIVE_INFINITY);
    }

    private boolean isSwitchingFrom(
        OhlcRepresentation oldOhlcRepresentation,
        String chartType,
        OhlcRepresentation newOhlcRepresentation)
    {
        // True only when the old representation is the named type and the new one is not. For
        // example, ("RENKO", old RENKO, new CANDLE) gives true, and old RENKO with new RENKO gives
        // false.
        OhlcRepresentation ohlcRepresentation = OhlcRepresentation.valueOf(chartType);
        return ohlcRepresentation == oldOhlcRepresentation && ohlcRepresentation != newOhlcRepresentation;
    }

    /**
     * Receives a symbol from the link group. Null is ignored, and a value equal to the current one
     * ignoring case (for example "aapl" against "AAPL") does not touch the control.
     */
    public void symbolChanged(String symbol) {
        if (symbol != null && !symbol.equalsIgnoreCase(symbolControl.getValue())) {
            symbolControl.setValue(symbol);
        }
    }
}
