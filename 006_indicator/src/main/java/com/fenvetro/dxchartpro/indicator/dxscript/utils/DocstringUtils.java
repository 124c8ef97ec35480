/*
 * Reads typed facts out of a parsed Docstring: the name, relateTo and description tags as strings,
 * whether the type tag equals one of a fixed set of type words, and the enum tag lines split into
 * values and descriptions. Each single-value reader goes through Docstring.getSingleTag, so a
 * missing tag yields null or false and a tag given twice throws IllegalStateException. The nested
 * Tags and Types classes hold the exact tag keys and type words that the lookups compare against.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DocstringUtils {

    private DocstringUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * Get param name from docstring
     *
     * @return null if name not found
     * @throws IllegalStateException if multiple tags present
     */
    @Nullable
    public static String getName(@NotNull Docstring docstring) {
        // try to get inputName by name (docstring inputName)
        final String name = docstring.getSingleTag(Tags.NAME);
        return name;
    }

    /**
     * @throws IllegalStateException if multiple tags present
     */
    public static boolean isTypeColor(@NotNull Docstring docstring) {
        // The comparison is case-sensitive and null-safe, so a missing type tag or a value such as
        // color gives false.
        final String type = docstring.getSingleTag(Tags.TYPE);
        return Types.COLOR.equals(type);
    }

    /**
     * @throws IllegalStateException if multiple tags present
     */
    @Nullable
    public static String getRelateTo(@NotNull Docstring docstring) {
        return docstring.getSingleTag(Tags.RELATE_TO);
    }

    /**
     * @throws IllegalStateException if multiple tags present
     */
    @Nullable
    public static String getDescription(@NotNull Docstring docstring) {
        return docstring.getSingleTag(Tags.DESCRIPTION);
    }

    /**
     * @throws IllegalStateException if multiple tags present
     */
    public static boolean isTypeInteger(@NotNull Docstring docstring) {
        final String type = docstring.getSingleTag(Tags.TYPE);
        return Types.INTEGER.equals(type);
    }

    /**
     * @throws IllegalStateException if multiple tags present
     */
    public static boolean isTypePositiveInteger(@NotNull Docstring docstring) {
        final String type = docstring.getSingleTag(Tags.TYPE);
        return Types.POSITIVE_INTEGER.equals(type);
    }

    /**
     * @throws IllegalStateException if multiple tags present
     */
    public static boolean isTypeDate(@NotNull Docstring docstring) {
        final String type = docstring.getSingleTag(Tags.TYPE);
        return Types.DATE.equals(type);
    }

    /**
     * @throws IllegalStateException if multiple tags present
     */
    public static boolean isTypeTime(@NotNull Docstring docstring) {
        final String type = docstring.getSingleTag(Tags.TYPE);
        return Types.TIME.equals(type);
    }

    /**
     * @return null if docstring doesn't contains enum description
     */
    @Nullable
    public static UserEnumOptionsParseResult getEnumOptions(@NotNull Docstring docstring) {
        // A Guava ListMultimap returns an empty list rather than null for an absent key, so a
        // docstring without enum tags reaches the null return.
        final List<String> rawStrings = docstring.getTags().get(Tags.ENUM);
        if (rawStrings.isEmpty()) {
            return null;
        }

        List<String> possibleValues = new ArrayList<>(rawStrings.size());
        Map<String, String> descriptions = new HashMap<>();

        for (String line : rawStrings) {
            // Only the first " - " splits the line, so "fast - Quick - mode" gives value fast and
            // description "Quick - mode". The separator needs a space on each side, so "a-b" is
            // kept whole as a value.
            final int sepPos = line.indexOf(" - ");
            // A line ending in the separator, such as "slow - " (separator at 4, length 7), is
            // kept whole, separator included, as a value with no description entry.
            if (sepPos == -1 || sepPos == line.length() - 3) {
                // there's no separator or value is empty
                possibleValues.add(line);
                continue;
            }

            // A line starting with the separator yields an empty value. A repeated value is added
            // to the list twice, while the map keeps its later description.
            String value = line.substring(0, sepPos);
            String description = line.substring(sepPos + 3);
            possibleValues.add(value);
            descriptions.put(value, description);
        }

        // Both collections are wrapped read-only, so callers get the values in parsed order and
        // cannot alter the result.
        return new UserEnumOptionsParseResult(Collections.unmodifiableList(possibleValues),
                Collections.unmodifiableMap(descriptions));
    }

    /**
     * Result from parsing input enum options from docstring
     */
    public static final class UserEnumOptionsParseResult {
        /**
         * Enum values in tag order, including those without a description.
         */
        @NonNull
        private final List<String> possibleValues;
        /**
         * Maps each value that had text after the separator to that text.
         */
        @NonNull
        private final Map<String, String> descriptions;

        /**
         * Rejects null arguments with NullPointerException and stores the given collections
         * without copying them.
         */
        public UserEnumOptionsParseResult(@NonNull List<String> possibleValues, @NonNull Map<String, String> descriptions) {
            if (possibleValues == null) throw new NullPointerException("possibleValues is marked non-null but is null");
            if (descriptions == null) throw new NullPointerException("descriptions is marked non-null but is null");
            this.possibleValues = possibleValues;
            this.descriptions = descriptions;
        }

        @NonNull
        public List<String> getPossibleValues() {
            return this.possibleValues;
        }

        @NonNull
        public Map<String, String> getDescriptions() {
            return this.descriptions;
        }

        /**
         * Equality is by content: the value lists must match in order, while the description maps
         * compare as plain maps.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof UserEnumOptionsParseResult)) return false;
            final UserEnumOptionsParseResult other = (UserEnumOptionsParseResult) o;
            final Object this$possibleValues = this.getPossibleValues();
            final Object other$possibleValues = other.getPossibleValues();
            if (this$possibleValues == null ? other$possibleValues != null : !this$possibleValues.equals(other$possibleValues)) {
                return false;
            }
            final Object this$descriptions = this.getDescriptions();
            final Object other$descriptions = other.getDescriptions();
            if (this$descriptions == null ? other$descriptions != null : !this$descriptions.equals(other$descriptions)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Combines the two collection hashes from the same fields equals uses, so equal
            // results hash alike.
            final int PRIME = 59;
            int result = 1;
            final Object $possibleValues = this.getPossibleValues();
            result = result * PRIME + ($possibleValues == null ? 43 : $possibleValues.hashCode());
            final Object $descriptions = this.getDescriptions();
            result = result * PRIME + ($descriptions == null ? 43 : $descriptions.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "DocstringUtils.UserEnumOptionsParseResult(possibleValues=" + this.getPossibleValues() + ", descriptions=" + this.getDescriptions() + ")";
        }
    }

    /**
     * Tag keys as they appear after the @ in the docstring; lookups match them exactly.
     */
    private static final class Tags {
        private static final String NAME = "name";
        private static final String TYPE = "type";
        private static final String ENUM = "enum";
        private static final String RELATE_TO = "relateTo";
        private static final String DESCRIPTION = "description";

        private Tags() {
            throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
        }
    }

    /**
     * Type words compared case-sensitively with the type tag value.
     */
    private static final class Types {
        private static final String COLOR = "Color";
        private static final String INTEGER = "Integer";
        private static final String POSITIVE_INTEGER = "PositiveInteger";
        private static final String DATE = "Date";
        private static final String TIME = "Time";

        private Types() {
            throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
        }
    }
}
