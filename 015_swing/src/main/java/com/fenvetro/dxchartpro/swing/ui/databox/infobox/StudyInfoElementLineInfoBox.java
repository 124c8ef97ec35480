/*
 * Shows a study's custom labels as bold, opaque, colored chips in a line-style infobox, with text
 * in black or white depending on the chip color. Each crosshair move discards all rows, recreates
 * one per label description of the indicator and fills them from the candle under the crosshair;
 * rows for which that candle has no label data are removed from both the row list and the view.
 * The constructor builds the rows, fills them from the last loaded candle when any candles are
 * visible, registers a model listener and installs drag and drop. Model events and hover callbacks
 * have no effect.
 */
package com.fenvetro.dxchartpro.swing.ui.databox.infobox;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.core.indicators.StudyModel;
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

public class StudyInfoElementLineInfoBox extends TransferableLineElement<StudyModel>
    implements ModelListener<IndicatorEvent>, MouseHoverable
{

    //label paddings
    public static final EmptyBorder DEFAULT_EMPTY_BORDER = new EmptyBorder(0, 5, 0, 5);

    //Script initialization label settings
    public static String SCRIPT_LABEL_ALTERNATE_TEXT = "Calculating data...";
    /**
     * Background paired with the alternate text when a label body is built without label data.
     */
    public static Color SCRIPT_LABEL_ALTERNATE_TEXT_BACKGROUND = Color.GRAY;

    private final InfoboxSettings infoboxSettings;

    /**
     * Recreated on every recreatePlotLabels call and then pruned by buildLabelForEachRow, so it
     * holds only rows that have data on the last filled candle.
     */
    private List<CustomLabelRow> customLabelRows;

    /**
     * Source of the last candle used to fill the labels at construction time.
     */
    private final ChartData<?> chartData;

    public StudyInfoElementLineInfoBox(StudyModel model, ChartController chartController,
        InfoboxSettings infoboxSettings, ChartData<?> chartData)
    {
        super(chartController, model);
        this.infoboxSettings = infoboxSettings;
        this.chartData = chartData;
        getView().setOpaque(false);

        //recreate labels
        recreatePlotLabels();

        //build labels
        buildLabel();

        //add model listener
        getModel().addModelListener(this);

        //install drag and drop
        DragAndDropUtils.installForTransferable(getView(), this);
    }

    @Override
    public void onCrosshairPositionChange(ValueList<ChartCandle> candles, int index,
        AxisConvertersAndModels converters, NumberFormat format, Double previousClose, CandleType candleType)
    {
        //rebuild Infobox
        recreatePlotLabels();

        //update content
        ChartCandle candle = candles.getElement(index);
        // Rows are recreated before filling, so labels removed for the previous candle return if
        // this candle has data for them.
        ChartlessIndicatorSubscription indicatorSubscription = getModel().getIndicatorSubscription();
        buildLabelForEachRow(candle, indicatorSubscription);
    }

    @Override
    public void removeListeners() {
        getModel().removeModelListener(this);
    }

    @Override
    public void onModelChange(IndicatorEvent event) {
    }

    @Override
    public void onMouseHover() {
        //not implemented for now
    }

    @Override
    public void onMouseUnhover() {
        //not implemented for now
    }

    /**
     * Every call builds new rows from the indicator's label descriptions and replaces all children
     * of the view.
     */
    private void recreatePlotLabels() {
        customLabelRows = createCustomLabelRows();
        JComponent view = getView();
        view.removeAll();
        customLabelRows.forEach(row -> view.add(row.getValueComponent()));
    }

    private List<CustomLabelRow> createCustomLabelRows() {
        ChartlessIndicatorSubscription subscription = getModel().getIndicatorSubscription();
        return subscription.getIndicator().getLabels().stream()
            .map(x -> {
                CustomLabelRow result = new CustomLabelRow((IndicatorLabelDescription)x, infoboxSettings);
                // Adds five pixels of padding on the left and right of each chip.
                result.getValueComponent().setBorder(DEFAULT_EMPTY_BORDER);
                return result;
            })
            .collect(Collectors.toList());
    }

    /**
     * Uses the last candle of all loaded candles, not of the visible range, and does nothing while
     * no candles are visible.
     */
    private void buildLabel() {
        if (chartData.getVisibleIndexesCount() > 0) {
            int index = chartData.getTotalCandlesCount() - 1;
            // Returns when the total candle count is zero, since the index is then -1.
            if (index < 0 || index >= chartData.getTotalCandlesCount()) {
                return;
            }
            ChartCandle candle = chartData.getAllCandles().getElement(index);
            ChartlessIndicatorSubscription indicatorSubscription = getModel().getIndicatorSubscription();
            buildLabelForEachRow(candle, indicatorSubscription);
        }
    }

    /**
     * Rows without data are collected first and removed after the loop, because removing from the
     * list inside forEach would break the iteration; a null candle removes every row.
     */
    private void buildLabelForEachRow(ChartCandle candle, ChartlessIndicatorSubscription indicatorSubscription) {
        Collection<CustomLabelRow> invisibleRowsToRemove = new ArrayList<>();
        customLabelRows.forEach(labelRow -> {
            String labelId = labelRow.getLabelDescription().getId();
            LabelData labelData = candle != null ? candle.getLabel(indicatorSubscription, labelId) : null;
            if (labelData == null) {
                invisibleRowsToRemove.add(labelRow);
            } else {
                buildInfoboxLabelBody(labelRow, labelData);
            }
        });
        customLabelRows.removeAll(invisibleRowsToRemove);
        for (CustomLabelRow labelRow : invisibleRowsToRemove) {
            getView().remove(labelRow.getValueComponent());
        }
    }

    private static void buildInfoboxLabelBody(CustomLabelRow labelRow, LabelData labelData) {
        JLabel labelValueComponent = labelRow.getValueComponent();
        // Opaque is needed for the background color to be painted; the bold font is derived only
        // once per label.
        labelValueComponent.setOpaque(true);

        labelValueComponent.setVisible(true);
        if (!labelValueComponent.getFont().isBold()) {
            labelValueComponent.setFont(labelValueComponent.getFont().deriveFont(Font.BOLD));
        }

        labelValueComponent.setText(extractLabelText(labelData));

        // update background color
        Color bgColor = extractLabelBackgroundColor(labelData);
        labelValueComponent.setBackground(bgColor);

        // add contrast color
        labelValueComponent.setForeground(getContrastColor(bgColor));
    }

    private static String extractLabelText(LabelData labelData) {
        // The alternate text appears only when label data is null.
        return labelData == null ? SCRIPT_LABEL_ALTERNATE_TEXT : labelData.getText();
    }

    private static Color extractLabelBackgroundColor(LabelData labelData) {
        return labelData == null ? SCRIPT_LABEL_ALTERNATE_TEXT_BACKGROUND : labelData.getColor().toColor();
    }

    private static Color getContrastColor(Color color) {
        // Weighted brightness in the range 0 to 255: pure red (255, 0, 0) gives 76.2 and gets
        // white text, while yellow (255, 255, 0) gives 225.9 and gets black text.
        double y = (299 * color.getRed() + 587 * color.getGreen() + 114 * color.getBlue()) / 1000.0;
        return y >= 128 ? Color.black : Color.white;
    }

}
