/*
 * Loads chart and Swing-theme styling values from a key/value properties table into one shared
 * object of public final fields. The table is a static field shared across the class. It can be
 * injected through setStylesProperties; otherwise the constructor loads it once from the stream
 * that StylesConfigurationApi supplies. instantiate builds the object on its first call, and the
 * constructor reads all of its keys at that moment, so an injected table must be set before that
 * first call to take effect. Missing or non-numeric integer entries are logged and become 0
 * instead of failing construction.
 */
package com.fenvetro.dxchartpro.theme.styles;

import com.fenvetro.dxchartpro.configuration.api.StylesConfigurationApi;

import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Basic styles initialization
public class BaseStylesParser {
	/**
	 * Used only to report unparsable integers and a failed styles load.
	 */
	private static final Logger log = LoggerFactory.getLogger(BaseStylesParser.class);

	/**
	 * Cached result of instantiate; it stays null until a construction completes, so a constructor
	 * that throws leaves it unset and the next call tries again.
	 */
	private static BaseStylesParser instance;

	/**
	 * Shared by every instance and read on each getProp call; when it is null at construction
	 * time, initProperties fills it from the styles stream.
	 */
	private static Properties prop;

	/**
	 * Replaces the shared table. Fields of an existing instance are final and already filled, so a
	 * call after instantiate only changes what later getProp and getIntProp calls return. Passing
	 * null makes the next construction load from the styles stream.
	 */
	public static void setStylesProperties(Properties properties) {
		prop = properties;
	}

	/**
	 * Builds the object on the first call and returns that same object afterwards without
	 * rereading the table; subclasses that call the protected constructor directly bypass this
	 * cache.
	 */
	public static BaseStylesParser instantiate() {
		if (instance == null)
			instance = new BaseStylesParser();

		return instance;
	}

	/**
	 * Every field is copied from the table once, in the constructor; no range checks apply, so a
	 * negative or zero size in the file reaches callers unchanged.
	 */
	public final int TIME_AXIS_PAINTER_TEXT_OFFSET;
	public final int TEXT_NOTE_PAINTER_HIGHLIGHT_PADDING;
	public final int TEXT_MODEL_DEFAULT_TEXT_SIZE;
	/**
	 * Read with getProp, so an absent key yields the four-letter text "null" rather than a Java
	 * null.
	 */
	public final String TEXT_MODEL_DEFAULT_ICON_VALUE;
	public final int VERTICAL_LINE_PAINTER_LABEL_OFFSET_X;
	public final int VERTICAL_LINE_PAINTER_LABEL_OFFSET_Y;
	public final int VERTICAL_LINE_SETTINGS_DEFAULT_WIDTH;
	public final int VERTICAL_LINE_SETTINGS_FONT_SIZE;
	public final int CHART_BUBBLE_SETTINGS_FONT_SIZE;
	public final int CANDLE_WICK_STROKE_WIDTH;
	public final int THEME_APP_BORDER_THICKNESS;

	/**
	 * Each four-field group is read side by side from keys ending in top, left, bottom and right;
	 * a missing or malformed side becomes 0 on its own without affecting its neighbours.
	 */
	public final int THEME_BUTTON_BORDER_OUTSIDE_TOP;
	public final int THEME_BUTTON_BORDER_OUTSIDE_LEFT;
	public final int THEME_BUTTON_BORDER_OUTSIDE_BOTTOM;
	public final int THEME_BUTTON_BORDER_OUTSIDE_RIGHT;
	public final int THEME_BUTTON_BORDER_INSIDE_TOP;
	public final int THEME_BUTTON_BORDER_INSIDE_LEFT;
	public final int THEME_BUTTON_BORDER_INSIDE_BOTTOM;
	public final int THEME_BUTTON_BORDER_INSIDE_RIGHT;
	public final int THEME_FONT_TYPE;
	public final int THEME_FONT_SIZE;
	/**
	 * Same text rule as the icon value: a missing family key gives the text "null".
	 */
	public final String THEME_FONT_FAMILLY;
	public final int THEME_INDICATOR_PANEL_BORDER_TOP;
	public final int THEME_INDICATOR_PANEL_BORDER_LEFT;
	public final int THEME_INDICATOR_PANEL_BORDER_BOTTOM;
	public final int THEME_INDICATOR_PANEL_BORDER_RIGHT;
	public final int THEME_LIST_BORDER_OUTSIDE_TOP;
	public final int THEME_LIST_BORDER_OUTSIDE_LEFT;
	public final int THEME_LIST_BORDER_OUTSIDE_BOTTOM;
	public final int THEME_LIST_BORDER_OUTSIDE_RIGHT;
	public final int THEME_LIST_BORDER_INSIDE_TOP;
	public final int THEME_LIST_BORDER_INSIDE_LEFT;
	public final int THEME_LIST_BORDER_INSIDE_BOTTOM;
	public final int THEME_LIST_BORDER_INSIDE_RIGHT;
	public final int THEME_SPINNER_INSETS_TOP;
	public final int THEME_SPINNER_INSETS_LEFT;
	public final int THEME_SPINNER_INSETS_BOTTOM;
	public final int THEME_SPINNER_INSETS_RIGHT;
	public final int THEME_SPINNER_BORDER_THICKNESS;
	public final int THEME_SPINNER_ARROWBUTTON_BORDER_THICKNESS;
	public final int THEME_COMBOBOX_BORDER_THICKNESS;
	public final int THEME_CHECKBOX_BORDER_THICKNESS;
	public final int THEME_POPUP_MENU_BORDER_THICKNESS;
	public final int THEME_SPLITPANE_DIVIDER_SIZE;
	public final int THEME_SLIDER_TRACK_HEIGHT;
	public final int THEME_SLIDER_TRACK_WIDTH;
	public final int THEME_SLIDER_TRACK_ARC;
	public final int THEME_SLIDER_THUMB_WIDTH;
	public final int THEME_SLIDER_THUMB_HEIGHT;
	public final int THEME_SCROLLBAR_SIZE;
	/**
	 * Although these field names say TEXTAREA, the keys read for them are
	 * theme.tabbedpane.tab-area.insets.*, so search by key when editing the styles file.
	 */
	public final int THEME_TABBEDPANE_TEXTAREA_INSETS_TOP;
	public final int THEME_TABBEDPANE_TEXTAREA_INSETS_LEFT;
	public final int THEME_TABBEDPANE_TEXTAREA_INSETS_BOTTOM;
	public final int THEME_TABBEDPANE_TEXTAREA_INSETS_RIGHT;
	public final int THEME_TABBEDPANE_CONTENT_BORDER_INSETS_TOP;
	public final int THEME_TABBEDPANE_CONTENT_BORDER_INSETS_LEFT;
	public final int THEME_TABBEDPANE_CONTENT_BORDER_INSETS_BOTTOM;
	public final int THEME_TABBEDPANE_CONTENT_BORDER_INSETS_RIGHT;
	/**
	 * The keys for these fields use the singular "inset", as do the tuning-button keys below.
	 */
	public final int THEME_TABBEDPANE_TAB_INSETS_TOP;
	public final int THEME_TABBEDPANE_TAB_INSETS_LEFT;
	public final int THEME_TABBEDPANE_TAB_INSETS_BOTTOM;
	public final int THEME_TABBEDPANE_TAB_INSETS_RIGHT;
	public final int THEME_TABBEDPANE_TAB_SPACER;
	public final int THEME_TABBEDPANE_TAB_INDENT;
	public final int THEME_TABBEDPANE_TAB_OFFSET;
	public final int THEME_TEXTAREA_BORDER_THICKNESS;
	public final int THEME_TEXTFIELD_BORDER_INSIDE_TOP;
	public final int THEME_TEXTFIELD_BORDER_INSIDE_LEFT;
	public final int THEME_TEXTFIELD_BORDER_INSIDE_BOTTOM;
	public final int THEME_TEXTFIELD_BORDER_INSIDE_RIGHT;
	public final int THEME_TUNINGBUTTON_INSETS_TOP;
	public final int THEME_TUNINGBUTTON_INSETS_LEFT;
	public final int THEME_TUNINGBUTTON_INSETS_BOTTOM;
	public final int THEME_TUNINGBUTTON_INSETS_RIGHT;

	/**
	 * Parsed as a plain int with no bound check, so the meaning of its scale is left to the code
	 * that reads it.
	 */
	public final int INFOBOX_OPACITY;


	protected BaseStylesParser() {
		// Must come before every getProp and getIntProp call below, because those dereference
		// prop; if loading fails, the thrown exception aborts construction before any field is
		// assigned.
		initProperties();

		TIME_AXIS_PAINTER_TEXT_OFFSET = getIntProp("time-axis.painter.text.offset");
		TEXT_NOTE_PAINTER_HIGHLIGHT_PADDING = getIntProp("text-note.painter.highlight.padding");
		TEXT_MODEL_DEFAULT_TEXT_SIZE = getIntProp("text-model.default-text.size");
		TEXT_MODEL_DEFAULT_ICON_VALUE = getProp("text-model.default-icon.value");
		VERTICAL_LINE_PAINTER_LABEL_OFFSET_X = getIntProp("vertical-line.painter.label.offset.x");
		VERTICAL_LINE_PAINTER_LABEL_OFFSET_Y = getIntProp("vertical-line.painter.label.offset.y");
		VERTICAL_LINE_SETTINGS_DEFAULT_WIDTH = getIntProp("vertical-line.settings.default-width");
		VERTICAL_LINE_SETTINGS_FONT_SIZE = getIntProp("vertical-line.settings.font-size");
		CHART_BUBBLE_SETTINGS_FONT_SIZE = getIntProp("chart-bubble.settings.font-size");
		CANDLE_WICK_STROKE_WIDTH = getIntProp("candle.wick.stroke.width");
		THEME_APP_BORDER_THICKNESS = getIntProp("theme.app.border.thickness");

		THEME_BUTTON_BORDER_OUTSIDE_TOP = getIntProp("theme.button.border.outside.top");
		THEME_BUTTON_BORDER_OUTSIDE_LEFT = getIntProp("theme.button.border.outside.left");
		THEME_BUTTON_BORDER_OUTSIDE_BOTTOM = getIntProp("theme.button.border.outside.bottom");
		THEME_BUTTON_BORDER_OUTSIDE_RIGHT = getIntProp("theme.button.border.outside.right");
		THEME_BUTTON_BORDER_INSIDE_TOP = getIntProp("theme.button.border.inside.top");
		THEME_BUTTON_BORDER_INSIDE_LEFT = getIntProp("theme.button.border.inside.left");
		THEME_BUTTON_BORDER_INSIDE_BOTTOM = getIntProp("theme.button.border.inside.bottom");
		THEME_BUTTON_BORDER_INSIDE_RIGHT = getIntProp("theme.button.border.inside.right");
		// Each read is independent of the others, so the order of family, type and size here does
		// not matter.
		THEME_FONT_FAMILLY = getProp("theme.font.family");
		THEME_FONT_TYPE = getIntProp("theme.font.type");
		THEME_FONT_SIZE = getIntProp("theme.font.size");
		THEME_INDICATOR_PANEL_BORDER_TOP = getIntProp("theme.indicator.panel.border.top");
		THEME_INDICATOR_PANEL_BORDER_LEFT = getIntProp("theme.indicator.panel.border.left");
		THEME_INDICATOR_PANEL_BORDER_BOTTOM = getIntProp("theme.indicator.panel.border.bottom");
		THEME_INDICATOR_PANEL_BORDER_RIGHT = getIntProp("theme.indicator.panel.border.right");
		THEME_LIST_BORDER_OUTSIDE_TOP = getIntProp("theme.list.border.outside.top");
		THEME_LIST_BORDER_OUTSIDE_LEFT = getIntProp("theme.list.border.outside.left");
		THEME_LIST_BORDER_OUTSIDE_BOTTOM = getIntProp("theme.list.border.outside.bottom");
		THEME_LIST_BORDER_OUTSIDE_RIGHT = getIntProp("theme.list.border.outside.right");
		THEME_LIST_BORDER_INSIDE_TOP = getIntProp("theme.list.border.inside.top");
		THEME_LIST_BORDER_INSIDE_LEFT = getIntProp("theme.list.border.inside.left");
		THEME_LIST_BORDER_INSIDE_BOTTOM = getIntProp("theme.list.border.inside.bottom");
		THEME_LIST_BORDER_INSIDE_RIGHT = getIntProp("theme.list.border.inside.right");
		THEME_SPINNER_INSETS_TOP = getIntProp("theme.spinner.insets.top");
		THEME_SPINNER_INSETS_LEFT = getIntProp("theme.spinner.insets.left");
		THEME_SPINNER_INSETS_BOTTOM = getIntProp("theme.spinner.insets.bottom");
		THEME_SPINNER_INSETS_RIGHT = getIntProp("theme.spinner.insets.right");
		THEME_SPINNER_BORDER_THICKNESS = getIntProp("theme.spinner.border.thickness");
		THEME_SPINNER_ARROWBUTTON_BORDER_THICKNESS = getIntProp("theme.spinner.arrow-button.border.thickness");
		THEME_COMBOBOX_BORDER_THICKNESS = getIntProp("theme.combobox.border.thickness");
		THEME_CHECKBOX_BORDER_THICKNESS = getIntProp("theme.checkbox.border.thickness");
		THEME_POPUP_MENU_BORDER_THICKNESS = getIntProp("theme.popup.menu.border.thickness");
		THEME_SPLITPANE_DIVIDER_SIZE = getIntProp("theme.splitpane.divider.size");
		THEME_SLIDER_TRACK_HEIGHT = getIntProp("theme.slider.track.height");
		THEME_SLIDER_TRACK_WIDTH = getIntProp("theme.slider.track.width");
		THEME_SLIDER_TRACK_ARC = getIntProp("theme.slider.track.arc");
		THEME_SLIDER_THUMB_WIDTH = getIntProp("theme.slider.thumb.width");
		THEME_SLIDER_THUMB_HEIGHT = getIntProp("theme.slider.thumb.height");
		THEME_SCROLLBAR_SIZE = getIntProp("theme.scrollbar.size");
		THEME_TABBEDPANE_TEXTAREA_INSETS_TOP = getIntProp("theme.tabbedpane.tab-area.insets.top");
		THEME_TABBEDPANE_TEXTAREA_INSETS_LEFT = getIntProp("theme.tabbedpane.tab-area.insets.left");
		THEME_TABBEDPANE_TEXTAREA_INSETS_BOTTOM = getIntProp("theme.tabbedpane.tab-area.insets.bottom");
		THEME_TABBEDPANE_TEXTAREA_INSETS_RIGHT = getIntProp("theme.tabbedpane.tab-area.insets.right");
		THEME_TABBEDPANE_CONTENT_BORDER_INSETS_TOP = getIntProp("theme.tabbedpane.content.border.insets.top");
		THEME_TABBEDPANE_CONTENT_BORDER_INSETS_LEFT = getIntProp("theme.tabbedpane.content.border.insets.left");
		THEME_TABBEDPANE_CONTENT_BORDER_INSETS_BOTTOM = getIntProp("theme.tabbedpane.content.border.insets.bottom");
		THEME_TABBEDPANE_CONTENT_BORDER_INSETS_RIGHT = getIntProp("theme.tabbedpane.content.border.insets.right");
		THEME_TABBEDPANE_TAB_INSETS_TOP = getIntProp("theme.tabbedpane.tab.inset.top");
		THEME_TABBEDPANE_TAB_INSETS_LEFT = getIntProp("theme.tabbedpane.tab.inset.left");
		THEME_TABBEDPANE_TAB_INSETS_BOTTOM = getIntProp("theme.tabbedpane.tab.inset.bottom");
		THEME_TABBEDPANE_TAB_INSETS_RIGHT = getIntProp("theme.tabbedpane.tab.inset.right");
		THEME_TABBEDPANE_TAB_SPACER = getIntProp("theme.tabbedpane.tab.spacer");
		THEME_TABBEDPANE_TAB_INDENT = getIntProp("theme.tabbedpane.tab.indent");
		THEME_TABBEDPANE_TAB_OFFSET = getIntProp("theme.tabbedpane.tab.offset");
		THEME_TEXTAREA_BORDER_THICKNESS = getIntProp("theme.textarea.border.thickness");
		THEME_TEXTFIELD_BORDER_INSIDE_TOP = getIntProp("theme.textfield.border.inside.top");
		THEME_TEXTFIELD_BORDER_INSIDE_LEFT = getIntProp("theme.textfield.border.inside.left");
		THEME_TEXTFIELD_BORDER_INSIDE_BOTTOM = getIntProp("theme.textfield.border.inside.bottom");
		THEME_TEXTFIELD_BORDER_INSIDE_RIGHT = getIntProp("theme.textfield.border.inside.right");
		THEME_TUNINGBUTTON_INSETS_TOP = getIntProp("theme.tuningbutton.inset.top");
		THEME_TUNINGBUTTON_INSETS_LEFT = getIntProp("theme.tuningbutton.inset.left");
		THEME_TUNINGBUTTON_INSETS_BOTTOM = getIntProp("theme.tuningbutton.inset.bottom");
		THEME_TUNINGBUTTON_INSETS_RIGHT = getIntProp("theme.tuningbutton.inset.right");

		// Java requires each final field to be assigned exactly once in the constructor, so a new
		// field needs its own line in this block.
		INFOBOX_OPACITY = getIntProp("theme.infobox.opacity");
	}

	/**
	 * Uses Hashtable.get rather than getProperty, so entries held only in a Properties defaults
	 * table are not consulted. String.valueOf turns a missing key into "null", and a non-String
	 * value into its toString text.
	 */
	protected String getProp(String propName) {
		return String.valueOf(prop.get(propName));
	}


	/**
	 * For example, "12" gives 12. A missing key gives the text "null", parseInt throws, the error
	 * is logged and 0 is returned. A value with trailing spaces, which Properties.load keeps,
	 * fails the same way. Each bad key logs separately, and the message does not name the key.
	 */
	protected int getIntProp(String propName) {
		try {
			return Integer.parseInt(getProp(propName));
		} catch (NumberFormatException nfe) {
			log.error("There is some invalid styling integer set. Please fix it.", nfe);
			return 0;
		}
	}


	protected void initProperties() {
		// Loads only when nothing was injected; an injected table is used as is, even if it is
		// empty.
		if (prop == null) {
			try {
				prop = new Properties();
				// Properties.load reads the standard properties format as ISO 8859-1 text from the
				// supplied stream.
				prop.load(StylesConfigurationApi.getStylesInputStream());
			} catch (IOException e) {
				log.error("Exception on reading styles configuration file", e);
				// The IOException is logged with its stack trace, then an unchecked exception
				// propagates out of the constructor and instantiate, leaving instance null.
				throw new RuntimeException("You need to provide styles file");
			}
		}
	}

}
