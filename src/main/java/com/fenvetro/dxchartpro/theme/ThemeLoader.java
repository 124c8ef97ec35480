/*
 * Holds the chart themes in a static map keyed by theme type. The map is filled once, when the
 * lazily created singleton is built: dark and light are read from JSON readers supplied by the
 * configuration API, then the custom theme is read or derived from dark. getCurrentTheme triggers
 * that construction; other static methods read the map directly and see it empty until then.
 * Subscribers are notified in subscription order, both of switches between types and of edits to
 * the custom theme, and the custom theme can be written back to JSON or replaced by a copy of
 * light or dark.
 */
package com.fenvetro.dxchartpro.theme;

import com.fenvetro.dxchartpro.configuration.api.ThemeConfigurationApi;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

/**
 * ThemeLoader is responsible for reading default themes from JSON files. Also propagates theme change
 * events to all subscribers.
 */
@Slf4j
public class ThemeLoader {
    /**
     * Created by the first instantiate call, whose constructor fills the static map and the
     * current theme.
     */
    private static ThemeLoader instance;

    private static final Map<ThemeType, Theme> THEMES = new EnumMap<>(ThemeType.class);

    /**
     * Every ChartColor read through this instance passes through ChartColorDeserializer, so its
     * AWT color is rebuilt from the parsed channels.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(ChartColor.class, new ChartColorDeserializer())
            .create();

    private static Theme currentTheme;

    /**
     * Insertion order fixes the notification order, and adding a subscriber that is already
     * present does nothing.
     */
    private static final Set<ThemeChangeSubscriber> THEME_CHANGE_SUBSCRIBERS = new LinkedHashSet<>();

    /**
     * Themes must be loaded first, because setDefaultTheme takes DARK from the map.
     */
    protected ThemeLoader() {
        initThemes();
        setDefaultTheme();
    }

    public static Theme getCurrentTheme() {
        instantiate();
        return currentTheme;
    }

    public static ThemeLoader instantiate() {
        if (instance == null) {
            instance = new ThemeLoader();
        }
        return instance;
    }

    public static void subscribeToThemeChange(ThemeChangeSubscriber subscriber) {
        THEME_CHANGE_SUBSCRIBERS.add(subscriber);
    }

    public static void unsubscribeToThemeChange(final ThemeChangeSubscriber subscriber) {
        THEME_CHANGE_SUBSCRIBERS.remove(subscriber);
    }

    /**
     * Old and new may be equal, for example CUSTOM to CUSTOM after a reset.
     */
    public static void onThemeChanged(ThemeType oldThemeType, ThemeType newThemeType) {
        log.debug("Theme change invoked. Theme changed from {} to {}. If old and new are custom, then it" +
                " means that custom theme was reset", oldThemeType, newThemeType);
        for (ThemeChangeSubscriber subscriber : THEME_CHANGE_SUBSCRIBERS) {
            subscriber.onThemeChanged(oldThemeType, newThemeType);
        }
    }

    /**
     * Writes to custom-theme.json in the working directory; an IOException is logged, not
     * rethrown.
     */
    public static void persistCustomTheme() {
        try (Writer writer = new FileWriter("custom-theme.json")) {
            persistCustomTheme(writer);
        } catch (IOException ioe) {
            log.error("Error on reading custom theme", ioe);
        }
    }

    /**
     * The caller owns the writer and closes it.
     */
    public static void persistCustomTheme(Writer writer) {
        GSON.toJson(ThemeLoader.getThemeByType(ThemeType.CUSTOM), writer);
    }

    /**
     * EnumMap.get returns null for a type with no entry, for example before the themes are loaded.
     */
    public static Theme getThemeByType(ThemeType themeType) {
        try {
            return THEMES.get(themeType);
        } catch (RuntimeException re) {
            log.error("There is no theme for the supplied themeType: '{}'", themeType);
            throw new RuntimeException("Theme for the supplied theme type is not present");
        }
    }

    public static void resetCustomThemeToLight() {
        resetCustomTheme(THEMES.get(ThemeType.LIGHT));
    }

    public static void resetCustomThemeToDark() {
        resetCustomTheme(THEMES.get(ThemeType.DARK));
    }

    /**
     * Does not notify subscribers.
     */
    public static void setCurrentTheme(Theme currentTheme) {
        ThemeLoader.currentTheme = currentTheme;
    }

    /**
     * Signals a change in the custom theme's contents rather than a switch between types.
     */
    public static void fireThemeUpdated() {
        for (final ThemeChangeSubscriber subscriber : THEME_CHANGE_SUBSCRIBERS) {
            subscriber.onCustomThemeUpdated();
        }
    }

    /**
     * Dark must load before custom, which falls back to dark. A FileNotFoundException from any
     * reader stops the remaining loads and is only logged.
     */
    protected static void initThemes() {
        try {
            loadDefaultTheme(ThemeType.DARK, ThemeConfigurationApi.getDarkThemeReader());
            loadDefaultTheme(ThemeType.LIGHT, ThemeConfigurationApi.getLightThemeReader());
            loadCustomTheme();
        } catch (FileNotFoundException e) {
            log.error("Error initializing themes.", e);
        }
    }

    /**
     * The map gets a new Theme built from the parsed one, and the parsed object is also tagged
     * with the type.
     */
    private static void loadDefaultTheme(ThemeType themeType, Reader reader) {
        Theme theme = readTheme(reader);
        theme.setThemeType(themeType);
        THEMES.put(themeType, new Theme(themeType, theme));
    }

    /**
     * An empty document makes readTheme return null, and any IOException, such as a missing file,
     * lands in the catch; both give a copy of dark. Otherwise initNullObjects fills the unset
     * parts from dark.
     */
    private static void loadCustomTheme() {
        Theme customTheme;
        try {
            customTheme = readTheme(ThemeConfigurationApi.getCustomThemeReader());
            if (customTheme == null) {
                customTheme = initDefaultCustomTheme();
            } else {
                customTheme.initNullObjects(THEMES.get(ThemeType.DARK));
            }
        } catch (IOException ioe) {
            customTheme = initDefaultCustomTheme();
        }
        THEMES.put(ThemeType.CUSTOM, customTheme);
    }

    private static Theme initDefaultCustomTheme() {
        return new Theme(ThemeType.CUSTOM, THEMES.get(ThemeType.DARK));
    }

    private static Theme readTheme(Reader reader) {
        JsonReader jsonReader = new JsonReader(reader);
        return GSON.fromJson(jsonReader, new TypeToken<Theme>() {}.getType());
    }

    private static void setDefaultTheme() {
        if (currentTheme == null) {
            currentTheme = THEMES.get(ThemeType.DARK);
        }
    }

    /**
     * The map entry is replaced by a new instance, so references held elsewhere to the previous
     * custom theme no longer match the map.
     */
    private static void resetCustomTheme(Theme theme) {
        final Theme newCustomThemeInstance = new Theme(ThemeType.CUSTOM, theme);
        THEMES.put(ThemeType.CUSTOM, newCustomThemeInstance);
        // The reset custom theme becomes the current one and the look and feel is refreshed
        currentTheme = newCustomThemeInstance;
        ThemeLookAndFeel.update();
    }

    /**
     * A JSON deserializer for a ChartColor class.
     */
    static class ChartColorDeserializer implements JsonDeserializer<ChartColor> {

        /**
         * A plain Gson without the adapter, so parsing here does not call back into this
         * deserializer.
         */
        private static final Gson GSON = new Gson();

        @Override
        public ChartColor deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Gson does not fill the transient cachedColor, so after the fields are read it can
            // disagree with them until the next line rebuilds it.
            ChartColor obj = GSON.fromJson(json, ChartColor.class);
            obj.onDeserializationComplete();
            return obj;
        }
    }
}
