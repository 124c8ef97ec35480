/*
 * Builds the infobox panel for one study: a caption, the study's custom text labels, a name/value
 * row for each active plot, and four open/high/low/close rows for each candle plot. The
 * constructor registers the element as a model listener and builds the first set of rows. Each
 * crosshair move fills the existing rows from the candle under the crosshair, then calls
 * recreatePlotLabels. That method rebuilds the view only when the custom labels, active plots,
 * caption text or custom-label visibility differ from the snapshot kept in the shown* fields.
 * After a rebuild, widths are capped and the data box controller, if set, refreshes the fixed
 * infobox; removeListeners detaches the element from the model.
 */
package com.fenvetro.dxchartpro.swing.ui.databox.infobox;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.core.indicators.StudyModel;
import com.fenvetro.dxchartpro.core.indicators.plot.LabelSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.PaintingStrategySettings;
import com.fenvetro.dxchartpro.core.indicators.plot.plotcandles.PlotCandleSettings;
import com.fenvetro.dxchartpro.drawing.impl.CommonPainterUtils;
import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorLabelDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorMetadata;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotAttribute;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotDescription;
import com.fenvetro.dxchartpro.indicator.api.LabelData;
import com.fenvetro.dxchartpro.indicator.api.PlotPoint;
import com.fenvetro.dxchartpro.indicator.api.plotcandles.IndicatorPlotCandleDescription;
import com.fenvetro.dxchartpro.indicator.api.plotcandles.PlotCandleData;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ChartControlsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.subgraph.AxisConvertersAndModels;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.chart.InfoboxSettings;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxController;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxControllerUtils;
import com.fenvetro.dxchartpro.swing.ui.databox.infobox.labelComponent.CustomLabelRow;
import com.fenvetro.dxchartpro.swing.ui.databox.infobox.labelComponent.RowLabel;
import com.fenvetro.dxchartpro.swing.util.BooleanToStringEnum;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.dxfeed.event.candle.CandleType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JLabel;

import kotlin.UninitializedPropertyAccessException;

import net.miginfocom.swing.MigLayout;

/**
 * Infobox element for study
 */
public class StudyInfoElement extends TransferableInfoElement<StudyModel> implements ModelListener<IndicatorEvent> {
    /**
     * Supplies the MigLayout constraint strings for the element's layout and for the caption and
     * custom-label cells.
     */
    private static final StylesParser STYLES = StylesParser.instantiate();

    /**
     * Max visible symbols of column value shown in the generated infobox.
     * If number of symbols < MAX_LABEL_VISIBLE_SYMBOLS, the rest of the space is left as whitespace.
     * If number of symbols > MAX_LABEL_VISIBLE_SYMBOLS, the rest of the symbols are cut.
     */
    private static final int MAX_LABEL_VISIBLE_SYMBOLS = 37;

    /**
     * Max label size, calculated once from the widget font.
     */
    private final Dimension calculatedMaxLabelSize;
    /** List of custom labels currently shown in the Infobox
     * Used to determine whether the Infobox requires update on <code>onCrosshairPositionChange(...)</code> call */
    private Collection<IndicatorLabelDescription> shownCurrentCustomLabels;
    /**
     * List of active plot labels currently shown in the Infobox
     * Used to determine whether the Infobox requires update on <code>onCrosshairPositionChange(...)</code> call
     */
    private Collection<IndicatorPlotDescription> shownActivePlots;
    /**
     * Study caption currently shown in the Infobox
     * Used to determine whether the Infobox requires update on <code>onCrosshairPositionChange(...)</code> call
     */
    private String shownCaptionString;

    /** List of the current plot and candle plot (if exists) labels */
    private List<RowLabel> plotLabels;

    /** Custom labels representation */
    private List<CustomLabelRow> customLabelRows;

    /** Indicates whether the study labels visibility in this element changed since the last recreation */
    private boolean isLabelsVisibilityChanged;

    /** List of invisible labels ids */
    private final Collection<String> invisibleLabelsIds = new HashSet<>();

    /**
     * Stays null until setDataBoxController is called; while it is null, RECALCULATE events do not
     * rebuild rows and updateInfobox does nothing.
     */
    private DataBoxController dataBoxController;

    public StudyInfoElement(StudyModel model, ChartController chartController,
        InfoboxSettings infoboxSettings, boolean isHoverable)
    {
        super(model, chartController, infoboxSettings, isHoverable);

        // Computed once, before the first build, because updateMaxSizeForLabels reads it on every
        // rebuild.
        calculatedMaxLabelSize = getMaxLabelSize(infoboxSettings.getWidgetFont());
        getView().setLayout(new MigLayout(STYLES.STUDY_INFO_LAYOUT_ELEMENT_CONSTRAINT,
            STYLES.STUDY_INFO_LAYOUT_COL_CONSTRAINT,
            STYLES.STUDY_INFO_LAYOUT_ROW_CONSTRAINT));
        getView().setOpaque(false);

        // Matched by removeListeners, which must be called to stop receiving model events.
        getModel().addModelListener(this);

        // The shown* snapshot fields are still null here, so the equality check in
        // recreatePlotLabels fails and the view is always populated on this first call.
        recreatePlotLabels();
        updateMaxSizeForLabels();
    }

    /**
     * Attaching a controller turns on rebuilds for RECALCULATE events and refreshes of the fixed
     * infobox.
     */
    public void setDataBoxController(DataBoxController dataBoxController) {
        this.dataBoxController = dataBoxController;
    }

    /**
     * Gets called on every mouse position change.
     * Should do an updating of labels corresponding to moved mouse
     *
     * @param format          format for values on chart with current chart precision
     */
    @Override
    public void onCrosshairPositionChange(ValueList<ChartCandle> candles, int index,
        AxisConvertersAndModels converters, NumberFormat format, Double previousClose,
        CandleType candleType)
    {
        super.onCrosshairPositionChange(candles, index, converters, format, previousClose, candleType);

        // The candle may be null; updateLabel then shows "N/A", and each custom label gets null
        // data and is marked hidden.
        ChartCandle candle = candles.getElement(index);
        PriceAxisConverter converter = converters.getPriceAxisConverter();
        ChartlessIndicatorSubscription subscription = getModel().getIndicatorSubscription();
        // A candle without a value for a plot shows "N/A" for it.
        for (RowLabel rowLabel : plotLabels) {
            JLabel nameComponent = rowLabel.getNameComponent();
            // The name colour is reset from the current theme on every move, so a theme change
            // shows up on the next crosshair update.
            nameComponent.setForeground(ThemeLoader.getCurrentTheme().getAppTextColor().toColor());
            updateLabel(rowLabel.getDescription(), candle, rowLabel.getValueComponent(), converter, format);
        }

        // Each custom label looks up its data on the candle by label id; updateCustomLabel may
        // flip the visibility flag that the rebuild below reads.
        customLabelRows.forEach(labelRow -> {
            String labelId = labelRow.getLabelDescription().getId();

            LabelData labelData =
                candle != null
                    ? candle.getLabel(subscription, labelId)
                    : null;

            updateCustomLabel(labelRow.getLabelDescription(), labelRow, labelData);
        });
        indicatorCaption.setForeground(ThemeLoader.getCurrentTheme().getAppTextColor().toColor());

        // This runs after the visibility updates, so a custom label whose text became empty or
        // non-empty is dropped from or added to the view. The values above go to the rows that
        // existed before this call; if the rebuild replaces the rows, the new ones are filled on
        // the next call.
        recreatePlotLabels();
    }

    /**
     * Removes all listeners added by this element
     */
    @Override
    public void removeListeners() {
        super.removeListeners();
        getModel().removeModelListener(this);
    }

    @Override
    public void onModelChange(IndicatorEvent event) {
        // Other event types are ignored; a recalculation can change labels, plots or the caption,
        // and recreatePlotLabels still skips the work when none of them changed.
        if (event == IndicatorEvent.RECALCULATE && dataBoxController != null) {
            recreatePlotLabels();
        }
    }

    /**
     * Maps a plot value to display text: null gives "N/A", a Double is formatted by
     * doubleToString, and a Boolean gives the localized yes or no string. Any other type throws
     * IllegalArgumentException.
     */
    private static String valueToString(Object value, PriceAxisConverter priceAxisConverter, NumberFormat format) {
        final String result;
        if (value == null) {
            result = "N/A";
        } else if (value instanceof Double) {
            result = doubleToString((Double) value, priceAxisConverter, format);
        } else if (value instanceof Boolean) {
            result = ((Boolean) value).booleanValue()
                ? BooleanToStringEnum.YES_VALUE.getValue()
                : BooleanToStringEnum.NO_VALUE.getValue();
        } else {
            throw new IllegalArgumentException("Error converting value to string: " + value);
        }
        return result;
    }

    private static String doubleToString(double value, PriceAxisConverter priceConverter, NumberFormat format) {
        // NaN also shows as "N/A"; other values are rounded by the price axis tick size before
        // formatting with the chart precision.
        return Double.isNaN(value) ? "N/A" : format.format(priceConverter.roundByTickSize(value));
    }

    private void recreatePlotLabels() {
        Collection<IndicatorLabelDescription> currentCustomLabels = getCustomLabels();

        ChartlessIndicatorSubscription subscription = getModel().getIndicatorSubscription();
        // In the single-plot case only the plot returned by findNonConstantPlot is shown, or
        // nothing when the subscription has no plots; otherwise every active non-constant plot
        // gets a row.
        boolean multiPlot = !DataBoxControllerUtils.isOnlyOneNonConstantPlot(subscription.getIndicator());
        Collection<IndicatorPlotDescription> currentActivePlots =
            multiPlot
                ? getActivePlots()
                : subscription.getPlots().isEmpty()
                    ? Collections.emptyList()
                    : Collections.singletonList(DataBoxControllerUtils.findNonConstantPlot(subscription.getIndicator()));

        // The caption text takes part in change detection, so toggling the hide-description chart
        // setting or changing inputs forces a rebuild.
        String captionString = subscription.getLinkedIndicatorStringBuilder()
            .setFullIndicatorName(true)
            .setWithInputValues(true)
            .setWithDefaultInputs(true)
            .setHideDescription(getChartController().getChartConfiguration().getChartSettings().getHideIndicatorsDescription())
            .build();

        // All three collections are lists, so they are compared element by element and in order;
        // any difference, or a pending visibility change, falls through to a full rebuild.
        if (Objects.equals(shownCurrentCustomLabels, currentCustomLabels) &&
            Objects.equals(shownActivePlots, currentActivePlots) &&
            Objects.equals(shownCaptionString, captionString) &&
            !isLabelsVisibilityChanged)
        {
            return;
        }

        JComponent view = getView();
        // Removes every component from the previous build, including the old caption, before the
        // new rows are added.
        view.removeAll();

        // The caption is replaced on every rebuild; the crosshair handler recolours whichever
        // caption is current.
        indicatorCaption = createStudyCaption(captionString);

        view.add(indicatorCaption, STYLES.STUDY_INFO_PLOT_CAPTION_VIEW_CONSTRAINT);

        // Rows are created for every custom label, including hidden ones, so later crosshair
        // updates can notice when a hidden label gets text again; only the visible ones are added
        // to the view.
        customLabelRows = createCustomLabelRows(currentCustomLabels);
        customLabelRows.forEach(row -> {
            boolean isVisible = isLabelVisible(row.getLabelDescription().getId());
            if (isVisible) {
                view.add(row.getValueComponent(), STYLES.STUDY_INFO_PLOT_CAPTION_VIEW_CONSTRAINT);
            }
        });

        // Plot rows come first and candle-plot rows follow; each row adds its name and its value
        // as two consecutive components.
        plotLabels = new ArrayList<>(createPlotLabels(currentActivePlots));
        plotLabels.addAll(createPlotCandleLabels());

        for (RowLabel rowLabel : plotLabels) {
            view.add(rowLabel.getNameComponent());
            view.add(rowLabel.getValueComponent());
        }

        // The snapshot is stored only after the view is built, and the visibility flag is cleared,
        // so the next call with unchanged state returns early.
        shownActivePlots = currentActivePlots;
        shownCurrentCustomLabels = currentCustomLabels;
        shownCaptionString = captionString;
        isLabelsVisibilityChanged = false;

        updateMaxSizeForLabels();
    }

    /**
     * Produces four rows per candle plot; for example, two candle plots give eight rows. Each
     * value component is named "open", "high", "low" or "close", and updateLabel passes that name
     * to getValueByName.
     */
    private Collection<RowLabel> createPlotCandleLabels() {
        ChartlessIndicatorSubscription subscription = getModel().getIndicatorSubscription();
        Collection<IndicatorPlotCandleDescription> plotCandles = subscription.getIndicator().getPlotCandles();

        Collection<RowLabel> result = new ArrayList<>();
        for (IndicatorPlotCandleDescription description : plotCandles) {
            result.add(createNamedRowLabel(description, L10N.getMessage(ChartControlsMessageBundle.OPEN), "open"));
            result.add(createNamedRowLabel(description, L10N.getMessage(ChartControlsMessageBundle.HIGH), "high"));
            result.add(createNamedRowLabel(description, L10N.getMessage(ChartControlsMessageBundle.LOW), "low"));
            result.add(createNamedRowLabel(description, L10N.getMessage(ChartControlsMessageBundle.CLOSE), "close"));
        }

        return result;
    }

    /**
     * The row name is the visible, localized text, while the component name is the key used to
     * pick the field from the candle-plot data.
     */
    private RowLabel createNamedRowLabel(IndicatorMetadata description, String rowName, String valueLabelName) {
        RowLabel result = new RowLabel(description, infoboxSettings);
        result.getNameComponent().setText(rowName);
        result.getValueComponent().setName(valueLabelName);

        return result;
    }

    private void updateCustomLabel(
        IndicatorLabelDescription description,
        CustomLabelRow labelRow,
        LabelData labelData)
    {
        // Null data, null text, or text that is empty after trimming hides the label; for example,
        // "  " hides it and " Buy " shows as "Buy".
        String labelText = labelData != null ? labelData.getText() : null;
        String trimedText = labelText != null ? labelText.trim() : null;
        boolean isVisible = labelText != null && !trimedText.isEmpty();
        // Visibility is recorded before the early return so that a label turning empty is also
        // registered as a change.
        updateLabelVisibility(description.getId(), isVisible);

        if (!isVisible) {
            return;
        }

        JLabel labelValueComponent = labelRow.getValueComponent();
        labelValueComponent.setText(trimedText);

        LabelSettings settings = getModel().getLabelsSettings().get(description);
        // Uses the label settings, the description and the data to pick a colour, with a fixed RGB
        // colour as the last fallback.
        Color color = LabelSettings.getColorOrDefault(settings, description, labelData, new Color(133, 165, 105));
        labelValueComponent.setForeground(color);
    }

    /**
     * Sets the change flag only when the state really flips, so repeated calls with the same
     * visibility do not force rebuilds. For example, a hidden label reported visible has its id
     * removed and sets the flag; reported hidden again, it changes nothing.
     */
    private void updateLabelVisibility(String labelId, boolean newVisibility) {
        boolean oldVisibility = isLabelVisible(labelId);
        if (newVisibility != oldVisibility) {
            isLabelsVisibilityChanged = true;
            if (newVisibility) {
                invisibleLabelsIds.remove(labelId);
            } else {
                invisibleLabelsIds.add(labelId);
            }
        }
    }

    /**
     * Labels are visible by default; an id is hidden only while it is in invisibleLabelsIds.
     */
    private boolean isLabelVisible(String labelId) {
        return !invisibleLabelsIds.contains(labelId);
    }

    /**
     * Keeps the indicator's own plot order and keeps only plots that are both in the subscription
     * and lack the CONSTANT attribute.
     */
    private Collection<IndicatorPlotDescription> getActivePlots() {
        ChartlessIndicatorSubscription subscription = getModel().getIndicatorSubscription();

        Collection<IndicatorPlotDescription> plots = subscription.getPlots();
        Collection<IndicatorPlotDescription> indicatorPlots = subscription.getIndicator().getPlots();

        return indicatorPlots.stream()
            .filter(pd -> plots.contains(pd) && !pd.getAttributes().contains(IndicatorPlotAttribute.CONSTANT))
            .collect(Collectors.toList());
    }

    private List<RowLabel> createPlotLabels(Collection<IndicatorPlotDescription> activePlots) {
        return activePlots.stream().map(x -> new RowLabel(x, infoboxSettings))
            .collect(Collectors.toList());
    }

    private Collection<IndicatorLabelDescription> getCustomLabels() {
        // Copied into a new list so the stored snapshot is not tied to the indicator's collection
        // and can be compared on the next call.
        return new ArrayList<>(getModel().getIndicatorSubscription().getIndicator().getLabels());
    }

    private List<CustomLabelRow> createCustomLabelRows(Collection<IndicatorLabelDescription> labels) {
        return labels.stream().map(x -> new CustomLabelRow(x, infoboxSettings))
            .collect(Collectors.toList());
    }

    /**
     * Updates the maximum sizes of the caption and custom labels, then resizes this element and the infobox.
     */
    private void updateMaxSizeForLabels() {
        // Skipped until the caption and custom rows exist; the element is still resized and the
        // infobox still updated.
        if (indicatorCaption != null && customLabelRows != null) {
            // The width allows 37 wide glyphs plus the preferred width of the caption controls, if
            // they exist.
            int maxWidth = calculatedMaxLabelSize.width
                + (captionControls == null ? 0 : captionControls.getPreferredSize().width);
            if (maxWidth != 0) {
                Dimension newSize = getMaxLabelSize(maxWidth, indicatorCaption);
                indicatorCaption.setMaximumSize(newSize);
                customLabelRows.stream()
                    .map(CustomLabelRow::getValueComponent)
                    .forEach(label -> label.setMaximumSize(getMaxLabelSize(maxWidth, label)));
            }
        }
        setSize(getPreferredSize());

        updateInfobox();
    }

    /**
     * Computes a maximum size for the label, with maxWidth and preferred label height.
     * If label height is 0 (not set), the default maximum label height is used.
     * @param maxWidth - the maximum desired label's width.
     * @param label - the label, whose maximum size is computed.
     * @return Dimension - new maximum label size.
     */
    private Dimension getMaxLabelSize(int maxWidth, Component label) {
        // Caps the width while keeping the label's preferred height, or the font-based height when
        // that is zero.
        return new Dimension(maxWidth, getMaxLabelHeight(label.getPreferredSize().height));
    }

    /**
     * Asks the data box controller, if set, to update the fixed infobox.
     */
    private void updateInfobox() {
        if (dataBoxController != null) {
            dataBoxController.updateFixedInfobox();
        }
    }

    /**
     * Gets max label height, basing on the initialHeight and calculatedMaxLabelSize.
     * If initialHeight is set (not 0), it is used as max height, otherwise, calculatedMaxLabelSize.height
     * is used as max label height.
     * @return int - label height to be used as MaximumHeight
     */
    private int getMaxLabelHeight(int initialHeight) {
        if (initialHeight != 0)
            return initialHeight;
        return calculatedMaxLabelSize.height;
    }

    /**
     * Calculates special max label size, basing on the displayed font and MAX_LABEL_VISIBLE_SYMBOLS
     * @param font - currently displayed font
     * @return calculated max label size, such that MAX_LABEL_VISIBLE_SYMBOLS fit in it
     */
    private static Dimension getMaxLabelSize(Font font) {
        // "w" serves as the reference glyph; if it measured 8.4 px wide, the width would be
        // round(37 × 8.4) = 311 px, and the height is the rounded height of the string bounds.
        Rectangle2D size = font.getStringBounds("w", CommonPainterUtils.FONT_RENDER_CONTEXT);
        int width = (int) Math.round(MAX_LABEL_VISIBLE_SYMBOLS * size.getWidth());
        int height = (int) Math.round(size.getHeight());

        return new Dimension(width, height);
    }

    /**
     * Works for plots and candle plots. A description of any other type leaves the value null, so
     * the label shows "N/A" and keeps its colour.
     */
    private <Description extends IndicatorMetadata> void updateLabel(Description description, ChartCandle candle,
        JLabel label, PriceAxisConverter converter, NumberFormat format)
    {
        ChartlessIndicatorSubscription subscription = getModel().getIndicatorSubscription();

        ChartColor color = null;
        Object value = null;
        if (description instanceof IndicatorPlotDescription) {
            PaintingStrategySettings settings =
                (PaintingStrategySettings) getModel().getPlotsSettings().get(description);
            Optional<PlotPoint> plotPoint;
            try {
                // An UninitializedPropertyAccessException from the lookup is treated like a
                // missing point, so the row shows "N/A" and the colour from the plot settings.
                plotPoint = Optional.ofNullable(candle).map(c -> c.getPlotPoint(subscription, description.getId()));
            } catch (UninitializedPropertyAccessException upae) {
                plotPoint = Optional.empty();
            }
            value = plotPoint.map(PlotPoint::getValue).orElse(null);
            // The point's own colour takes priority over the configured plot colour.
            color = plotPoint.map(PlotPoint::getColor).orElseGet(settings::getColor);
        } else if (description instanceof IndicatorPlotCandleDescription) {
            PlotCandleSettings settings =
                (PlotCandleSettings) getModel().getPlotCandlesSettings().get(description);
            Optional<PlotCandleData> data;
            try {
                data = Optional.ofNullable(candle).map(c -> c.getPlotCandle(subscription, description.getId()));
            } catch (UninitializedPropertyAccessException upae) {
                data = Optional.empty();
            }
            // Picks one OHLC field by the value component's name, set in createPlotCandleLabels.
            value = data.map(pc -> pc.getValueByName(label.getName())).orElse(null);
            color = data.map(PlotCandleData::getColor).orElseGet(settings::getColor);
        }

        // The foreground is changed only when a colour is available; a missing value shows as
        // "N/A".
        if (color != null) {
            label.setForeground(color.toColor());
        }

        label.setText(valueToString(value, converter, format));
    }
}
