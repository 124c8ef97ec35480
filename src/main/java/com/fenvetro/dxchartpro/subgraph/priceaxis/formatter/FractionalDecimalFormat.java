/*
 * Formats and parses prices in fractional notation: the whole part, then a separator and the
 * fraction in 32nds or 64ths, with a third digit for 128ths. The value is first rounded to the
 * nearest 1/128 and then written in the chosen notation, and parsing reads the same shape back.
 * 64ths use a double quote as separator, and 32nds and 128ths use a single quote.
 */
package com.fenvetro.dxchartpro.subgraph.priceaxis.formatter;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FractionalDecimalFormat extends NumberFormat {
    private static final char DEFAULT_SEPARATOR = '\'';
    private static final char X64_SEPARATOR = '"';

    private final int fractionalNotation;

    private final Pattern parsePattern;

    /**
     * Any value other than 32, 64 or 128 throws IllegalArgumentException.
     */
    public FractionalDecimalFormat(int fractionalNotation) {
        if (fractionalNotation != 32 && fractionalNotation != 64 && fractionalNotation != 128)
            throw new IllegalArgumentException("Fractional notation should be in [32, 64, 128]");

        this.fractionalNotation = fractionalNotation;
        this.parsePattern = createPattern();
    }

    private Pattern createPattern() {
        StringBuilder sb = new StringBuilder();
        sb.append("(-?\\d+)");
        String delimiter = is64Notation() ? String.valueOf(X64_SEPARATOR) : String.valueOf(DEFAULT_SEPARATOR);
        sb.append(String.format("(%s(\\d{2,3}))?", delimiter));
        return Pattern.compile(sb.toString());
    }

    private boolean is64Notation() {
        return fractionalNotation == 64;
    }

    @Override
    public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
        int startPos = toAppendTo.length();
        convertToFractional(Math.abs(number), number < 0, toAppendTo);
        int endPos = toAppendTo.length() - 1;
        pos.setBeginIndex(startPos);
        pos.setEndIndex(endPos);
        return toAppendTo;
    }

    @Override
    public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos) {
        return format((double) number, toAppendTo, pos);
    }

    @Override
    public Number parse(String source, ParsePosition parsePosition) {
        // matches() needs the whole rest of the string to fit. On success the index advances to
        // the end of the source; on failure it stays put and null is returned.
        String str = source.substring(parsePosition.getIndex());
        Matcher matcher = parsePattern.matcher(str);

        if (matcher.matches()) {
            int len = matcher.regionEnd();
            parsePosition.setIndex(parsePosition.getIndex() + len);
            int intPart = Integer.parseInt(matcher.group(1));
            if (matcher.group(2) == null)
                return (long) intPart;

            int fractPart = Integer.parseInt(matcher.group(3));
            double fract = parseFract(fractPart);
            // Checking the text for a minus catches values such as -0'16, whose integer part is 0,
            // so the fraction is negated to give -0.5.
            if (intPart < 0 || matcher.group(1).startsWith("-"))
                fract = -fract;
            return intPart + fract;
        }

        return null;
    }

    private double parseFract(int fractionalPart) {
        // an optional third digit carries the remaining 1/128 steps
        int thirdDigit = 0;
        if (fractionalPart >= 100) {
            thirdDigit = fractionalPart % 10;
            fractionalPart /= 10;
        }

        if (is64Notation())
            return fractionalPart / 64. + Math.round(thirdDigit / 5) / 128.;

        // For 1'095, 95 splits into 9 and 5, giving 9/32 + round(5/2.5)/128 = 0.28125 + 2/128 =
        // 0.296875.
        return fractionalPart / 32. + Math.round(thirdDigit / 2.5) / 128.;
    }

    private void convertToFractional(double value, boolean isNegative, StringBuffer sb) {
        long integer = (long) value;
        double x128double = (value - integer) * 128;
        // Rounds to the nearest 128th. For 2.999 this gives 127.87 + 0.5, which truncates to 128
        // and then carries into the whole part as 3 with no fraction.
        long x128 = (long) (x128double + 0.5);

        if (x128 == 128) {
            integer += 1;
            x128 = 0;
        }

        // digits are appended least significant first, then reversed
        do {
            sb.append((char) ('0' + integer % 10));
            integer /= 10;
        } while (integer != 0);

        sb.reverse();

        if (x128 != 0) {
            if (fractionalNotation == 32 || fractionalNotation == 128) {
                sb.append('\'');
                // For 1.3, 0.3 * 128 rounds to 38, so x32 is 9 and the label is 1'09; in 128
                // notation the remainder 2 adds the digit 5, giving 1'095.
                long x32 = x128 / 4;
                sb.append((char) ('0' + x32 / 10));
                sb.append((char) ('0' + x32 % 10));
                if (fractionalNotation == 128) {
                    x128 %= 4;
                    // Remainders 0 to 3 become the digits 0, 2, 5 and 7 because the sum is
                    // truncated to a char.
                    sb.append((char) ('0' + x128 * 2.5));
                }
            } else if (fractionalNotation == 64) {
                sb.append('"');
                long x64 = x128 / 2;
                sb.append((char) ('0' + x64 / 10));
                sb.append((char) ('0' + x64 % 10));
            }
        }

        if (isNegative)
            sb.insert(0, '-');
    }

}
