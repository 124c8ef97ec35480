/*
 * Splits a comment text into a description and a multimap of @-tags, built only through parse
 * because the constructor is private. parse cuts the text into lines and hands the same list to
 * parseDescription and parseTags, which read it independently. getSingleTag is the lookup that
 * DocstringUtils builds on.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.utils;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Basic javadoc implementation.
 *
 * <p>Parses comment documentation into description and tags</p>
 */
public class Docstring {

    private static final Logger log = LoggerFactory.getLogger(Docstring.class);

    @NotNull
    private final String description;
    @NotNull
    private final ListMultimap<String, String> tags;

    /**
     * Get single tag value.
     *
     * @throws IllegalStateException if multiple tags present
     */
    @Nullable
    public String getSingleTag(@NotNull String key) {
        // Guava returns an empty list, not null, for a missing key, so the first branch covers
        // absent tags.
        List<String> values = tags.get(key);
        if (values.isEmpty()) {
            return null;
        } else if (values.size() == 1) {
            return values.get(0);
        } else {
            throw new IllegalStateException("Multiple values for tag " + key);
        }
    }

    @NotNull
    public static Docstring parse(@NotNull String text) {
        // Accepts CRLF, LF and CR line endings; String.split drops trailing empty strings, so
        // blank lines at the end vanish.
        List<String> lines = Arrays.asList(text.split("\r\n|\n|\r"));

        return new Docstring(parseDescription(lines), parseTags(lines));
    }

    @NotNull
    private static String parseDescription(@NotNull List<String> lines) {
        // find first and last lines (skip leading and ending empty lines)
        int startIdx = -1;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (!line.isEmpty()) {
                startIdx = i;
                break;
            }
        }

        if (startIdx == -1) {
            return ""; // empty description
        }

        int endIdx = -1;
        // Scanning back from the end skips blank and tag lines, so trailing @-tags never enter the
        // description; tag lines between start and end still do.
        for (int i = lines.size() - 1; i >= startIdx; i--) {
            String line = lines.get(i);
            if (!line.isEmpty() && !line.startsWith("@")) {
                endIdx = i;
                break;
            }
        }

        if (endIdx == -1) {
            return ""; // empty description
        }

        // if the line after the first one is not empty, the description spans multiple lines,
        // otherwise only the first line is taken
        if (startIdx != endIdx && !lines.get(startIdx + 1).isEmpty()) {
            // concatenate multiline descriptions
            Collection<String> toConcatenate = new ArrayList<>(endIdx - startIdx + 1);
            // Lines A, B, then @type Integer give A and B joined by a newline.
            for (int i = startIdx; i <= endIdx; i++) {
                toConcatenate.add(lines.get(i));
            }

            return String.join("\n", toConcatenate);
        } else {
            // Lines A, blank, B give just A, since the blank second line selects this branch.
            return lines.get(startIdx);
        }
    }

    @NotNull
    private static ListMultimap<String, String> parseTags(@NotNull List<String> lines) {
        ListMultimap<String, String> tags;
        tags = ArrayListMultimap.create();

        // Any non-empty line not starting with @ wipes the tags read so far, so the lines @name a,
        // text, @type Color keep only type. Blank lines are ignored.
        for (String line : lines) {
            if (line.startsWith("@")) {
                // The first whitespace run splits name from value, so "@name  fast  ma" gives tag
                // name with value "fast  ma". A bare "@name" has no value and is skipped.
                String[] nameAndVal = line.split("\\s+", 2);
                if (nameAndVal.length != 2) {
                    log.warn("Wrong parameter string: '{}'", line);
                    continue;
                }

                String name = nameAndVal[0].substring(1);
                String value = nameAndVal[1];
                // Repeated tags keep every value in line order, which getSingleTag later rejects.
                tags.put(name, value);
            } else if (!line.isEmpty()) {
                // noise between parameter declaration we see as error in doc string and clear previous parameter declarations
                tags.clear();
            }
        }

        // The immutable copy lets getTags hand out the map without callers changing it.
        return ImmutableListMultimap.copyOf((Multimap<String, String>) tags);
    }

    private Docstring(@NotNull String description, @NotNull ListMultimap<String, String> tags) {
        if (description == null) throw new NullPointerException("description is marked non-null but is null");
        if (tags == null) throw new NullPointerException("tags is marked non-null but is null");
        this.description = description;
        this.tags = tags;
    }

    @NotNull
    public String getDescription() {
        return description;
    }

    @NotNull
    public ListMultimap<String, String> getTags() {
        return tags;
    }
}
