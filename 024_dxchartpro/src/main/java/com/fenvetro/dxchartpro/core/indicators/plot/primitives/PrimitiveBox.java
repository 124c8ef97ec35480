/*
 * Box primitive that adds a background colour, a text with its settings and left and right bar
 * alignments to the two-point figure. It also keeps a cached MinMaxPair built from its prices and
 * bar span. The main constructor computes the cache, and each override that changes a bar or a
 * price recomputes it, so the box painter can return getCachedMinMax directly. The plain setters
 * for colour, text and alignment leave the cache as it is. The copy constructor and clone both
 * yield new boxes but differ in whether textSettings is shared.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.primitives;

import com.fenvetro.dxchartpro.core.indicators.arrays.ScriptArrayItem;
import com.fenvetro.dxchartpro.core.indicators.plot.MinMaxPair;
import com.fenvetro.dxchartpro.indicator.api.primitives.GraphPrimitiveType;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorBarAlignment;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class PrimitiveBox extends PrimitiveTwoPointsFigure implements ScriptArrayItem<PrimitiveBox> {

    private ChartColor bgColor;
    private String text;
    private PrimitiveTextSettings textSettings;
    private IndicatorBarAlignment leftAlignment;
    private IndicatorBarAlignment rightAlignment;
    /**
     * Starts as EMPTY_PAIR so the field is never null before updateMinMax first runs;
     * setCachedMinMax enforces the same rule later.
     */
    @NotNull
    private MinMaxPair cachedMinMax = MinMaxPair.EMPTY_PAIR;

    public PrimitiveBox(
        int startBar, long startTime, double startPrice, int endBar, long endTime, double endPrice,
        PrimitiveLineExtension extend,
        ChartColor color, ChartColor bgColor, IndicatorPlotLineStyle lineStyle, int width, String text,
        PrimitiveTextSettings textSettings
    ) {
        // Convenience form that aligns both the left and right edges to the bar median.
        this(
            startBar, startTime, startPrice, endBar, endTime, endPrice, extend, color, bgColor, lineStyle, width, text,
            textSettings, IndicatorBarAlignment.BAR_MEDIAN, IndicatorBarAlignment.BAR_MEDIAN
        );
    }

    public PrimitiveBox(
        int startBar, long startTime, double startPrice, int endBar, long endTime, double endPrice,
        PrimitiveLineExtension extend,
        ChartColor color, ChartColor bgColor, IndicatorPlotLineStyle lineStyle, int width, String text,
        PrimitiveTextSettings textSettings, IndicatorBarAlignment leftAlignment, IndicatorBarAlignment rightAlignment
    ) {
        super(startBar, startTime, startPrice, endBar, endTime, endPrice, extend, color, lineStyle, width, true);
        this.bgColor = bgColor;
        this.text = text;
        this.textSettings = textSettings;
        this.leftAlignment = leftAlignment;
        this.rightAlignment = rightAlignment;
        // Must run after super has stored the coordinates, because updateMinMax reads them back
        // through the getters.
        updateMinMax();
    }

    private void updateMinMax() {
        // Built from both prices and both bar indexes exactly as the parent currently holds them.
        cachedMinMax = MinMaxPair.createAuto(
            getY1(), getY2(), getStartBar(), getEndBar()
        );
    }

    public PrimitiveBox(
        PrimitiveBox box
    ) {
        // Goes through the full constructor, so the cache is recomputed from the copied
        // coordinates. Unlike clone, this shares the source box's textSettings object.
        this(
            box.getStartBar(), box.getX1(), box.getY1(), box.getEndBar(), box.getX2(), box.getY2(),
            box.getExtend(), box.getColor(),
            box.getBgColor(), box.getLineStyle(), box.getWidth(), box.getText(), box.getTextSettings(),
            box.getLeftAlignment(), box.getRightAlignment()
        );
    }

    @Override
    public GraphPrimitiveType getType() {
        return GraphPrimitiveType.BOX;
    }

    @Override
    public PrimitiveBox clone() {
        // The parent clone handles the two-point fields. textSettings is rebuilt through its
        // builder so edits on the clone don't reach the original, which requires textSettings to
        // be non-null.
        PrimitiveBox clone = (PrimitiveBox) super.clone();
        clone.setBgColor(getBgColor());
        clone.setText(getText());
        clone.setTextSettings(getTextSettings().toBuilder().build());
        clone.setLeftAlignment(getLeftAlignment());
        clone.setRightAlignment(getRightAlignment());
        return clone;
    }

    @Override
    public void setStartBar(int startBar) {
        // Each coordinate setter calls the parent first and then refreshes the cache, keeping
        // getCachedMinMax in step with the geometry.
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

    @Override
    public boolean equalsTo(Object object) {
        if (this == object) return true;

        if (!(object instanceof PrimitiveBox)) return false;
        if (!super.equalsTo(object)) return false;

        PrimitiveBox that = (PrimitiveBox) object;

        // Alignments are enums and compare with ==, while nullable fields go through
        // Objects.equals; cachedMinMax is not part of the comparison.
        return Objects.equals(bgColor, that.bgColor)
            && Objects.equals(text, that.text)
            && Objects.equals(textSettings, that.textSettings)
            && leftAlignment == that.leftAlignment
            && rightAlignment == that.rightAlignment;
    }

    public ChartColor getBgColor() {
        return bgColor;
    }

    public String getText() {
        return text;
    }

    public PrimitiveTextSettings getTextSettings() {
        return textSettings;
    }

    public IndicatorBarAlignment getLeftAlignment() {
        return leftAlignment;
    }

    public IndicatorBarAlignment getRightAlignment() {
        return rightAlignment;
    }

    @NotNull
    public MinMaxPair getCachedMinMax() {
        return cachedMinMax;
    }

    public void setBgColor(ChartColor bgColor) {
        this.bgColor = bgColor;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextSettings(PrimitiveTextSettings textSettings) {
        this.textSettings = textSettings;
    }

    public void setLeftAlignment(IndicatorBarAlignment leftAlignment) {
        this.leftAlignment = leftAlignment;
    }

    public void setRightAlignment(IndicatorBarAlignment rightAlignment) {
        this.rightAlignment = rightAlignment;
    }

    public void setCachedMinMax(@NotNull MinMaxPair cachedMinMax) {
        // The explicit check backs the @NotNull contract, rejecting null at once with
        // NullPointerException rather than leaving a null cache for the painter.
        if (cachedMinMax == null) {
            throw new NullPointerException("cachedMinMax is marked non-null but is null");
        }
        this.cachedMinMax = cachedMinMax;
    }
}
