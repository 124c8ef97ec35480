/*
 * Builds and refreshes a Swing panel showing one study's caption, its custom text labels and a
 * name/value row for each shown plot at the crosshair's candle. The constructor registers the
 * element as a model listener, builds the rows through recreatePlotLabels and then caps label
 * sizes. recreatePlotLabels rebuilds the view only when the label set, plot set, caption text or a
 * label's visibility differs from what is on screen, and the shown* fields and
 * isLabelsVisibilityChanged hold that state between calls. onCrosshairPositionChange writes values
 * into the existing rows, records which custom labels became visible or hidden, then calls
 * recreatePlotLabels so those changes reach the layout. After each rebuild the data box
 * controller, once set, is asked to refresh its fixed infobox.
 */
package com.fenvetro.dxchartpro.swing.ui.databox.infobox;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.core.indicators.StudyModel;
import com.fenvetro.dxchartpro.core.indicators.plot.PaintingStrategySettings;
import com.fenvetro.dxchartpro.drawing.impl.CommonPainterUtils;
import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorLabelDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorMetadata;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotAttribute;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotDescription;
import com.fenvetro.dxchartpro.indicator.api.LabelData;
import com.fenvetro.dxchartpro.indicator.api.PlotPoint;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.subgraph.AxisConvertersAndModels;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.chart.InfoboxSettings;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxController;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxControllerUtils;
import com.fenvetro.dxchartpro.swing.ui.databox.infobox.labelComponent.CustomLabelRow;
import com.fenvetro.dxchartpro.swing.ui.databox.infobox.labelComponent.PlotRowLabel;
import com.fenvetro.dxchartpro.swing.util.BooleanToStringEnum;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.dxfeed.event.candle.CandleType;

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

public class StudyInfoElement extends TransferableInfoElement<StudyModel> implements ModelListener<IndicatorEvent> {

    /**
     * Shared parser supplying the MigLayout constraints for the caption, label rows and the panel
     * itself.
     */
    private static final StylesParser STYLES = StylesParser.instantiate();

    //max label visible symbols
    private static final int MAX_LABEL_VISIBLE_SYMBOLS = 40;

    /**
     * Pixels taken off the view width before it is used as the width cap for the caption and
     * custom labels.
     */
    private static final int COMPONENT_MARGINS = 10;

    /**
     * Width of forty "w" glyphs and the height of one glyph in the widget font; it is the lower
     * bound for the width cap and the fallback maximum height.
     */
    private final Dimension calculatedMaxLabelSize;

    /**
     * Snapshot of what is currently laid out; recreatePlotLabels compares fresh values against
     * these and skips rebuilding when all match.
     */
    private Collection<IndicatorLabelDescription> shownCurrentCustomLabels;
    private Collection<IndicatorPlotDescription> shownActivePlots;
    private String shownCaptionString;
    private final InfoboxSettings infoboxSettings;
    private List<PlotRowLabel> plotLabels;
    private List<CustomLabelRow> customLabelRows;
    private JComponent indicatorCaption;
    /**
     * Set when a custom label's visibility flips, forcing the next recreatePlotLabels to rebuild
     * even if nothing else changed; reset after the rebuild.
     */
    private boolean isLabelsVisibilityChanged;
    /**
     * Ids of custom labels whose last text was null or blank; any id not in the set counts as
     * visible, so a new label starts visible.
     */
    private final Collection<String> invisibleLabelsIds = new HashSet<>();
    /**
     * Stays null until setDataBoxController is called; while null, RECALCULATE events are ignored
     * and no infobox refresh is requested.
     */
    private DataBoxController dataBoxController;

    public StudyInfoElement(StudyModel model, ChartController chartController, InfoboxSettings infoboxSettings,
        boolean isHoverable) {
        super(model, chartController, isHoverable);
        this.infoboxSettings = infoboxSettings;
        this.calculatedMaxLabelSize = getMaxLabelSize(infoboxSettings.getWidgetFont());

        getView().setLayout(new MigLayout(STYLES.STUDY_INFO_LAYOUT_ELEMENT_CONSTRAINT,
            STYLES.STUDY_INFO_LAYOUT_COL_CONSTRAINT, STYLES.STUDY_INFO_LAYOUT_ROW_CONSTRAINT));
        getView().setOpaque(false);

        // The first recreatePlotLabels call always rebuilds, because getCustomLabels returns a new
        // list that never equals the initial null snapshot.
        getModel().addModelListener(this);
        recreatePlotLabels();
        updateMaxSizeForLabels();
    }

    public void setDataBoxController(DataBoxController dataBoxController) {
        this.dataBoxController = dataBoxController;
    }

    @Override
    public void onCrosshairPositionChange(ValueList<ChartCandle> candles, int index,
        AxisConvertersAndModels converters, NumberFormat format, Double previousClose, CandleType candleType) {

        // The candle may be null; the Optional below and the check for custom labels turn that
        // into "no data" rather than an exception.
        ChartCandle candle = candles.getElement(index);
        PriceAxisConverter converter = converters.getPriceAxisConverter();
        ChartlessIndicatorSubscription indicatorSubscription = getModel().getIndicatorSubscription();

        for (PlotRowLabel plotRowLabel : plotLabels) {
            IndicatorPlotDescription plotDescription = plotRowLabel.getPlotDescription();
            // These settings supply the value color only when the candle has no plot point for
            // this plot.
            PaintingStrategySettings plotSettings = getModel().getPlotsSettings().get(plotDescription);
            Optional<PlotPoint> plotPoint;
            // If reading the plot point throws UninitializedPropertyAccessException, the row is
            // treated as having no point, so it shows "N/A" in the settings color.
            try {
                plotPoint = Optional.ofNullable(candle)
                    .map(c -> c.getPlotPoint(indicatorSubscription, plotDescription.getId()));
            } catch (UninitializedPropertyAccessException upae) {
                plotPoint = Optional.empty();
            }

            Object plotValue = plotPoint.map(PlotPoint::getValue).orElse(null);
            ChartColor plotColor = plotPoint.map(PlotPoint::getColor).orElseGet(plotSettings::getColor);

            JLabel nameComponent = plotRowLabel.getNameComponent();
            nameComponent.setForeground(ThemeLoader.getCurrentTheme().getAppTextColor().toColor());
            JLabel label = plotRowLabel.getValueComponent();
            label.setForeground(plotColor.toColor());
            label.setText(plotValueToString(plotValue, converter, format));
        }

        // setLabelText only updates the text and the visibility set here; a row that became
        // visible or hidden is added or dropped by the recreatePlotLabels call at the end.
        customLabelRows.forEach(labelRow -> {
            String labelId = labelRow.getLabelDescription().getId();
            LabelData labelData = candle != null ? candle.getLabel(indicatorSubscription, labelId) : null;
            setLabelText(labelRow.getLabelDescription(), labelRow, labelData);
        });

        indicatorCaption.setForeground(ThemeLoader.getCurrentTheme().getAppTextColor().toColor());

        // For example, if a label showed text on the previous candle and is blank on this one, its
        // id joins invisibleLabelsIds, the flag is set, and this call rebuilds the view without
        // that row.
        recreatePlotLabels();
    }

    @Override
    public void removeListeners() {
        getModel().removeModelListener(this);
    }

    @Override
    public void onModelChange(IndicatorEvent event) {
        // Other event types are ignored, and recalculations only rebuild once a data box
        // controller has been attached.
        if (event == IndicatorEvent.RECALCULATE && dataBoxController != null) {
            recreatePlotLabels();
        }
    }

    /**
     * Null gives "N/A", a Double goes through doubleToString, a Boolean becomes the yes or no
     * text, and any other type throws IllegalArgumentException.
     */
    private static String plotValueToString(Object plotValue, PriceAxisConverter priceAxisConverter,
        NumberFormat format)
    {
        String result;

        if (plotValue == null) {
            result = "N/A";
        } else if (plotValue instanceof Double) {
            result = doubleToString((Double)plotValue, priceAxisConverter, format);
        } else if (plotValue instanceof Boolean) {
            result = (Boolean)plotValue
                ? BooleanToStringEnum.YES_VALUE.getValue()
                : BooleanToStringEnum.NO_VALUE.getValue();
        } else {
            throw new IllegalArgumentException("Plot value " + plotValue);
        }

        return result;
    }

    private static String doubleToString(double doubleValue, PriceAxisConverter priceAxisConverter,
        NumberFormat format)
    {
        // NaN shows as "N/A"; any other value is rounded to the price axis tick size before being
        // formatted.
        return Double.isNaN(doubleValue) ? "N/A" :
            format.format(priceAxisConverter.roundByTickSize(doubleValue));
    }

    private void recreatePlotLabels() {
        Collection<IndicatorLabelDescription> currentCustomLabels = getCustomLabels();
        ChartlessIndicatorSubscription subscription = getModel().getIndicatorSubscription();
        // When the utility reports a single non-constant plot, only the plot it finds is shown, or
        // none if the subscription has no plots; otherwise every subscribed non-constant plot of
        // the indicator is shown.
        boolean multiPlot = !DataBoxControllerUtils.isOnlyOneNonConstantPlot(subscription.getIndicator());
        Collection<IndicatorPlotDescription> currentActivePlots;
        if (multiPlot) {
            currentActivePlots = getActivePlots();
        } else {
            if (subscription.getPlots().isEmpty()) {
                currentActivePlots = Collections.emptyList();
            } else {
                currentActivePlots = Collections.singletonList(DataBoxControllerUtils
                    .findNonConstantPlot(subscription.getIndicator()));
            }
        }
        // The caption carries the full indicator name with its input values, default inputs
        // included; the description is hidden according to the chart settings.
        String captionString = subscription.getLinkedIndicatorStringBuilder()
            .setFullIndicatorName(true)
            .setWithInputValues(true)
            .setWithDefaultInputs(true)
            .setHideDescription(getChartController().getChartConfiguration().getChartSettings()
                .getHideIndicatorsDescription())
            .build();
        // Lists compare element by element in order, so a reordered plot or label list also
        // triggers a rebuild.
        if (!Objects.equals(shownCurrentCustomLabels, currentCustomLabels)
            || !Objects.equals(shownActivePlots, currentActivePlots)
            || !Objects.equals(shownCaptionString, captionString) || isLabelsVisibilityChanged)
        {
            JComponent view = getView();
            // Fresh row objects replace the old ones, so text written into the previous rows is
            // not carried over until the next crosshair update fills them.
            view.removeAll();
            indicatorCaption = createStudyCaption(captionString);
            view.add(indicatorCaption, STYLES.STUDY_INFO_PLOT_CAPTION_VIEW_CONSTRAINT);

            customLabelRows = createCustomLabelRows(currentCustomLabels);
            // Hidden labels still get a row kept in customLabelRows so later crosshair updates can
            // make them visible again; only visible rows are added to the view.
            customLabelRows.forEach(row -> {
                boolean isVisible = isLabelVisible(row.getLabelDescription().getId());
                if (isVisible) {
                    view.add(row.getValueComponent(), STYLES.STUDY_INFO_PLOT_CAPTION_VIEW_CONSTRAINT);
                }
            });

            plotLabels = createPlotLabels(currentActivePlots);
            // Each plot adds two components, name then value, which the column constraints place
            // side by side.
            for (PlotRowLabel plotRowLabel : plotLabels) {
                view.add(plotRowLabel.getNameComponent());
                view.add(plotRowLabel.getValueComponent());
            }
            shownActivePlots = currentActivePlots;
            shownCurrentCustomLabels = currentCustomLabels;
            shownCaptionString = captionString;
            isLabelsVisibilityChanged = false;

            updateMaxSizeForLabels();
        }
    }

    /**
     * Null label data or text that is blank after trimming hides the label; otherwise the trimmed
     * text is shown, so "  Buy " displays as "Buy", in the label's own color.
     */
    private void setLabelText(IndicatorMetadata labelDescription, CustomLabelRow labelRow, LabelData labelData) {
        String labelText = labelData != null ? labelData.getText() : null;
        String trimedText = labelText != null ? labelText.trim() : null;
        boolean isVisible = labelText != null && !trimedText.isEmpty();
        updateLabelVisibility(labelDescription.getId(), isVisible);
        if (isVisible) {
            JLabel labelValueComponent = labelRow.getValueComponent();
            labelValueComponent.setText(trimedText);
            labelValueComponent.setForeground(labelData.getColor().toColor());
        }
    }

    /**
     * The rebuild flag is raised only on a real change, so repeating the same visibility never
     * forces a rebuild.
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

    private boolean isLabelVisible(String labelId) {
        return !invisibleLabelsIds.contains(labelId);
    }

    private JLabel createStudyCaption(String plotCaption) {
        JLabel caption = new JLabel(plotCaption);
        caption.setForeground(ThemeLoader.getCurrentTheme().getAppTextColor().toColor());
        caption.setFont(infoboxSettings.getWidgetFont());
        return caption;
    }

    private Collection<IndicatorPlotDescription> getActivePlots() {
        ChartlessIndicatorSubscription subscription = getModel().getIndicatorSubscription();
        Collection<IndicatorPlotDescription> plots = subscription.getPlots();
        Collection<IndicatorPlotDescription> indicatorPlots = subscription.getIndicator().getPlots();
        return indicatorPlots
            .stream()
            .filter(pd -> plots.contains(pd) && !pd.getAttributes().contains(IndicatorPlotAttribute.CONSTANT))
            .collect(Collectors.toList());
    }

    private List<PlotRowLabel> createPlotLabels(Collection<IndicatorPlotDescription> activePlots) {

        return activePlots
            .stream()
            .map(x -> new PlotRowLabel(x, infoboxSettings))
            .collect(Collectors.toList());
    }

    private Collection<IndicatorLabelDescription> getCustomLabels() {
        return new ArrayList<>(
            getModel().getIndicatorSubscription().getIndicator().getLabels());
    }

    private List<CustomLabelRow> createCustomLabelRows(Collection<IndicatorLabelDescription> labels) {
        return labels
            .stream()
            .map(x -> new CustomLabelRow((IndicatorLabelDescription)x, infoboxSettings))
            .collect(Collectors.toList());
    }

    /**
     * The width cap is the larger of the view width less the margin and the precomputed width;
     * before layout the view is 0 wide, giving -10, so the precomputed width wins.
     */
    private void updateMaxSizeForLabels() {
        if (indicatorCaption != null && customLabelRows != null) {
            int viewWidth = getView().getWidth() - COMPONENT_MARGINS;
            int maxWidth = Math.max(viewWidth, calculatedMaxLabelSize.width);
            // Zero only when the precomputed width is zero and the view is not wider than the
            // margin, in which case no cap is applied.
            if (maxWidth != 0) {
                indicatorCaption.setMaximumSize(getMaxLabelSize(maxWidth, indicatorCaption));
                customLabelRows.stream()
                    .map(CustomLabelRow::getValueComponent)
                    .forEach(label -> label.setMaximumSize(getMaxLabelSize(maxWidth, label)));
            }
        }
        // Runs even when no caps were applied, so every rebuild asks the controller to refresh.
        updateInfobox();
    }

    private Dimension getMaxLabelSize(int maxWidth, JComponent label) {
        return new Dimension(maxWidth, getMaxLabelHeight(label.getMaximumSize().height));
    }

    private void updateInfobox() {
        if (dataBoxController != null) {
            dataBoxController.updateFixedInfobox();
        }
    }

    /**
     * A label whose maximum height is zero gets the height of one glyph from
     * calculatedMaxLabelSize instead.
     */
    private int getMaxLabelHeight(int initialHeight) {
        if (initialHeight != 0) {
            return initialHeight;
        }
        return calculatedMaxLabelSize.height;
    }

    /**
     * For example, a "w" bound 7.6 wide gives round(40 * 7.6) = 304 pixels of width.
     */
    private static Dimension getMaxLabelSize(Font font) {
        Rectangle2D size = font.getStringBounds("w", CommonPainterUtils.FONT_RENDER_CONTEXT);
        //width of MAX_LABEL_VISIBLE_SYMBOLS sample characters
        int width = (int)Math.round(MAX_LABEL_VISIBLE_SYMBOLS * size.getWidth());
        int height = (int)Math.round(size.getHeight());
        return new Dimension(width, height);
    }
}
