/*
 * Builds the Swing toolbar controls for one chart and keeps them in step with a shared
 * ChartStateModel. Most controls are bound both ways through initControlListeners: state changes
 * are pushed into the control, and control actions write the value back to the model. Incoming
 * chart data, chart-type switches and instrument changes decide whether the time-frame
 * aggregation, price range, tick amount and price type controls are shown. Changing the symbol,
 * aggregation or chart type resets the price axis of every subgraph. Every Rx subscription made
 * here is collected, so destroy can release it along with the symbol-link registration.
 */
package com.fenvetro.dxchartpro.swing.chart;

import com.fenvetro.dxchartpro.ChartInstrument;
import com.fenvetro.dxchartpro.api.chart.ChartSpecification;
import com.fenvetro.dxchartpro.api.data.Aggregation;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.SymbolLinkClient;
import com.fenvetro.dxchartpro.core.SymbolLinkManager;
import com.fenvetro.dxchartpro.core.indicators.symbol.SymbolModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.SymbolSettingsModel;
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
import com.fenvetro.dxchartpro.swing.base.component.ShowHorizontalGridSettingsComponent;
import com.fenvetro.dxchartpro.swing.base.component.ShowVerticalGridSettingsComponent;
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

/**
 * Serves both as the chart's controls container and as a symbol-link client, so the link manager
 * can push symbols in through symbolChanged while the chart pulls controls, the scrollbar and the
 * tuning controller out.
 */
public class DefaultChartControls implements ChartControlsContainer, SymbolLinkClient {
    /**
     * A single parser shared by every instance supplies button margins and the minimum bar count
     * used to enable zooming.
     */
    private static final StylesParser STYLES = StylesParser.instantiate();
    /**
     * These names are turned into enum values by isSwitchingFrom through
     * OhlcRepresentation.valueOf, so each must match a constant name exactly or valueOf throws
     * IllegalArgumentException.
     */
    private static final String HEIKIN_ASHI = "HEIKIN_ASHI";
    private static final String RANGE_BAR = "RANGE_BAR";
    private static final String RENKO = "RENKO";
    private static final String TICK = "TICK";
    /**
     * Icons are loaded once from resources next to this class and shared by all instances.
     */
    private static final Icon REMOVE_ICON = new ImageIcon(
        DefaultChartControls.class.getResource("remove_indicator.png"));
    private static final Icon CONFIGURE_ICON = new ImageIcon(
        DefaultChartControls.class.getResource("configure_indicator.png"));
    private static final Icon EXCLAMATION_RED_ICON = new ImageIcon(DefaultChartControls.class.getResource("exc_red.png"));
    private static final Icon EXCLAMATION_YELLOW_ICON =
        new ImageIcon(DefaultChartControls.class.getResource("exc_yellow.png"));
    /**
     * Created eagerly and handed out unchanged by getScrollbar.
     */
    private final JScrollBar scrollbar = DxJScrollBarFactory.createHorizontalScrollBar();
    /**
     * Holds every state and data subscription made by this instance so destroy can unsubscribe
     * them all.
     */
    private final Collection<Subscription> subscriptions = new ArrayList<>();
    /**
     * The same factory is given to each chart-type tunable and to the chart-type dropdown's tuning
     * part, so both build their controls the same way.
     */
    private final TuningControlsFactory tuningControlsFactory = new DefaultTuningControlsFactory();
    private final ChartStateModel model;
    private final EditableChartControl<String> symbolControl;
    private final DropdownControl<CandlePrice> priceTypeControl;
    private final ChartControl<TimeFrame> timeFrameControl;
    /**
     * Holds SymbolTunable values, and each one's model carries the OhlcRepresentation that is
     * written to CHART_TYPE_KEY.
     */
    protected final ChartControl<SymbolTunable<?, ?>> chartTypeControl;
    private final AbstractButton indicatorsButton;
    private final DropdownControl<CrosshairMode> crosshairCombo;
    private final DropdownControl<DrawingMode> drawingCombo;
    private final ChartZoomControl zoomControl;
    private final DropdownControl<Double> priceRangeControl;
    private final DropdownControl<Integer> tickControl;
    private final DropdownControl<LinkMode> linkControl;
    /**
     * Read by updateChartType for the candle count and first candle, and passed to each tunable
     * when the chart-type control is built.
     */
    public ChartData<?> chartData;
    /**
     * Assigned inside createChartTypeControl from the chart-type control's tuning part, not in the
     * constructor body.
     */
    private TuningController tuningController;
    private final ChartConfiguration chartConfiguration;
    private final ShortcutsManager shortcutsManager;
    /**
     * The representation seen by the last updateChartType call, starting from the model's
     * CHART_TYPE_KEY value, and compared with the new one to detect switches.
     */
    private OhlcRepresentation currentChartType;

    public DefaultChartControls(
        EditableChartControl<String> symbolControl,
        GuiChartSpecification<? extends ChartControlsContainer> chartSpecification,
        ChartStateModel model,
        ChartConfiguration chartConfiguration,
        ChartData<?> chartData,
        ShortcutsManager shortcutsManager) {
        this.chartConfiguration = chartConfiguration;
        this.model = model;
        this.symbolControl = symbolControl;
        // A user symbol change clears every subgraph's price axis range and, with linking on, also
        // publishes the new symbol to the link group.
        this.symbolControl.addActionListener(e -> {
            Arrays.stream(chartConfiguration.getSubgraphModels())
                .forEach(DefaultChartControls::resetPriceAxisConfiguration);
            if (BooleanUtils.getUseChartLinking())
                setLinkSymbol(symbolControl);
        });
        // Stays null when chart linking is off, which is why getLinkControl checks the same flag
        // before touching it.
        this.linkControl = BooleanUtils.getUseChartLinking() ? createLinkControl(model) : null;
        // Regroups this client whenever the configuration's link mode changes.
        this.chartConfiguration.addModelListener(event -> {
            if (event.getType() == ConfigurationEvent.Type.LINK_MODE)
                updateLinkMode();
        });
        // chartData and shortcutsManager must be assigned before createChartTypeControl, which
        // passes both to each tunable it creates.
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
        // Seeds the switch detection in updateChartType with the chart type already held in the
        // model.
        this.currentChartType = model.getProperty(CoreChartStateKeys.CHART_TYPE_KEY);
        // Runs after every control exists, because these listeners change the visibility and
        // enabled state of the indicators button, zoom, time frame, price range, tick and price
        // type controls.
        initControlStateListeners(model);
        // Puts this client in its initial link group so links work before any LINK_MODE event
        // arrives.
        updateLinkMode();
    }

    /**
     * Does nothing when linking is off; otherwise moves this client into the group named by the
     * current link mode.
     */
    private void updateLinkMode() {
        if (BooleanUtils.getUseChartLinking())
            SymbolLinkManager.setGroup(this, chartConfiguration.getLinkMode());
    }

    /**
     * Sends the control's current text as the symbol for this client's link group.
     */
    private void setLinkSymbol(EditableChartControl<String> symbolControl) {
        SymbolLinkManager.setSymbol(this, symbolControl.getValue());
    }

    /**
     * Binds the dropdown to LINK_KEY and installs the link-mode renderer for its items.
     */
    private DropdownControl<LinkMode> createLinkControl(ChartStateModel model) {
        final DropdownControl<LinkMode> res = new DropdownControl<>(
            L10N.getMessage(ChartControlsMessageBundle.LINK_TOOLTIP),
            new LinkDropdownModel());
        initControlListeners(res, model, CoreChartStateKeys.LINK_KEY);
        initLinkComboBox(res);
        return res;
    }

    /**
     * Only the renderer changes; items and selection come from the LinkDropdownModel.
     */
    private static void initLinkComboBox(DropdownControl<LinkMode> control) {
        final JComboBox<LinkMode> dropdown = control.getDropdown();
        dropdown.setRenderer(new LinkModeRenderer<>());
    }

    /**
     * Items and the default are read from the specification each time the model asks, not copied
     * once.
     */
    private DropdownControl<Integer> createTickControl(ChartStateModel model,
        ChartSpecification chartSpecification) {
        final DropdownControl<Integer> res = new DropdownControl<>(
            L10N.getMessage(ChartControlsMessageBundle.TICK_AMOUNT_TOOLTIP),
            new DropdownModel<>() {
                @Override
                public Integer[] getItems() {
                    return chartSpecification.getTickPeriods();
                }

                @Override
                public Integer getDefaultItem() {
                    return chartSpecification.getDefaultTickPeriod();
                }
            });
        // Hidden at first; updateChartType and the chart-data listener show it only for tick
        // charts.
        res.setVisible(false);
        initControlListeners(res, model, CoreChartStateKeys.TICK_AMOUNT_KEY);
        return res;
    }

    /**
     * Bound to PRICE_RANGE_AMOUNT_KEY, with items from PriceRangePeriodDropdownModel.
     */
    private DropdownControl<Double> createPriceRangeControl(ChartStateModel model) {
        final DropdownControl<Double> res = new DropdownControl<>(
            L10N.getMessage(ChartControlsMessageBundle.PRICE_RANGE_AMOUNT_TOOLTIP),
            new PriceRangePeriodDropdownModel());
        // Hidden at first; shown only when the chart type or the loaded candles are price-range
        // based.
        res.setVisible(false);
        initControlListeners(res, model, CoreChartStateKeys.PRICE_RANGE_AMOUNT_KEY);
        return res;
    }

    @Override
    public TuningController getTuningController() {
        return tuningController;
    }

    /**
     * Repaints the selected tunable's panel, then recalculates control visibility and asks for a
     * new subscription when the switch enters or leaves HEIKIN_ASHI, RANGE_BAR, RENKO or TICK. In
     * every case it records the new type, fires CHARTTYPE_CHANGED and refreshes the time axis.
     */
    @Override
    public void updateChartType(OhlcRepresentation representation) {
        chartTypeControl.getValue().getTuningPanel().repaint();
        // Each special type is tested both ways: isSwitchingFrom(current, X, new) means leaving X,
        // and isSwitchingFrom(new, X, current) means entering X. For example, going from another
        // type to RENKO makes isSwitchingFrom(RENKO, RENKO, current) true. If the new type equals
        // the current one, no pair matches.
        if (isSwitchingFrom(currentChartType, HEIKIN_ASHI, representation) ||
            isSwitchingFrom(representation, HEIKIN_ASHI, currentChartType) ||
            isSwitchingFrom(representation, RANGE_BAR, currentChartType) ||
            isSwitchingFrom(currentChartType, RANGE_BAR, representation) ||
            isSwitchingFrom(representation, RENKO, currentChartType) ||
            isSwitchingFrom(currentChartType, RENKO, representation) ||
            isSwitchingFrom(representation, TICK, currentChartType) ||
            isSwitchingFrom(currentChartType, TICK, representation)) {
            // Defaults used when there are no candles or the first one is null: only the
            // aggregation control is visible.
            boolean isAggregationControlVisible = true;
            boolean isPriceRangeControlVisible = false;
            boolean isTickControlVisible = false;
            if (chartData.getTotalCandlesCount() > 0) {
                final ChartCandle element = chartData.getAllCandles().getElement(0);
                if (element != null) {
                    // The decision comes from the requested representation, not the loaded
                    // candles: RENKO and RANGE_BAR show the price range, TICK shows the tick
                    // amount, and HEIKIN_ASHI keeps the defaults.
                    if (OhlcRepresentation.RENKO == representation ||
                        OhlcRepresentation.RANGE_BAR == representation) {
                        isAggregationControlVisible = false;
                        isPriceRangeControlVisible = true;
                    } else if (OhlcRepresentation.TICK == representation) {
                        isAggregationControlVisible = false;
                        isTickControlVisible = true;
                    }
                }
            }
            // Exactly one of the three controls ends up visible for each outcome of the checks
            // above.
            timeFrameControl.setAggregationControlVisibility(isAggregationControlVisible);
            priceRangeControl.setVisible(isPriceRangeControlVisible);
            tickControl.setVisible(isTickControlVisible);
            // Marks the subscription as changed before firing the event, so listeners of
            // SUBSCRIPTION_CHANGED can see the flag.
            chartConfiguration.getChartSettings().setChangeSubscription(true);
            chartConfiguration.fireModelChanged(new ConfigurationEvent(ConfigurationEvent.Type.SUBSCRIPTION_CHANGED));
        }
        // Recorded after the switch checks so the next call compares against this representation.
        currentChartType = representation;
        chartConfiguration.fireModelChanged(new ConfigurationEvent(ConfigurationEvent.Type.CHARTTYPE_CHANGED));
        chartData.refreshTimeAxis();
    }

    /**
     * Returns a new icon-only label on each call, with an empty text, a tooltip and margins taken
     * from the style parser.
     */
    @Override
    public Component getRemoveIndicatorButton() {
        JLabel label = DxJLabelFactory.createJLabel("", REMOVE_ICON);
        label.setToolTipText(L10N.getMessage(ChartControlsMessageBundle.REMOVE_INDICATOR_TOOLTIP));
        label.setBorder(new EmptyBorder(
            STYLES.REMOVE_INDICATOR_BUTTON_MARGIN_INSETS_TOP,
            STYLES.REMOVE_INDICATOR_BUTTON_MARGIN_INSETS_LEFT,
            STYLES.REMOVE_INDICATOR_BUTTON_MARGIN_INSETS_BOTTOM,
            STYLES.REMOVE_INDICATOR_BUTTON_MARGIN_INSETS_RIGHT));
        // The null background combined with setOpaque(false) lets the label show whatever is
        // painted behind it.
        label.setBackground(null);
        label.setOpaque(false);
        return label;
    }

    @Override
    public Component getConfigureIndicatorButton() {
        JLabel label = DxJLabelFactory.createJLabel("", CONFIGURE_ICON);
        label.setToolTipText(L10N.getMessage(ChartControlsMessageBundle.CONFIGURE_INDICATOR_TOOLTIP));
        label.setBorder(new EmptyBorder(
            STYLES.CONFIGURE_INDICATOR_BUTTON_MARGIN_INSETS_TOP,
            STYLES.CONFIGURE_INDICATOR_BUTTON_MARGIN_INSETS_LEFT,
            STYLES.CONFIGURE_INDICATOR_BUTTON_MARGIN_INSETS_BOTTOM,
            STYLES.CONFIGURE_INDICATOR_BUTTON_MARGIN_INSETS_RIGHT));
        label.setBackground(null);
        label.setOpaque(false);
        return label;
    }

    /**
     * A new array on each call, with the red icon at index 0 and the yellow icon at index 1.
     */
    @Override
    public Icon[] getIndicatorStateImages() {
        return new Icon[] {EXCLAMATION_RED_ICON, EXCLAMATION_YELLOW_ICON};
    }

    /**
     * The drawing dropdown uses an anonymous DrawingToolCombo whose item tooltips include the
     * keyboard shortcut, and it is bound to DRAWING_MODE_KEY.
     */
    private DropdownControl<DrawingMode> createDrawingCombo(ChartStateModel model) {
        String tooltipMessage = L10N.getMessage(ChartControlsMessageBundle.TOOL_TOOLTIP);
        final DropdownControl<DrawingMode> res = new DropdownControl<>(tooltipMessage, new DrawingToolCombo() {           @Override
            protected String getTooltip(DrawingMode mode) {
            // With a mode tooltip "Line" and shortcut "L", the tooltip becomes "<html>Line
            // (<b>L</b>)</html>"; a null or empty shortcut leaves the plain tooltip.
            String shortcut = ShortcutsManager.getByActionCommand(mode.getCommand());
            return shortcut != null && !shortcut.isEmpty() ?
                String.format("<html>%s (<b>%s</b>)</html>", mode.getTooltip(), shortcut) : mode.getTooltip();
        }

        });
        initControlListeners(res, model, CoreChartStateKeys.DRAWING_MODE_KEY);
        return res;
    }

    /**
     * Binds a CrosshairModeCombo to CROSSHAIR_MODE_KEY.
     */
    private DropdownControl<CrosshairMode> createCrosshairCombo(ChartStateModel model) {
        final DropdownControl<CrosshairMode> res = new DropdownControl<>(
            L10N.getMessage(ChartControlsMessageBundle.CURSOR_TOOLTIP),
            new CrosshairModeCombo());
        initControlListeners(res, model, CoreChartStateKeys.CROSSHAIR_MODE_KEY);
        return res;
    }

    /**
     * The zoom control is kept in step with ZOOM_FACTOR_KEY by hand, since it is a
     * ChartZoomControl and not an EditableChartControl.
     */
    private ChartZoomControl createZoomControl(ChartStateModel model) {
        final ChartZoomControl res = ChartZoomControlFactory.createSlider(0, 100, 100);
        // The equals filter skips a model value the slider already shows, so the slider is not
        // reset to its own value.
        final Subscription subscription =
            model.observeState(CoreChartStateKeys.ZOOM_FACTOR_KEY)
                .filter(val -> !val.equals(res.getZoom()))
                .subscribe(res::setZoom);
        subscriptions.add(subscription);
        // Every slider change is written back to the model.
        res.addChangeListener(e -> model.setProperty(CoreChartStateKeys.ZOOM_FACTOR_KEY, res.getZoom()));
        // Disabled until the chart-data listener sees more candles than
        // STYLES.CHART_PANEL_BARS_MIN_VALUE.
        res.setEnabled(false);
        return res;
    }

    /**
     * The button's label comes from the message bundle key and its icon from icon_studies.png, and
     * it gets margins and a tooltip from the style parser and bundle.
     */
    private AbstractButton createIndicatorsButton(ChartStateModel model) {
        final AbstractButton res = DxJButtonFactory.createAbstractButton(ChartControlsMessageBundle.INDICATORS_BUTTON, "icon_studies.png");
        res.setMargin(
            new Insets(
                STYLES.INDICATORS_BUTTON_MARGIN_INSETS_TOP,
                STYLES.INDICATORS_BUTTON_MARGIN_INSETS_LEFT,
                STYLES.INDICATORS_BUTTON_MARGIN_INSETS_BOTTOM,
                STYLES.INDICATORS_BUTTON_MARGIN_INSETS_RIGHT));
        res.setToolTipText(L10N.getMessage(ChartControlsMessageBundle.INDICATORS_TOOLTIP));
        // After asking for the indicators popup, it stores the height of the window holding the
        // button in the configuration.
        res.addActionListener(e -> {
            model.raiseAction(ChartControlsEvent.SHOW_INDICATORS_POPUP);
            final int height = SwingUtilities.windowForComponent(res).getHeight();
            chartConfiguration.setFrameHeight(height);
        });
        // On any property change, if the outer matte border no longer has the theme border color,
        // the button goes back to the look-and-feel border. Only a CompoundBorder with a
        // MatteBorder outside is checked; other borders are left as they are.
        res.addPropertyChangeListener(evt -> {
            final AbstractButton abstractButton = (AbstractButton) evt.getSource();
            if (!(abstractButton.getBorder() instanceof CompoundBorder))
                return;
            final CompoundBorder border = (CompoundBorder) abstractButton.getBorder();
            if (!(border.getOutsideBorder() instanceof MatteBorder))
                return;
            final MatteBorder outsideBorder = (MatteBorder) border.getOutsideBorder();
            final Color matteColor = outsideBorder.getMatteColor();
            final Color borderColor = ThemeLoader.getCurrentTheme().getAppBorderColor().toColor();
            if (!matteColor.equals(borderColor))
                res.setBorder(UIManager.getBorder("Button.border"));
        });
        return res;
    }

    /**
     * Starts with an empty raw DefaultComboBoxModel; the instrument listener replaces the model
     * when an instrument arrives.
     */
    private DropdownControl<CandlePrice> createPriceTypeControl(ChartStateModel stateModel) {
        DropdownControl<CandlePrice> priceTypeControl =
            new DropdownControl<>(L10N.getMessage(ChartControlsMessageBundle.PRICE_TYPE_TOOLTIP), new DefaultComboBoxModel());
        initControlListeners(priceTypeControl, stateModel, CoreChartStateKeys.PRICE_TYPE_KEY);
        // Not editable and hidden until an instrument offers more than one price type.
        priceTypeControl.setEditable(false);
        priceTypeControl.setVisible(false);
        return priceTypeControl;
    }

    /**
     * Two-way binding between a control and one state key. Model values go into the control, and
     * each control action writes the control's value to the model.
     */
    private <T> void initControlListeners(
        EditableChartControl<T> control,
        ChartStateModel model,
        ChartStateKey<T> key) {
        // Objects.equals handles null values and skips values the control already holds, so
        // setting the model from the control does not push the same value back into it.
        final Subscription subscription = model.observeState(key)
            .filter(val -> !Objects.equals(val, control.getValue()))
            .subscribe(control::setValue);
        // Kept so destroy can unsubscribe it; the action listener added next is not removed there.
        subscriptions.add(subscription);
        control.addActionListener(e -> model.setProperty(key, control.getValue()));
    }

    /**
     * Wraps a TimeFrameControl bound to TIME_FRAME_KEY, with its aggregation dropdown resetting
     * all price axes.
     */
    private ChartControl<TimeFrame> createTimeFrameControl(
        ChartStateModel stateModel,
        ChartSpecification chartSpecification) {
        final TimeFrameControl chartTimeFrameControl = new TimeFrameControl(chartSpecification);
        final DropdownControl<Aggregation> aggregationControl = chartTimeFrameControl.getAggregationControl();
        // Any aggregation choice clears every subgraph's price axis so it rescales for the new
        // candles.
        aggregationControl.addActionListener(
            e -> Arrays.stream(chartConfiguration.getSubgraphModels())
                .forEach(DefaultChartControls::resetPriceAxisConfiguration));
        chartTimeFrameControl.setEditable(false);
        initControlListeners(chartTimeFrameControl, stateModel, CoreChartStateKeys.TIME_FRAME_KEY);
        return chartTimeFrameControl;
    }

    /**
     * Builds one tunable for each allowed chart type from the configuration's symbol models, shows
     * them as an icon-only dropdown with tuning, and binds the selection to CHART_TYPE_KEY.
     */
    private ChartControl<SymbolTunable<?, ?>> createChartTypeControl(
        ChartStateModel chartModel,
        GuiChartSpecification<? extends ChartControlsContainer> chartSpecification,
        ChartConfiguration configuration) {
        // The LinkedHashMap keeps the dropdown in the order the symbol models are listed. A second
        // model with the same representation replaces the first tunable but keeps its position.
        final Map<OhlcRepresentation, SymbolTunable<?, ?>> tunableMap = new LinkedHashMap<>();
        for (SymbolModel<?> symbolModel : configuration.getSymbolModels()) {
            final OhlcRepresentation key = symbolModel.getSettings().getRepresentation();
            // A representation is skipped only when its BooleanUtils flag is off; types without a
            // flag here are always added.
            if (!(
                (!BooleanUtils.isShowRenkoChartType() && OhlcRepresentation.RENKO == key) ||
                    (!BooleanUtils.isShowTickChartType() && OhlcRepresentation.TICK == key) ||
                    (!BooleanUtils.isShowEquivolumeChartType() && OhlcRepresentation.EQUIVOLUME == key) ||
                    (!BooleanUtils.isShowRangeBarChartType() && OhlcRepresentation.RANGE_BAR == key) ||
                    (!BooleanUtils.isShowHollowChartType() && OhlcRepresentation.HOLLOW == key) ||
                    (!BooleanUtils.isShowBaselineChartType() && OhlcRepresentation.BASELINE == key) ||
                    (!BooleanUtils.isShowTrendChartType() && OhlcRepresentation.TREND == key) ||
                    (!BooleanUtils.isShowScatterChartType() && OhlcRepresentation.SCATTER == key) ||
                    (!BooleanUtils.isShowHistogramChartType() && OhlcRepresentation.HISTOGRAM == key))) {
                // Each tunable gets this instance as its controls container, along with the
                // current chartData and shortcutsManager.
                final SymbolTunable<?, ?> tunable = ChartElementFactory.createTunable(
                    symbolModel,
                    tuningControlsFactory,
                    configuration,
                    this,
                    chartData,
                    shortcutsManager);
                tunableMap.put(key, tunable);
            }
        }
        // Converted to an array because DefaultComboBoxModel takes an array of items.
        final DefaultComboBoxModel<SymbolTunable<?, ?>> model =
            new DefaultComboBoxModel<>(tunableMap.values().toArray(new SymbolTunable[0]));
        final JComboBox<SymbolTunable<?, ?>> combo = new CompressibleDropdown<>(model) {
            @Override
            protected String getText(SymbolTunable<?, ?> value) {
                return null;       //here is no text, only icon
            }

            @Override
            protected Icon getIcon(SymbolTunable<?, ?> value) {
                return value.getRepresentationIcon();
            }
        };
        String labelText = L10N.getMessage(ChartControlsMessageBundle.CHART_TYPE_TOOLTIP);
        // The same tuningControlsFactory is given to the tunables and to this control.
        final DropdownControlWithTuning<SymbolTunable<?, ?>> chartTypeControl =
            new DropdownControlWithTuning<>(labelText,
                combo, chartSpecification, tuningControlsFactory);
        chartTypeControl.setEditable(false);
        // The model's CHART_TYPE_KEY is turned back into a tunable through tunableMap, and the
        // filter skips the representation already selected.
        final Subscription subscription =
            chartModel.observeState(CoreChartStateKeys.CHART_TYPE_KEY)
                .filter(val -> val != ((SymbolSettingsModel) chartTypeControl.getValue().getModel()).getRepresentation())
                .map(tunableMap::get)
                .subscribe(chartTypeControl::setValue);
        subscriptions.add(subscription);
        // A chart-type pick resets every subgraph's price axis range.
        chartTypeControl.addActionListener(e -> Arrays.stream(chartConfiguration.getSubgraphModels())
            .forEach(DefaultChartControls::resetPriceAxisConfiguration));
        // Writes the chosen tunable's representation to the model, which the subscription above
        // then filters out as already selected.
        chartTypeControl.addActionListener(e -> chartModel.setProperty(
            CoreChartStateKeys.CHART_TYPE_KEY,
            ((SymbolSettingsModel) chartTypeControl.getValue().getModel()).getRepresentation()));
        // The only place tuningController is assigned, so getTuningController returns the
        // controller of this dropdown's tuning part.
        this.tuningController = chartTypeControl.getTuning().getController();
        return chartTypeControl;
    }

    /**
     * The getters below return the Swing component that each control wraps, for placing in the
     * toolbar.
     */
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

    /**
     * Returns null when linking is off, since linkControl was never created.
     */
    public JComponent getLinkControl() {
        return BooleanUtils.getUseChartLinking() ? linkControl.getComponent() : null;
    }

    @Override
    public ChartZoomControl getZoomController() {
        return zoomControl;
    }

    /**
     * Return container with chart controls settings.
     *
     * @param chartSettings   model for reset state.
     * @param changeObserver listener for model events.
     * @return Return container with chart controls settings.
     */
    @Override
    public Container createChartControlsSettingPanel(ChartSettings chartSettings,
        ChangeControlsObserver changeObserver) {
        // Adds one row per setting, and every visibility component is wired both ways: its changes
        // reach changeObserver, and changeObserver can call back into it as a controls listener.
        final DefaultChartControlsPanel panel = new DefaultChartControlsPanel();
        // Add drawings and studies settings
        final ContentVisibilitySettingsComponent hideAllDrawingsSettingsComponent =
            new DefaultHideAllDrawingsSettingsComponent(chartSettings);
        hideAllDrawingsSettingsComponent.addChangeListener(changeObserver);
        changeObserver.addChangeControlsListener(hideAllDrawingsSettingsComponent);
        // This row takes its label from the component's own message, while the rows below pass
        // message bundle keys.
        panel.addRow(hideAllDrawingsSettingsComponent.getMessage(),
            hideAllDrawingsSettingsComponent.getControl());
        // Remove buttons raise their event on the chart state model and keep no state of their
        // own.
        final AbstractButton removeDrawingsButton = createRemoveButton(
            ChartControlsEvent.REMOVE_ALL_DRAWINGS);
        removeDrawingsButton.setToolTipText(L10N.getMessage(SettingsPanelMessageBundle.REMOVE_ALL_DRAWINGS));
        panel.addRow(SettingsPanelMessageBundle.REMOVE_ALL_DRAWINGS,
            removeDrawingsButton);
        final ContentVisibilitySettingsComponent hideAllStudiesSettingsComponent =
            new DefaultHideAllStudiesSettingsComponent(chartSettings);
        hideAllStudiesSettingsComponent.addChangeListener(changeObserver);
        changeObserver.addChangeControlsListener(hideAllStudiesSettingsComponent);
        panel.addRow(SettingsPanelMessageBundle.HIDE_ALL_STUDIES,
            hideAllStudiesSettingsComponent.getControl());
        final AbstractButton removeIndicatorsButton = createRemoveButton(
            ChartControlsEvent.REMOVE_ALL_INDICATORS);
        removeIndicatorsButton.setToolTipText(L10N.getMessage(SettingsPanelMessageBundle.REMOVE_ALL_INDICATORS));
        panel.addRow(SettingsPanelMessageBundle.REMOVE_ALL_INDICATORS,
            removeIndicatorsButton);
        // Add orders settings
        final ContentVisibilitySettingsComponent hideAllOrdersSettingsComponent =
            new DefaultHideAllOrdersSettingsComponent(chartSettings);
        hideAllOrdersSettingsComponent.addChangeListener(changeObserver);
        changeObserver.addChangeControlsListener(hideAllOrdersSettingsComponent);
        panel.addRow(SettingsPanelMessageBundle.HIDE_ALL_ORDERS,
            hideAllOrdersSettingsComponent.getControl());
        // Add indicators settings
        final ContentVisibilitySettingsComponent hideIndicatorsDescriptionSettingsComponent =
            new DefaultHideIndicatorsSettingsComponent(chartSettings);
        hideIndicatorsDescriptionSettingsComponent.addChangeListener(changeObserver);
        changeObserver.addChangeControlsListener(hideIndicatorsDescriptionSettingsComponent);
        panel.addRow(SettingsPanelMessageBundle.HIDE_INDICATORS_DESCRIPTION,
            hideIndicatorsDescriptionSettingsComponent.getControl());
        // Add keep drawing tool active settings
        final ContentVisibilitySettingsComponent keepDrawingToolActiveSettingsComponent =
            new DefaultKeepDrawingToolActiveSettingsComponent(chartSettings);
        keepDrawingToolActiveSettingsComponent.addChangeListener(changeObserver);
        changeObserver.addChangeControlsListener(keepDrawingToolActiveSettingsComponent);
        panel.addRow(SettingsPanelMessageBundle.KEEP_DRAWING_TOOL_ACTIVE,
            keepDrawingToolActiveSettingsComponent.getControl());
        // Add high low setting
        final ContentVisibilitySettingsComponent showHighLowSettingsComponent =
            new DefaultShowHighLowSettingsComponent(chartSettings);
        showHighLowSettingsComponent.addChangeListener(changeObserver);
        changeObserver.addChangeControlsListener(showHighLowSettingsComponent);
        panel.addRow(SettingsPanelMessageBundle.SHOW_HIGH_LOW, showHighLowSettingsComponent.getControl());
        // Add vertical grid setting
        final ContentVisibilitySettingsComponent showVerticalGridSettingsComponent =
            new ShowVerticalGridSettingsComponent(chartSettings);
        showVerticalGridSettingsComponent.addChangeListener(changeObserver);
        changeObserver.addChangeControlsListener(showVerticalGridSettingsComponent);
        panel.addRow(SettingsPanelMessageBundle.SHOW_VERTICAL_GRID,
            showVerticalGridSettingsComponent.getControl());
        // Add horizontal grid setting
        final ContentVisibilitySettingsComponent showHorizontalGridSettingsComponent =
            new ShowHorizontalGridSettingsComponent(chartSettings);
        showHorizontalGridSettingsComponent.addChangeListener(changeObserver);
        changeObserver.addChangeControlsListener(showHorizontalGridSettingsComponent);
        panel.addRow(SettingsPanelMessageBundle.SHOW_HORIZONTAL_GRID,
            showHorizontalGridSettingsComponent.getControl());
        // The panel's component, not the panel object, is what callers receive.
        return panel.getComponent();
    }

    @Override
    public JScrollBar getScrollbar() {
        return scrollbar;
    }

    @Override
    public void destroy() {
        // Leaves the link group first, then unsubscribes only the subscriptions that are still
        // active.
        SymbolLinkManager.removeClient(this);
        subscriptions.stream()
            .filter(subscription -> !subscription.isUnsubscribed())
            .forEach(Subscription::unsubscribe);
    }

    /**
     * Binds the symbol control to SYMBOL_KEY and adds listeners that drive control visibility from
     * chart data and the instrument.
     */
    private void initControlStateListeners(ChartStateModel chartModel) {
        initControlListeners(symbolControl, chartModel, CoreChartStateKeys.SYMBOL_KEY);
        // Every data update re-enables or disables the indicators button and the zoom control, and
        // picks the visible period controls from the first candle's period type.
        Subscription subscription = chartModel.observeData()
            .subscribe(newData -> {
                final ChartData data = (ChartData<?>) newData;
                int candlesCount = data.getTotalCandlesCount();
                indicatorsButton.setEnabled(candlesCount > 0);
                // For example, with a minimum of 20, 15 candles leave zoom disabled and 21 enable
                // it.
                zoomControl.setEnabled(candlesCount > 0 && candlesCount > STYLES.CHART_PANEL_BARS_MIN_VALUE);
                boolean isAggregationControlVisible = true;
                boolean isPriceRangeControlVisible = false;
                boolean isTickControlVisible = false;
                // With no candles or a null first candle, the aggregation control stays visible
                // and the other two stay hidden.
                if (candlesCount > 0) {
                    final ChartCandle element = (ChartCandle) data.getAllCandles().getElement(0);
                    if (element != null) {
                        CandleType type = element.getOhlc().getEventSymbol()
                            .getPeriod().getType();
                        // PRICE and PRICE_RENKO candle types are range based and use the price
                        // range control instead of aggregation.
                        if (CandleType.PRICE == type || CandleType.PRICE_RENKO == type) {
                            isAggregationControlVisible = false;
                            isPriceRangeControlVisible = true;
                        }
                        // A candle type cannot be both TICK and a price type, so at most one of
                        // these two branches runs.
                        if (CandleType.TICK == type) {
                            isAggregationControlVisible = false;
                            isTickControlVisible = true;
                        }
                    }
                }
                // Same three visibility calls as in updateChartType, but here they are decided by
                // the loaded candles rather than by the selected representation.
                timeFrameControl.setAggregationControlVisibility(isAggregationControlVisible);
                priceRangeControl.setVisible(isPriceRangeControlVisible);
                tickControl.setVisible(isTickControlVisible);
            });
        subscriptions.add(subscription);
        // Each instrument change rebuilds the price type choices and keeps the current price type
        // when the instrument still offers it.
        subscription = chartModel.observeState(CoreChartStateKeys.INSTRUMENT_KEY)
            .subscribe(instrument -> {
                // With no instrument, the price type control is only hidden; its old model stays
                // in place.
                if (instrument == null) {
                    priceTypeControl.setVisible(false);
                    return;
                }
                final Set<CandlePrice> priceTypes = instrument.getPriceTypes();
                // Shown only when there is a real choice: one price type hides it and two or more
                // show it.
                priceTypeControl.setVisible(priceTypes.size() > 1);
                final CandlePrice[] candlePrices = new CandlePrice[priceTypes.size()];
                final ComboBoxModel<CandlePrice> model = new DefaultComboBoxModel<>(
                    priceTypes.toArray(candlePrices));
                final CandlePrice priceType = chartModel.getProperty(CoreChartStateKeys.PRICE_TYPE_KEY);
                priceTypeControl.setModel(model);
                // Selects PRICE_TYPE_KEY's value if the new set has it, otherwise the first type
                // in the set's iteration order.
                model.setSelectedItem(priceTypes.contains(priceType) ? priceType : candlePrices[0]);
            });
        subscriptions.add(subscription);
    }

    /**
     * Creates a "Remove" button that raises the given chart controls action when pressed.
     */
    private AbstractButton createRemoveButton(final ChartControlsEvent chartControlsEvent) {
        // The button shows the localized remove label, and its tooltip is set by the caller.
        final AbstractButton button = DxJButtonFactory.createJButton(
            L10N.getMessage(ChartControlsMessageBundle.REMOVE_BUTTON));
        // Uses the instance model field, so the event goes to the same state model the controls
        // are bound to.
        button.addActionListener(e -> model.raiseAction(chartControlsEvent));
        return button;
    }

    /**
     * Brings one subgraph's axis back to normal logic with direct values and an empty range.
     */
    private static void resetPriceAxisConfiguration(SubgraphModel subModel) {
        final PriceAxisConfiguration priceAxisConfiguration = subModel.getPriceAxisConfiguration();
        priceAxisConfiguration.setLogic(PriceAxisConverterLogic.NORMAL);
        priceAxisConfiguration.setValueTransformer(PriceAxisValueTransformer.DIRECT);
        // Setting the maximum to negative infinity and the minimum to positive infinity means any
        // real price lies above the maximum and below the minimum, so the first values seen set
        // both bounds.
        priceAxisConfiguration.setMaximum(Double.NEGATIVE_INFINITY);
        priceAxisConfiguration.setMinimum(Double.POSITIVE_INFINITY);
    }

    /**
     * True only when the old representation is the named type and the new one is not; swapping the
     * first and last arguments tests entering that type instead.
     */
    private static boolean isSwitchingFrom(OhlcRepresentation oldOhlcRepresentation, String chartType,
        OhlcRepresentation newOhlcRepresentation) {
        final OhlcRepresentation ohlcRepresentation = OhlcRepresentation.valueOf(chartType);
        // Compares with == because enum constants are singletons.
        return ohlcRepresentation == oldOhlcRepresentation && ohlcRepresentation != newOhlcRepresentation;
    }

    /**
     * Symbol control from client side.
     * @param symbol current symbol
     */
    public void symbolChanged(final String symbol) {
        // Null symbols are ignored, and a case-insensitive match such as "aapl" against "AAPL"
        // counts as unchanged, so only a real change updates the control.
        if (symbol != null && !symbol.equalsIgnoreCase(symbolControl.getValue())) {
            symbolControl.setValue(symbol);
        }
    }
}
