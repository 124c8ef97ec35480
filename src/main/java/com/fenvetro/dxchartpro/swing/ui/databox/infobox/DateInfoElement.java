/*
 * Shows the date of the candle under the crosshair in one label inside a transparent panel, with
 * the label starting as "N/A". The constructor builds three formatters from the host's date and
 * time patterns: date and time in the host time zone, and date in UTC. On each crosshair move the
 * candle is looked up by index. Day, week, month and year candles show only a UTC date, and any
 * other candle type shows the local date and time.
 */
package com.fenvetro.dxchartpro.swing.ui.databox.infobox;

import com.fenvetro.dxchartpro.DateTimePatternProvider;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.subgraph.AxisConvertersAndModels;
import com.fenvetro.dxchartpro.subgraph.timeaxis.Formats;
import com.fenvetro.dxchartpro.swing.HostSpecificationReference;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;
import com.fenvetro.dxchartpro.swing.chart.InfoboxSettings;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxElementController;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.dxfeed.event.candle.CandleType;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.EnumSet;
import java.util.TimeZone;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class DateInfoElement implements DataBoxElementController {

  /**
   * Candle types that setDateTime formats as a bare date in UTC instead of a local date and time.
   */
  private static final Collection<CandleType> ONLY_DATE_CANDLE_TYPES =
      EnumSet.of(CandleType.DAY, CandleType.WEEK, CandleType.MONTH, CandleType.YEAR);

  private final JPanel view =
      DxJPanelFactory.createJPanel(new MigLayout(StylesParser.instantiate().BASE_DATE_INFO_PANEL_CONSTRAINT));
  private final JLabel dateTime =
      DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildDateInfoElementNANLabelId("N/A"), "N/A");
  /**
   * SimpleDateFormat keeps mutable state, so these per-element instances must be used from one
   * thread at a time.
   */
  private final DateFormat dateFormat;
  private final DateFormat utcDateFormat;
  private final DateFormat timeFormat;

  public DateInfoElement(InfoboxSettings infoboxSettings) {
    view.setOpaque(false);

    DateTimePatternProvider patternProvider =
        HostSpecificationReference.getDateTimePatternProvider();
    TimeZone timeZone = patternProvider.getTimeZone();
    dateFormat = new SimpleDateFormat(patternProvider.getDatePattern());
    timeFormat = new SimpleDateFormat(patternProvider.getTimePattern());
    utcDateFormat = new SimpleDateFormat(patternProvider.getDatePattern());
    dateFormat.setTimeZone(timeZone);
    timeFormat.setTimeZone(timeZone);
    // Date-only candles are formatted in UTC, so their date does not depend on the host zone; in a
    // zone behind UTC, a timestamp at UTC midnight would otherwise show the previous day.
    utcDateFormat.setTimeZone(Formats.UTC_TZ);

    dateTime.setForeground(ThemeLoader.getCurrentTheme().getInfoboxMainTextColor().toColor());
    dateTime.setFont(infoboxSettings.getWidgetFont());

    view.add(dateTime);
  }

  @Override
  public void onCrosshairPositionChange(ValueList<ChartCandle> candles, int candleIndex,
      AxisConvertersAndModels converters, NumberFormat punchCardFormat, Double prevClose, CandleType candleType)
  {
    ChartCandle candle = candles.getElement(candleIndex);
    // When there is no candle at the index, the label keeps its previous text.
    if (candle != null) {
      setDateTime(candle, candleType);
    }
  }

  public void setDateTime(ChartCandle candle, CandleType candleType) {
    // For example, DAY or WEEK gives only the UTC date, while HOUR gives the host-zone date, a
    // space, and the time.
    String formattedDate = (hasOnlyDatePart(candleType)) ? formatDate(candle) : formatDateTime(candle);
    dateTime.setText(formattedDate);
    // The colour is re-read from the current theme on every update, so a theme switch shows on the
    // next crosshair move.
    dateTime.setForeground(ThemeLoader.getCurrentTheme().getInfoboxMainTextColor().toColor());
    // The label is resized to fit the new text, because its width changes between date-only and
    // date-and-time strings.
    dateTime.setSize(dateTime.getPreferredSize());
  }

  private String formatDateTime(ChartCandle candle) {
    long time = candle.getTime();
    String date = dateFormat.format(time);
    String dayTime = timeFormat.format(time);
    return String.format("%s %s", date, dayTime);
  }

  private String formatDate(ChartCandle candle) {
    long time = candle.getTime();
    String date = utcDateFormat.format(time);
    return String.format("%s", date);
  }

  private static boolean hasOnlyDatePart(CandleType candleType) {
    return ONLY_DATE_CANDLE_TYPES.contains(candleType);
  }

  @Override
  public JComponent getView() {
    return view;
  }

  @Override
  public void removeListeners() {
  }
}
