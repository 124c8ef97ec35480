/*
 * Builds the infobox block for one study: a caption, one row per custom indicator label, a name
 * and value row per shown plot, and open, high, low and close rows per plot candle. The view is
 * rebuilt only when the custom labels, chosen plots, caption text or custom-label visibility
 * differ from the last snapshot shown. On each crosshair move, plot rows get values and colours
 * from the candle or chart data, and custom rows get text and visibility before a possible
 * rebuild. The caption and custom labels are width-capped, and the shared fixed infobox is
 * refreshed once a DataBoxController is set. removeListeners detaches the element from the model.
 */
package com.fenvetro.dxchartpro.swing.ui.databox.infobox;

import com.fenvetro.dxchartpro.core.indicators.StudyModel;
import com.fenvetro.dxchartpro.core.indicators.plot.LabelSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.PaintingStrategySettings;
import com.fenvetro.dxchartpro.core.indicators.plot.plotcandles.PlotCandleSettings;
import com.fenvetro.dxchartpro.drawing.impl.CommonPainterUtils;
import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorLabelDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorMetadata;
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
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.chart.InfoboxSettings;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxController;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxControllerUtils;
import com.fenvetro.dxchartpro.swing.ui.databox.infobox.labelComponent.CustomLabelRow;
import com.fenvetro.dxchartpro.swing.ui.databox.infobox.labelComponent.RowLabel;
import com.fenvetro.dxchartpro.swing.util.BooleanToStringEnum;
import com.fenvetro.dxchartpro.swing.util.UIUtils;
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

public class StudyInfoElement extends TransferableInfoElement<StudyModel> {

  private static final StylesParser STYLES = StylesParser.instantiate();

  /**
   * The cap on caption and custom-label width, counted in "w" glyphs of the widget font.
   */
  private static final int MAX_LABEL_VISIBLE_SYMBOLS = 37;
  /**
   * For example, a "w" 8.2 px wide gives a width of round(37 × 8.2) = 303, and the height is that
   * of one glyph.
   */
  private final Dimension calculatedMaxLabelSize;
  /**
   * IDs of custom labels hidden because their last data was missing, flagged invisible, or blank;
   * a label is visible until its ID is added here.
   */
  private final Collection<String> invisibleLabelsIds = new HashSet<>();
  /**
   * While null, recalculation events do not rebuild rows and updateInfobox does nothing.
   */
  private DataBoxController dataBoxController;

  /**
   * The last shown custom labels, plots and caption; recreatePlotLabels compares new values
   * against these to skip unneeded rebuilds.
   */
  private Collection<IndicatorLabelDescription> shownCurrentCustomLabels;
  private Collection<IndicatorPlotDescription> shownActivePlots;
  private String shownCaptionString;
  private List<RowLabel> plotLabels;

  private List<CustomLabelRow> customLabelRows;
  /**
   * Set when any custom label flips visibility, which forces the next recreatePlotLabels to
   * rebuild; cleared after that rebuild.
   */
  private boolean isLabelsVisibilityChanged;

  public StudyInfoElement(StudyModel model, ChartController chartController, InfoboxSettings infoboxSettings,
      boolean hoverable) {
    super(model, chartController, infoboxSettings, hoverable);
    // This must be assigned before recreatePlotLabels, whose call to updateMaxSizeForLabels reads
    // it.
    this.calculatedMaxLabelSize = getMaxLabelSize(infoboxSettings.getWidgetFont());

    getView().setLayout(new MigLayout(
        STYLES.STUDY_INFO_LAYOUT_ELEMENT_CONSTRAINT,
        STYLES.STUDY_INFO_LAYOUT_COL_CONSTRAINT,
        STYLES.STUDY_INFO_LAYOUT_ROW_CONSTRAINT
    ));
    getView().setOpaque(false);

    getModel().addModelListener(this);
    // On the first call the snapshots are null, so the comparison fails and the view is always
    // built, including the custom rows.
    recreatePlotLabels(true);
    updateMaxSizeForLabels();
  }

  @Override
  public void onCrosshairPositionChange(ValueList<ChartCandle> candles, int candleIndex,
      AxisConvertersAndModels converters, NumberFormat punchCardFormat, Double prevClose, CandleType candleType) {
    super.onCrosshairPositionChange(candles, candleIndex, converters, punchCardFormat, prevClose, candleType);

    // May be null, and then every plot row shows "N/A".
    ChartCandle data = candles.getElement(candleIndex);
    ChartlessIndicatorSubscription indicator = getModel().getIndicatorSubscription();
    // The loop also covers the plot-candle rows; for those, updateLabel reads chart data by
    // candleIndex and not from the candle.
    for (RowLabel rowLabel : plotLabels) {
      rowLabel.getNameComponent().setForeground(ThemeLoader.getCurrentTheme().getAppTextColor().toColor());
      updateLabel(rowLabel.getDescription(), data, rowLabel.getValueComponent(), punchCardFormat, candleIndex);
    }
    customLabelRows.forEach(customLabelRow -> {
      LabelData labelData = null;
      String labelId = customLabelRow.getLabelDescription().getId();
      // label data is requested only when there is a candle under the crosshair
      if (data != null) {
        labelData = getChartData().getLabel(indicator, labelId);
      }
      updateCustomLabel(customLabelRow.getLabelDescription(), customLabelRow, labelData);
    });
    indicatorCaption.setForeground(ThemeLoader.getCurrentTheme().getAppTextColor().toColor());
    // Existing custom rows, whose text was just set, are kept; a rebuild happens only if a
    // snapshot or visibility changed, so labels that were shown or hidden are added or removed.
    recreatePlotLabels(false);
  }

  @Override
  public void removeListeners() {
    super.removeListeners();
    getModel().removeModelListener(this);
  }

  @Override
  public void onModelChange(IndicatorEvent event) {
    // Custom rows are recreated too, because a recalculation can change the indicator's labels.
    if (event == IndicatorEvent.RECALCULATE || event == IndicatorEvent.FORCED_RECALCULATE) {
      if (dataBoxController != null) {
        recreatePlotLabels(true);
      }
    }
  }

  /**
   * Converts a value to text: null or NaN gives "N/A", a Boolean gives the yes or no string, and
   * any other type, for example an Integer, throws IllegalArgumentException.
   */
  private static String valueToString(Object value, NumberFormat format) {
    String result;
    if (value == null) {
      result = "N/A";
    } else if (value instanceof Double) {
      result = doubleToString((double) value, format);
    } else if (value instanceof Boolean) {
      result = ((Boolean) value) ? BooleanToStringEnum.YES_VALUE.getValue() : BooleanToStringEnum.NO_VALUE.getValue();
    } else {
      throw new IllegalArgumentException("Error converting value to string: " + value);
    }
    return result;
  }

  private static String doubleToString(double value, NumberFormat format) {
    return Double.isNaN(value) ? "N/A" : UIUtils.formatWithPrecision(value, format);
  }

  private void recreatePlotLabels(boolean recreateCustomRows) {
    Collection<IndicatorLabelDescription> currentCustomLabels = getCustomLabels();
    ChartlessIndicatorSubscription indicator = getModel().getIndicatorSubscription();
    Collection<IndicatorPlotDescription> currentActivePlots;
    // With several plots, the subscribed ones are shown in the indicator's order; with no
    // subscribed plots, none are shown; otherwise only the indicator's first plot is shown.
    if (DataBoxControllerUtils.isMultiplePlots(indicator.getIndicator())) {
      currentActivePlots = getActivePlots();
    } else if (indicator.getPlots().isEmpty()) {
      currentActivePlots = Collections.emptyList();
    } else {
      currentActivePlots = Collections.singletonList(DataBoxControllerUtils.getFirstPlot(indicator.getIndicator()));
    }

    String captionString = indicator.getLinkedIndicatorStringBuilder()
        .setFullIndicatorName(true)
        .setWithInputValues(true)
        .setWithDefaultInputs(true)
        .setHideDescription(getChartController().getChartConfiguration().getChartSettings().getHideIndicatorsDescription())
        .build();

    if (!Objects.equals(shownCurrentCustomLabels, currentCustomLabels)
        || !Objects.equals(shownActivePlots, currentActivePlots)
        || !Objects.equals(shownCaptionString, captionString)
        || isLabelsVisibilityChanged
    ) {
      JComponent view = getView();
      // Components are re-added in a fixed order: caption, visible custom labels, then name and
      // value pairs.
      view.removeAll();
      indicatorCaption = createStudyCaption(captionString);
      view.add(indicatorCaption, STYLES.STUDY_INFO_PLOT_CAPTION_VIEW_CONSTRAINT);
      // New rows are built when none exist or the caller asks for them; otherwise the existing
      // rows are reused, so text set during the crosshair update survives.
      customLabelRows = customLabelRows == null || recreateCustomRows
          ? createCustomLabelRows(currentCustomLabels)
          : customLabelRows;
      customLabelRows.forEach(labelRow -> {
        boolean isVisible = isLabelVisible(labelRow.getLabelDescription().getId());
        if (isVisible) {
          view.add(labelRow.getValueComponent(), STYLES.STUDY_INFO_PLOT_CAPTION_VIEW_CONSTRAINT);
        }
      });
      // Plot rows are rebuilt from scratch on every rebuild, unlike the custom rows.
      plotLabels = new ArrayList<>(createPlotLabels(currentActivePlots));
      plotLabels.addAll(createPlotCandleLabels());

      for (RowLabel rowLabel : plotLabels) {
        view.add(rowLabel.getNameComponent());
        view.add(rowLabel.getValueComponent());
      }
      shownActivePlots = currentActivePlots;
      shownCurrentCustomLabels = currentCustomLabels;
      shownCaptionString = captionString;
      isLabelsVisibilityChanged = false;
      // Reapplies the width caps to the new caption and rows, and refreshes the infobox.
      updateMaxSizeForLabels();
    }
  }

  private Collection<RowLabel> createPlotCandleLabels() {
    ChartlessIndicatorSubscription indicator = getModel().getIndicatorSubscription();
    Collection<IndicatorPlotCandleDescription> plotCandles = indicator.getIndicator().getPlotCandles();
    Collection<RowLabel> result = new ArrayList<>();
    for (IndicatorPlotCandleDescription description : plotCandles) {
      // The value label's name, here "open", is the key that updateLabel passes to getValueByName.
      result.add(createNamedRowLabel(description, L10N.getMessage(ChartControlsMessageBundle.OPEN), "open"));
      result.add(createNamedRowLabel(description, L10N.getMessage(ChartControlsMessageBundle.HIGH), "high"));
      result.add(createNamedRowLabel(description, L10N.getMessage(ChartControlsMessageBundle.LOW), "low"));
      result.add(createNamedRowLabel(description, L10N.getMessage(ChartControlsMessageBundle.CLOSE), "close"));
    }
    return result;
  }

  private RowLabel createNamedRowLabel(IndicatorMetadata description, String rowName, String valueLabelName) {
    RowLabel result = new RowLabel(description, infoboxSettings);
    result.getNameComponent().setText(rowName);
    result.getValueComponent().setName(valueLabelName);
    return result;
  }

  private void updateCustomLabel(IndicatorLabelDescription labelDescription, CustomLabelRow customLabelRow, LabelData labelData) {
    String labelText = labelData != null ? labelData.getText() : null;
    String trimedText = labelText != null ? labelText.trim() : null;
    // A label is visible only when data exists, the data is flagged visible, and its trimmed text
    // is non-empty.
    boolean isVisible = labelData != null && labelData.isVisible() && !trimedText.isEmpty();
    updateLabelVisibility(labelDescription.getId(), isVisible);
    if (isVisible) {
      JLabel labelValueComponent = customLabelRow.getValueComponent();
      labelValueComponent.setText(trimedText);
      LabelSettings settings = getModel().getLabelsSettings().get(labelDescription);
      // LabelSettings chooses the colour from the settings and data; the fixed colour is passed as
      // the fallback.
      Color color = LabelSettings.getColorOrDefault(settings, labelDescription, labelData,
          new java.awt.Color(0x85_A5_69));
      labelValueComponent.setForeground(color);
    }
  }

  private void updateLabelVisibility(String labelId, boolean newVisibility) {
    boolean oldVisibility = isLabelVisible(labelId);
    // Only a real change sets the rebuild flag, so a label that stays hidden does not cause a
    // rebuild on every move.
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

  private Collection<IndicatorPlotDescription> getActivePlots() {
    ChartlessIndicatorSubscription indicator = getModel().getIndicatorSubscription();
    Collection<IndicatorPlotDescription> plots = indicator.getPlots();
    Collection<IndicatorPlotDescription> indicatorPlots = indicator.getIndicator().getPlots();
    // Keeps the indicator's declared order and drops plots that are not in the subscription.
    return indicatorPlots.stream()
        .filter(plots::contains)
        .collect(Collectors.toList());
  }

  private List<RowLabel> createPlotLabels(Collection<IndicatorPlotDescription> activePlots) {
    return activePlots.stream()
        .map(x -> new RowLabel(x, infoboxSettings))
        .collect(Collectors.toList());
  }

  private Collection<IndicatorLabelDescription> getCustomLabels() {
    // The labels are copied so the stored snapshot keeps the labels as they were at this call.
    return new ArrayList<>(getModel().getIndicatorSubscription().getIndicator().getLabels());
  }

  private List<CustomLabelRow> createCustomLabelRows(Collection<IndicatorLabelDescription> labels) {
    return labels.stream()
        .map(x -> new CustomLabelRow(x, infoboxSettings))
        .collect(Collectors.toList());
  }

  private void updateMaxSizeForLabels() {
    if (indicatorCaption != null && customLabelRows != null) {
      // Example: a cap of 303 plus caption controls of 40 gives 343; if the element is 500 wide,
      // the cap becomes 500.
      int captionWidth = captionControls == null ? 0 : captionControls.getPreferredSize().width;
      int maxWidth = Math.max(calculatedMaxLabelSize.width + captionWidth, getWidth());
      // The width is zero only when both the computed cap and the element width are zero, and then
      // no limits are applied.
      if (maxWidth != 0) {
        Dimension newSize = getMaxLabelSize(maxWidth, indicatorCaption);
        indicatorCaption.setMaximumSize(newSize);
        customLabelRows.stream()
            .map(CustomLabelRow::getValueComponent)
            .forEach(label -> label.setMaximumSize(getMaxLabelSize(maxWidth, label)));
      }
    }
    // The element is resized and the infobox refreshed even when no caps were applied.
    setSize(getPreferredSize());
    updateInfobox();
  }

  private Dimension getMaxLabelSize(int maxWidth, Component label) {
    return new Dimension(maxWidth, getMaxLabelHeight(label.getPreferredSize().height));
  }

  private void updateInfobox() {
    if (dataBoxController != null) {
      dataBoxController.updateFixedInfobox();
    }
  }

  // falls back to the precalculated height when the label has no preferred height
  private int getMaxLabelHeight(int initialHeight) {
    if (initialHeight != 0) {
      return initialHeight;
    }
    return calculatedMaxLabelSize.height;
  }

  private static Dimension getMaxLabelSize(Font font) {
    // The width of "w" scaled by MAX_LABEL_VISIBLE_SYMBOLS sets the width cap, and its rounded
    // height is the fallback height.
    Rectangle2D size = font.getStringBounds("w", CommonPainterUtils.FONT_RENDER_CONTEXT);
    int width = (int) Math.round(MAX_LABEL_VISIBLE_SYMBOLS * size.getWidth());
    int height = (int) Math.round(size.getHeight());
    return new Dimension(width, height);
  }

  private <Description extends IndicatorMetadata> void updateLabel(Description description, ChartCandle candle,
      JLabel label, NumberFormat format, int index)
  {
    ChartlessIndicatorSubscription indicator = getModel().getIndicatorSubscription();
    ChartColor color = null;
    Object value = null;
    if (description instanceof IndicatorPlotDescription) {
      PaintingStrategySettings settings = getModel().getPlotsSettings().get(description);
      ChartColor settingsColor = settings != null ? settings.getColor() : null;
      Optional<PlotPoint> plotPoint;
      try {
        // A null candle gives an empty Optional, and a Kotlin property that is not yet initialised
        // is treated as no data, not as an error.
        plotPoint = Optional.ofNullable(candle)
            .map(c -> c.getPlotPoint(indicator, description.getId()));
      } catch (UninitializedPropertyAccessException upae) {
        plotPoint = Optional.empty();
      }
      value = plotPoint.map(PlotPoint::getValue)
          .orElse(null);
      // The point's own colour is preferred; if there is no point or its colour is null, the
      // colour from the plot settings is used.
      color = plotPoint.map(PlotPoint::getColor)
          .orElse(settingsColor);
    } else if (description instanceof IndicatorPlotCandleDescription) {
      PlotCandleSettings settings = getModel().getPlotCandlesSettings().get(description);
      ChartColor settingsColor = settings != null ? settings.getColor() : null;
      Optional<PlotCandleData> data;
      try {
        data = Optional.ofNullable(getChartData().getPlotCandle(indicator, description.getId(), index));
      } catch (UninitializedPropertyAccessException upae) {
        data = Optional.empty();
      }
      value = data.map(pc ->
          pc.getValueByName(label.getName())
      ).orElse(null);
      color = data.map(PlotCandleData::getColor).orElse(settingsColor);
    }

    if (color != null) {
      label.setForeground(color.toColor());
    }
    // A null value shows as "N/A", while the colour is kept when none is available.
    String valueString = valueToString(value, format);
    UIUtils.fixJlabelRighthandsideCutOff(label, valueString);
    label.setText(valueString);
  }

  /**
   * Without this call, recalculation events do not rebuild rows and the fixed infobox is never
   * refreshed.
   */
  public void setDataBoxController(DataBoxController dataBoxController) {
    this.dataBoxController = dataBoxController;
  }
}
