/*
 * Maps the simple name of each chart DTO class to its Class object, so JSON adapters can choose a
 * concrete type for polymorphic drawing, model and subgraph settings. The table is filled once by
 * the static initializer when the class loads. ModelDtoAdapter uses it both ways: when reading it
 * looks up the value of the className property, and when writing it looks up the part of the
 * runtime class name after the last dot. A type missing from the table makes either path fail
 * through AdapterValidator.
 */
package com.fenvetro.dxchartpro.configuration.chart.adapter.util;

import com.fenvetro.dxchartpro.configuration.chart.dto.CloudSettingsDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.IndicatorModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.OhlcSettingsDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.StudyModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.SymbolModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.VolumeModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.base.PlotGroupSettingsDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.ArrowLineModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.ChannelModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.DisjointAngleChannelModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.ExtendedLineModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.FibRaysModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.FibRetracementModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.FibonacciCirclesModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.FlatTopBottomChannelModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.HorizontalRayModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.InscribedOvalModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.OvalModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.PitchforkModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.PriceLevelModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.RayLineModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.TextNoteModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.TimeLevelModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.TrendLineModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.DrawingModelDto;

import java.util.Map;
import java.util.TreeMap;

public class AdapterConstant {

    /**
     * Name of the JSON property whose string value ModelDtoAdapter uses as a key into map when
     * deserializing, so those values must match the keys below exactly, including case.
     */
    public static final String OBJECT_CLASS_NAME = "className";

    /**
     * Each key must equal its class's own simple name, because serialization derives the key from
     * the runtime class. The TreeMap keeps keys sorted, and a repeated put would replace the
     * earlier entry.
     */
    public static Map<String, Class> map = new TreeMap<>();

    static {
        //drawing
        map.put("DrawingModelDto", DrawingModelDto.class);
        // Each concrete drawing subtype needs its own entry, listed alongside the DrawingModelDto
        // base so that objects of the base type itself also resolve.
        map.put("PriceLevelModelDto", PriceLevelModelDto.class);
        map.put("TimeLevelModelDto", TimeLevelModelDto.class);
        map.put("TrendLineModelDto", TrendLineModelDto.class);
        map.put("ArrowLineModelDto", ArrowLineModelDto.class);
        map.put("ExtendedLineModelDto", ExtendedLineModelDto.class);
        map.put("RayLineModelDto", RayLineModelDto.class);
        map.put("HorizontalRayModelDto", HorizontalRayModelDto.class);
        map.put("ChannelModelDto", ChannelModelDto.class);
        map.put("FlatTopBottomChannelModelDto", FlatTopBottomChannelModelDto.class);
        map.put("DisjointAngleChannelModelDto", DisjointAngleChannelModelDto.class);
        map.put("OvalModelDto", OvalModelDto.class);
        map.put("InscribedOvalModelDto", InscribedOvalModelDto.class);
        map.put("TextNoteModelDto", TextNoteModelDto.class);
        map.put("PitchforkModelDto", PitchforkModelDto.class);
        map.put("FibonacciCirclesModelDto", FibonacciCirclesModelDto.class);
        map.put("FibRetracementModelDto", FibRetracementModelDto.class);
        map.put("FibRaysModelDto", FibRaysModelDto.class);

        //model
        map.put("IndicatorModelDto", IndicatorModelDto.class);
        // Chart model DTOs are resolved the same way as drawings.
        map.put("SymbolModelDto", SymbolModelDto.class);
        map.put("StudyModelDto", StudyModelDto.class);
        map.put("VolumeModelDto", VolumeModelDto.class);

        //subgraph
        map.put("PlotGroupSettingsDto", PlotGroupSettingsDto.class);
        map.put("CloudSettingsDto", CloudSettingsDto.class);
        map.put("OhlcSettingsDto", OhlcSettingsDto.class);
    }
}
