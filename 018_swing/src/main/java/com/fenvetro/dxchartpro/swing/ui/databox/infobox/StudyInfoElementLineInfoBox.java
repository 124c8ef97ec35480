/*
 * Shows a study's custom labels in a line element as bold, opaque badges whose text colour
 * contrasts with their background. On every update the component list is discarded and recreated
 * from the indicator's labels. Each row is then filled from one candle, and rows whose label has
 * no data at that candle are removed. Crosshair moves use the candle under the crosshair, while
 * any model event and the constructor use the last candle of the chart data. The view is
 * revalidated after each update.
 */
package com.fenvetro.dxchartpro.swing.ui.databox.infobox;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.core.indicators.StudyModel;
import com.fenvetro.dxchartpro.core.indicators.plot.LabelSettings;
import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorLabelDescription;
import com.fenvetro.dxchartpro.indicator.api.LabelData;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.AxisConvertersAndModels;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.chart.InfoboxSettings;
import com.fenvetro.dxchartpro.swing.ui.databox.MouseHoverable;
import com.fenvetro.dxchartpro.swing.ui.databox.infobox.labelComponent.CustomLabelRow;
import com.fenvetro.dxchartpro.swing.ui.databox.line.TransferableLineElement;
import com.fenvetro.dxchartpro.swing.ui.datatransfer.DragAndDropUtils;
import com.dxfeed.event.candle.CandleType;

import java.awt.Color;
import java.awt.Font;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

/**
 * Line infobox element showing the custom labels of a study
 */
public class StudyInfoElementLineInfoBox extends TransferableLineElement<StudyModel>
    implements ModelListener<IndicatorEvent>, MouseHoverable
{
    /**
     * Gives each badge 5 px of padding on the left and right.
     */
    public static final EmptyBorder DEFAULT_EMPTY_BORDER = new EmptyBorder(0, 5, 0, 5);

    /**
     * extractLabelText returns this text when the label data is null.
     */
    public static String SCRIPT_LABEL_ALTERNATE_TEXT = "Calculating data...";
    /**
     * Default badge background when neither the label settings nor the data supply a colour.
     */
    public static Color SCRIPT_LABEL_ALTERNATE_TEXT_BACKGROUND = Color.GRAY;

    private final InfoboxSettings infoboxSettings;
    private List<CustomLabelRow> customLabelRows;
    /**
     * Used to find the last candle on model events and at construction.
     */
    private final ChartData<?> chartData;

    public StudyInfoElementLineInfoBox(StudyModel model, ChartController chartController,
        InfoboxSettings infoboxSettings, ChartData<?> chartData)
    {
        super(chartController, model);

        this.infoboxSettings = infoboxSettings;
        this.chartData = chartData;
        getView().setOpaque(false);
        // Rows must exist before buildLabel fills them from the last candle.
        recreatePlotLabels();
        buildLabel();

        getModel().addModelListener(this);
        DragAndDropUtils.installForTransferable(getView(), this);
        revalidate();
    }

    /**
     * Gets called on every mouse position change.
     * Should do an updating of labels corresponding to moved mouse
     */
    @Override
    public void onCrosshairPositionChange(ValueList<ChartCandle> candles, int index,
        AxisConvertersAndModels converters, NumberFormat format, Double previousClose,
        CandleType candleType)
    {
        updateLabels(candles, index);
    }

    private void updateLabels(ValueList<ChartCandle> candles, int index) {
        // Rows are rebuilt on every update, so a row removed earlier for lacking data comes back
        // when its label has data again.
        recreatePlotLabels();
        ChartCandle candle = candles.getElement(index);
        ChartlessIndicatorSubscription indicatorSubscription = getModel().getIndicatorSubscription();
        buildLabelForEachRow(candle, indicatorSubscription);
        revalidate();
    }

    /**
     * Removes all listeners added by this element
     */
    @Override
    public void removeListeners() {
        getModel().removeModelListener(this);
    }

    @Override
    public void onModelChange(IndicatorEvent event) {
        // Reacts to every event type by showing the labels of the last candle; the crosshair
        // position plays no part here.
        updateLabels(chartData.getAllCandles(), chartData.getTotalCandlesCount() - 1);
    }

    /**
     * Hovering has no visual effect on this element.
     */
    @Override
    public void onMouseHover() {}

    @Override
    public void onMouseUnhover() {}

    private void recreatePlotLabels() {
        customLabelRows = createCustomLabelRows();

        JComponent view = getView();
        view.removeAll();
        customLabelRows.forEach(row -> view.add(row.getValueComponent()));
    }

    private List<CustomLabelRow> createCustomLabelRows() {
        ChartlessIndicatorSubscription subscription = getModel().getIndicatorSubscription();
        return subscription.getIndicator().getLabels().stream().map(x -> {
            CustomLabelRow result = new CustomLabelRow(x, infoboxSettings);
            // Each badge is padded so its text does not touch the edges of the background.
            result.getValueComponent().setBorder(DEFAULT_EMPTY_BORDER);
            return result;
        }).collect(Collectors.toList());
    }

    private void buildLabel() {
        ChartCandle candle;
        // The candle is read only when the chart reports at least one visible index.
        if (chartData.getVisibleIndexesCount() > 0) {
            int index = chartData.getTotalCandlesCount() - 1;
            if (index >= 0 || index < chartData.getTotalCandlesCount()) {
                candle = chartData.getAllCandles().getElement(index);
                ChartlessIndicatorSubscription indicatorSubscription = getModel().getIndicatorSubscription();
                buildLabelForEachRow(candle, indicatorSubscription);
            }
        }
    }

    private void buildLabelForEachRow(ChartCandle candle, ChartlessIndicatorSubscription indicatorSubscription) {
        // Rows without data are collected first and removed after the loop, because removing them
        // from customLabelRows inside forEach would break the iteration.
        Collection<CustomLabelRow> invisibleRowsToRemove = new ArrayList<>();
        customLabelRows.forEach(labelRow -> {
            IndicatorLabelDescription labelDescription = labelRow.getLabelDescription();
            String labelId = labelDescription.getId();

            LabelData labelData =
                candle != null
                    ? candle.getLabel(indicatorSubscription, labelId)
                    : null;

            // Only null data removes a row; data with empty text still produces a badge.
            if (labelData == null) {
                invisibleRowsToRemove.add(labelRow);
            } else {
                buildInfoboxLabelBody(labelDescription, labelRow, labelData);
            }
        });
        customLabelRows.removeAll(invisibleRowsToRemove);
        for (CustomLabelRow labelRow : invisibleRowsToRemove) {
            getView().remove(labelRow.getValueComponent());
        }
    }

    private void buildInfoboxLabelBody(IndicatorLabelDescription description, CustomLabelRow labelRow,
        LabelData labelData)
    {
        JLabel labelValueComponent = labelRow.getValueComponent();
        // A Swing JLabel paints its background only when opaque, so this is needed for the badge
        // colour to show.
        labelValueComponent.setOpaque(true);
        labelValueComponent.setVisible(true);
        // Derives the bold font only when needed, so the font is not replaced on every update.
        if (!labelValueComponent.getFont().isBold())
            labelValueComponent.setFont(labelValueComponent.getFont().deriveFont(Font.BOLD));
        labelValueComponent.setText(extractLabelText(labelData));
        Color bgColor = extractLabelBackgroundColor(description, labelData);
        labelValueComponent.setBackground(bgColor);
        labelValueComponent.setForeground(getContrastColor(bgColor));
    }

    /**
     * Extracts text from the LabelData.
     * If the labelData is <code>null</code>, SCRIPT_LABEL_ALTERNATE_TEXT is returned.
     * @param labelData - the text label data, from which the text will be extracted.
     * @return extracted text from the labelData
     */
    private static String extractLabelText(LabelData labelData) {
        return labelData == null ? SCRIPT_LABEL_ALTERNATE_TEXT : labelData.getText();
    }

    /**
     * Extracts the background color for the label from its settings and LabelData,
     * using SCRIPT_LABEL_ALTERNATE_TEXT_BACKGROUND as the default.
     * @param labelData - the label data, from which the color is extracted.
     * @return color for the label background
     */
    private Color extractLabelBackgroundColor(IndicatorLabelDescription description, LabelData labelData) {
        LabelSettings settings = getModel().getLabelsSettings().get(description);
        return LabelSettings.getColorOrDefault(settings, description, labelData, SCRIPT_LABEL_ALTERNATE_TEXT_BACKGROUND);
    }

    /**
     * Defines appropriate contrast color for infobox label font color.
     */
    private static Color getContrastColor(Color color) {
        // Weighted brightness with weights 0.299, 0.587 and 0.114. Pure red (255,0,0) gives 76.2,
        // so the text is white; Color.GRAY (128,128,128) gives 128, so the text is black; yellow
        // (255,255,0) gives 225.9, so the text is black.
        double y = (299 * color.getRed() + 587 * color.getGreen() + 114 * color.getBlue()) / 1000.0;
        return y >= 128 ? Color.black : Color.white;
    }
}
