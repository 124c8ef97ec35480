/*
 * Shows one pill-shaped label for each label an indicator declares, for the candle under the
 * crosshair or, on model changes, the last candle, inside a flow of labels that this panel sizes
 * itself. Each update runs the same pipeline: recreatePlotLabels rebuilds the rows and view
 * children from the indicator's label descriptions, buildLabelForEachRow fills them from the chart
 * data, and adjustLabelsAreaSize recomputes the preferred and maximum size. The rows list and the
 * view's children are kept in step, and the last computed widths are cached so resizing is skipped
 * when little has changed. The panel registers itself as a listener on its StudyModel in the
 * constructor, and removeListeners undoes that.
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
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.chart.InfoboxSettings;
import com.fenvetro.dxchartpro.swing.subgraph.IndicatorsComponent;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxElementController;
import com.fenvetro.dxchartpro.swing.ui.databox.infobox.labelComponent.CustomLabelRow;
import com.fenvetro.dxchartpro.swing.ui.datatransfer.IndicatorTransferableSource;
import com.fenvetro.dxchartpro.util.IntegerUtils;
import com.dxfeed.event.candle.CandleType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class StudyInfoElementLineInfoBox extends JPanel implements IndicatorTransferableSource, DataBoxElementController, ModelListener<IndicatorEvent> {
    private static final StylesParser STYLES = StylesParser.instantiate();

    /**
     * Pixel tolerance for ancestor width changes; a change of this many pixels or fewer does not
     * trigger a height recalculation on its own.
     */
    private static final int DIFFERENCE_TO_ADJUST = 5;

    public static final EmptyBorder DEFAULT_EMPTY_BORDER = new EmptyBorder(0, IntegerUtils.getLabelHorizontalPadding(), 0, IntegerUtils.getLabelHorizontalPadding());
    /**
     * Placeholder text shown on a row while the chart data has no label for it yet.
     */
    public static String SCRIPT_LABEL_ALTERNATE_TEXT = "Calculating data...";
    public static Color SCRIPT_LABEL_ALTERNATE_TEXT_BACKGROUND = Color.GRAY;

    // settings
    private final InfoboxSettings infoboxSettings;

    // label description & label components
    private List<CustomLabelRow> customLabelRows;

    // model
    private final ChartData<?> chartData;

    protected final StudyModel indicatorModel;

    private final ChartController chartController;

    private final FlowLayout layout = new FlowLayout(FlowLayout.LEADING, 2, 2);

    /**
     * Cache of the last ancestor width and summed label widths used for sizing; both start at 0,
     * so the first sizing pass runs unless the ancestor width is within 5 px of 0 and there are no
     * labels.
     */
    private int calculatedWidth;
    private int calculatedLabelsWidth;

    public StudyInfoElementLineInfoBox(StudyModel indicatorModel, ChartController chartController,
                                       InfoboxSettings infoboxSettings, ChartData<?> chartData)
    {
        setLayout(new MigLayout(STYLES.TRANSFERABLE_LINE_LAYOUT_ELEMENT_CONSTRAINT, STYLES.TRANSFERABLE_LINE_LAYOUT_COL_CONSTRAINT));

        this.indicatorModel = indicatorModel;

        this.chartController = chartController;

        this.infoboxSettings = infoboxSettings;

        this.chartData = chartData;

        // getView() is this panel, so this replaces the MigLayout set above with the FlowLayout
        // field, whose gaps calculatePreferredHeight reads.
        getView().setOpaque(false);

        getView().setLayout(layout);

        // Rows must exist before buildLabel, which iterates customLabelRows.
        recreatePlotLabels();

        buildLabel();

        getModel().addModelListener(this);

        revalidate();

        // With its own motion listener this panel would keep mouse-move events to itself, so they
        // are re-dispatched to the enclosing IndicatorsComponent, if there is one.
        addMouseMotionListener(new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                Component ic = SwingUtilities.getAncestorOfClass(IndicatorsComponent.class, e.getComponent());
                if (ic != null) ic.dispatchEvent(e);
            }
        });
    }

    @Override
    public void onCrosshairPositionChange(ValueList<ChartCandle> data, int index,
        AxisConvertersAndModels axisConvertersAndModels, NumberFormat priceFormat, Double previousClose, CandleType candleType)
    {
        // Only the candle list and index are used; the axis, format, previous close and candle
        // type are ignored.
        updateLabels(data, index);
    }

    @Override
    public JComponent getView() {
        return this;
    }

    private void updateLabels(ValueList<ChartCandle> data, int index) {
        // Rows are rebuilt on every update, so rows dropped as invisible last time come back and
        // are checked again.
        recreatePlotLabels();

        ChartCandle candle = data.getElement(index);

        ChartlessIndicatorSubscription indicatorSubscription = getModel().getIndicatorSubscription();

        buildLabelForEachRow(candle, indicatorSubscription);

        revalidate();
    }

    @Override
    public void removeListeners() {
        getModel().removeModelListener(this);
    }

    @Override
    public void onModelChange(IndicatorEvent event) {
        // A model change shows the last candle rather than the crosshair position; with no candles
        // the index is -1.
        updateLabels(chartData.getAllCandles(), chartData.getTotalCandlesCount() - 1);
    }

    private void recreatePlotLabels() {
        customLabelRows = createCustomLabelRows();

        JComponent view = getView();
        // The view's children are replaced to match the new rows one for one, in label-description
        // order.
        view.removeAll();

        customLabelRows.forEach(row -> view.add(row.getValueComponent()));
    }

    /**
     * Walks up the parent chain to the first IndicatorsComponent, or to the root if there is none,
     * and returns that component's current size, not its preferred size.
     */
    private static Dimension getPreferredSize(Component parent) {
        if (parent instanceof IndicatorsComponent || parent.getParent() == null) return parent.getSize();

        return getPreferredSize(parent.getParent());
    }

    private List<CustomLabelRow> createCustomLabelRows() {
        ChartlessIndicatorSubscription subscription = getModel().getIndicatorSubscription();

        return subscription.getIndicator().getLabels().stream()
            .map(x -> {
                CustomLabelRow result = new CustomLabelRow(x, infoboxSettings);
                // Every value label gets the same horizontal padding and no vertical padding.
                result.getValueComponent().setBorder(DEFAULT_EMPTY_BORDER);
                return result;
            })
            .collect(Collectors.toList());
    }

    /** Builds all labels based on the last candle. */
    private void buildLabel() {
        // Nothing is built when no candles are visible, leaving the rows empty until the first
        // update.
        if (chartData.getVisibleIndexesCount() > 0) {
            int index = chartData.getTotalCandlesCount() - 1;

            if (index >= 0 || index < chartData.getTotalCandlesCount()) {
                ChartCandle candle = chartData.getAllCandles().getElement(index);

                ChartlessIndicatorSubscription indicatorSubscription = getModel().getIndicatorSubscription();

                buildLabelForEachRow(candle, indicatorSubscription);
            }
        }
    }

    /** Builds a label for each row. */
    private void buildLabelForEachRow(ChartCandle candle, ChartlessIndicatorSubscription indicatorSubscription) {
        // Removals are collected and applied after the loop, because customLabelRows is being
        // iterated here.
        Collection<CustomLabelRow> invisibleRowsToRemove = new ArrayList<>();

        // The lambda can only capture effectively final locals, so the "placeholder already shown"
        // flag is held in an AtomicBoolean.
        AtomicBoolean isCalculationAdded = new AtomicBoolean(false);

        customLabelRows.forEach(row -> {
            IndicatorLabelDescription labelDescription = row.getLabelDescription();

            String labelId = labelDescription.getId();

            // With a null candle every row gets null data and takes the placeholder or removal
            // branch.
            LabelData labelData = (candle != null) ? chartData.getLabel(indicatorSubscription, labelId) : null;

            // Only the first row that lacks data shows "Calculating data..."; later rows without
            // data are removed, so for three labels with no data yet, one placeholder remains.
            if (labelData == null && !isCalculationAdded.get()) {
                isCalculationAdded.set(true);

                buildInfoboxLabelBody(labelDescription, row, null);
            } else if (labelData != null && labelData.isVisible()) {
                buildInfoboxLabelBody(labelDescription, row, labelData);
            } else {
                // Rows whose data says they are not visible are dropped here along with the extra
                // placeholder rows.
                invisibleRowsToRemove.add(row);
            }
        });

        customLabelRows.removeAll(invisibleRowsToRemove);

        for (CustomLabelRow labelRow : invisibleRowsToRemove) getView().remove(labelRow.getValueComponent());

        // Runs after the removals, so only the labels that stay count towards the width sum.
        adjustLabelsAreaSize();
    }

    /** Will try to set the maximum size by using the preferred size. */
    private void adjustLabelsAreaSize() {
        JComponent view = getView();

        // Before the panel is added to a parent there is no width to fit, so sizing waits until a
        // later update.
        if (view.getParent() != null) {
            Dimension preferredSize = getPreferredSize(view.getParent());

            // Sum of the remaining labels' preferred widths, used only to detect changes in label
            // text or count.
            int labelsWidth = Arrays.stream(view.getComponents())
                .map(component -> component.getPreferredSize().width)
                .mapToInt(Integer::intValue)
                .sum();

            // Recomputes when the ancestor width moved by more than 5 px or the labels changed;
            // for example, a cached width of 400 and an ancestor width of 403 with the same labels
            // is skipped.
            if (Math.abs(calculatedWidth - preferredSize.width) > DIFFERENCE_TO_ADJUST || labelsWidth != calculatedLabelsWidth) {
                int preferredHeight = calculatePreferredHeight(view, preferredSize.width);

                preferredSize = new Dimension(preferredSize.width, preferredHeight);

                // Maximum and preferred size are both pinned, so the parent's layout gives the
                // panel exactly the ancestor width and the computed wrapped height.
                view.setMaximumSize(preferredSize);

                view.setPreferredSize(preferredSize);

                calculatedWidth = preferredSize.width;
                calculatedLabelsWidth = labelsWidth;
            }
        }
    }

    /** Calculates the height the flow layout needs to fit all visible components into the given width. */
    private int calculatePreferredHeight(Container target, int preferredWidth) {
        int height;

        // Reads the child list and child sizes under the AWT tree lock, as layout managers do, so
        // the children cannot change mid-calculation.
        synchronized (target.getTreeLock()) {
            int count = target.getComponentCount();
            boolean firstVisibleComponent = true;

            Insets insets = target.getInsets();
            // Row width starts with the insets plus a gap on each side, mirroring FlowLayout's
            // margins.
            int hSpace = insets.left + insets.right + 2 * layout.getHgap();

            int currentWidth = hSpace;
            int lineHeight = 0;
            // At least one row is counted, even with no visible children.
            int rows = 1;
            for (int componentIndex = 0; componentIndex < count; componentIndex++) {
                Component component = target.getComponent(componentIndex);

                if (component.isVisible()) {
                    Dimension componentSize = component.getPreferredSize();

                    if (firstVisibleComponent) {
                        // Row height is taken from the first visible component only and is assumed
                        // equal for all rows.
                        lineHeight = componentSize.height + layout.getVgap();
                        firstVisibleComponent = false;
                    } else {
                        currentWidth += layout.getHgap();
                    }

                    currentWidth += componentSize.width;

                    // Example with hgap 2, zero insets, width 100 and three 50 px labels: 4+50=54,
                    // then 54+2+50=106 > 100 starts row 2 at 56, then 108 > 100 starts row 3,
                    // giving height 18*3+2 = 56 for 16 px labels.
                    if (currentWidth >= preferredWidth) {
                        if (currentWidth > preferredWidth) {
                            currentWidth = hSpace + layout.getHgap() + componentSize.width;
                            rows++;
                        } else {
                            // An exact fit closes the row, and a new row is counted only if more
                            // components follow in the list (invisible ones included).
                            currentWidth = hSpace;

                            if (componentIndex < count - 1) rows++;
                        }
                    }
                }
            }
            height = lineHeight * rows + insets.top + insets.bottom + layout.getVgap();
        }

        return height;
    }

    /** Fills an infobox label with the text, color, and font. */
    private void buildInfoboxLabelBody(IndicatorLabelDescription description, CustomLabelRow labelRow, LabelData labelData) {
        JLabel labelValueComponent = labelRow.getValueComponent();
        // Opaque is required for the background color to be painted.
        labelValueComponent.setOpaque(true);
        labelValueComponent.setVisible(true);

        // The bold font is derived only once, instead of on every update.
        if (!labelValueComponent.getFont().isBold()) labelValueComponent.setFont(labelValueComponent.getFont().deriveFont(Font.BOLD));

        labelValueComponent.setText(extractLabelText(labelData));

        Color bgColor = extractLabelBackgroundColor(description, labelData);

        labelValueComponent.setBackground(bgColor);

        // Text is black or white, whichever contrasts better with the background.
        labelValueComponent.setForeground(getContrastColor(bgColor));
    }

    private static String extractLabelText(LabelData labelData) {
        // A null labelData means the placeholder row.
        return (labelData == null) ? SCRIPT_LABEL_ALTERNATE_TEXT : labelData.getText();
    }

    private Color extractLabelBackgroundColor(IndicatorLabelDescription description, LabelData labelData) {
        // Per-label user settings are looked up by description; gray is passed as the fallback for
        // the placeholder.
        LabelSettings settings = getModel().getLabelsSettings().get(description);

        return LabelSettings.getColorOrDefault(settings, description, labelData, SCRIPT_LABEL_ALTERNATE_TEXT_BACKGROUND);
    }

    /** Retrieves a contrast color. */
    private static Color getContrastColor(Color color) {
        // Weighted brightness on a 0-255 scale; pure red gives 299*255/1000 = 76.2, below 128, so
        // white text; pure yellow gives 225.6, so black text.
        double y = (299 * color.getRed() + 587 * color.getGreen() + 114 * color.getBlue()) / 1000.0;

        return (y >= 128) ? Color.black : Color.white;
    }

    @Override
    public StudyModel getModel() {
        return indicatorModel;
    }

    @Override
    public ChartController getChartController() {
        return chartController;
    }
}
