/*
 * Provides pure string functions for scripts: length, case conversion, literal replacement,
 * splitting into a script array, substrings, and conversion between strings and numbers.
 * Out-of-range substring positions and unparsable numbers yield an empty string or NaN instead of
 * an exception. Number-to-string conversion uses either one shared default DecimalFormat, locked
 * while in use, or DecimalFormat instances built from the caller's pattern and cached per
 * environment UUID. clear() drops the cache for one environment.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions;

import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.environments.DxScriptEnvironment;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays.ArrayItemString;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays.ScriptArrayString;
import com.fenvetro.dxsp.ji.Ctx;
import com.fenvetro.dxsp.ji.Fun;
import com.fenvetro.dxsp.ji.FunContext;
import com.fenvetro.dxsp.ji.In;
import com.google.common.annotations.VisibleForTesting;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static com.fenvetro.dxsp.type.FunKind.PURE;

/**
 * String functions module.
 */
public final class ModuleStr {

    private static final String MODULE_NAME = "str";

    /**
     * Prints up to ten fractional digits with no trailing zeros, so 2.0 becomes "2" and 1.50
     * becomes "1.5".
     */
    private static final String DEFAULT_DOUBLE_FORMAT = "#.##########";
    private static final Format DEFAULT_DECIMAL_FORMAT = new DecimalFormat(DEFAULT_DOUBLE_FORMAT);

    /**
     * The outer key is the environment UUID and the inner key is the format pattern; entries stay
     * until clear() is called for that UUID.
     */
    @VisibleForTesting
    static final Map<UUID, Map<String, Format>> FORMATS_CACHE = new ConcurrentHashMap<>();

    @Fun(
        kind = PURE,
        module = MODULE_NAME,
        name = "length",
        doc = "Returns a number corresponding to the amount of chars in the string."
    )
    public static double length(@In(name = "string") String str) {
        return str.length();
    }

    @Fun(
        kind = PURE,
        module = MODULE_NAME,
        name = "lower",
        doc = "Returns a new string with all letters converted to lowercase."
    )
    public static String lower(@In(name = "source") String source) {
        return source.toLowerCase();
    }

    @Fun(
        kind = PURE,
        module = MODULE_NAME,
        name = "replace_all",
        doc = "Replaces each occurrence of the target string in the source string with the replacement string."
    )
    public static String replaceAll(
        @In(name = "source") String source,
        @In(name = "target") String target,
        @In(name = "replacement") String replacement)
    {
        // String.replace matches the target literally, not as a regular expression.
        return source.replace(target, replacement);
    }

    @Fun(
        kind = PURE,
        module = MODULE_NAME,
        name = "split",
        doc = "Divides a string into an array of substrings and returns the created array object."
    )
    public static ScriptArrayString split(@In(name = "string") String str, @In(name = "separator") String separator) {
        List<String> tokens = new ArrayList<>();
        // Empty pieces between separators are dropped, but the tail after the last separator is
        // always added, so "a,,b," split by "," gives "a", "b" and "".
        if (!separator.isEmpty()) {
            int start = 0;
            while (true) {
                final int index = str.indexOf(separator, start);
                if (index == -1)
                    break;
                final String part = str.substring(start, index);
                if (!part.isEmpty())
                    tokens.add(part);
                start = index + separator.length();
            }
            tokens.add(str.substring(start));
        }
        else {
            // An empty separator yields one token per char, so an empty string then yields an
            // empty array.
            for (char ch : str.toCharArray()) {
                tokens.add(String.valueOf(ch));
            }
        }
        return new ScriptArrayString(tokens, ArrayItemString.UNDEFINED);
    }

    @Fun(
        kind = PURE,
        module = MODULE_NAME,
        name = "substring",
        doc = "Returns a new string that is a substring of the `source` string."
    )
    public static String substring(@In(name = "source") String source, @In(name = "begin_pos") double beginPos) {
        try {
            // The cast truncates toward zero and maps NaN to 0, so ("abc", 1.9) gives "bc"; a
            // negative or too-large start gives "".
            return source.substring((int) beginPos);
        } catch (IndexOutOfBoundsException iob) {
            return "";
        }
    }

    @Fun(
        kind = PURE,
        module = MODULE_NAME,
        name = "substring",
        doc = "Returns a new string that is a substring of the `source` string."
    )
    public static String substring(
        @In(name = "source") String source,
        @In(name = "begin_pos") double beginPos,
        @In(name = "end_pos") double endPos)
    {
        try {
            // A NaN end means up to the end of the string; an end before the start or past the
            // length makes substring throw, and the method then returns "".
            return source.substring((int) beginPos, Double.isNaN(endPos) ? source.length() : (int) endPos);
        } catch (IndexOutOfBoundsException iob) {
            return "";
        }
    }

    @Fun(
        kind = PURE,
        module = MODULE_NAME,
        name = "tonumber",
        doc = "Converts a value represented in `string` to its 'float' equivalent."
    )
    public static double toNumber(@In(name = "string") String str) {
        try {
            // Double.parseDouble ignores surrounding whitespace; text that does not parse, and
            // null, both give NaN.
            return Double.parseDouble(str);
        }
        catch (NumberFormatException | NullPointerException e) {
            return Double.NaN;
        }
    }

    @Fun(
        kind = PURE,
        module = MODULE_NAME,
        name = "tostring",
        doc = "Returns the string representation of the `value` argument."
    )
    public static String toString(@In(name = "value") double value) {
        if (Double.isNaN(value)) {
            return "NaN";
        }

        // DecimalFormat is not thread-safe, so the shared instance is locked for each call.
        synchronized (DEFAULT_DECIMAL_FORMAT) {
            return DEFAULT_DECIMAL_FORMAT.format(value);
        }
    }

    @Fun(
        kind = PURE,
        module = MODULE_NAME,
        name = "tostring",
        doc = "Returns the string representation of the `value` argument using the passed format string."
    )
    public static String toString(
        @Ctx FunContext context, @In(name = "value") double value, @In(name = "format") String format)
    {
        if (Double.isNaN(value)) {
            return "NaN";
        }

        DxScriptEnvironment env = (DxScriptEnvironment) context.getEnv();
        // Without an environment there is no cache key, and the result is an empty string; an
        // invalid pattern makes the DecimalFormat constructor throw IllegalArgumentException,
        // which is not caught here.
        return (env == null) ? "" : getFormatter(env.getUuid(), format).format(value);
    }

    @Fun(
        kind = PURE,
        module = MODULE_NAME,
        name = "upper",
        doc = "Returns a new string with all letters converted to uppercase."
    )
    public static String upper(@In(name = "source") String source) {
        return source.toUpperCase();
    }

    private static Format getFormatter(UUID indicatorUuid, String format) {
        // computeIfAbsent builds each map and each DecimalFormat once, and later calls with the
        // same UUID and pattern reuse them.
        Map<String, Format> formatsCache = FORMATS_CACHE.computeIfAbsent(indicatorUuid, f -> new HashMap<>());
        return formatsCache.computeIfAbsent(format, f -> new DecimalFormat(format));
    }

    public static void clear(UUID indicatorUuid) {
        FORMATS_CACHE.remove(indicatorUuid);
    }

    private ModuleStr() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
