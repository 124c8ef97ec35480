package com.fenvetro.dxchartpro.configuration.api;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Readers of the theme JSON files: the dark and light themes shipped beside this class, and the
 * custom theme that ThemeLoader saves to custom-theme.json in the working directory.
 */
public class ThemeConfigurationApi extends BaseConfigurationApi {
    private static final String CUSTOM_THEME_FILE_NAME = "custom-theme.json";

    public static Reader getDarkThemeReader() throws FileNotFoundException {
        return getResourceReader("dark-theme.json");
    }

    public static Reader getLightThemeReader() throws FileNotFoundException {
        return getResourceReader("light-theme.json");
    }

    public static Reader getCustomThemeReader() throws FileNotFoundException {
        // Resolved against the working directory and read with the platform default charset,
        // unlike the bundled themes, which are read as UTF-8.
        return new FileReader(CUSTOM_THEME_FILE_NAME);
    }

    private static Reader getResourceReader(String name) throws FileNotFoundException {
        // Names resolve relative to this class's package; a missing resource raises
        // FileNotFoundException instead of returning null.
        InputStream stream = ThemeConfigurationApi.class.getResourceAsStream(name);
        if (stream == null) {
            throw new FileNotFoundException(name);
        }
        return new InputStreamReader(stream, StandardCharsets.UTF_8);
    }
}
