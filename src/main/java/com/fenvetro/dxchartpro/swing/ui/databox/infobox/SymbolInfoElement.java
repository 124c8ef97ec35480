/*
 * Shows the open, high, low, close and high-minus-low range of the candle under the crosshair, as
 * five caption and value label pairs laid out by MigLayout. Each crosshair move rewrites the value
 * texts through the price format and recolors them with the color chooser, while the captions take
 * the theme's text color. Value labels read "N/A" until the first candle arrives.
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

/**
 * Represents info about selected candle in dataBox.
 */
public class SymbolInfoElement implements DataBoxElementController {

    private static final StylesParser STYLES = StylesParser.instantiate();

    private final JComponent view = DxJPanelFactory.createJPanel(
        new MigLayout(STYLES.SYMBOL_INFO_LAYOUT_ELEMENT_CONSTRAINT, STYLES.SYMBOL_INFO_LAYOUT_COL_CONSTRAINT)
    );
    /**
     * Decides the value-text color from the candle list, the index, the previous close and the
     * axis models.
     */
    private final DataBoxColorChooser colorChooser;

    /**
     * The value labels, initially "N/A"; the caption labels below hold the localized OHLC and
     * range names.
     */
    private final JLabel open = DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildSymbolInfoOpenNANLabelId("N/A"), "N/A");
    private final JLabel high = DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildSymbolInfoHighNANLabelId("N/A"), "N/A");
    private final JLabel low = DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildSymbolInfoLowNANLabelId("N/A"), "N/A");
    private final JLabel close = DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildSymbolInfoCloseNANLabelId("N/A"), "N/A");
    private final JLabel range = DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildSymbolInfoRangeNANLabelId("N/A"), "N/A");

    private final JLabel openText =
        DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildSymbolInfoOpenLabelId(L10N.getMessage(ChartControlsMessageBundle.OPEN)), L10N.getMessage(ChartControlsMessageBundle.OPEN));
    private final JLabel highText =
        DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildSymbolInfoHighLabelId(L10N.getMessage(ChartControlsMessageBundle.HIGH)), L10N.getMessage(ChartControlsMessageBundle.HIGH));
    private final JLabel lowText =
        DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildSymbolInfoLowLabelId(L10N.getMessage(ChartControlsMessageBundle.LOW)), L10N.getMessage(ChartControlsMessageBundle.LOW));
    private final JLabel closeText =
        DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildSymbolInfoCloseLabelId(L10N.getMessage(ChartControlsMessageBundle.CLOSE)), L10N.getMessage(ChartControlsMessageBundle.CLOSE));
    private final JLabel rangeText =
        DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildSymbolInfoRangeLabelId(L10N.getMessage(ChartControlsMessageBundle.RANGE)), L10N.getMessage(ChartControlsMessageBundle.RANGE));

    private final InfoboxSettings infoboxSettings;

    /**
     * Rows are added in display order: open, high, low, close, range.
     */
    public SymbolInfoElement(DataBoxColorChooser colorChooser, InfoboxSettings infoboxSettings) {
        this.colorChooser = colorChooser;

        this.infoboxSettings = infoboxSettings;

        view.setOpaque(false);

        addRow(openText, open);
        addRow(highText, high);
        addRow(lowText, low);
        addRow(closeText, close);
        addRow(rangeText, range);
    }

    @Override
    public void onCrosshairPositionChange(ValueList<ChartCandle> data, int index,
        AxisConvertersAndModels axisConvertersAndModels, NumberFormat priceFormat, Double previousClose, CandleType candleType)
    {
        ChartCandle element = data.getElement(index);

        // For a null candle the previous values and colors stay on screen.
        if (element != null) {
            setOHLC(element, priceFormat);

            setTextColor(data, index, previousClose, axisConvertersAndModels);
        }
    }

    /**
     * Values are written in high, low, open, close order; the range is derived, e.g. high 105.5
     * and low 101.25 give 4.25.
     */
    public void setOHLC(ChartCandle candle, NumberFormat priceFormat) {
        Candle ohlc = candle.getOhlc();
        setTextAndSize(high, ohlc.getHigh(), priceFormat);
        setTextAndSize(low, ohlc.getLow(), priceFormat);
        setTextAndSize(open, ohlc.getOpen(), priceFormat);
        setTextAndSize(close, ohlc.getClose(), priceFormat);
        setTextAndSize(range, ohlc.getHigh() - ohlc.getLow(), priceFormat);
    }

    /**
     * All five value labels share one color chosen for the candle; captions are reset to the theme
     * color on each call, so a theme change takes effect on the next crosshair move.
     */
    public void setTextColor(ValueList<ChartCandle> data, int index, Double previousClose, AxisConvertersAndModels axisConvertersAndModels) {
        ChartColor customColor = colorChooser.getColor(data, index, previousClose, axisConvertersAndModels);

        Color color = customColor.toColor();

        high.setForeground(color);
        low.setForeground(color);
        open.setForeground(color);
        close.setForeground(color);
        range.setForeground(color);

        Color appTextColor = ThemeLoader.getCurrentTheme().getAppTextColor().toColor();

        openText.setForeground(appTextColor);
        highText.setForeground(appTextColor);
        lowText.setForeground(appTextColor);
        closeText.setForeground(appTextColor);
        rangeText.setForeground(appTextColor);
    }

    @Override
    public JComponent getView() {
        return view;
    }

    @Override
    public void removeListeners() {/*no listeners to remove*/}

    /**
     * The first argument is the caption, which gets the theme color, the widget font and no
     * border; the second is its value component, added right after it so the pair fills
     * consecutive layout cells.
     */
    private void addRow(JLabel comp, Component label) {
        comp.setForeground(ThemeLoader.getCurrentTheme().getAppTextColor().toColor());

        comp.setFont(infoboxSettings.getWidgetFont());
        comp.setBorder(BorderFactory.createEmptyBorder());

        view.add(comp);

        view.add(label);
    }

    /**
     * The formatted string is passed to the cut-off helper before it becomes the label text.
     */
    private void setTextAndSize(JLabel label, double value, NumberFormat priceFormat) {
        String valueString = formatValue(value, priceFormat);

        UIUtils.fixJlabelRighthandsideCutOff(label, valueString);

        label.setText(valueString);
    }
}
