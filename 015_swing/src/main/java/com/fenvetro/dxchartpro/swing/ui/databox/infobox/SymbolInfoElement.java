/*
 * Shows the open, high, low and close of the candle under the chart crosshair in a panel of four
 * rows, each a caption label followed by a value label. The constructor lays out and styles the
 * rows once. Each crosshair move then looks up the candle at that position, writes its four
 * formatted prices and recolors the labels. Value labels start as "N/A" and keep the last shown
 * prices whenever the position has no candle.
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
    private static final StylesParser STYLES = StylesParser.instantiate();

    /**
     * The layout constraints come from the shared style parser. Components are added alternately,
     * caption then value, so the column constraint decides how each pair lines up.
     */
    private final JComponent view = DxJPanelFactory.createJPanel(new MigLayout(STYLES.SYMBOL_INFO_LAYOUT_ELEMENT_CONSTRAINT, STYLES.SYMBOL_INFO_LAYOUT_COL_CONSTRAINT));

    private final DataBoxColorChooser colorChooser;

    /**
     * Value labels start as "N/A" until the first crosshair move that hits a candle, and their
     * update ids are built from that same text.
     */
    private final JLabel open = DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildSymbolInfoOpenNANLabelId("N/A"), "N/A");
    private final JLabel high = DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildSymbolInfoHighNANLabelId("N/A"), "N/A");
    private final JLabel low = DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildSymbolInfoLowNANLabelId("N/A"), "N/A");
    private final JLabel close = DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildSymbolInfoCloseNANLabelId("N/A"), "N/A");

    /**
     * Captions take their text from the localization bundle, and the same message also seeds each
     * label's update id.
     */
    private final JLabel openText = DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildSymbolInfoOpenLabelId(L10N.getMessage(ChartControlsMessageBundle.OPEN)), L10N.getMessage(ChartControlsMessageBundle.OPEN));
    private final JLabel highText = DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildSymbolInfoHighLabelId(L10N.getMessage(ChartControlsMessageBundle.HIGH)), L10N.getMessage(ChartControlsMessageBundle.HIGH));
    private final JLabel lowText = DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildSymbolInfoLowLabelId(L10N.getMessage(ChartControlsMessageBundle.LOW)), L10N.getMessage(ChartControlsMessageBundle.LOW));
    private final JLabel closeText = DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildSymbolInfoCloseLabelId(L10N.getMessage(ChartControlsMessageBundle.CLOSE)), L10N.getMessage(ChartControlsMessageBundle.CLOSE));

    private final InfoboxSettings infoboxSettings;

    public SymbolInfoElement(DataBoxColorChooser colorChooser, InfoboxSettings infoboxSettings) {
        this.colorChooser = colorChooser;
        this.infoboxSettings = infoboxSettings;

        view.setOpaque(false);
        // The call order here fixes the on-screen order of the rows: open, high, low, close.
        addRow(openText, open);
        addRow(highText, high);
        addRow(lowText, low);
        addRow(closeText, close);
    }

    @Override
    public void onCrosshairPositionChange(ValueList<ChartCandle> candles, int position, AxisConvertersAndModels axis, NumberFormat candleValueFormat, Double previousClose, CandleType candleType) {
        // The null check covers positions with no candle, for example past the end of the data.
        // Returning early leaves the previous prices and colors on screen.
        ChartCandle candle = candles.getElement(position);
        if (candle == null) {
            return;
        }
        setOHLC(candle, candleValueFormat);
        setTextColor(candles, position, previousClose);
    }

    /**
     * Each of the four prices from the underlying candle event is passed through formatValue with
     * the given NumberFormat. The order of the four updates does not change the result.
     */
    public void setOHLC(ChartCandle candle, NumberFormat nf) {
        Candle c = candle.getOhlc();
        high.setText(formatValue(c.getHigh(), nf));
        low.setText(formatValue(c.getLow(), nf));
        open.setText(formatValue(c.getOpen(), nf));
        close.setText(formatValue(c.getClose(), nf));
    }

    public void setTextColor(ValueList<ChartCandle> candles, int position, Double prevLast) {
        // The chooser decides from the candle list, the position and the previous last price, and
        // its single result colors all four value labels.
        ChartColor customColor = colorChooser.getColor(candles, position, prevLast);
        Color fontColor = customColor.toColor();
        high.setForeground(fontColor);
        low.setForeground(fontColor);
        open.setForeground(fontColor);
        close.setForeground(fontColor);

        // Captions are reset to the current theme's text color on every call, so a theme change
        // reaches them at the next crosshair move.
        Color textColor = ThemeLoader.getCurrentTheme().getAppTextColor().toColor();
        openText.setForeground(textColor);
        highText.setForeground(textColor);
        lowText.setForeground(textColor);
        closeText.setForeground(textColor);
    }

    @Override
    public JComponent getView() {
        return view;
    }

    @Override
    public void removeListeners() {

    }

    /**
     * Only the caption is styled here, with the theme text color, the infobox widget font and an
     * empty border. The value component is added unchanged right after it.
     */
    private void addRow(JLabel text, Component value) {
        text.setForeground(ThemeLoader.getCurrentTheme().getAppTextColor().toColor());

        text.setFont(infoboxSettings.getWidgetFont());
        text.setBorder(BorderFactory.createEmptyBorder());
        view.add(text);
        view.add(value);
    }
}
