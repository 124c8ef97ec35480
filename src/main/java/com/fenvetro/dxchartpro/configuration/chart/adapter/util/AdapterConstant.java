/*
 * Holds a registry from names to classes, so that a JSON adapter can pick the concrete DTO type to
 * deserialize into from the name stored under the field given by OBJECT_CLASS_NAME. The registry
 * is filled once in a static initializer when the class is initialized, so lookups see every entry
 * without any setup call. Most keys are the simple class name of a DTO, covering drawing models as
 * well as indicator, symbol, study, volume and settings DTOs, and one class also has an alias key.
 * The class cannot be instantiated and exposes only static members.
 */
package com.fenvetro.dxchartpro.configuration.chart.adapter.util;

import com.fenvetro.dxchartpro.configuration.chart.dto.CloudSettingsDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.IndicatorModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.OhlcSettingsDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.StudyModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.SymbolModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.VolumeModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.base.PlotGroupSettingsDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.ArcModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.ArrowLineModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.ChannelModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.CurveModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.CycleBracketsModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.DatePriceRangeModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.DateRangeModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.DisjointAngleChannelModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.DownArrowModelDto;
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
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.PriceLabelModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.PriceLevelModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.PriceRangeModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.RangeVolumeProfileModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.RayLineModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.RectangleModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.RegressionChannelModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.RegressionTrendModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.TextNoteModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.TimeLevelModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.TrendLineModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.TriangleModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.UpArrowModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.DrawingModelDto;

import java.util.Map;
import java.util.TreeMap;

/**
 * Contains resources which can be used by JSON Adapter.
 */
public class AdapterConstant {

    /**
     * Json field name from which JSON Adapter take value to
     * find corresponding class which will be used for deserialization
     **/
    public final static String OBJECT_CLASS_NAME = "className";

    /**
     * Contains all data transfer classes.
     * key -> class name
     * value -> dto class
     */
    public static Map<String, Class<?>> map = new TreeMap<>();

    static {
        // Keys come from getSimpleName, which drops the package, so two DTOs with the same simple
        // name in different packages would share one key, and the later put would replace the
        // earlier class. The TreeMap orders keys by case-sensitive natural String order, so a
        // lookup must match the stored name exactly, for example "PriceLevelModelDto" and not
        // "pricelevelmodeldto". The base DrawingModelDto is registered too, so an object naming it
        // resolves to the base type rather than a subclass.
        map.put(DrawingModelDto.class.getSimpleName(), DrawingModelDto.class);
        map.put(PriceLevelModelDto.class.getSimpleName(), PriceLevelModelDto.class);
        map.put(TimeLevelModelDto.class.getSimpleName(), TimeLevelModelDto.class);
        map.put(TrendLineModelDto.class.getSimpleName(), TrendLineModelDto.class);
        map.put(ArrowLineModelDto.class.getSimpleName(), ArrowLineModelDto.class);
        // The map is public and not final, so other code can add or replace entries after this
        // initializer runs, and a lookup reflects whatever the map holds at that moment.
        map.put(ExtendedLineModelDto.class.getSimpleName(), ExtendedLineModelDto.class);
        map.put(RayLineModelDto.class.getSimpleName(), RayLineModelDto.class);
        map.put(HorizontalRayModelDto.class.getSimpleName(), HorizontalRayModelDto.class);
        map.put(ChannelModelDto.class.getSimpleName(), ChannelModelDto.class);
        map.put(FlatTopBottomChannelModelDto.class.getSimpleName(), FlatTopBottomChannelModelDto.class);
        map.put(DisjointAngleChannelModelDto.class.getSimpleName(), DisjointAngleChannelModelDto.class);
        map.put(OvalModelDto.class.getSimpleName(), OvalModelDto.class);
        map.put(InscribedOvalModelDto.class.getSimpleName(), InscribedOvalModelDto.class);
        map.put(TextNoteModelDto.class.getSimpleName(), TextNoteModelDto.class);
        map.put(PitchforkModelDto.class.getSimpleName(), PitchforkModelDto.class);
        map.put(FibonacciCirclesModelDto.class.getSimpleName(), FibonacciCirclesModelDto.class);
        map.put(FibRetracementModelDto.class.getSimpleName(), FibRetracementModelDto.class);
        map.put(FibRaysModelDto.class.getSimpleName(), FibRaysModelDto.class);
        map.put(FibonacciSpiralModelDto.class.getSimpleName(), FibonacciSpiralModelDto.class);
        // Non-drawing DTOs share the same map, so any of these names resolves the same way. The
        // order of the puts does not affect lookup, because the TreeMap sorts by key.
        map.put(IndicatorModelDto.class.getSimpleName(), IndicatorModelDto.class);
        map.put(SymbolModelDto.class.getSimpleName(), SymbolModelDto.class);
        map.put(StudyModelDto.class.getSimpleName(), StudyModelDto.class);
        map.put(VolumeModelDto.class.getSimpleName(), VolumeModelDto.class);
        // PlotGroupSettingsDto, CloudSettingsDto and OhlcSettingsDto are settings types rather
        // than models, yet they resolve through the same className lookup as the models.
        map.put(PlotGroupSettingsDto.class.getSimpleName(), PlotGroupSettingsDto.class);
        map.put(CloudSettingsDto.class.getSimpleName(), CloudSettingsDto.class);
        map.put(OhlcSettingsDto.class.getSimpleName(), OhlcSettingsDto.class);
        // Adding a new DTO type anywhere in this block needs only one put with its simple name. A
        // type left out cannot be resolved by name from this map.
        map.put(GainLossLineModelDto.class.getSimpleName(), GainLossLineModelDto.class);
        map.put(CycleBracketsModelDto.class.getSimpleName(), CycleBracketsModelDto.class);
        map.put(RectangleModelDto.class.getSimpleName(), RectangleModelDto.class);
        map.put(TriangleModelDto.class.getSimpleName(), TriangleModelDto.class);
        map.put(RegressionChannelModelDto.class.getSimpleName(), RegressionChannelModelDto.class);
        map.put(RegressionTrendModelDto.class.getSimpleName(), RegressionTrendModelDto.class);
        map.put(ParallelLinesModelDto.class.getSimpleName(), ParallelLinesModelDto.class);
        map.put(FibExtensionsModelDto.class.getSimpleName(), FibExtensionsModelDto.class);
        map.put(FibTimeRatiosModelDto.class.getSimpleName(), FibTimeRatiosModelDto.class);
        map.put(FibTimeExtensionsModelDto.class.getSimpleName(), FibTimeExtensionsModelDto.class);
        map.put(FibTimeSeriesModelDto.class.getSimpleName(), FibTimeSeriesModelDto.class);
        map.put(ArcModelDto.class.getSimpleName(), ArcModelDto.class);
        map.put(CurveModelDto.class.getSimpleName(), CurveModelDto.class);
        map.put(PriceRangeModelDto.class.getSimpleName(), PriceRangeModelDto.class);
        map.put(DateRangeModelDto.class.getSimpleName(), DateRangeModelDto.class);
        map.put(PriceLabelModelDto.class.getSimpleName(), PriceLabelModelDto.class);
        map.put(DatePriceRangeModelDto.class.getSimpleName(), DatePriceRangeModelDto.class);
        // The className this DTO writes is not its simple class name: "RangeVolumeProfileDto" is
        // read back, and the simple name is the key that ModelDtoAdapter looks up when writing.
        // Changing the first key breaks reading configurations written with it.
        map.put("RangeVolumeProfileDto", RangeVolumeProfileModelDto.class);
        // Both keys point at the same class, so a name read as either "RangeVolumeProfileDto" or
        // "RangeVolumeProfileModelDto" yields RangeVolumeProfileModelDto. Removing this second put
        // would leave only the alias key for this class.
        map.put(RangeVolumeProfileModelDto.class.getSimpleName(), RangeVolumeProfileModelDto.class);
        map.put(UpArrowModelDto.class.getSimpleName(), UpArrowModelDto.class);
        // The last put for a key wins, so repeating a key later in this block silently replaces
        // its class instead of failing.
        map.put(DownArrowModelDto.class.getSimpleName(), DownArrowModelDto.class);
    }

    /**
     * The private constructor keeps the class from being instantiated, since all its state is
     * static and is set when the class is initialized.
     */
    private AdapterConstant() {
    }
}
