/*
 * Turns plain text into Swing tooltip HTML, either by converting line breaks or by wrapping long
 * text into lines of similar length. wrapString splits the text into words that keep their
 * trailing space or punctuation and estimates a line count from the target length. It then tries
 * every ascending set of break positions, advancing with hasNextCombination and scoring each set
 * with getDeviation through composeLines; the lowest score wins.
 */
package com.fenvetro.dxchartpro.swing.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TooltipUtils {

    public static final String DELIMITERS = ".,:!?%)";

    public static String prepareToolTip(String text) {
        // Empty text yields null, which Swing treats as no tooltip.
        if (text.isEmpty()) {
            return null;
        }
        var src = text
                .replaceAll("\r\n|\n", "<br>");
        return String.format("<html>%s</html>", src);
    }

    public static String wrapStringUsingHtml(final String string, final int length) {
        final List<String> concatenatedStrings = wrapString(string, length);
        // A single line is returned as is, without HTML, so short text stays plain.
        return concatenatedStrings.size() == 1 ? concatenatedStrings.get(0) :
                "<html><p>" + String.join("<br>", concatenatedStrings) + "</p></html>";
    }

    public static List<String> wrapString(final String string, final int length) {
        final var strippedName = string.stripTrailing();
        final var words = new ArrayList<String>();
        int startPos = 0;

        for (int i = 0; i < strippedName.length(); i++) {
            final var ch = strippedName.charAt(i);
            final boolean isWhitespace = Character.isWhitespace(ch);
            final boolean isSeparator = DELIMITERS.contains(String.valueOf(ch));
            // Each token ends at whitespace, a DELIMITERS character or the last character, and
            // keeps that character. Example: "Hello, big world" gives "Hello,", " ", "big ",
            // "world".
            if (isWhitespace || isSeparator || i == strippedName.length() - 1) {
                words.add(strippedName.substring(startPos, i + 1));
                startPos = i + 1;
            }
        }

        // No need to do more calculations
        if (words.size() < 2 || strippedName.length() <= length) {
            // Returns the unstripped input, so trailing whitespace survives only on this path.
            return Collections.singletonList(string);
        }

        // Takes the floor of the length ratio, plus one when the remainder exceeds a tenth of
        // length. Example: 45 characters at 20 give 2, then 3 since 5 > 2; 21 characters give 1
        // line, so slightly long text is not wrapped.
        int lines = (int) ((double) strippedName.length() / length);
        if (strippedName.length() - lines * length > 0.1 * length) {
            lines++;
        }

        // Cut the string considering number of lines and length of words
        lines = Math.min(lines, words.size());
        // Breaks hold the word indices after which a line ends, starting at 0, 1 and so on. A
        // single line gives an empty array, which is scored once before the loop stops.
        final var lineBreaks = new int[lines - 1];
        for (int i = 0; i < lineBreaks.length; i++) {
            lineBreaks[i] = i;
        }
        var bestLineBreaks = Arrays.copyOf(lineBreaks, lineBreaks.length);
        double bestDeviation = Integer.MAX_VALUE;
        do {
            final double deviation = getDeviation(lineBreaks, words);
            // Strict less-than keeps the first arrangement among equal scores.
            if (deviation < bestDeviation) {
                bestDeviation = deviation;
                bestLineBreaks = Arrays.copyOf(lineBreaks, lineBreaks.length);
            }
        } while (hasNextCombination(lineBreaks, words.size() - 1));

        return composeLines(bestLineBreaks, words);
    }

    /**
     * Break indices must ascend, since only the next unused break is compared. Lines lose trailing
     * whitespace but keep leading whitespace.
     */
    private static List<String> composeLines(final int[] lineBreaks, final List<String> words) {
        final var result = new ArrayList<String>();
        int lineBreakIndex = 0;
        final var currentLine = new StringBuilder();
        for (int wordIndex = 0; wordIndex < words.size(); wordIndex++) {
            currentLine.append(words.get(wordIndex));
            if (lineBreakIndex < lineBreaks.length && lineBreaks[lineBreakIndex] == wordIndex) {
                result.add(currentLine.toString().stripTrailing());
                currentLine.setLength(0);
                lineBreakIndex++;
            }
        }
        if (currentLine.length() > 0) {
            result.add(currentLine.toString().stripTrailing());
        }
        return result;
    }

    private static double getDeviation(final int[] lineBreaks, final List<String> words) {
        final List<String> strings = composeLines(lineBreaks, words);
        final double avg = strings.stream()
                .mapToInt(String::length).average().orElse(Double.NaN);
        if (Double.isNaN(avg)) {
            return Double.NaN;
        }
        // Sum of absolute gaps to the mean length: lines of 10 and 20 give 5 + 5 = 10.
        return strings.stream().mapToDouble(str -> Math.abs(str.length() - avg)).sum();
    }

    // Advances lineBreaks to the next increasing combination of word indices; false when none is left
    private static boolean hasNextCombination(final int[] lineBreaks, final int max) {
        // Advances the rightmost break that still leaves room for the breaks after it, then packs
        // those right behind it. Example with four words (max 3) and two breaks: [0,1], [0,2],
        // [1,2], then false.
        for (int i = lineBreaks.length - 1; i >= 0; i--) {
            if (lineBreaks[i] < max - 1) {
                final int freePlaces = max - lineBreaks[i] - 1;
                if (freePlaces < lineBreaks.length - i) {
                    continue;
                }
                lineBreaks[i] += 1;
                int nextIndex = lineBreaks[i] + 1;
                for (int j = i + 1; j < lineBreaks.length; j++) {
                    lineBreaks[j] = nextIndex++;
                }
                return true;
            }
        }
        return false;
    }

    private TooltipUtils() {}

}
