/*
 * Builds the labelled marks of a price axis. generateAxisMarks takes the price range from the
 * current logic and pads it by half a label height and the model's offsets. It then picks a step
 * that gives roughly one mark per two label heights and places marks at multiples of that step;
 * when too few multiples fit, it falls back to one or two round prices. Labels come from a
 * formatter that is rebuilt when the formatter logic or the configuration changes. Trailing zeros
 * shared by every label are trimmed at the end.
 */
package com.fenvetro.dxchartpro.subgraph.priceaxis;

import com.fenvetro.dxchartpro.core.LocaleProvider;
import com.fenvetro.dxchartpro.core.StringDimensions;
import com.fenvetro.dxchartpro.subgraph.AxisMark;
import com.fenvetro.dxchartpro.subgraph.AxisMarksGenerator;
import com.fenvetro.dxchartpro.subgraph.priceaxis.formatter.DecimalPriceLabelFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.formatter.PercentPriceLabelFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.formatter.PriceLabelFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.formatter.RelativePercentPriceLabelFormatter;
import com.fenvetro.dxchartpro.utils.PriceFormatUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PriceAxisMarksGenerator extends AxisMarksGenerator<Object, PriceAxisConverter> {
    private static final int[] DENOMINATORS = new int[] {1, 2, 4, 5}; // step denominators to produce "nice" axis gradation
    private PriceAxisMarksGeneratorLogic logic;
    private final PriceAxisConverter converter;

    public PriceAxisMarksGenerator(LocaleProvider localeProvider, StringDimensions stringDimensions, PriceAxisConverter converter) {
        super(localeProvider, stringDimensions);
        setLogic(PriceAxisMarksGeneratorLogic.NORMAL);
        setFormat(PriceAxisFormatterLogic.NUMERIC);
        this.converter = converter;
        // setFormat above ran while both converter and format were still unset, so this call
        // builds the number format from the configuration and locale and recreates the formatter
        // with it.
        priceIncrementChanged();
        // Each NEED_RECALCULATION event from the configuration rebuilds the number format and
        // formatter, so later labels follow the new settings.
        converter.getModel().getConfiguration().addModelListener(event -> {
            if (event == PriceAxisEvent.NEED_RECALCULATION) {
                priceIncrementChanged();
            }
        });
    }

    // ===================== public specific =====================

    @Override
    public AxisMark<Object>[] generateAxisMarks(PriceAxisConverter converter) {
        double min = logic.getMinimum(converter);
        double max = logic.getMaximum(converter);
        // An inverted range produces no marks at all.
        if (max < min) {
            return new AxisMark[0];
        }
        // Half the label height pads the range so that a label centred on a mark fits inside the
        // axis.
        int labelH = stringDimensions.getHeight(null);
        int halfH = labelH / 2;
        PriceAxisConverterModel model = converter.getModel();
        // Brute adjustment of limits to avoid massive marks cutoff.
        double yMin = logic.convertPriceToPixels(converter, max) + halfH - model.getTopOffset();
        double yMax = logic.convertPriceToPixels(converter, min) - halfH + model.getBottomOffset();
        // Crossed or NaN pixel bounds mean there is no usable space, so no marks are returned.
        if (yMax < yMin || Double.isNaN(yMin) || Double.isNaN(yMax))
            return new AxisMark[0];
        // Converting the adjusted pixels back gives the price range the marks may occupy; yMax
        // maps to the new min.
        min = logic.convertPixelsToPrice(converter, yMax);
        max = logic.convertPixelsToPrice(converter, yMin);
        double len = max - min;
        // Find step. We need approximately one mark per 2*labelH
        int amountH = model.getPixelsAmount();
        // For the non-fractional case, labelH 12, len 50 and amountH 400 give a minimum step of 3,
        // which rounds to a step of 5.
        double step = calcStep(model, labelH, len, amountH);
        List<AxisMark<Object>> ret = new ArrayList<AxisMark<Object>>();
        // Marks sit at each multiple of step inside [min, max], so min 101, max 149 and step 5
        // give indices 21 to 29, which is marks 105 to 145.
        int iStartMark = (int) Math.ceil(min / step);
        int iEndMark = (int) Math.floor(max / step);
        // With fewer than two multiples in range: if there is room for four labels, a power of ten
        // not above len places marks at the first and last of its multiples in range (101.3 to
        // 104.7 gives 102 and 104, which may coincide); if there is room for two labels, one round
        // price is marked; otherwise nothing.
        if (iEndMark - iStartMark > 0)
            for (int i = iStartMark; i <= iEndMark; i++)
                addMark(converter, ret, i * step);
        else if (amountH >= 4 * labelH) {
            // Enough space to add min and max marks
            step = Math.pow(10.0, Math.floor(Math.log10(len)));
            addMark(converter, ret, Math.ceil(min / step) * step);
            addMark(converter, ret, Math.floor(max / step) * step);
        } else if (amountH >= 2 * labelH)
            addMark(converter, ret, calculatePerfectPrice(min, max));
        else
            return new AxisMark[0];
        // Shorten numbers
        int shroten = Integer.MAX_VALUE;
        for (AxisMark<Object> mark : ret) {
            String s = mark.getText();
            if (shroten == 0)
                continue; // no sense to further enumeration
            int l = s.length();
            int i;
            for (i = 0; i <= Math.min(6, l - 2); i++)
                if (s.charAt(l - 1 - i) != '0')
                    break;
            if (i < shroten)
                shroten = i;
        }
        if (shroten != 0 && !ret.isEmpty()) {
            // A shared count of exactly six is raised to seven, which removes one more trailing
            // character from every label.
            if (shroten == 6)
                shroten += 1;
            AxisMark<Object>[] marks = new AxisMark[ret.size()];
            for (int i = 0; i < marks.length; i++) {
                AxisMark<Object> mark = ret.get(i);
                String s = mark.getText();
                s = s.substring(0, s.length() - shroten);
                // After "1.00" loses two characters it is "1.", and stripping the trailing dot
                // leaves "1".
                marks[i] = new PriceMark(mark.getCoordinate(), stripEnd(s, "."));
            }
            return marks;
        } else
            return ret.toArray(new AxisMark[ret.size()]);
    }

    /**
     * @param model the price axis model
     * @param labelH height of label
     * @param len the length of price axis in prices
     * @param amountH the height of price axis in pixels
     */
    private static double calcStep(PriceAxisConverterModel model, long labelH, double len, long amountH) {
        double step;
        double tickSize = model.getTickSize();
        double minStep = 2 * labelH * len / amountH;
        boolean isFractionalMultiplier = tickSize == 1 / 128.0 || tickSize == 1 / 64.0 || tickSize == 1 / 32.0;
        if (isFractionalMultiplier) {
            step = calcFractionalStep(tickSize, minStep);
        } else {
            step = calcDecimalStep(minStep);
        }

        return step;
    }

    /**
     * Returns the smallest whole multiple of the tick that is at least minStep, and never less
     * than one tick; tick 1/32 with minStep 0.1 gives factor ceil(3.2) = 4, so the step is 0.125.
     */
    private static double calcFractionalStep(double tickSize, double minStep) {
        double factor = Math.ceil(minStep / tickSize);
        if (factor > 1) {
            tickSize *= factor;
        }
        return tickSize;
    }

    /**
     * Rounds minStep up to a power of ten and then divides it by the largest denominator that
     * keeps it at least minStep: minStep 3 gives 10, corr 3.33, so 4 and 5 fail and 2 gives a step
     * of 5.
     */
    private static double calcDecimalStep(double minStep) {
        double step;
        step = Math.pow(10.0, Math.ceil(Math.log10(minStep)));

        // fine-tune step size to make it match one of the denominators
        double corr = step / minStep;
        for (int i = DENOMINATORS.length - 1; i >= 0; i--) {
            int d = DENOMINATORS[i];
            if (corr >= d) {
                step /= d;
                break;
            }
        }
        return step;
    }

    /**
     * Returns one round price inside [min, max]. It tries steps of a power of ten divided by 1, 2,
     * 4 and 5, first the lowest multiple at or above min and then the highest at or below max, and
     * divides the power by ten until one fits. For 101.3 to 101.8 the first fit is 101.5; the loop
     * has no exit except a fit.
     */
    private static double calculatePerfectPrice(double min, double max) {
        double step;
        double len = Math.max(Math.abs(min), Math.abs(max));
        step = Math.pow(10.0, Math.ceil(Math.log10(len)));

        do {
            for (int d : DENOMINATORS) {
                double ss = step / d;
                double val = Math.ceil(min / ss) * ss;
                if (val <= max)
                    return val;
                val = Math.floor(max / ss) * ss;
                if (val >= min)
                    return val;
            }
            step /= 10;
        } while (true);
    }

    /**
     * The pixel coordinate is truncated to int, and the price passes through the converter's
     * multiplier with the current logic before it is formatted.
     */
    private void addMark(PriceAxisConverter converter, Collection<AxisMark<Object>> ret, double price) {
        int yPos = (int) logic.convertPriceToPixels(converter, price);
        String s = formatter.formatLabel(converter.getMultiplier().fromRealValue(price, logic));
        ret.add(new PriceMark(yPos, s));
    }

    private PriceLabelFormatter formatter;
    private PriceAxisFormatterLogic formatterLogic;
    private NumberFormat format;

    /**
     * The new logic has no immediate effect; it is used on the next generateAxisMarks call.
     */
    public void setLogic(PriceAxisMarksGeneratorLogic logic) {
        this.logic = logic;
    }

    /**
     * Unlike setLogic, this rebuilds the formatter at once.
     */
    public void setFormat(PriceAxisFormatterLogic formatterLogic) {
        this.formatterLogic = formatterLogic;
        updateFormatter();
    }

    private void priceIncrementChanged() {
        format = PriceFormatUtils.createPriceFormat(converter.getModel().getConfiguration(), locale);
        updateFormatter();
    }

    /**
     * PERCENT and RELATIVE formatters depend only on the locale and converter; any other logic
     * uses the current number format.
     */
    private void updateFormatter() {
        switch (formatterLogic) {
            case PERCENT:
                formatter = new PercentPriceLabelFormatter(locale);
                break;
            case RELATIVE:
                formatter = new RelativePercentPriceLabelFormatter(locale, converter);
                break;
            default:
                formatter = new DecimalPriceLabelFormatter(format);
        }
    }

    // ===================== public auxiliary =====================

    public PriceLabelFormatter getFormatter() {
        return formatter;
    }

    public NumberFormat getFormat() {
        return format;
    }

    public PriceAxisMarksGeneratorLogic getLogic() {
        return logic;
    }

    /**
     * Marks carry no value object, only a pixel coordinate and label text.
     */
    private static class PriceMark extends AxisMark<Object> {
        PriceMark(int coordinate, String text) {
            super(null, coordinate, text);
        }
    }

    /**
     * A null or empty str is returned as is. A null stripChars trims trailing whitespace, an empty
     * one changes nothing, and otherwise every trailing character found in stripChars is removed.
     */
    private static String stripEnd(final String str, final String stripChars) {
        int end;
        if (str == null || (end = str.length()) == 0) {
            return str;
        }

        if (stripChars == null) {
            while (end != 0 && Character.isWhitespace(str.charAt(end - 1))) {
                end--;
            }
        } else if (stripChars.isEmpty()) {
            return str;
        } else {
            while (end != 0 && stripChars.indexOf(str.charAt(end - 1)) != -1) {
                end--;
            }
        }
        return str.substring(0, end);
    }
}
