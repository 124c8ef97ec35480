/*
 * Holds a fixed lookup table from simple class-name strings to chart DTO classes. The static
 * initializer fills the table once, when the class is first initialized. Code that has a type's
 * name as text can resolve it to a Class through this table. A companion constant holds the
 * literal className. The table mixes drawing models with indicator, symbol, study, volume and
 * settings DTOs, so one lookup covers all of them.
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
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.CycleBracketsModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.DisjointAngleChannelModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.ExtendedLineModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.FibExtensionsModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.FibRaysModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.FibRetracementModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.FibTimeExtensionsModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.FibTimeRatiosModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.FibTimeSeriesModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.FibonacciCirclesModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.FibonacciSpiralModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.FlatTopBottomChannelModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.GainLossLineModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.HorizontalRayModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.InscribedOvalModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.OvalModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.ParallelLinesModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.PitchforkModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.PriceLevelModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.RayLineModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.RectangleModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.RegressionChannelModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.TextNoteModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.TimeLevelModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.TrendLineModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.TriangleModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.DrawingModelDto;

import java.util.Map;
import java.util.TreeMap;

/**
 * All members are static, and the table is complete before any static access returns, because the
 * initializer runs during class initialization.
 */
public class AdapterConstant {
    /**
     * Single definition of the literal className, so every user spells it the same way.
     */
    public static final String OBJECT_CLASS_NAME = "className";


    /**
     * A TreeMap keeps keys in alphabetical order, so iteration ignores the order of the put calls
     * below. A get for an unknown name returns null. A null key throws NullPointerException,
     * because TreeMap compares String keys by their natural order.
     */
    public static Map<String, Class<?>> map = new TreeMap<>();

    static {
        // Every key equals the simple name of the class it maps to; for example, the string
        // DrawingModelDto maps to DrawingModelDto.class. A repeated key would replace the earlier
        // entry without any error. The base drawing type is registered too, so it resolves like
        // its subclasses.
        map.put("DrawingModelDto", DrawingModelDto.class);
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
        map.put("FibonacciSpiralModelDto", FibonacciSpiralModelDto.class);
        // Non-drawing DTOs are mixed in with the drawing ones, so names must be unique across all
        // groups.
        map.put("IndicatorModelDto", IndicatorModelDto.class);
        map.put("SymbolModelDto", SymbolModelDto.class);
        map.put("StudyModelDto", StudyModelDto.class);
        map.put("VolumeModelDto", VolumeModelDto.class);
        map.put("PlotGroupSettingsDto", PlotGroupSettingsDto.class);
        map.put("CloudSettingsDto", CloudSettingsDto.class);
        map.put("OhlcSettingsDto", OhlcSettingsDto.class);
        map.put("GainLossLineModelDto", GainLossLineModelDto.class);
        map.put("CycleBracketsModelDto", CycleBracketsModelDto.class);
        map.put("RectangleModelDto", RectangleModelDto.class);
        map.put("TriangleModelDto", TriangleModelDto.class);
        map.put("RegressionChannelModelDto", RegressionChannelModelDto.class);
        map.put("ParallelLinesModelDto", ParallelLinesModelDto.class);
        map.put("FibExtensionsModelDto", FibExtensionsModelDto.class);
        map.put("FibTimeRatiosModelDto", FibTimeRatiosModelDto.class);
        map.put("FibTimeExtensionsModelDto", FibTimeExtensionsModelDto.class);
        // A new DTO type needs its own put here, or a lookup for its name returns null.
        map.put("FibTimeSeriesModelDto", FibTimeSeriesModelDto.class);
    }

    /**
     * Private, so the holder is never instantiated and is used only through its static members.
     */
    private AdapterConstant() {
    }
}
