package com.fenvetro.dxchartpro.core.indicators.plot.primitives;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.core.indicators.arrays.ScriptArrayItem;
import com.fenvetro.dxchartpro.core.indicators.plot.MinMaxPair;
import com.fenvetro.dxchartpro.indicator.api.primitives.GraphPrimitiveType;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorBarAlignment;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.util.Objects;

/**
 * Primitive two-point figure which is an instance of {@link #getType()} {@link GraphPrimitiveType#BOX}:
 * <ul>
 * <li>Two points which determine the drawing rectangle
 * <li>Some basic properties of {@link PrimitiveTwoPointsFigure primitive two-point figures}:
 * <ul>
 * <li>Line stroke
 * <li>{@link #getExtend() figure extension}
 * <li>Line color
 * </ul>
 * <li>Rectangle can be filled with some {@link #getBgColor() background color}
 * <li>Rectangle can contain a {@link #getText() text}
 * <li>{@link #getTextSettings() Text settings}
 * </ul>
 */
public class PrimitiveBox extends PrimitiveTwoPointsFigure implements ScriptArrayItem<PrimitiveBox> {
    private static final ChartLine[] NO_LINES = {};

    private ChartColor bgColor;
    private String text;
    private PrimitiveTextSettings textSettings;
    private IndicatorBarAlignment leftAlignment;
    private IndicatorBarAlignment rightAlignment;
    /**
     * Cached price range of the box, rebuilt whenever a bar index or a price changes.
     */
    private MinMaxPair cachedMinMax = MinMaxPair.EMPTY_PAIR;

    /**
     * Creates new primitive rectangle
     *
     * @param startBar     bar index
     * @param startTime    timestamp
     * @param startPrice   price
     * @param endBar       bar index
     * @param endTime      timestamp
     * @param endPrice     price
     * @param extend       {@link PrimitiveLineExtension figure extension}
     * @param color        line color
     * @param bgColor      fill background color
     * @param lineStyle    line style
     * @param width        line width
     * @param text         text
     * @param textSettings text settings
     * @see PrimitiveBox
     */
    public PrimitiveBox(int startBar, long startTime, double startPrice,
                        int endBar, long endTime, double endPrice,
                        PrimitiveLineExtension extend, ChartColor color, ChartColor bgColor,
                        IndicatorPlotLineStyle lineStyle, int width, String text, PrimitiveTextSettings textSettings) {
        this(startBar, startTime, startPrice, endBar, endTime, endPrice, extend, color, bgColor, lineStyle, width, text, textSettings, IndicatorBarAlignment.BAR_MEDIAN, IndicatorBarAlignment.BAR_MEDIAN);
    }

    /**
     * Creates new primitive rectangle
     *
     * @param startBar       bar index
     * @param startTime      timestamp
     * @param startPrice     price
     * @param endBar         bar index
     * @param endTime        timestamp
     * @param endPrice       price
     * @param extend         {@link PrimitiveLineExtension figure extension}
     * @param color          line color
     * @param bgColor        fill background color
     * @param lineStyle      line style
     * @param width          line width
     * @param text           text
     * @param textSettings   text settings
     * @param leftAlignment  alignment of left border
     * @param rightAlignment alignment of right border
     * @see PrimitiveBox
     */
    public PrimitiveBox(int startBar, long startTime, double startPrice,
                        int endBar, long endTime, double endPrice,
                        PrimitiveLineExtension extend, ChartColor color, ChartColor bgColor,
                        IndicatorPlotLineStyle lineStyle, int width, String text, PrimitiveTextSettings textSettings,
                        IndicatorBarAlignment leftAlignment, IndicatorBarAlignment rightAlignment) {
        // The trailing true is passed to the two-point figure constructor unchanged.
        super(startBar, startTime, startPrice, endBar, endTime, endPrice, extend, color, lineStyle, width, true);
        this.bgColor = bgColor;
        this.text = text;
        this.textSettings = textSettings;
        this.leftAlignment = leftAlignment;
        this.rightAlignment = rightAlignment;
        // Must run after super so the cache reflects the initial points.
        updateMinMax();
    }

    private void updateMinMax() {
        // Covers both prices and the bar range; createAuto is given the values in any order.
        cachedMinMax = MinMaxPair.createAuto(getY1(), getY2(), getStartBar(), getEndBar());
    }

    /**
     * The copy constructor shares textSettings by reference, unlike clone, which rebuilds it.
     */
    public PrimitiveBox(PrimitiveBox box) {
        this(box.getStartBar(), box.getX1(), box.getY1(), box.getEndBar(), box.getX2(), box.getY2(),
            box.getExtend(), box.getColor(), box.getBgColor(), box.getLineStyle(), box.getWidth(),
            box.getText(), box.getTextSettings(), box.getLeftAlignment(), box.getRightAlignment());
    }

    @Override
    public GraphPrimitiveType getType() {
        return GraphPrimitiveType.BOX;
    }

    /**
     * @return fill background color
     */
    public ChartColor getBgColor() {
        return bgColor;
    }

    /**
     * @return text
     */
    public String getText() {
        return text;
    }

    /**
     * @return text settings
     */
    public PrimitiveTextSettings getTextSettings() {
        return textSettings;
    }

    /**
     * @return alignment of left border
     */
    public IndicatorBarAlignment getLeftAlignment() {
        return leftAlignment;
    }

    /**
     * @return alignment of right border
     */
    public IndicatorBarAlignment getRightAlignment() {
        return rightAlignment;
    }

    @Override
    public PrimitiveBox clone() {
        // super.clone keeps the same uuid and copies the cached min/max reference.
        PrimitiveBox clone = (PrimitiveBox) super.clone();
        clone.setBgColor(getBgColor());
        clone.setText(getText());
        // Text settings are rebuilt from a builder so that later edits to the clone do not reach
        // the original; a null textSettings throws here.
        clone.setTextSettings(getTextSettings().toBuilder().build());
        clone.setLeftAlignment(getLeftAlignment());
        clone.setRightAlignment(getRightAlignment());
        return clone;
    }

    /**
     * @param bgColor background color to set
     */
    public void setBgColor(ChartColor bgColor) {
        this.bgColor = bgColor;
    }

    /**
     * @param text text to set
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * @param textSettings text settings to set
     */
    public void setTextSettings(PrimitiveTextSettings textSettings) {
        this.textSettings = textSettings;
    }

    /**
     * @param leftAlignment left alignment to set
     */
    public void setLeftAlignment(IndicatorBarAlignment leftAlignment) {
        this.leftAlignment = leftAlignment;
    }

    /**
     * @param rightAlignment right alignment to set
     */
    public void setRightAlignment(IndicatorBarAlignment rightAlignment) {
        this.rightAlignment = rightAlignment;
    }

    /**
     * The setters that change the box's range or prices refresh the cached min/max; setting x
     * coordinates does not.
     */
    @Override
    public void setStartBar(int startBar) {
        super.setStartBar(startBar);
        updateMinMax();
    }

    @Override
    public void setEndBar(int endBar) {
        super.setEndBar(endBar);
        updateMinMax();
    }

    @Override
    public void setY1(double y1) {
        super.setY1(y1);
        updateMinMax();
    }

    @Override
    public void setY2(double y2) {
        super.setY2(y2);
        updateMinMax();
    }

    /**
     * Compares content, unlike equals, which compares only the uuid.
     */
    @Override
    public boolean equalsTo(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof PrimitiveBox)) {
            return false;
        }
        if (!super.equalsTo(object)) {
            return false;
        }
        final PrimitiveBox that = (PrimitiveBox) object;
        return Objects.equals(bgColor, that.bgColor) &&
            Objects.equals(text, that.text) &&
            Objects.equals(textSettings, that.textSettings) &&
            leftAlignment == that.leftAlignment &&
            rightAlignment == that.rightAlignment;
    }

    public MinMaxPair getCachedMinMax() {
        return cachedMinMax;
    }

    /**
     * Overwrites the cache directly; the next bar or price setter recomputes it.
     */
    public void setCachedMinMax(MinMaxPair cachedMinMax) {
        this.cachedMinMax = cachedMinMax;
    }
}
