/*
 * Supplies a preconfigured Gson builder for reading and writing configuration JSON. It turns on
 * pretty printing and routes the three DTO base types through ModelDtoAdapter. It adds LocalDate
 * and LocalTime adapters and permits NaN and infinite numbers. A builder, not a Gson, is returned
 * so callers can add settings before calling create().
 */
package com.fenvetro.dxchartpro.configuration.utils;

import com.fenvetro.dxchartpro.configuration.chart.adapter.LocalDateAdapter;
import com.fenvetro.dxchartpro.configuration.chart.adapter.LocalTimeAdapter;
import com.fenvetro.dxchartpro.configuration.chart.adapter.ModelDtoAdapter;
import com.fenvetro.dxchartpro.configuration.chart.dto.IndicatorModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.base.PlotGroupSettingsDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.DrawingModelDto;
import com.google.gson.GsonBuilder;

import java.time.LocalDate;
import java.time.LocalTime;

public class GsonBuilderFactory {

    /**
     * The private constructor blocks instantiation, so the class is used only through its static
     * method.
     */
    private GsonBuilderFactory() {
    }

    public static GsonBuilder getGsonBuilder() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setPrettyPrinting();
        // registerTypeAdapter matches the exact type, so only values declared as these base types
        // go through ModelDtoAdapter.
        gsonBuilder.registerTypeAdapter(IndicatorModelDto.class, new ModelDtoAdapter<>());
        gsonBuilder.registerTypeAdapter(DrawingModelDto.class, new ModelDtoAdapter<>());
        gsonBuilder.registerTypeAdapter(PlotGroupSettingsDto.class, new ModelDtoAdapter<>());
        gsonBuilder.registerTypeAdapter(LocalDate.class, new LocalDateAdapter());
        gsonBuilder.registerTypeAdapter(LocalTime.class, new LocalTimeAdapter());
        // Without this, Gson throws IllegalArgumentException when serializing a NaN or infinite
        // double or float.
        gsonBuilder.serializeSpecialFloatingPointValues();

        // A fresh builder is made per call, so one caller's extra settings never affect another's.
        return gsonBuilder;
    }
}
