/*
 * Shows the open, high, low and close prices of the candle under the chart crosshair as four rows,
 * each a caption beside a value. The constructor places each caption label next to its value label
 * in a transparent MigLayout panel. onCrosshairPositionChange then looks up the candle at the
 * crosshair index and writes its formatted prices into the value labels. It colours all four
 * values with the injected colour chooser and resets the captions to the theme's text colour.
 * Value labels start as "N/A" and keep their last text and colour whenever the index holds no
 * candle.
 */
package com.fenvetro.dxchartpro.swing.ui.databox.infobox;

import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ChartControlsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.subgraph.AxisConvertersAndModels;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;
import com.fenvetro.dxchartpro.swing.chart.InfoboxSettings;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxColorChooser;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxElementController;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;
import com.fenvetro.dxchartpro.swing.util.UIUtils;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.dxfeed.event.candle.Candle;
import com.dxfeed.event.candle.CandleType;

import java.awt.Color;
import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

public class SymbolInfoElement implements DataBoxElementController {
    /**
     * Supplies the MigLayout constraint strings used to build the panel below.
     */
    private static final StylesParser STYLES = StylesParser.instantiate();
    /**
     * Holds all eight labels in row order and is returned by getView; the constructor makes it
     * non-opaque so the infobox background shows through.
     */
    private final JComponent view = DxJPanelFactory.createJPanel(new MigLayout(STYLES.SYMBOL_INFO_LAYOUT_ELEMENT_CONSTRAINT,
                                                                               STYLES.SYMBOL_INFO_LAYOUT_COL_CONSTRAINT));
    /**
     * Picks one colour for the value labels from the candle list, the index and the previous
     * close.
     */
    private final DataBoxColorChooser colorChooser;
    /**
     * Value labels; each shows "N/A" until a crosshair move supplies a candle.
     */
    private final JLabel open = DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildSymbolInfoOpenNANLabelId("N/A"), "N/A");
    private final JLabel high = DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildSymbolInfoHighNANLabelId("N/A"), "N/A");
    private final JLabel low = DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildSymbolInfoLowNANLabelId("N/A"), "N/A");
    private final JLabel close = DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildSymbolInfoCloseNANLabelId("N/A"), "N/A");
    /**
     * Caption labels take their localized text once, when the field is initialized; nothing in
     * this class sets their text again.
     */
    private final JLabel openText = DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildSymbolInfoOpenLabelId(L10N.getMessage(ChartControlsMessageBundle.OPEN)),
                                                                 L10N.getMessage(ChartControlsMessageBundle.OPEN));
    private final JLabel highText = DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildSymbolInfoHighLabelId(L10N.getMessage(ChartControlsMessageBundle.HIGH)),
                                                                 L10N.getMessage(ChartControlsMessageBundle.HIGH));
    private final JLabel lowText = DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildSymbolInfoLowLabelId(L10N.getMessage(ChartControlsMessageBundle.LOW)),
                                                                L10N.getMessage(ChartControlsMessageBundle.LOW));
    private final JLabel closeText = DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildSymbolInfoCloseLabelId(L10N.getMessage(ChartControlsMessageBundle.CLOSE)),
                                                                  L10N.getMessage(ChartControlsMessageBundle.CLOSE));
    private final InfoboxSettings infoboxSettings;


    /**
     * The order of the addRow calls fixes the row order on screen: open, high, low, close.
     */
    public SymbolInfoElement(DataBoxColorChooser colorChooser, InfoboxSettings infoboxSettings) {
        this.colorChooser = colorChooser;
        this.infoboxSettings = infoboxSettings;
        view.setOpaque(false);
        addRow(openText, open);
        addRow(highText, high);
        addRow(lowText, low);
        addRow(closeText, close);
    }

    @Override
    public void onCrosshairPositionChange(ValueList<ChartCandle> candles, int index,
                                          AxisConvertersAndModels converters, NumberFormat format,
                                          Double previousClose, CandleType candleType) {
        // A null element means no candle exists at the index; both updates are skipped, so the
        // labels keep the previous candle's values and colours.
        ChartCandle element = candles.getElement(index);
        if (element != null) {
            setOHLC(element, format);
            setTextColor(candles, index, previousClose);
        }
    }

    /**
     * Each label is set on its own, so the order of the four calls does not affect the result.
     */
    public void setOHLC(ChartCandle candle, NumberFormat format) {
        Candle ohlc = candle.getOhlc();
        setTextAndSize(high, ohlc.getHigh(), format);
        setTextAndSize(low, ohlc.getLow(), format);
        setTextAndSize(open, ohlc.getOpen(), format);
        setTextAndSize(close, ohlc.getClose(), format);
    }

    /**
     * All four values share the single colour the chooser returns for this candle. Captions are
     * reset to the current theme colour on each call, so a theme change shows on the next
     * crosshair move.
     */
    public void setTextColor(ValueList<ChartCandle> candles, int index, Double previousClose) {
        ChartColor customColor = colorChooser.getColor(candles, index, previousClose);
        Color color = customColor.toColor();
        high.setForeground(color);
        low.setForeground(color);
        open.setForeground(color);
        close.setForeground(color);

        Color appTextColor = ThemeLoader.getCurrentTheme().getAppTextColor().toColor();
        openText.setForeground(appTextColor);
        highText.setForeground(appTextColor);
        lowText.setForeground(appTextColor);
        closeText.setForeground(appTextColor);
    }

    @Override
    public JComponent getView() {
        return view;
    }

    @Override
    public void removeListeners() {
        // do nothing, this element has no listeners
    }

    /**
     * The first argument is the caption label and is the only one styled here, with the theme text
     * colour, the widget font and an empty border. The second argument, the value label, is added
     * unstyled right after it.
     */
    private void addRow(JLabel comp, Component label) {
        comp.setForeground(ThemeLoader.getCurrentTheme().getAppTextColor().toColor());
        comp.setFont(infoboxSettings.getWidgetFont());
        comp.setBorder(BorderFactory.createEmptyBorder());
        view.add(comp);
        view.add(label);
    }

    /**
     * The formatted string is passed to UIUtils.fixJlabelRighthandsideCutOff before it becomes the
     * label text, so that call sees the new text while the label still shows the old one.
     */
    private void setTextAndSize(JLabel label, double value, NumberFormat format) {
        String valueString = formatValue(value, format);
        UIUtils.fixJlabelRighthandsideCutOff(label, valueString);
        label.setText(valueString);
    }
}
