/*
 * Loads a chart configuration from JSON and saves it back, converting between
 * ChartConfigurationDto and the ChartConfiguration model through a ChartConfigurationMapper built
 * with the supplied Indicators. Loading tries the user file first, then the file named by the
 * dxcp.launcher.default.chart.configuration system property. If neither can be read it falls back
 * to an empty ChartConfiguration. All reads and writes share one lenient Gson instance, and its
 * adapter factory turns a failing element into null so the rest of the read can go on.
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

/**
 * Chart configuration api.
 * Load and save configurations.
 */
public class ChartConfigurationApi {
    private static final Logger log = LoggerFactory.getLogger(ChartConfigurationApi.class);
    /**
     * This is a relative path, so it resolves against the process working directory. It is not
     * final, so code can reassign the file that both load and save use.
     */
    public static String USER_CHART_CONFIGURATION_FILE = "chart-configuration.json";
    /**
     * Read once at class initialisation. It is null when the property is not set, and then the
     * no-argument loader returns an empty configuration instead of opening a default file.
     */
    private static final String DEFAULT_CHART_CONFIGURATION_FILE_PATH = System.getProperty("dxcp.launcher.default.chart.configuration");
    /**
     * Lenient mode accepts non-strict JSON. The registered factory wraps the adapters Gson
     * resolves through it, so a bad nested value is logged and read as null instead of aborting
     * the whole document.
     */
    private static final Gson GSON = GsonBuilderFactory.getGsonBuilder()
        .setLenient()
        .registerTypeAdapterFactory(new IgnoreFailureTypeAdapterFactory())
        .create();

    /**
     * An IOException, such as a missing user file, or an IllegalArgumentException falls through to
     * the default file. If the default file fails the same way, the result is an empty
     * configuration.
     */
    public static ChartConfiguration loadChartConfiguration(Indicators indicators) {
        try (var configurationReader = new FileReader(USER_CHART_CONFIGURATION_FILE)) {
            log.trace("Loading user configuration from {}", USER_CHART_CONFIGURATION_FILE);
            // Passing null as the default reader means that a user file parsing to null yields an
            // empty configuration here, not the default file.
            return loadChartConfiguration(indicators, configurationReader, null);
        } catch (IOException | IllegalArgumentException e) {
            // load default dxcp configuration if current user does not have any configuration
            if (DEFAULT_CHART_CONFIGURATION_FILE_PATH == null) {
                log.warn("No default chart configuration is set. Application will start without any configuration be applied");
                return new ChartConfiguration();
            }
            try (var defaultConfigurationReader = new FileReader(DEFAULT_CHART_CONFIGURATION_FILE_PATH)) {
                log.trace("No user chart configuration file found. A default configuration file will be used. Loading {}", DEFAULT_CHART_CONFIGURATION_FILE_PATH);
                return loadDefaultChartConfiguration(indicators, defaultConfigurationReader);
            } catch (IOException | IllegalArgumentException ex) {
                log.warn("Missing {} chart configuration. Application will start without any configuration be applied", DEFAULT_CHART_CONFIGURATION_FILE_PATH);
                return new ChartConfiguration();
            }
        }
    }

    /**
     * Gson returns null for an empty document, and the wrapping adapter returns null when a
     * top-level read fails. In that case the default reader is parsed instead, if one was given.
     * JsonSyntaxException and IllegalArgumentException are logged and produce an empty
     * configuration.
     */
    public static ChartConfiguration loadChartConfiguration(Indicators indicators, Reader chartConfigurationReader, Reader defaultConfigurationReader) {
        try {
            ChartConfigurationDto chartConfigurationDto = GSON.fromJson(new JsonReader(chartConfigurationReader),
                    new TypeToken<ChartConfigurationDto>() {}.getType() //NOSONAR
            );
            if (chartConfigurationDto == null) {
                return defaultConfigurationReader == null ? new ChartConfiguration() : loadDefaultChartConfiguration(indicators, defaultConfigurationReader);
            }
            // A fresh mapper is created per call and bound to the given Indicators.
            ChartConfigurationMapper mapper = new ChartConfigurationMapper(indicators);
            return mapper.mapDtoToEntity(chartConfigurationDto);
        } catch (IllegalArgumentException | JsonSyntaxException e) {
            log.warn("Cannot apply input values. Configuration will not be saved", e);
            return new ChartConfiguration();
        }
    }

    /**
     * Unlike the public overload, this method catches nothing. Failures go to the caller, and the
     * no-argument loader handles IOException and IllegalArgumentException.
     */
    private static ChartConfiguration loadDefaultChartConfiguration(Indicators indicators, Reader defaultChartConfigurationReader) {
        ChartConfigurationDto chartConfigurationDto = GSON.fromJson(new JsonReader(defaultChartConfigurationReader),
            new TypeToken<ChartConfigurationDto>() {}.getType() //NOSONAR
        );
        if (chartConfigurationDto == null) {
            return new ChartConfiguration();
        }
        ChartConfigurationMapper mapper = new ChartConfigurationMapper(indicators);
        return mapper.mapDtoToEntity(chartConfigurationDto);
    }

    /**
     * The JSON is built in memory first, and the file is opened only when some text was produced.
     * Opening a FileWriter truncates the file, so a mapping failure (logged and swallowed by the
     * Appendable overload) leaves the existing file untouched.
     */
    public static void saveChartConfiguration(ChartConfiguration chartConfiguration, Indicators indicators) throws IOException {
        if (chartConfiguration != null) {
            StringBuilder chartConfigurationJson = new StringBuilder();
            saveChartConfiguration(chartConfigurationJson, chartConfiguration, indicators);
            if (chartConfigurationJson.length() == 0) {
                return;
            }
            try (Writer chartConfigurationWriter = new FileWriter(USER_CHART_CONFIGURATION_FILE)) {
                chartConfigurationWriter.append(chartConfigurationJson);
            } catch (IOException e) {
                // The rethrown IOException carries the original write failure as its cause.
                throw new IOException(e);
            }
        } else {
            log.warn("ChartConfiguration cannot be null. Configuration will not be saved");
        }

    }

    /**
     * Maps the model to a DTO and streams the Gson output into any Appendable.
     * IllegalArgumentException and JsonSyntaxException are logged and not rethrown, so the caller
     * sees the call return normally.
     */
    public static void saveChartConfiguration(Appendable chartConfigurationWriter, ChartConfiguration chartConfiguration, Indicators indicators) throws IOException {
        ChartConfigurationMapper mapper = new ChartConfigurationMapper(indicators);
        try {
            ChartConfigurationDto chartConfigurationDto = mapper.mapEntityToDto(chartConfiguration);
            GSON.toJson(chartConfigurationDto, chartConfigurationWriter);
        } catch (IllegalArgumentException | JsonSyntaxException e) {
            log.warn("Cannot apply input values. Configuration will not be saved", e);
        }
    }

    /**
     * Not instantiable; every entry point is static.
     */
    private ChartConfigurationApi() {
    }

    /**
     * Wraps Gson's regular adapter for a type so that a read error is contained at the element
     * where it happens.
     */
    private static class IgnoreFailureTypeAdapterFactory implements TypeAdapterFactory {
        @Override
        public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {

            // getDelegateAdapter skips this factory, so the delegate is the adapter Gson would
            // otherwise use and the wrapping does not recurse into itself.
            TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
            return createCustomTypeAdapter(delegate);
        }

        private static <T> TypeAdapter<T> createCustomTypeAdapter(TypeAdapter<T> delegate) {
           return new TypeAdapter<T>() {
               @Override
               public void write(JsonWriter out, T value) throws IOException {
                   // Writes pass straight through; only reads are guarded.
                   delegate.write(out, value);
               }

               @Override
               public T read(JsonReader in) {
                   // Any exception from the delegate is logged with the current JSON path and
                   // message. The item is then handed to the enclosing adapter as null instead of
                   // propagating.
                   try {
                       return delegate.read(in);
                   } catch (Exception e) {
                       log.warn("Skipped configuration item for path '{}' with error: {}", in.getPath(), e.getMessage());
                       return null;
                   }
               }
           };
       }
    }
}
