/*
 * Loads a set of style properties once and exposes each entry as a public final field. Most fields
 * are integer sizes, insets, offsets and border thicknesses, and a few are strings. The properties
 * live in a static that every instance shares: a caller may inject them with setStylesProperties,
 * and otherwise the constructor loads them from the stream that StylesConfigurationApi supplies.
 * instantiate builds one instance on its first call and returns that instance afterwards. Because
 * the constructor reads every key through getProp or getIntProp, the values are fixed at that
 * moment. An unreadable integer becomes 0 and a missing string becomes the text "null"; neither
 * fails construction.
 */
package com.fenvetro.dxchartpro.theme.styles;

import com.fenvetro.dxchartpro.configuration.api.StylesConfigurationApi;

import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The fields are public final and are set only in the constructor. Adding a style means declaring
 * the field, assigning it there (the compiler rejects a final field left unassigned) and adding
 * its key to the styles file.
 */
public class BaseStylesParser {

    private static final Logger log = LoggerFactory.getLogger(BaseStylesParser.class);

    /**
     * The shared instance, created lazily by instantiate. It stays null until a construction
     * succeeds, so if the constructor throws, the next call tries again.
     */
    private static BaseStylesParser instance;

    /**
     * Each field below is read once, from the key named in its assignment in the constructor. A
     * field's name and its key do not always match word for word.
     */
    public final int TIME_AXIS_PAINTER_TEXT_OFFSET;

    public final int TEXT_NOTE_PAINTER_HIGHLIGHT_PADDING;

    public final int TEXT_MODEL_DEFAULT_TEXT_SIZE;
    /**
     * Read with getProp, so a missing key leaves this field holding the four-letter text "null"
     * rather than a null reference.
     */
    public final String TEXT_MODEL_DEFAULT_ICON_VALUE;

    public final int VERTICAL_LINE_PAINTER_LABEL_OFFSET_X;
    public final int VERTICAL_LINE_PAINTER_LABEL_OFFSET_Y;
    public final int VERTICAL_LINE_SETTINGS_DEFAULT_WIDTH;
    public final int VERTICAL_LINE_SETTINGS_FONT_SIZE;

    public final int CHART_BUBBLE_SETTINGS_FONT_SIZE;

    public final int PRIMITIVE_BOX_TEXT_FONT_SIZE;

    public final int CANDLE_WICK_STROKE_WIDTH;

    //theme app border and font properties
    public final int THEME_APP_BORDER_THICKNESS;
    /**
     * Read as a string from theme.font.family; a missing key yields "null" here too.
     */
    public final String THEME_FONT_FAMILLY;
    public final int THEME_FONT_TYPE;
    public final int THEME_FONT_SIZE;

    //theme button border properties
    public final int THEME_BUTTON_BORDER_OUTSIDE_TOP;
    public final int THEME_BUTTON_BORDER_OUTSIDE_LEFT;
    public final int THEME_BUTTON_BORDER_OUTSIDE_BOTTOM;
    public final int THEME_BUTTON_BORDER_OUTSIDE_RIGHT;
    public final int THEME_BUTTON_BORDER_INSIDE_TOP;
    public final int THEME_BUTTON_BORDER_INSIDE_LEFT;
    public final int THEME_BUTTON_BORDER_INSIDE_BOTTOM;
    public final int THEME_BUTTON_BORDER_INSIDE_RIGHT;

    //theme Indicator panel properties
    public final int THEME_INDICATOR_PANEL_BORDER_TOP;
    public final int THEME_INDICATOR_PANEL_BORDER_LEFT;
    public final int THEME_INDICATOR_PANEL_BORDER_BOTTOM;
    public final int THEME_INDICATOR_PANEL_BORDER_RIGHT;

    //theme list border properties
    public final int THEME_LIST_BORDER_OUTSIDE_TOP;
    public final int THEME_LIST_BORDER_OUTSIDE_LEFT;
    public final int THEME_LIST_BORDER_OUTSIDE_BOTTOM;
    public final int THEME_LIST_BORDER_OUTSIDE_RIGHT;
    public final int THEME_LIST_BORDER_INSIDE_TOP;
    public final int THEME_LIST_BORDER_INSIDE_LEFT;
    public final int THEME_LIST_BORDER_INSIDE_BOTTOM;
    public final int THEME_LIST_BORDER_INSIDE_RIGHT;

    //theme spinner properties
    public final int THEME_SPINNER_INSETS_TOP;
    public final int THEME_SPINNER_INSETS_LEFT;
    public final int THEME_SPINNER_INSETS_BOTTOM;
    public final int THEME_SPINNER_INSETS_RIGHT;
    public final int THEME_SPINNER_BORDER_THICKNESS;
    public final int THEME_SPINNER_ARROWBUTTON_BORDER_THICKNESS;

    //theme combobox border properties
    public final int THEME_COMBOBOX_BORDER_THICKNESS;

    //theme checkbox border properties
    public final int THEME_CHECKBOX_BORDER_THICKNESS;

    //theme popup menu border properties
    public final int THEME_POPUP_MENU_BORDER_THICKNESS;

    //theme splitpane properties
    public final int THEME_SPLITPANE_DIVIDER_SIZE;

    //theme slider properties
    public final int THEME_SLIDER_TRACK_HEIGHT;
    public final int THEME_SLIDER_TRACK_WIDTH;
    public final int THEME_SLIDER_TRACK_ARC;
    public final int THEME_SLIDER_THUMB_WIDTH;
    public final int THEME_SLIDER_THUMB_HEIGHT;

    //theme scrollbar properties
    public final int THEME_SCROLLBAR_SIZE;

    //theme tabbedpane properties
    public final int THEME_TABBEDPANE_TEXTAREA_INSETS_TOP;
    public final int THEME_TABBEDPANE_TEXTAREA_INSETS_LEFT;
    public final int THEME_TABBEDPANE_TEXTAREA_INSETS_BOTTOM;
    public final int THEME_TABBEDPANE_TEXTAREA_INSETS_RIGHT;
    public final int THEME_TABBEDPANE_CONTENT_BORDER_INSETS_TOP;
    public final int THEME_TABBEDPANE_CONTENT_BORDER_INSETS_LEFT;
    public final int THEME_TABBEDPANE_CONTENT_BORDER_INSETS_BOTTOM;
    public final int THEME_TABBEDPANE_CONTENT_BORDER_INSETS_RIGHT;
    /**
     * The tab insets read keys spelled tab.inset (singular), while the field names say INSETS.
     */
    public final int THEME_TABBEDPANE_TAB_INSETS_TOP;
    public final int THEME_TABBEDPANE_TAB_INSETS_LEFT;
    public final int THEME_TABBEDPANE_TAB_INSETS_BOTTOM;
    public final int THEME_TABBEDPANE_TAB_INSETS_RIGHT;
    public final int THEME_TABBEDPANE_TAB_SPACER;
    public final int THEME_TABBEDPANE_TAB_INDENT;
    public final int THEME_TABBEDPANE_TAB_OFFSET;

    //theme textarea properties
    public final int THEME_TEXTAREA_BORDER_THICKNESS;

    //theme textfield properties
    public final int THEME_TEXTFIELD_BORDER_INSIDE_TOP;
    public final int THEME_TEXTFIELD_BORDER_INSIDE_LEFT;
    public final int THEME_TEXTFIELD_BORDER_INSIDE_BOTTOM;
    public final int THEME_TEXTFIELD_BORDER_INSIDE_RIGHT;

    //theme tunning button properties
    public final int THEME_TUNINGBUTTON_INSETS_TOP;
    public final int THEME_TUNINGBUTTON_INSETS_LEFT;
    public final int THEME_TUNINGBUTTON_INSETS_BOTTOM;
    public final int THEME_TUNINGBUTTON_INSETS_RIGHT;

    /**
     * Taken as a plain int from theme.infobox.opacity. No range is checked here, so whatever
     * integer the file holds is passed on unchanged.
     */
    public final int INFOBOX_OPACITY;

    /**
     * The static source for every lookup, shared across instances. It is null until
     * setStylesProperties injects a set or initProperties loads the styles file.
     */
    private static Properties prop = null;

    /**
     * Only affects instances built afterwards, because the fields are copied out in the
     * constructor; calling this after instantiate has run leaves the existing singleton unchanged.
     * Passing null makes the next construction load from the styles file instead.
     */
    public static void setStylesProperties(Properties properties) {
        prop = properties;
    }

    /**
     * Returns the single shared parser, constructing it on the first call. Later calls return the
     * same object, whatever properties were set in between, and the object built is always a
     * BaseStylesParser, never a subclass.
     */
    public static BaseStylesParser instantiate() {
        if (instance == null) {
            instance = new BaseStylesParser();
        }

        return instance;
    }

    /**
     * Protected, so subclasses can extend it; each construction reads every key again from the
     * shared static properties.
     */
    protected BaseStylesParser() {
        // Must run before the first getIntProp, because getProp dereferences prop and would throw
        // a NullPointerException if prop were still null.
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

        PRIMITIVE_BOX_TEXT_FONT_SIZE = getIntProp("primitive-box.text.font-size");

        CANDLE_WICK_STROKE_WIDTH = getIntProp("candle.wick.stroke.width");

        THEME_APP_BORDER_THICKNESS = getIntProp("theme.app.border.thickness");
        THEME_FONT_FAMILLY = getProp("theme.font.family");
        THEME_FONT_TYPE = getIntProp("theme.font.type");
        THEME_FONT_SIZE = getIntProp("theme.font.size");

        THEME_BUTTON_BORDER_OUTSIDE_TOP = getIntProp("theme.button.border.outside.top");
        THEME_BUTTON_BORDER_OUTSIDE_LEFT = getIntProp("theme.button.border.outside.left");
        THEME_BUTTON_BORDER_OUTSIDE_BOTTOM = getIntProp("theme.button.border.outside.bottom");
        THEME_BUTTON_BORDER_OUTSIDE_RIGHT = getIntProp("theme.button.border.outside.right");
        THEME_BUTTON_BORDER_INSIDE_TOP = getIntProp("theme.button.border.inside.top");
        THEME_BUTTON_BORDER_INSIDE_LEFT = getIntProp("theme.button.border.inside.left");
        THEME_BUTTON_BORDER_INSIDE_BOTTOM = getIntProp("theme.button.border.inside.bottom");
        THEME_BUTTON_BORDER_INSIDE_RIGHT = getIntProp("theme.button.border.inside.right");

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

        INFOBOX_OPACITY = getIntProp("theme.infobox.opacity");
    }

    /**
     * Looks up propName in the shared properties and converts the result to text. Properties.get
     * returns null for an absent key and String.valueOf turns that into "null", so this method
     * never returns a null reference.
     */
    protected String getProp(String propName) {
        return String.valueOf(BaseStylesParser.prop.get(propName));
    }

    /**
     * Parses the value from getProp as a decimal int; for example, "12" returns 12. A missing key
     * passes "null" to parseInt, and values such as "12px" or "12 " (Properties.load keeps
     * trailing spaces) are not numbers. Each of these throws NumberFormatException, which is
     * logged and turned into 0.
     */
    protected int getIntProp(String propName) {
        try {
            return Integer.parseInt(getProp(propName));
        } catch (NumberFormatException nfe) {
            log.error("There is some invalid styling integer set. Please fix it.", nfe);
        }
        // Reached only after a parse failure. 0 is the fallback for every integer style, so a bad
        // entry shows up as a zero size or offset rather than as an exception.
        return 0;
    }

    /**
     * Loads the styles file only when nothing was injected; an injected Properties object is used
     * as is.
     */
    protected void initProperties() {
        if(prop == null) {
            try {
                // prop is assigned before load runs, so if load throws, prop stays non-null. A
                // later construction then skips loading and reads only the entries that were
                // loaded before the failure.
                prop = new Properties();
                // Properties.load reads key=value text from the supplied stream using ISO-8859-1
                // encoding.
                prop.load(StylesConfigurationApi.getStylesInputStream());

            } catch (IOException e) {
                log.error("Exception on reading styles configuration file", e);
                // Rethrown unchecked, so construction and instantiate fail outright; the original
                // IOException appears only in the log entry above.
                throw new RuntimeException("You need to provide styles file");
            }
        }
    }
}
