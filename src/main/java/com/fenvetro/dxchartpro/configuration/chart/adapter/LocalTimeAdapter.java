/*
 * Writes LocalTime values to JSON as hour-and-minute strings. Only serialization is provided, so
 * reading such strings back needs another adapter.
 */
package com.fenvetro.dxchartpro.configuration.chart.adapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

public class LocalTimeAdapter implements JsonSerializer<LocalTime> {

    public static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("HH:mm");

    @Override
    public JsonElement serialize(LocalTime time, Type type, JsonSerializationContext jsonSerializationContext) {
        // Seconds and smaller units are dropped, so 09:05:30 becomes "09:05".
        return new JsonPrimitive(time.format(FORMATTER));
    }
}
