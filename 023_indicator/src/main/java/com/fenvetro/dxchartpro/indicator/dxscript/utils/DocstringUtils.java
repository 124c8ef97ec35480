/*
 * Reads indicator metadata out of a parsed Docstring by tag name. Single-valued tags are fetched
 * through getSingleTag and compared with fixed type names, and enum tag lines are split into
 * values and optional descriptions. Every method is static and reads only its argument, so calls
 * may come in any order.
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
     * Holds the tag keys looked up in a Docstring; the constructor always throws, so the class
     * only serves as a namespace for the constants.
     */
    private static final class Tags {

        private static final String NAME = "name";
        private static final String TYPE = "type";
        private static final String ENUM = "enum";
        private static final String RELATE_TO = "relateTo";
        private static final String DESCRIPTION = "description";
        private static final String VISIBILITY = "visibility";

        final DocstringUtils utils;

        private Tags(DocstringUtils utils) {
            this.utils = utils;
            throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
        }

    }

    /**
     * Type names are compared case-sensitively against the type tag, and each isType method is
     * true only on an exact match, so a missing type tag makes all of them false.
     */
    private static final class Types {

        private static final String COLOR = "Color";
        private static final String INTEGER = "Integer";
        private static final String POSITIVE_INTEGER = "PositiveInteger";
        private static final String POSITIVE_DOUBLE = "PositiveDouble";
        private static final String DATE = "Date";
        private static final String TIME = "Time";

        final DocstringUtils utils;

        private Types(DocstringUtils utils) {
            this.utils = utils;
            throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
        }

    }

    public static @Nullable String getName(@NotNull Docstring docstring) {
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

    /**
     * A missing visibility tag counts as visible; only the text false in any letter case, such as
     * FALSE, hides the input.
     */
    public static boolean isVisible(@NotNull Docstring docstring) {
        return !"false".equalsIgnoreCase(docstring.getSingleTag(Tags.VISIBILITY));
    }

    /**
     * Returns null when the enum tag has no lines. Otherwise each line becomes one possible value
     * in its original order with duplicates kept, while the descriptions map keeps the last
     * description seen for a repeated value.
     */
    public static @Nullable UserEnumOptionsParseResult getEnumOptions(@NotNull Docstring docstring) {
        List<String> rawStrings = docstring.getTags().get(Tags.ENUM);
        if (rawStrings.isEmpty()) {
            return null;
        }
        final List<String> possibleValues = new ArrayList<>(rawStrings.size());
        final Map<String, String> descriptions = new HashMap<>();

        for (String line : rawStrings) {
            // Only the first " - " splits a line, so "SMA - Simple - fast" gives value SMA and
            // description "Simple - fast". A line without the separator, or one ending in it like
            // "SMA - ", is kept whole as a value with no description.
            int sepPos = line.indexOf(" - ");
            if (sepPos == -1 || sepPos == line.length() - 3) {
                possibleValues.add(line);
                continue;
            }
            String value = line.substring(0, sepPos);
            String description = line.substring(sepPos + 3);
            possibleValues.add(value);
            descriptions.put(value, description);
        }

        // Both collections are wrapped read-only, so callers cannot alter the parsed options
        // through the result.
        return new UserEnumOptionsParseResult(
                Collections.unmodifiableList(possibleValues),
                Collections.unmodifiableMap(descriptions)
        );
    }

    private DocstringUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * Lombok generates getters, equals, hashCode, toString and a constructor that rejects null for
     * either field.
     */
    @Data
    public static final class UserEnumOptionsParseResult {

        private final @NonNull List<String> possibleValues;
        private final @NonNull Map<String, String> descriptions;

    }

}
