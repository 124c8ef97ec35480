/*
 * Keeps one Theme per ThemeType in a static map. Dark and light are parsed from configuration
 * readers, and custom is read from its own reader, falling back to a theme built from dark. The
 * first call to instantiate or getCurrentTheme runs the constructor, which fills the map and then
 * makes dark current unless a theme was already set. Resetting the custom entry to light or dark
 * also makes it current and refreshes Swing look and feel. Subscribers are notified only through
 * onThemeChanged and fireThemeUpdated.
 */
package com.fenvetro.dxchartpro.theme;

import com.fenvetro.dxchartpro.configuration.api.ThemeConfigurationApi;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used for themes loading
 *
 */
public class ThemeLoader {
		
	private static final Logger log = LoggerFactory.getLogger(ThemeLoader.class);
	
	private static ThemeLoader instance;
	  
	/**
	 * Empty until the loader is instantiated. The DARK entry must be loaded before CUSTOM, whose
	 * fallback is built from it.
	 */
	private static final Map<ThemeType, Theme> THEMES = new EnumMap<>(ThemeType.class);;
	private static final Gson GSON = new Gson();
	  
	private static Theme currentTheme;

	/**
	 * Insertion-ordered, so subscribers are called in subscription order, and subscribing the same
	 * object twice has no effect.
	 */
	private static final Set<ThemeChangeSubscriber> THEME_CHANGE_SUBSCRIBERS = new LinkedHashSet<>();
	  
	 
	protected ThemeLoader() {
		     // initThemes must run first, because setDefaultTheme reads the DARK entry from the
		     // map.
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
	 
	 /**
	  * Subscribe to theme change
	  * @param subscriber
	  */
	public static void subscribeToThemeChange(ThemeChangeSubscriber subscriber) {
		THEME_CHANGE_SUBSCRIBERS.add(subscriber);
	}
	 
	/**
	  * Unsubscribe to theme change
	  * @param subscriber
	  */
	public static void unsubscribeToThemeChange(ThemeChangeSubscriber subscriber) {
		THEME_CHANGE_SUBSCRIBERS.remove(subscriber);
	}
	 
	 /**
	  * To be called on theme change
	  * @param oldThemeType
	  * @param newThemeType
	  */
	public static void onThemeChanged(ThemeType oldThemeType, ThemeType newThemeType) {
		log.debug("Theme change invoked. Theme changed from {} to {}. If old and new are custom, then it means that custom theme was reset", oldThemeType, newThemeType);
		for ( ThemeChangeSubscriber subscriber : THEME_CHANGE_SUBSCRIBERS ) {
			subscriber.onThemeChanged(oldThemeType, newThemeType);
		}
	}
	 
	/**
	  * Writes custom theme
	  */
	public static void persistCustomTheme() {
		// The path is relative, so the file is written in the process working directory; write
		// errors are only logged.
		try (Writer writer = new FileWriter("custom-theme.json")) {
			persistCustomTheme(writer);
		} catch (IOException ioe) {
			log.error("Error on reading custom theme", ioe);
		}
	}
	 
    /**
	  * Writes custom theme
	  */
	public static void persistCustomTheme(Writer writer) {
    	// Does not instantiate the loader, so it serializes whatever CUSTOM entry the map holds at
    	// call time.
    	GSON.toJson(getThemeByType(ThemeType.CUSTOM), writer);
    }
	    
	/**
	  * Gets theme by {@link ThemeType}
	  * @param themeType
	  * @return {@link Theme} for the given type
	  */
	public static Theme getThemeByType(ThemeType themeType) {
		try {
			// EnumMap.get yields null for a type with no stored theme, for example before
			// instantiate has run.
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

	public static void setCurrentTheme(Theme currentTheme) {
		ThemeLoader.currentTheme = currentTheme;
	}

	public static void fireThemeUpdated() {
	    for (ThemeChangeSubscriber subscriber: THEME_CHANGE_SUBSCRIBERS){
	        subscriber.onCustomThemeUpdated();
	    }
    }

	protected static void initThemes() {
		try {
			// A FileNotFoundException from either reader skips the remaining loads and leaves the
			// map partly filled.
			loadDefaultTheme(ThemeType.DARK, ThemeConfigurationApi.getDarkThemeReader());
			loadDefaultTheme(ThemeType.LIGHT, ThemeConfigurationApi.getLightThemeReader());
			loadCustomTheme();
	  	} catch (FileNotFoundException e) {
	  		log.error("Error initializing themes.",e);
	  	}
	}
	
	private static void loadDefaultTheme(ThemeType themeType, Reader reader) {
		Theme theme = readTheme(reader);
		// The parsed theme is tagged with its type, and a new Theme built from it is what gets
		// stored.
		theme.setThemeType(themeType);
		THEMES.put(themeType, new Theme(themeType, theme));
	}
	
	private static void loadCustomTheme() {
		Theme customTheme;
		try {
			// An IOException or a null parse result gives a theme built from dark; a parsed theme
			// is passed the dark theme through initNullObjects.
			customTheme = readTheme(ThemeConfigurationApi.getCustomThemeReader());
			if (customTheme == null){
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
		// Gson fills Theme fields reflectively, which relies on the packages being opened to Gson
		// in module-info.
		return GSON.<Theme>fromJson(jsonReader, new TypeToken<Theme>() {}.getType());
	}
	
	private static void setDefaultTheme() {
		 if (currentTheme == null) {
		        currentTheme = THEMES.get(ThemeType.DARK);
		 }
	}
	 
	private static void resetCustomTheme(Theme theme) {
		Theme newCustomThemeInstance = new Theme(ThemeType.CUSTOM, theme);
		THEMES.put(ThemeType.CUSTOM, newCustomThemeInstance);
	    // The current theme is replaced before ThemeLookAndFeel.update runs, and no subscriber is
	    // notified here.
	    currentTheme = newCustomThemeInstance;
	    ThemeLookAndFeel.update();
	}
}
