/*
 * Loads a chart configuration from JSON and saves one back to the user file. Loading tries the
 * user file, then an optional default file, then falls back to an empty configuration. In both
 * directions the ChartConfiguration model is mapped to and from ChartConfigurationDto by a
 * ChartConfigurationMapper built from the supplied Indicators. All parsing and writing share one
 * lenient Gson instance. Its adapter factory turns any error while reading a value into null, so a
 * damaged entry drops only that entry instead of failing the whole load.
 */
package com.fenvetro.dxchartpro.configuration.chart;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartConfigurationDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.ChartConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.utils.GsonBuilderFactory;
import com.fenvetro.dxchartpro.indicator.api.Indicators;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChartConfigurationApi {

    private static final Logger log = LoggerFactory.getLogger(ChartConfigurationApi.class);

    /**
     * Relative name, so it resolves against the process working directory; it is read on every
     * load and save, so reassigning it redirects both.
     */
    public static String USER_CHART_CONFIGURATION_FILE = "chart-configuration.json";

    /**
     * Null when the system property is unset; the loader then starts with an empty configuration.
     */
    public static final String DEFAULT_CHART_CONFIGURATION_FILE_PATH = System.getProperty("dxcp.launcher.default.chart.configuration");

    /**
     * Lenient mode accepts non-standard JSON such as comments or unquoted names, and the
     * failure-ignoring factory wraps the adapter of every type Gson resolves, nested ones
     * included.
     */
    private static final Gson GSON = GsonBuilderFactory.getGsonBuilder()
            .setLenient()
            .registerTypeAdapterFactory(new IgnoreFailureTypeAdapterFactory())
            .create();

    /**
     * Here it is mostly opening the user file that fails, because the three-argument overload
     * handles parse errors itself and returns an empty configuration; a malformed or empty user
     * file therefore yields an empty configuration without trying the default file, since no
     * default reader is passed.
     */
    public static ChartConfiguration loadChartConfiguration(Indicators indicators) {
        try (Reader configurationReader = new FileReader(USER_CHART_CONFIGURATION_FILE)) {
            log.trace("Loading user configuration from {}", USER_CHART_CONFIGURATION_FILE);
            return loadChartConfiguration(indicators, configurationReader, null);
        } catch (IOException | IllegalArgumentException e) {
            if (DEFAULT_CHART_CONFIGURATION_FILE_PATH == null) {
                log.warn("Missing {} chart configuration. Application will start without any configuration be applied", DEFAULT_CHART_CONFIGURATION_FILE_PATH);
                return new ChartConfiguration();
            }
            // Only IOException and IllegalArgumentException are caught around the default file, so
            // other runtime exceptions from parsing or mapping it reach the caller.
            try (Reader defaultConfigurationReader = new FileReader(DEFAULT_CHART_CONFIGURATION_FILE_PATH);) {
                log.trace("No user chart configuration file found. A default configuration file will be used. Loading {}", DEFAULT_CHART_CONFIGURATION_FILE_PATH);
                return loadDefaultChartConfiguration(indicators, defaultConfigurationReader);
            } catch (IOException | IllegalArgumentException ex) {
                log.warn("Missing {} chart configuration. Application will start without any configuration be applied", DEFAULT_CHART_CONFIGURATION_FILE_PATH);
                return new ChartConfiguration();
            }
        }
    }

    /**
     * A null result, from an empty document or from the root value being skipped by the
     * failure-ignoring adapter, is the only case where the optional default reader is consulted;
     * any other parse result is mapped as it is.
     */
    public static ChartConfiguration loadChartConfiguration(Indicators indicators, Reader chartConfigurationReader, Reader defaultConfgirationReader) {
        try {
            ChartConfigurationDto chartConfigurationDto = GSON.fromJson(new JsonReader(chartConfigurationReader), new TypeToken<ChartConfigurationDto>() {}.getType());
            if (chartConfigurationDto == null) {
                if (defaultConfgirationReader == null) {
                    return new ChartConfiguration();
                }
                return loadDefaultChartConfiguration(indicators, defaultConfgirationReader);
            }
            ChartConfigurationMapper mapper = new ChartConfigurationMapper(indicators);
            return mapper.mapDtoToEntity(chartConfigurationDto);
        } catch (IllegalArgumentException | JsonSyntaxException e) {
            // If mapping throws IllegalArgumentException, the whole result is discarded too, not
            // just the offending value.
            log.warn("Cannot apply input values. Configuration will not be loaded", e);
            return new ChartConfiguration();
        }
    }

    /**
     * Unlike the overload above, this catches nothing itself, so parse and mapping exceptions
     * propagate to the caller; a null parse result gives an empty configuration.
     */
    public static ChartConfiguration loadDefaultChartConfiguration(Indicators indicators, Reader reader) {
        ChartConfigurationDto chartConfigurationDto = GSON.fromJson(new JsonReader(reader), new TypeToken<ChartConfigurationDto>() {}.getType());
        if (chartConfigurationDto == null) {
            return new ChartConfiguration();
        }
        ChartConfigurationMapper mapper = new ChartConfigurationMapper(indicators);
        return mapper.mapDtoToEntity(chartConfigurationDto);
    }

    /**
     * A null configuration is logged and ignored, leaving any existing user file untouched.
     */
    public static void saveChartConfiguration(ChartConfiguration chartConfiguration, Indicators indicators) throws IOException {
        if (chartConfiguration != null) {
            // The content is rendered fully into memory before the file is opened, because
            // FileWriter truncates on open; a mapping or serialization failure therefore leaves
            // the previous file intact.
            StringBuilder chartConfigurationContent = new StringBuilder();
            saveChartConfiguration(chartConfigurationContent, chartConfiguration, indicators);
            try (Writer chartConfigurationWriter = new FileWriter(USER_CHART_CONFIGURATION_FILE)) {
                chartConfigurationWriter.write(chartConfigurationContent.toString());
            } catch (IOException e) {
                throw new IOException(e);
            }
        } else {
            log.warn("ChartConfiguration cannot be null. Configuration will not be saved");
        }
    }

    /**
     * Mapping and serialization errors are logged and rethrown as IOException; the target may be
     * left partly written.
     */
    public static void saveChartConfiguration(Appendable chartConfigurationWriter, ChartConfiguration chartConfiguration, Indicators indicators) throws IOException {
        ChartConfigurationMapper mapper = new ChartConfigurationMapper(indicators);
        try {
            ChartConfigurationDto chartConfigurationDto = mapper.mapEntityToDto(chartConfiguration);
            GSON.toJson(chartConfigurationDto, chartConfigurationWriter);
        } catch (IllegalArgumentException | JsonSyntaxException e) {
            log.warn("Cannot apply input values. Configuration will not be saved", e);
            throw new IOException(e);
        }
    }

    /**
     * Static-only utility; no instances.
     */
    private ChartConfigurationApi() {
    }

    /**
     * Custom type adapter will "ignore" all exceptions
     * and will assign "null" instead of item that caused error.
     * The skipped item is logged with WARN severity.
     */
    public static class IgnoreFailureTypeAdapterFactory implements TypeAdapterFactory {

        @Override
        public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            // getDelegateAdapter skips this factory and returns the adapter Gson would otherwise
            // use, so the wrapper does not end up wrapping itself endlessly.
            TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
            return createCustomTypeAdapter(delegate);
        }

        private static <T> TypeAdapter<T> createCustomTypeAdapter(TypeAdapter<T> delegate) {
            return new TypeAdapter<>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    // Writing passes straight through; only reading is made tolerant.
                    delegate.write(out, value);
                }

                @Override
                public T read(JsonReader in) {
                    try {
                        return delegate.read(in);
                    } catch (Exception e) {
                        // The reader's path at the moment of failure is logged so the skipped
                        // entry can be located, and null is handed back to whichever adapter asked
                        // for this value.
                        log.warn("Skipped configuration item for path '{}' with error: {}", in.getPath(), e.getMessage());
                        return null;
                    }
                }
            };
        }
    }
}
