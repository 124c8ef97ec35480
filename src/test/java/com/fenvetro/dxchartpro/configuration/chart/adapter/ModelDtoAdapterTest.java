/*
 * Writes DTOs with the Gson from GsonBuilderFactory and reads them back, checking that entries
 * held through a base type keep their concrete classes. These are every concrete drawing DTO
 * registered in AdapterConstant.map, a symbol model and a study in a pane, and cloud and OHLC plot
 * group settings. It also checks the text form of date and time inputs and that an unregistered
 * class name makes reading fail. The final rewrite of the read object must match the first JSON
 * exactly.
 */
package com.fenvetro.dxchartpro.configuration.chart.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fenvetro.dxchartpro.configuration.chart.adapter.util.AdapterConstant;
import com.fenvetro.dxchartpro.configuration.chart.dto.ChartConfigurationDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.ChartlessIndicatorSubscriptionDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.CloudSettingsDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.IndicatorModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.OhlcSettingsDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.StudyModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.SubgraphModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.SymbolModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.DrawingModelDto;
import com.fenvetro.dxchartpro.configuration.utils.GsonBuilderFactory;
import com.google.gson.Gson;
import java.lang.reflect.Modifier;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class ModelDtoAdapterTest {
    private final Gson gson = GsonBuilderFactory.getGsonBuilder().create();

    @Test
    void everyRegisteredDrawingAndSettingComesBackAsItsOwnClass() throws Exception {
        List<DrawingModelDto> drawings = new ArrayList<>();
        // Takes every non-abstract drawing DTO class in the registry and builds it through a
        // public no-argument constructor, so a class added there is tested too.
        for (Class<?> type : AdapterConstant.map.values()) {
            if (DrawingModelDto.class.isAssignableFrom(type) && !Modifier.isAbstract(type.getModifiers())) {
                drawings.add((DrawingModelDto) type.getConstructor().newInstance());
            }
        }
        StudyModelDto study = new StudyModelDto();
        // Two different settings classes in one map, so the class must be chosen per entry.
        study.setPlotGroupSettings(Map.of("cloud", new CloudSettingsDto(), "ohlc", new OhlcSettingsDto("BAR")));
        ChartlessIndicatorSubscriptionDto subscription = new ChartlessIndicatorSubscriptionDto();
        // The test expects these back as strings: the date in LocalDateAdapter.FORMATTER's format,
        // and the time cut to hours and minutes, so 09:30:15 returns as 09:30.
        subscription.setInputValues(Map.of("from", LocalDate.of(2021, 3, 4), "at", LocalTime.of(9, 30, 15)));
        study.setChartlessIndicatorSubscriptionDto(subscription);
        ChartConfigurationDto configuration = new ChartConfigurationDto();
        configuration.setDrawingModels(Map.of("AAPL", drawings));
        // Both entries are typed only as IndicatorModelDto in the array, so reading must restore
        // each concrete class; the two nulls are passed as given.
        configuration.setSubgraphModels(new SubgraphModelDto[]{
                new SubgraphModelDto(new IndicatorModelDto[]{new SymbolModelDto("CANDLE"), study}, null, null)});

        String json = gson.toJson(configuration);
        ChartConfigurationDto read = gson.fromJson(json, ChartConfigurationDto.class);

        List<DrawingModelDto> readDrawings = read.getDrawingModels().get("AAPL");
        assertEquals(drawings.size(), readDrawings.size());
        for (int i = 0; i < drawings.size(); i++) {
            // Same count, same order and the same concrete class for every drawing.
            assertEquals(drawings.get(i).getClass(), readDrawings.get(i).getClass());
        }
        IndicatorModelDto[] indicators = read.getSubgraphModels()[0].getIndicatorModels();
        assertInstanceOf(SymbolModelDto.class, indicators[0]);
        StudyModelDto readStudy = (StudyModelDto) indicators[1];
        assertInstanceOf(CloudSettingsDto.class, readStudy.getPlotGroupSettings().get("cloud"));
        assertEquals("BAR", ((OhlcSettingsDto) readStudy.getPlotGroupSettings().get("ohlc")).getOhlRepresentation());
        Map<String, ?> inputs = readStudy.getChartlessIndicatorSubscriptionDto().getInputValues();
        assertEquals(LocalDate.of(2021, 3, 4), LocalDate.parse((String) inputs.get("from"), LocalDateAdapter.FORMATTER));
        assertEquals("09:30", inputs.get("at"));
        // Writing the read object again must give identical JSON, so nothing was lost or altered
        // on the way.
        assertEquals(json, gson.toJson(read));
    }

    @Test
    void unknownClassNameIsRejected() {
        // className selects the DTO class, and this name is not in the registry.
        String json = "{\"drawingModels\": {\"AAPL\": [{\"className\": \"SpiralOfDoomModelDto\"}]}}";
        RuntimeException exception = assertThrows(RuntimeException.class,
                () -> gson.fromJson(json, ChartConfigurationDto.class));
        // The test expects a RuntimeException whose message names the unknown class.
        assertEquals("Unknown class: SpiralOfDoomModelDto", exception.getMessage());
    }
}
