/*
 * Writes a LocalDate as a JSON string in year-month-day form and shares the pattern so readers
 * parse with the same format.
 */
package com.fenvetro.dxchartpro.configuration.chart.adapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * Only serializes; the strings are parsed back with FORMATTER by their readers.
 */
public class LocalDateAdapter implements JsonSerializer<LocalDate> {

    /**
     * Four-digit year, two-digit month and two-digit day, joined by hyphens; public so parsing and
     * writing cannot drift apart.
     */
    public static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    @Override
    public JsonElement serialize(LocalDate date, Type type, JsonSerializationContext jsonSerializationContext) {
        // The result is a JSON string primitive, not an object of date fields.
        return new JsonPrimitive(date.format(FORMATTER));
    }
}
