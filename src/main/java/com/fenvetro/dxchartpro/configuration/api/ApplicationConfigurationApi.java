/*
 * Loads the application configuration from JSON with Gson and answers queries about blacklisted
 * indicators. Shared static state holds a reader and the parsed result. By default the reader
 * opens the file named by a system property. readBlacklistedIndicators loads the configuration on
 * first use. A missing file leaves an empty default configuration in its place.
 */
package com.fenvetro.dxchartpro.configuration.api;

import com.fenvetro.dxchartpro.configuration.api.application.ApplicationConfiguration;
import com.fenvetro.dxchartpro.util.CollectionUtils;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationConfigurationApi extends BaseConfigurationApi{
    private static final Logger log = LoggerFactory.getLogger(ApplicationConfigurationApi.class);
    /**
     * Read once when the class loads, so changing the property later has no effect.
     */
    private static String DEFAULT_APPLICATION_CONFIGURATION_FILE_NAME = System.getProperty("dxcp.launcher.application.configuration");
    private static final Gson gson = new Gson();
    private static ApplicationConfiguration applicationConfiguration;
    /**
     * Set by the setter or opened lazily by the getter, then reused by every later load.
     */
    private static Reader applicationConfigurationReader;

    public static void setApplicationConfigurationReader(Reader reader) {
        applicationConfigurationReader = reader;
    }

    /**
     * Opens the file only on the first call and caches the reader, so repeated loads read from the
     * same, possibly consumed, reader.
     */
    public static Reader getApplicationConfigurationReader() throws FileNotFoundException {
        if (applicationConfigurationReader == null) {
            applicationConfigurationReader = new FileReader(DEFAULT_APPLICATION_CONFIGURATION_FILE_NAME);
        }
        return applicationConfigurationReader;
    }

    /*
     * Method for getting application configuration object from the given reader
     * */
    public static ApplicationConfiguration loadApplicationConfiguration(Reader reader) {
        return gson.fromJson(new JsonReader(reader), ApplicationConfiguration.class);
    }
    /*
     * Method for getting application configuration object by app configuration reader
     * */
    public static void loadApplicationConfiguration() {
        try {
            Reader reader = getApplicationConfigurationReader();
            applicationConfiguration = loadApplicationConfiguration(reader);
        } catch (FileNotFoundException e) {
            // Only a missing file is caught here; JSON parse errors from Gson propagate to the
            // caller.
            log.warn("Error reading application configuration file. Create a default file", e);
            applicationConfiguration = new ApplicationConfiguration();
        }
    }

    /*
     * Method for getting list of blacklisted indicators from the application configuration
     * */
    public static List<String> readBlacklistedIndicators() {
        if(applicationConfiguration == null) {
            loadApplicationConfiguration();
            // Guards against the parse producing null, so the checks below never dereference a
            // null configuration.
            if (applicationConfiguration == null) {
                applicationConfiguration = new ApplicationConfiguration();
            }
        }

        if (applicationConfiguration.getDxStudiesIndicators() != null &&
                CollectionUtils.notEmpty(applicationConfiguration.getDxStudiesIndicators().getBlacklist())) {
            // Returns the configuration's own list, so callers share it with the stored
            // configuration.
            return applicationConfiguration.getDxStudiesIndicators().getBlacklist();
        } else {
            return new ArrayList<>();
        }
    }
}
