package com.fenvetro.dxchartpro.trading.swing.chart.mouse;

import com.fenvetro.dxchartpro.api.trading.dataModel.ChartOrderType;
import com.fenvetro.dxchartpro.api.trading.dataModel.OrderSide;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.theme.Theme;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import javax.swing.BorderFactory;

import org.jetbrains.annotations.Nullable;

/**
 * This class is used for getting text view of mouse cursor label.
 *
 */
public class DefaultCursorDrawingLabel extends CursorDrawingLabel {

    /**
     * Stays null until set. getText returns an empty string until then.
     */
    @Nullable
    private PriceFormatter formatter;
    private ChartOrderType type;
    private double price;

    /**
     * Colours come from the theme current at construction. A later theme change does not update
     * the background or border.
     */
    public DefaultCursorDrawingLabel(){
        Theme currentTheme = ThemeLoader.getCurrentTheme();
        setOpaque(true);
        setBackground(currentTheme.getChartBackgroundColor().toColor());
        // Padding of 3 on the left and 4 on the right inside the line border.
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(currentTheme.getCrossForegroundColor().toColor()),
                BorderFactory.createEmptyBorder(0, 3, 0, 4)));
    }

    /**
     * Set instance of format for double numbers.
     * @param formatter the instance of format for double numbers.
     */
    @Override
    public void setPriceFormatter(PriceFormatter formatter) {
        this.formatter = formatter;
    }

    /**
     * Set order type of cursor drawing line. See for {@link ChartOrderType}.
     * @param type the order type of cursor
     */
    @Override
    public void setType(ChartOrderType type) {
        this.type = type;
    }

    /**
     * Sets the text color of the label depending on the {@link OrderSide}.
     * @param side the current order side
     */
    @Override
    public void setSide(OrderSide side) {
        Theme currentTheme = ThemeLoader.getCurrentTheme();
        // BUY uses palette colour 8 and every other side palette 7, the same pair as the cursor
        // line.
        ChartColor sideChartColor = side == OrderSide.BUY ? currentTheme.getPalette8Color() : currentTheme.getPalette7Color();
        setForeground(sideChartColor.toColor());
    }

    /**
     * Current value of the label on chart.
     * @param price associated with the label. Note that this is NOT the position of the view of the label
     */
    @Override
    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * Built on each call from the stored fields, so setText has no lasting effect.
     */
    @Override
    public String getText() {
        if (formatter == null ) {
            return "";
        }
        // Types other than LIMIT and STOP get no marker, so the text starts with a space.
        String typeText = "";
        if(type == ChartOrderType.LIMIT){
            typeText = "(L)";
        }else if(type == ChartOrderType.STOP){
            typeText = "(S)";
        }
        String priceText = formatter.format(price);
        return typeText + " " + priceText;
    }
}
