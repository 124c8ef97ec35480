/*
 * Describes a single text label placed at one bar and price on a chart, with its style, border
 * colour and text settings. The constructor validates the bar and fills in default text settings,
 * and the copy constructor reuses that path. The label reports the same bar as both its start and
 * end. clone copies the base object and then sets each field again, and equalsTo compares every
 * field plus the inherited tag.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.primitives;

import com.fenvetro.dxchartpro.core.indicators.arrays.ScriptArrayItem;
import com.fenvetro.dxchartpro.indicator.api.primitives.GraphPrimitiveType;
import com.fenvetro.dxchartpro.indicator.api.primitives.IGraphicPrimitive;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class PrimitiveLabel extends PrimitiveBase implements IGraphicPrimitive,
        ScriptArrayItem<PrimitiveLabel> {
    /**
     * Holds a chart bar index, or one of the two viewport constants accepted by isCorrectBarIndex;
     * only the constructors check it.
     */
    private int bar;
    private double price;
    private String text;
    private PrimitiveLabelStyle labelStyle;
    private ChartColor borderColor;
    /**
     * Kept non-null at every entry point: the constructor swaps null for defaults and the setter
     * throws on null.
     */
    @NotNull
    private PrimitiveTextSettings textSettings;

    public PrimitiveLabel(int bar, double price, String text, PrimitiveLabelStyle labelStyle,
                          ChartColor borderColor, PrimitiveTextSettings textSettings) {
        // Rejects negative indices other than the two viewport markers before any field is set, so
        // no partly built label exists.
        if (!isCorrectBarIndex(bar)) {
            throw new IllegalArgumentException("Wrong label bar index.");
        }

        this.bar = bar;
        this.price = price;
        this.text = text;
        this.labelStyle = labelStyle;
        this.borderColor = borderColor;
        // When settings are null, builds a default text settings object with wrapping turned off.
        this.textSettings = textSettings == null ? new PrimitiveTextSettings().toBuilder().wrap(false).build() : textSettings;
    }

    /**
     * Passes the source's text settings instance through unchanged, so both labels share it,
     * unlike clone, which builds a fresh one.
     */
    public PrimitiveLabel(PrimitiveLabel primitiveLabel) {
        this(primitiveLabel.getBar(), primitiveLabel.getPrice(), primitiveLabel.getText(),
             primitiveLabel.getLabelStyle(), primitiveLabel.getBorderColor(), primitiveLabel.getTextSettings());
    }

    @Override
    public GraphPrimitiveType getType() {
        return GraphPrimitiveType.LABEL;
    }

    @Override
    public int getStartBar() {
        return bar;
    }

    @Override
    public int getEndBar() {
        return bar;
    }

    /**
     * Accepts any bar of zero or more, plus exactly the two viewport constants; for example, -1
     * passes only if it equals one of those constants.
     */
    public static boolean isCorrectBarIndex(int bar) {
        return bar >= 0 || bar == PrimitiveLabelConstants.VIEWPORT_START_INDEX.getValue() ||
               bar == PrimitiveLabelConstants.VIEWPORT_END_INDEX.getValue();
    }

    /**
     * Compares price and tag with Double.compare, so two NaN values count as equal, and compares
     * the style by identity because it is an enum.
     */
    @Override
    public boolean equalsTo(Object o) {
        if (this == o) return true;
        if (!(o instanceof PrimitiveLabel)) return false;
        PrimitiveLabel that = (PrimitiveLabel) o;
        return bar == that.bar &&
               Double.compare(that.price, price) == 0 &&
               Objects.equals(text, that.text) &&
               labelStyle == that.labelStyle &&
               Objects.equals(borderColor, that.borderColor) &&
               Objects.equals(textSettings, that.textSettings) &&
               Double.compare(that.getTag(), getTag()) == 0;
    }

    @Override
    public PrimitiveLabel clone() {
        PrimitiveLabel clone = (PrimitiveLabel) super.clone();
        clone.setBar(getBar());
        clone.setPrice(getPrice());
        clone.setText(getText());
        clone.setLabelStyle(getLabelStyle());
        clone.setBorderColor(getBorderColor());
        // Rebuilds the settings through the builder so the clone does not share the original's
        // settings instance.
        clone.setTextSettings(getTextSettings().toBuilder().build());
        return clone;
    }

    public int getBar() {
        return bar;
    }

    public double getPrice() {
        return price;
    }

    public String getText() {
        return text;
    }

    public PrimitiveLabelStyle getLabelStyle() {
        return labelStyle;
    }

    public ChartColor getBorderColor() {
        return borderColor;
    }

    @NotNull
    public PrimitiveTextSettings getTextSettings() {
        return textSettings;
    }

    public void setBar(int bar) {
        this.bar = bar;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setLabelStyle(PrimitiveLabelStyle labelStyle) {
        this.labelStyle = labelStyle;
    }

    public void setBorderColor(ChartColor borderColor) {
        this.borderColor = borderColor;
    }

    public void setTextSettings(@NotNull PrimitiveTextSettings textSettings) {
        if (textSettings == null) {
            throw new NullPointerException("textSettings is marked non-null but is null");
        }
        this.textSettings = textSettings;
    }
}
