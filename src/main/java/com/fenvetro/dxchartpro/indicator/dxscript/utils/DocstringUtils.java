/*
 * Reads a parsed docstring's tags and turns them into typed answers for script input settings.
 * Name, relation and description are returned as the raw single tag value. Type checks compare the
 * "type" tag with fixed names, min and max parse numbers, and visibility defaults to shown.
 * getEnumOptions turns repeated enum tags into an ordered list of values plus a description map.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.NonNull;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DocstringUtils {

    /**
     * Docstring tag names.
     */
    private static final class Tags {
        /**
         * These keys are what every accessor passes to the Docstring lookups, so renaming one
         * changes which tag is read.
         */
        private static final String NAME = "name";
        private static final String TYPE = "type";
        private static final String MIN = "min";
        private static final String MAX = "max";
        private static final String ENUM = "enum";
        private static final String RELATE_TO = "relateTo";
        private static final String DESCRIPTION = "description";
        private static final String VISIBILITY = "visibility";

        private Tags() {
            throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
        }
    }

    /**
     * Input type names used in the "type" tag.
     */
    private static final class Types {
        /**
         * Matched with equals, so case counts: a type tag of "color" is not treated as Color.
         */
        private static final String COLOR = "Color";
        private static final String INTEGER = "Integer";
        private static final String POSITIVE_INTEGER = "PositiveInteger";
        private static final String POSITIVE_DOUBLE = "PositiveDouble";
        private static final String DATE = "Date";
        private static final String TIME = "Time";

        private Types() {
            throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
        }
    }

    @Nullable
    public static String getName(@NotNull Docstring docstring) {
        return docstring.getSingleTag(Tags.NAME);
    }

    public static boolean isTypeColor(@NotNull Docstring docstring) {
        String type = docstring.getSingleTag(Tags.TYPE);
        return Types.COLOR.equals(type);
    }

    public static String getRelateTo(@NotNull Docstring docstring) {
        return docstring.getSingleTag(Tags.RELATE_TO);
    }

    public static String getDescription(@NotNull Docstring docstring) {
        return docstring.getSingleTag(Tags.DESCRIPTION);
    }

    public static boolean isTypeInteger(@NotNull Docstring docstring) {
        String type = docstring.getSingleTag(Tags.TYPE);
        return Types.INTEGER.equals(type);
    }

    public static boolean isTypePositiveInteger(@NotNull Docstring docstring) {
        String type = docstring.getSingleTag(Tags.TYPE);
        return Types.POSITIVE_INTEGER.equals(type);
    }

    public static boolean isTypePositiveDouble(@NotNull Docstring docstring) {
        String type = docstring.getSingleTag(Tags.TYPE);
        return Types.POSITIVE_DOUBLE.equals(type);
    }

    public static boolean isTypeDate(@NotNull Docstring docstring) {
        String type = docstring.getSingleTag(Tags.TYPE);
        return Types.DATE.equals(type);
    }

    public static boolean isTypeTime(@NotNull Docstring docstring) {
        String type = docstring.getSingleTag(Tags.TYPE);
        return Types.TIME.equals(type);
    }

    public static boolean isVisible(@NotNull Docstring docstring) {
        // equalsIgnoreCase returns false for null, so a missing tag or any text other than false
        // in any letter case, such as "no", leaves the input visible.
        return !"false".equalsIgnoreCase(docstring.getSingleTag(Tags.VISIBILITY));
    }

    public static Double getMin(@NotNull Docstring docstring) {
        String minValue = docstring.getSingleTag(Tags.MIN);
        // Null or blank means no bound; a value that is not a number makes parseDouble throw
        // NumberFormatException, while "1e3" gives 1000.0.
        if (minValue != null && !minValue.isBlank()) {
            return Double.parseDouble(minValue);
        }
        return null;
    }

    public static Double getMax(@NotNull Docstring docstring) {
        String maxValue = docstring.getSingleTag(Tags.MAX);
        // Same rules as getMin: absent or blank gives null.
        if (maxValue != null && !maxValue.isBlank()) {
            return Double.parseDouble(maxValue);
        }
        return null;
    }

    /**
     * Extracts possible enum values and their descriptions from the docstring for user.
     *
     * @param docstring The docstring from which to extract enum values and descriptions.
     * @return An UserEnumOptionsParseResult object containing the list of possible values and their descriptions,
     * or null if the docstring has no enum tags.
     */
    @Nullable
    public static UserEnumOptionsParseResult getEnumOptions(@NotNull Docstring docstring) {
        // Each enum tag occurrence is one option line, kept in tag order.
        List<String> rawStrings = docstring.getTags().get(Tags.ENUM);
        if (rawStrings.isEmpty()) {
            return null;
        }
        List<String> possibleValues = new ArrayList<>(rawStrings.size());
        Map<String, String> descriptions = new HashMap<>();

        for (String line : rawStrings) {
            // Only the first " - " splits: "fast - quick - mode" gives value "fast" and
            // description "quick - mode".
            int sepPos = line.indexOf(" - ");
            // With no separator, or one that ends the line as in "slow - ", the whole line becomes
            // the value and it gets no description.
            if (sepPos == -1 || (sepPos == line.length() - 3)) {
                possibleValues.add(line);
                continue;
            }

            String value = line.substring(0, sepPos);
            String description = line.substring(sepPos + 3);

            possibleValues.add(value);
            // A repeated value appears twice in the list, but the later description replaces the
            // earlier one in the map.
            descriptions.put(value, description);
        }

        // Both collections are wrapped as unmodifiable views, so callers cannot add or remove
        // options.
        return new UserEnumOptionsParseResult(
            Collections.unmodifiableList(possibleValues),
            Collections.unmodifiableMap(descriptions)
        );
    }

    /**
     * Throwing here stops instantiation even through reflection.
     */
    private DocstringUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * Result of parsing a docstring to extract user enum options.
     */
    @Data
    public static final class UserEnumOptionsParseResult {
        @NonNull private final  List<String> possibleValues;
        @NonNull private final Map<String, String> descriptions;
    }
}
