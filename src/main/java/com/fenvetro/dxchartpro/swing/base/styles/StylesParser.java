/*
 * Holds layout constraint strings and integer sizes, gaps, borders, offsets and ranges for the
 * chart's Swing components, each read once from style properties through getProp and getIntProp
 * inherited from BaseStylesParser. The private constructor is empty, so all reading happens in the
 * field initializers, which Java runs in declaration order right after the superclass constructor
 * returns. Callers reach the one shared object through the static instantiate method, which builds
 * it on the first call and hands back that same object afterwards. Values are copied into fields
 * at construction, so later property changes are not seen here.
 */
package com.fenvetro.dxchartpro.swing.base.styles;

import com.fenvetro.dxchartpro.theme.styles.BaseStylesParser;

/**
 * Singleton class that contains layout constraints and sizes read from the style properties. New constraint is added here and
 * could be used by components according to connected layout manager.
 */
public class StylesParser extends BaseStylesParser {
    
    /**
     * See {@link StylesParser#instantiate()}
     */
    private static StylesParser instance;
    
    //------------------------------------------------------ ChartPanel's GridPanel's componenets constraints ---------------------------------------------
    public final String BASE_LAYOUT_CONSTRAINT = getProp("base.layout.style");
    /**
     * Read by getProp from the literal key text shown; every instance field below follows the same
     * pattern, so a property entry must match its key character for character, and renaming a key
     * string here changes which property the field receives.
     */
    public final String BASE_DATE_INFO_PANEL_CONSTRAINT = getProp("base.date.info-panel.style");
    /**
     * The x and y popup paddings come from two separate keys and nothing in this class ties one to
     * the other, so a theme may set, for example, x = 4 and y = 2 and each stays exactly as
     * configured.
     */
    public final int BASE_POPUP_PADDING_X = getIntProp("base.popup.padding.x");
    public final int BASE_POPUP_PADDING_Y = getIntProp("base.popup.padding.y");
    /**
     * Like the other String fields, this holds whatever text getProp returns for the key; this
     * class does not parse or validate the constraint text, so any malformed value only shows up
     * where a component applies it.
     */
    public final String BASE_LEFT_CENTER_CONSTRAINT = getProp("base.left-center.style");

    /**
     * The settings-panel layout string and the label constraint on the next line are independent
     * keys, so the panel's own layout and its top-padding label can be restyled separately.
     */
    public final String DEFAULT_PADDING_SETTINGS_PANEL_LAYOUT_CONSTRAINT = getProp("default.padding.settings-panel.layout.style");
    public final String DEFAULT_PADDING_SETTINGS_PANEL_TOP_PADDING_LABEL_CONSTRAINT = getProp("default.padding.settings-panel.top.padding.label.style");

    /**
     * Default, minimum and maximum for the top padding spinner are read as three unrelated ints;
     * this class never checks that min <= default <= max, so the property values must keep that
     * order themselves, for example min 0, default 10, max 50.
     */
    public final int DEFAULT_PADDING_SETTINGS_TOP_PADDING_SPINNER_PADDING_UP_DEFAULT = getIntProp("default.padding.settings.top.padding.spinner.padding.up.default");
    public final int DEFAULT_PADDING_SETTINGS_TOP_PADDING_SPINNER_PADDING_UP_MIN = getIntProp("default.padding.settings.top.padding.spinner.padding.up.min");
    public final int DEFAULT_PADDING_SETTINGS_TOP_PADDING_SPINNER_PADDING_UP_MAX = getIntProp("default.padding.settings.top.padding.spinner.padding.up.max");

    /**
     * Bottom padding uses the same three-key arrangement as the top padding group above, with its
     * own keys, so widening the top range leaves this range unchanged.
     */
    public final int DEFAULT_PADDING_SETTINGS_BOTTOM_PADDING_SPINNER_PADDING_DOWN_DEFAULT = getIntProp("default.padding.settings.bottom.padding.spinner.padding.down.default");
    public final int DEFAULT_PADDING_SETTINGS_BOTTOM_PADDING_SPINNER_PADDING_DOWN_MIN = getIntProp("default.padding.settings.bottom.padding.spinner.padding.down.min");
    public final int DEFAULT_PADDING_SETTINGS_BOTTOM_PADDING_SPINNER_PADDING_DOWN_MAX = getIntProp("default.padding.settings.bottom.padding.spinner.padding.down.max");

    /**
     * A single step value sits beside both padding spinner groups and no separate top or bottom
     * step is declared; a step of 5 over a range of 0 to 50 walks through 0, 5, 10 and on up to
     * 50.
     */
    public final int DEFAULT_PADDING_SETTINGS_PADDING_STEP = getIntProp("default.padding.settings.padding.step");

    /**
     * Read through getProp like the other constraint strings, so it is a String even though it
     * concerns a margin; any numbers inside it are not extracted by this class.
     */
    public final String DEFAULT_RIGHT_EXPANSION_MARGIN_COMPONENT_LAYOUT_CONSTRAINT = getProp("default.right.expansion.margin.component.layout.style");

    /**
     * The key text contains "inidicators" exactly as written, and that literal string is what
     * getIntProp receives, so the property entry has to use the same spelling for this thickness
     * to be found.
     */
    public final int DEFAULT_INDICATORS_SETTINGS_UI_FACTORY_PANEL_BORDER_THICKNESS = getIntProp("default.inidicators.settings.ui-factory-panel.border.thickness");

    /**
     * Plain int with no lower or upper bound applied here; whatever value the properties hold for
     * "chart.panel.bars.min" is stored unchanged, including zero or a negative number.
     */
    public final int CHART_PANEL_BARS_MIN_VALUE = getIntProp("chart.panel.bars.min");
    /**
     * Rows and cols come from two keys; if they are handed to java.awt.GridLayout, both being zero
     * makes that constructor throw IllegalArgumentException, while a zero in just one lets the
     * other fix the grid's shape.
     */
    public final int CHART_PANEL_GRID_LAYOUT_ROWS = getIntProp("chart.panel.grid.layout.rows");
    public final int CHART_PANEL_GRID_LAYOUT_COLS = getIntProp("chart.panel.grid.layout.cols");
    /**
     * Width for a horizontal strut in the north toolbar; as an int read once at construction,
     * changing it in the properties takes effect only for a StylesParser built after the change.
     */
    public final int CHART_PANEL_NORTH_TOOLBAR_HORIZONTAL_STRUT_WIDTH = getIntProp("chart.panel.north.toolbar.horizontal.strut.width");

    /**
     * The four empty-border values are declared top, left, bottom, right, the same argument order
     * that java.awt.Insets and javax.swing.BorderFactory.createEmptyBorder take, and most
     * four-sided groups in this class follow that order.
     */
    public final int CHART_DRAWING_SETTINGS_TABBED_PANE_EMPTY_BORDER_TOP = getIntProp("chart.drawing.settings.tabbed.pane.empty-border.top");
    public final int CHART_DRAWING_SETTINGS_TABBED_PANE_EMPTY_BORDER_LEFT = getIntProp("chart.drawing.settings.tabbed.pane.empty-border.left");
    public final int CHART_DRAWING_SETTINGS_TABBED_PANE_EMPTY_BORDER_BOTTOM = getIntProp("chart.drawing.settings.tabbed.pane.empty-border.bottom");
    public final int CHART_DRAWING_SETTINGS_TABBED_PANE_EMPTY_BORDER_RIGHT = getIntProp("chart.drawing.settings.tabbed.pane.empty-border.right");

    /**
     * The field prefix says CHART_DRAWINGS while the key starts with "chart.drawing"; when tracing
     * a value to the properties, search by the key text, not the field name.
     */
    public final int CHART_DRAWINGS_SETTINGS_TOGGLEABLE_BUTTON_EMPTY_BORDER_TOP = getIntProp("chart.drawing.settings.toggleable-button.empty-border.top");
    public final int CHART_DRAWINGS_SETTINGS_TOGGLEABLE_BUTTON_EMPTY_BORDER_LEFT = getIntProp("chart.drawing.settings.toggleable-button.empty-border.left");
    public final int CHART_DRAWINGS_SETTINGS_TOGGLEABLE_BUTTON_EMPTY_BORDER_BOTTOM = getIntProp("chart.drawing.settings.toggleable-button.empty-border.bottom");
    public final int CHART_DRAWINGS_SETTINGS_TOGGLEABLE_BUTTON_EMPTY_BORDER_RIGHT = getIntProp("chart.drawing.settings.toggleable-button.empty-border.right");

    /**
     * Horizontal and vertical gaps for the background composite panel are separate keys, so a
     * theme can set, for example, 6 and 2 without either value affecting the other.
     */
    public final int CHART_DRAWINGS_SETTINGS_BACKGROUND_COMPOSITE_PANEL_HORIZONTAL_GAP = getIntProp("chart.drawing.settings.background.composite-panel.horizontal-gap");
    public final int CHART_DRAWINGS_SETTINGS_BACKGROUND_COMPOSITE_PANEL_VERTICAL_GAP = getIntProp("chart.drawing.settings.background.composite-panel.vertical-gap");
    /**
     * Full strut width for the background composite panel; it is read directly and does not depend
     * on any other field.
     */
    public final int CHART_DRAWINGS_SETTINGS_BACKGROUND_COMPOSITE_PANEL_HORIZONTAL_STRUT_WIDTH= getIntProp("chart.drawing.settings.background.composite-panel.horizontal-strut.width");
    /**
     * The half width is read from its own key rather than computed from the full width on the
     * previous line, so the two can drift apart: a width of 10 only gets a half width of 5 if the
     * properties say so.
     */
    public final int CHART_DRAWINGS_SETTINGS_BACKGROUND_COMPOSITE_PANEL_HORIZONTAL_STRUT_HALF_WIDTH = getIntProp("chart.drawing.settings.background.composite-panel.horizontal-strut.half-width");

    /**
     * Minimum and maximum zoom slider values are read independently and not compared here, so the
     * properties must keep min below max, for example 1 and 100.
     */
    public final int CHART_ZOOM_SLIDER_DEFAULT_MIN = getIntProp("chart.zoom.slider.default.min");
    public final int CHART_ZOOM_SLIDER_DEFAULT_MAX = getIntProp("chart.zoom.slider.default.max");

    //------------------------------------------------------ ParameterPanel componenets constraints ---------------------------------------------
    public final int PARAMETER_PANEL_GRID_LAYOUT_ROWS = getIntProp("parameter.panel.grid.layout.rows");
    public final int PARAMETER_PANEL_GRID_LAYOUT_COLS = getIntProp("parameter.panel.grid.layout.cols");
    /**
     * Horizontal then vertical gap for the parameter panel grid; both are plain ints with no range
     * check in this class.
     */
    public final int PARAMETER_PANEL_GRID_LAYOUT_HORIZONTAL_GAP = getIntProp("parameter.panel.grid.layout.horizontal-gap");
    public final int PARAMETER_PANEL_GRID_LAYOUT_VERTICAL_GAP = getIntProp("parameter.panel.grid.layout.vertical-gap");

    /**
     * Border values in top, left, bottom, right order, matching the Insets argument order used by
     * the other empty-border groups here.
     */
    public final int PARAMETER_PANEL_EMPTY_BORDER_TOP = getIntProp("parameter.panel.empty-border.top");
    public final int PARAMETER_PANEL_EMPTY_BORDER_LEFT = getIntProp("parameter.panel.empty-border.left");
    public final int PARAMETER_PANEL_EMPTY_BORDER_BOTTOM = getIntProp("parameter.panel.empty-border.bottom");
    public final int PARAMETER_PANEL_EMPTY_BORDER_RIGHT = getIntProp("parameter.panel.empty-border.right");

    //------------------------------------------------------ Indicator Panel's constraints ---------------------------------------------
    public final String INDICATORS_PANEL_LAYOUT_CONSTRAINT = getProp("indicators.panel.layout.style");
    /**
     * Constraint for studies settings panel.
     */
    public final String INDICATORS_PANEL_SETTINGS_PANEL_CONSTRAINT = getProp("indicators.panel.settings.panel.style");

    /**
     * Each indicator-panel constraint string has its own key, so the instances panel, its layout,
     * table view, empty panel and actions below can each be restyled without touching the others.
     */
    public final String INDICATORS_PANEL_INSTANCES_PANEL_CONSTRAINT = getProp("indicators.panel.instances.panel.style");

    public final String INDICATORS_PANEL_INSTANCES_PANEL_LAYOUT_CONSTRAINT = getProp("indicators.panel.instances.panel.layout.style");

    /**
     * Table view and empty panel constraints are both read at construction, whichever of the two
     * views a component later shows, so both keys are looked up up front.
     */
    public final String INDICATORS_PANEL_INSTANCES_PANEL_TABLE_VIEW_CONSTRAINT = getProp("indicators.panel.instances.panel.table-view.style");

    public final String INDICATORS_PANEL_INSTANCES_PANEL_EMPTY_PANEL_CONSTRAINT = getProp("indicators.panel.instances.panel.empty-panel.style");

    public final String INDICATORS_PANEL_INSTANCES_PANEL_ACTIONS_CONSTRAINT = getProp("indicators.panel.instances.panel.actions.style");

    /**
     * The add button and its vertical separator get separate constraint strings, letting the
     * separator be positioned independently of the button beside it.
     */
    public final String INDICATORS_PANEL_ADD_BUTTON_CONSTRAINT = getProp("indicators.panel.add-button.style");

    public final String INDICATORS_PANEL_ADD_BUTTON_VERTICAL_SEPARATOR_CONSTRAINT = getProp("indicators.panel.add-button.vertical-separator.style");

    /**
     * Scroll pane constraint string for the indicators panel, read through getProp like every
     * other String field here.
     */
    public final String INDICATORS_PANEL_SCROLLPANE_CONSTRAINT = getProp("indicators.panel.scroll-pane.style");

    /**
     * The key text uses "seach-field-view" as written, and the same prefix is shared by the three
     * offsets below, so all four property entries must keep that spelling.
     */
    public final String INDICATORS_PANEL_SEARCH_FIELD_VIEW_CONSTRAINT = getProp("indicators.panel.seach-field-view.style");

    /**
     * Offsets here are plain ints with no sign check, so a negative value in the properties passes
     * through unchanged to whatever size calculation uses it.
     */
    public final int INDICATORS_PANEL_SEARCH_FIELD_HEIGHT_OFFSET = getIntProp("indicators.panel.seach-field-view.height.offset");
    public final int INDICATORS_PANEL_SEARCH_FIELD_RESET_CRITERIA_BUTTON_WIDTH_OFFSET = getIntProp("indicators.panel.seach-field-view.reset-criteria-button.width.offset");
    public final int INDICATORS_PANEL_SEARCH_FIELD_RESET_CRITERIA_BUTTON_HEIGHT_OFFSET = getIntProp("indicators.panel.seach-field-view.reset-criteria-button.height.offset");

    /**
     * Header panel placement, header layout and header label each read their own key, so the
     * header can be rearranged without changing how the panel around it is laid out.
     */
    public final String INDICATORS_PANEL_HEADER_PANEL_CONSTRAINT = getProp("indicators.panel.header.panel.style");

    public final String INDICATORS_PANEL_HEADER_PANEL_LAYOUT_CONSTRAINT = getProp("indicators.panel.header.panel.layout.style");

    public final String INDICATORS_PANEL_HEADER_PANEL_LABEL_CONSTRAINT = getProp("indicators.panel.header.panel.label.style");

    /**
     * The key ends in "paddings" while the field name is singular; the value is one int, whichever
     * name is used to refer to it.
     */
    public final int INDICATORS_PANEL_CHART_POPUP_PADDING = getIntProp("indicators.panel.chart.popup.paddings");

    /**
     * Width and height of the plot scroll pane come from separate keys, so changing one dimension
     * leaves the other as configured.
     */
    public final int INDICATORS_PANEL_PLOT_SCROLL_PANE_WIDTH = getIntProp("indicators.panel.plot.scroll.pane.width");
    public final int INDICATORS_PANEL_PLOT_SCROLL_PANE_HEIGHT = getIntProp("indicators.panel.plot.scroll.pane.height");

    /**
     * Preferred-style width and height for the settings scroll pane; the height key is read on the
     * next line, independent of this width.
     */
    public final int INDICATORS_PANEL_SETTINGS_SCROLL_PANE_WIDTH = getIntProp("indicators.panel.settings.scroll.pane.width");
    public final int INDICATORS_PANEL_SETTINGS_SCROLL_PANE_HEIGHT= getIntProp("indicators.panel.settings.scroll.pane.height");

    /**
     * Border around the component inside the settings scroll pane, declared top, left, bottom,
     * right.
     */
    public final int INDICATORS_PANEL_SETTINGS_SCROLL_PANE_COMPONENT_BORDER_TOP = getIntProp("indicators.panel.settings.scroll.pane.component.border.top");
    public final int INDICATORS_PANEL_SETTINGS_SCROLL_PANE_COMPONENT_BORDER_LEFT = getIntProp("indicators.panel.settings.scroll.pane.component.border.left");
    public final int INDICATORS_PANEL_SETTINGS_SCROLL_PANE_COMPONENT_BORDER_BOTTOM = getIntProp("indicators.panel.settings.scroll.pane.component.border.bottom");
    public final int INDICATORS_PANEL_SETTINGS_SCROLL_PANE_COMPONENT_BORDER_RIGHT = getIntProp("indicators.panel.settings.scroll.pane.component.border.right");

    /**
     * Separate border values for aligning the settings tab pane's scroll; these are distinct keys
     * from the scroll pane component border above, so the two borders can differ.
     */
    public final int INDICATORS_PANEL_SETTINGS_TAB_PANE_SCROLL_ALIGN_BORDER_TOP = getIntProp("indicators.panel.settings.tab.pane.scroll.align.border.top");
    public final int INDICATORS_PANEL_SETTINGS_TAB_PANE_SCROLL_ALIGN_BORDER_LEFT = getIntProp("indicators.panel.settings.tab.pane.scroll.align.border.left");
    public final int INDICATORS_PANEL_SETTINGS_TAB_PANE_SCROLL_ALIGN_BORDER_BOTTOM = getIntProp("indicators.panel.settings.tab.pane.scroll.align.border.bottom");
    public final int INDICATORS_PANEL_SETTINGS_TAB_PANE_SCROLL_ALIGN_BORDER_RIGHT = getIntProp("indicators.panel.settings.tab.pane.scroll.align.border.right");

    /**
     * Border for the plot color panel, again in top, left, bottom, right order.
     */
    public final int INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_TOP = getIntProp("indicators.panel.style.plot.color.panel.border.top");
    public final int INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_LEFT = getIntProp("indicators.panel.style.plot.color.panel.border.left");
    public final int INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_BOTTOM = getIntProp("indicators.panel.style.plot.color.panel.border.bottom");
    public final int INDICATORS_PANEL_STYLE_PLOT_COLOR_PANEL_BORDER_RIGHT = getIntProp("indicators.panel.style.plot.color.panel.border.right");


    /**
     * x and y offsets for the indicators popup come from two keys and can be negative as well as
     * positive, since nothing here restricts their sign.
     */
    public final int INDICATORS_POPUP_OFFSET_X_VALUE = getIntProp("indicators.popup.offset.x");
    public final int INDICATORS_POPUP_OFFSET_Y_VALUE = getIntProp("indicators.popup.offset.y");

    /**
     * Button margins in top, left, bottom, right order, the same order java.awt.Insets takes, so
     * the four fields can be passed in declaration order.
     */
    public final int INDICATORS_BUTTON_MARGIN_INSETS_TOP = getIntProp("indicators.button.margin.insets.top");
    public final int INDICATORS_BUTTON_MARGIN_INSETS_LEFT = getIntProp("indicators.button.margin.insets.left");
    public final int INDICATORS_BUTTON_MARGIN_INSETS_BOTTOM = getIntProp("indicators.button.margin.insets.bottom");
    public final int INDICATORS_BUTTON_MARGIN_INSETS_RIGHT = getIntProp("indicators.button.margin.insets.right");

    public final int INDICATORS_COMPONENT_PAINTER_TIME_GRID_IMAGE_WIDTH = getIntProp("indicators.component.painter.price.grid.image.width");
    /**
     * Both image size fields above and here read keys under
     * "indicators.component.painter.price.grid.image".
     */
    public final int INDICATORS_COMPONENT_PAINTER_PRICE_GRID_IMAGE_HEIGHT = getIntProp("indicators.component.painter.price.grid.image.height");

    /**
     * Maximum column width for the instance table, read once as an int with no lower bound applied
     * here.
     */
    public final int INDICATORS_INSTANCE_TABLE_COLUMN_MAX_WIDTH = getIntProp("indicators.instance.table.column.max-width");

    /**
     * Horizontal and vertical gaps for the inputs popup; the plot group panel gaps below use their
     * own keys, so the two sets stay independent.
     */
    public final int INDICATORS_INPUTS_POPUP_HORIZONTAL_GAP = getIntProp("indicators.inputs.popup.horizontal.gap");
    public final int INDICATORS_INPUTS_POPUP_VERTICAL_GAP = getIntProp("indicators.inputs.popup.vertical.gap");

    /**
     * Plot group panel layout gaps, horizontal first and vertical second, as with the other gap
     * pairs in this class.
     */
    public final int INDICATORS_PLOT_GROUP_PANEL_LAYOUT_HORIZONTAL_GAP = getIntProp("indicators.plot.group.panel.layout.horizontal.gap");
    public final int INDICATORS_PLOT_GROUP_PANEL_LAYOUT_VERTICAL_GAP = getIntProp("indicators.plot.group.panel.layout.vertical.gap");
    //----------------------------------- Inside Indicator Component Painter's constraints --------------------------------------------
    public final String INDICATORS_VERTICAL_LINE_PANEL_LAYOUT_CONSTRAINT = getProp("indicators.vertical-line.panel.layout.style");

    /**
     * The vertical-line, chart-bubble, chart-profile, plot-candle and label panels each read their
     * own layout, cols and label strings, so one panel's look can change without affecting the
     * rest.
     */
    public final String INDICATORS_VERTICAL_LINE_PANEL_LAYOUT_COLS_CONSTRAINT = getProp("indicators.vertical-line.panel.layout.cols.style");

    public final String INDICATORS_VERTICAL_LINE_PANEL_LABEL_CONSTRAINT = getProp("indicators.vertical-line.panel.label.style");

    /**
     * Maximum width and the maximum font size on the next numbered line are ints for the
     * vertical-line panel only; the chart-bubble panel has its own font size key further down.
     */
    public final int INDICATORS_VERTICAL_LINE_PANEL_MAX_WIDTH = getIntProp("indicators.vertical-line.panel.max-width");

    public final int INDICATORS_VERTICAL_LINE_PANEL_MAX_FONT_SIZE = getIntProp("indicators.vertical-line.panel.max-font-size");

    public final String INDICATORS_CHART_BUBBLE_PANEL_LAYOUT_CONSTRAINT = getProp("indicators.chart-bubble.panel.layout.style");

    public final String INDICATORS_CHART_BUBBLE_PANEL_LAYOUT_COLS_CONSTRAINT = getProp("indicators.chart-bubble.panel.layout.cols.style");

    public final String INDICATORS_CHART_BUBBLE_PANEL_LABEL_CONSTRAINT = getProp("indicators.chart-bubble.panel.label.style");

    /**
     * Maximum font size for the chart-bubble panel, read separately from the vertical-line panel's
     * maximum, so the two may differ.
     */
    public final int INDICATORS_CHART_BUBBLE_PANEL_MAX_FONT_SIZE = getIntProp("indicators.chart-bubble.panel.max-font-size");

    public final String INDICATORS_CHART_PROFILE_PANEL_LAYOUT_CONSTRAINT = getProp("indicators.chart-profile.panel.layout.style");

    public final String INDICATORS_CHART_PROFILE_PANEL_LAYOUT_COLS_CONSTRAINT = getProp("indicators.chart-profile.panel.layout.cols.style");

    public final String INDICATORS_CHART_PROFILE_PANEL_LABEL_CONSTRAINT = getProp("indicators.chart-profile.panel.label.style");

    public final String INDICATORS_PLOT_CANDLE_PANEL_LAYOUT_CONSTRAINT = getProp("indicators.plot-candle.panel.layout.style");

    public final String INDICATORS_PLOT_CANDLE_PANEL_LAYOUT_COLS_CONSTRAINT = getProp("indicators.plot-candle.panel.layout.cols.style");

    public final String INDICATORS_PLOT_CANDLE_PANEL_LABEL_CONSTRAINT = getProp("indicators.plot-candle.panel.label.style");

    /**
     * Of these painter panels only the plot-candle panel also reads a component constraint, under
     * a key ending in "comp.style".
     */
    public final String INDICATORS_PLOT_CANDLE_PANEL_COMPONENT_CONSTRAINT = getProp("indicators.plot-candle.panel.comp.style");

    public final String INDICATORS_LABEL_PANEL_LAYOUT_CONSTRAINT = getProp("indicators.label.panel.layout.style");

    public final String INDICATORS_LABEL_PANEL_LAYOUT_COLS_CONSTRAINT = getProp("indicators.label.panel.layout.cols.style");

    public final String INDICATORS_LABEL_PANEL_LABEL_CONSTRAINT = getProp("indicators.label.panel.label.style");

    //------------------------------------------------------ Historic Database Event's constraints ---------------------------------------------
    public final int HISTORIC_CORPORATE_EVENT_POPUP_ICON_GAP_Y = getIntProp("historic.corporate.event.popup.icon.gap.y");
    /**
     * Width and height of the historic corporate event popup are separate keys, read one after the
     * other in declaration order.
     */
    public final int HISTORIC_CORPORATE_EVENT_POPUP_WIDTH = getIntProp("historic.corporate.event.popup.width");
    public final int HISTORIC_CORPORATE_EVENT_POPUP_HEIGHT = getIntProp("historic.corporate.event.popup.height");
    public final int HISTORIC_CORPORATE_EVENT_POPUP_BORDER_WIDTH = getIntProp("historic.corporate.event.popup.border.width");
    public final int HISTORIC_CORPORATE_EVENT_HEADER_HEIGHT = getIntProp("historic.corporate.event.header.height");
    public final int HISTORIC_CORPORATE_EVENT_FONT_SIZE = getIntProp("historic.corporate.event.font.size");
    /**
     * Font style is read as a String through getProp while the font size above is an int from
     * getIntProp; turning the style text into a font style is left to the code that uses it.
     */
    public final String HISTORIC_CORPORATE_EVENT_TITLE_FONT_STYLE = getProp("historic.corporate.event.title.font.style");
    public final int HISTORIC_CORPORATE_EVENT_TEXT_INDENT = getIntProp("historic.corporate.event.text.indent");
    public final int HISTORIC_CORPORATE_EVENT_TEXT_TOP_MARGIN = getIntProp("historic.corporate.event.text.top.margin");
    /**
     * Text font style, like the title style, is kept as the raw String from the properties.
     */
    public final String HISTORIC_CORPORATE_EVENT_TEXT_FONT_STYLE = getProp("historic.corporate.event.text.font.style");

    //------------------------------------------------------ Symbol Settings panel constraints ---------------------------------------------
    public final String SYMBOL_SETTINGS_SEPARATOR_LAYOUT_PANEL_CONSTRAINT = getProp("symbol.settings.separator.layout.panel.style");
    /**
     * Placement strings for the chart, layout, event and shortcuts panels inside the symbol
     * settings view, each from its own key.
     */
    public final String SYMBOL_SETTINGS_ON_CHART_PANEL_CONSTRAINT = getProp("symbol.settings.on.chart.panel.style");
    public final String SYMBOL_SETTINGS_ON_LAYOUT_PANEL_CONSTRAINT = getProp("symbol.settings.on.layout.panel.style");
    public final String SYMBOL_SETTINGS_ON_EVENT_PANEL_CONSTRAINT = getProp("symbol.settings.on.event.panel.style");
    public final String SYMBOL_SETTINGS_ON_SHORTCUTS_PANEL_CONSTRAINT = getProp("symbol.settings.on.shortcuts.panel.style");

    /**
     * A second set of chart, event, layout and shortcuts panel strings with keys that lack the
     * "on" segment of the previous group, so the two groups are separate properties.
     */
    public final String SYMBOL_SETTINGS_CHART_PANEL_CONSTRAINT = getProp("symbol.settings.chart.panel.style");
    public final String SYMBOL_SETTINGS_EVENT_PANEL_CONSTRAINT = getProp("symbol.settings.event.panel.style");
    public final String SYMBOL_SETTINGS_LAYOUT_PANEL_CONSTRAINT = getProp("symbol.settings.layout.panel.style");
    public final String SYMBOL_SETTINGS_LAYOUT_PANEL_INDENTATION_STYLE = getProp("symbol.settings.layout.panel.indentation.style");
    public final String SYMBOL_SETTINGS_SHORTCUTS_PANEL_CONSTRAINT = getProp("symbol.settings.shortcuts.panel.style");

    /**
     * Element, col and row strings for the center panel; the element key ends in ".style" while
     * the col and row keys end in ".constraint", so each key must be copied exactly.
     */
    public final String SYMBOL_SETTINGS_CENTER_PANEL_LAYOUT_ELEMENT_CONSTRAINT = getProp("symbol.settings.center.panel.layout.element.style");
    public final String SYMBOL_SETTINGS_CENTER_PANEL_LAYOUT_COL_CONSTRAINT = getProp("symbol.settings.center.panel.layout.col.constraint");
    public final String SYMBOL_SETTINGS_CENTER_PANEL_LAYOUT_ROW_CONSTRAINT = getProp("symbol.settings.center.panel.layout.row.constraint");

    /**
     * Colors panel layout strings use keys ending in ".constraint" for all three of element, col
     * and row.
     */
    public final String SYMBOL_SETTINGS_COLORS_PANEL_LAYOUT_ELEMENT_CONSTRAINT = getProp("symbol.settings.colors.panel.layout.element.constraint");
    public final String SYMBOL_SETTINGS_COLORS_PANEL_LAYOUT_COL_CONSTRAINT = getProp("symbol.settings.colors.panel.layout.col.constraint");
    public final String SYMBOL_SETTINGS_COLORS_PANEL_LAYOUT_ROW_CONSTRAINT = getProp("symbol.settings.colors.panel.layout.row.constraint");

    /**
     * The palette inside the colors panel has its own element, col and row strings, separate from
     * the colors panel layout above.
     */
    public final String SYMBOL_SETTINGS_COLORS_PANEL_PALETTE_ELEMENT_CONSTRAINT = getProp("symbol.settings.colors.panel.palette.element.constraint");
    public final String SYMBOL_SETTINGS_COLORS_PANEL_PALETTE_COL_CONSTRAINT = getProp("symbol.settings.colors.panel.palette.col.constraint");
    public final String SYMBOL_SETTINGS_COLORS_PANEL_PALETTE_ROW_CONSTRAINT = getProp("symbol.settings.colors.panel.palette.row.constraint");

    /**
     * Empty border for the symbol settings panel, top, left, bottom, right.
     */
    public final int SYMBOL_SETTINGS_PANEL_EMPTY_BORDER_TOP = getIntProp("symbol.settings.panel.empty-border.top");
    public final int SYMBOL_SETTINGS_PANEL_EMPTY_BORDER_LEFT = getIntProp("symbol.settings.panel.empty-border.left");
    public final int SYMBOL_SETTINGS_PANEL_EMPTY_BORDER_BOTTOM = getIntProp("symbol.settings.panel.empty-border.bottom");
    public final int SYMBOL_SETTINGS_PANEL_EMPTY_BORDER_RIGHT = getIntProp("symbol.settings.panel.empty-border.right");

    /**
     * Preferred width and height are ints read independently; for example 400 by 300 comes from
     * two separate property entries.
     */
    public final int SYMBOL_SETTINGS_PANEL_PREFERRED_WIDTH = getIntProp("symbol.settings.panel.preferred.width");
    public final int SYMBOL_SETTINGS_PANEL_PREFERRED_HEIGHT = getIntProp("symbol.settings.panel.preferred.height");


    /**
     * Themes tab layout strings for element, col and row, keyed with the ".constraint" suffix.
     */
    public final String SYMBOL_SETTINGS_THEMES_TAB_PANEL_LAYOUT_ELEMENT_CONSTRAINT = getProp("symbol.settings.themes.tab.panel.layout.element.constraint");
    public final String SYMBOL_SETTINGS_THEMES_TAB_PANEL_LAYOUT_COL_CONSTRAINT = getProp("symbol.settings.themes.tab.panel.layout.col.constraint");
    public final String SYMBOL_SETTINGS_THEMES_TAB_PANEL_LAYOUT_ROW_CONSTRAINT = getProp("symbol.settings.themes.tab.panel.layout.row.constraint");

    /**
     * Separator, content and indented-content styles let indented rows on the themes tab differ
     * from normal rows, each through its own key.
     */
    public final String SYMBOL_SETTINGS_THEMES_TAB_SEPARATOR_STYLE = getProp("symbol.settings.themes.tab.separator.style");
    public final String SYMBOL_SETTINGS_THEMES_TAB_CONTENT_STYLE = getProp("symbol.settings.themes.tab.content.style");
    public final String SYMBOL_SETTINGS_THEMES_TAB_INDENTED_CONTENT_STYLE = getProp("symbol.settings.themes.tab.indented-content.style");

    /**
     * Layout and column strings for the named separator, distinct from its preferred size pair
     * below.
     */
    public final String SYMBOL_SETTINGS_NAMED_SEPARATOR_LAYOUT_CONSTRAINT = getProp("symbol.settings.named-separator.layout.style");
    public final String SYMBOL_SETTINGS_NAMED_SEPARATOR_LAYOUT_COL_CONSTRAINT = getProp("symbol.settings.named-separator.layout.col.style");

    /**
     * The field name mentions a sessions tab but the key is
     * "symbol.settings.named-separator.style"; to trace this value, search the properties by that
     * key.
     */
    public final String SYMBOL_SETTINGS_POPUP_SESSIONS_TAB_PANEL_NAMED_SEPARATOR_CONSTRAINT = getProp("symbol.settings.named-separator.style");

    /**
     * Preferred width and height of the named separator come from two keys and are not checked
     * against each other.
     */
    public final int SYMBOL_SETTINGS_NAMED_SEPARATOR_PREFERRED_SIZE_WIDTH = getIntProp("symbol.settings.named-separator.preferred-size.width");
    public final int SYMBOL_SETTINGS_NAMED_SEPARATOR_PREFERRED_SIZE_HEIGHT = getIntProp("symbol.settings.named-separator.preferred-size.height");


    //--------------------------------------------------- Symbol databox styles constraint's ----------------------------------------
    public final int DATABOX_OFFSET_X = getIntProp("databox.offset.x");
    /**
     * Layout string for the info databox; the x offset above is an int read from
     * "databox.offset.x" just before it.
     */
    public final String INFO_DATABOX_LAYOUT_CONSTRAINT = getProp("info.databox.layout.style");


    /**
     * Line databox layout uses three strings, element, col and row, read in that order.
     */
    public final String LINE_DATABOX_LAYOUT_ELEMENT_CONSTRAINT = getProp("line.databox.layout.element.style");
    public final String LINE_DATABOX_LAYOUT_COL_CONSTRAINT = getProp("line.databox.layout.col.style");
    public final String LINE_DATABOX_LAYOUT_ROW_CONSTRAINT = getProp("line.databox.layout.row.style");

    /**
     * Empty border for the line databox, top, left, bottom, right.
     */
    public final int LINE_DATABOX_EMPTY_BORDER_TOP = getIntProp("line.databox.empty-border.top");
    public final int LINE_DATABOX_EMPTY_BORDER_LEFT = getIntProp("line.databox.empty-border.left");
    public final int LINE_DATABOX_EMPTY_BORDER_BOTTOM = getIntProp("line.databox.empty-border.bottom");
    public final int LINE_DATABOX_EMPTY_BORDER_RIGHT = getIntProp("line.databox.empty-border.right");

    /**
     * Width offset for a line databox element; a plain int, so a value such as -2 or 4 is stored
     * exactly as given.
     */
    public final int LINE_DATABOX_ELEMENT_SIZE_WIDTH_OFFSET = getIntProp("line.databox.element.size.width-offset");

    /**
     * Bound x and y for the line databox are separate keys, read one after the other.
     */
    public final int LINE_DATABOX_BOUND_X = getIntProp("line.databox.bound.x");
    public final int LINE_DATABOX_BOUND_Y = getIntProp("line.databox.bound.y");

    /**
     * Foldable info databox layout and its button constraint, each from its own key.
     */
    public final String FOLDABLE_INFO_DATABOX_LAYOUT_CONSTRAINT = getProp("foldable.info.databox.layout.style");
    public final String FOLDABLE_INFO_DATABOX_LAYOUT_BUTTON_CONSTRAINT = getProp("foldable.info.databox.layout.button.style");

    /**
     * Top panel of the foldable databox reads its layout, header and button strings separately, so
     * the header and the button can be placed independently.
     */
    public final String FOLDABLE_INFO_DATABOX_TOP_PANEL_LAYOUT_CONSTRAINT = getProp("foldable.info.databox.top-panel.layout.style");
    public final String FOLDABLE_INFO_DATABOX_TOP_PANEL_HEADER_CONSTRAINT = getProp("foldable.info.databox.top-panel.header.style");
    public final String FOLDABLE_INFO_DATABOX_TOP_PANEL_BUTTON_CONSTRAINT = getProp("foldable.info.databox.top-panel.button.style");

    /**
     * Scroll panel and scroll panel element strings; the element key is distinct, so rows inside
     * can be styled apart from the scroll panel itself.
     */
    public final String FOLDABLE_INFO_DATABOX_SCROLL_PANEL_CONSTRAINT = getProp("foldable.info.databox.scroll-panel.style");
    public final String FOLDABLE_INFO_DATABOX_SCROLL_PANEL_ELEMENT_CONSTRAINT = getProp("foldable.info.databox.scroll-panel.element.style");
     
    /**
     * Two header strings, one for empty and one for non-empty headers, with keys spelled
     * "infolded" as written; both are read at construction whichever one a component later picks.
     */
    public final String FOLDABLE_INFO_DATABOX_UNFOLDED_EMPTY_HEADERS_CONSTRAINT = getProp("foldable.info.databox.infolded.empty.headers.style");
    public final String FOLDABLE_INFO_DATABOX_UNFOLDED_NOT_EMPTY_HEADERS_CONSTRAINT = getProp("foldable.info.databox.infolded.non-empty.headers.style");

    /**
     * Study info layout strings for element, col and row, plus the plot caption view on the last
     * line of this group.
     */
    public final String STUDY_INFO_LAYOUT_ELEMENT_CONSTRAINT = getProp("study.info.layout.element.style");
    public final String STUDY_INFO_LAYOUT_COL_CONSTRAINT = getProp("study.info.layout.col.style");
    public final String STUDY_INFO_LAYOUT_ROW_CONSTRAINT = getProp("study.info.layout.row.style");
    public final String STUDY_INFO_PLOT_CAPTION_VIEW_CONSTRAINT = getProp("study.info.plot.caption.view.style");

    /**
     * Symbol info has only element and col layout strings; no row string is read for it here.
     */
    public final String SYMBOL_INFO_LAYOUT_ELEMENT_CONSTRAINT = getProp("symbol.info.layout.element.style");
    public final String SYMBOL_INFO_LAYOUT_COL_CONSTRAINT = getProp("symbol.info.layout.col.style");

    /**
     * This field's name says VIEW_LAYOUT but its key is "volume.info.view.layout.element.style",
     * so it holds the element string for the volume info view.
     */
    public final String VOLUME_INFO_VIEW_LAYOUT_CONSTRAINT = getProp("volume.info.view.layout.element.style");
    public final String VOLUME_INFO_VIEW_LAYOUT_COL_CONSTRAINT = getProp("volume.info.view.layout.col.style");
    public final String VOLUME_INFO_VIEW_VOLUME_LABEL_CONSTRAINT = getProp("volume.info.view.volume.label.style");

    /**
     * Plots layout element and col strings, each read through getProp.
     */
    public final String PLOTS_LAYOUT_ELEMENT_CONSTRAINT = getProp("plots.layout.element.style");
    public final String PLOTS_LAYOUT_COL_CONSTRAINT = getProp("plots.layout.col.style");

    //------------------------------------------------------- Transferable line styles -----------------------------------------------------------------------
    public final String TRANSFERABLE_LINE_LAYOUT_ELEMENT_CONSTRAINT = getProp("transferable.line.layout.element.style");
    /**
     * Transferable line layout reads an element string just above and this col string, both from
     * their own keys.
     */
    public final String TRANSFERABLE_LINE_LAYOUT_COL_CONSTRAINT = getProp("transferable.line.layout.col.style");

    //------------------------------------------------------- Snap to the candle's styles --------------------------------------------------------------------
    public final String SNAP_TO_CANDLE_COMPONENT_LAYOUT_CONSTRAINT = getProp("snap-to-candle.component.layout.style");
    /**
     * Magnet sensitivity default, minimum and maximum come from three keys and are not compared
     * here, so values such as min 1, default 5, max 20 must be kept in order in the properties.
     */
    public final int SNAP_TO_CANDLE_SPINNER_MAGNET_SENSITIVITY_DEFAULT = getIntProp("snap-to-candle.spinner.magnet.sensitivity.default");
    public final int SNAP_TO_CANDLE_SPINNER_MAGNET_SENSITIVITY_MIN = getIntProp("snap-to-candle.spinner.magnet.sensitivity.min");
    public final int SNAP_TO_CANDLE_SPINNER_MAGNET_SENSITIVITY_MAX = getIntProp("snap-to-candle.spinner.magnet.sensitivity.max");

    //------------------------------------------------------- Price Axis Tuning styles -----------------------------------------------------------------------
    public final String PRICE_AXIS_TUNING_PANEL_LAYOUT_CONSTRAINT = getProp("price.axis.tuning.panel.layout.style");
    /**
     * Each price axis tuning checkbox reads its own constraint string, so the logarithmic, percent
     * and manual boxes can be placed separately.
     */
    public final String PRICE_AXIS_TUNING_PANEL_LOGARITHMIC_CHECKBOX_CONSTRAINT = getProp("price.axis.tuning.panel.logarithmic.checkbox.style");
    public final String PRICE_AXIS_TUNING_PANEL_PERCENT_CHECKBOX_CONSTRAINT = getProp("price.axis.tuning.panel.percent.checkbox.style");
    public final String PRICE_AXIS_TUNING_PANEL_MANUAL_CHECKBOX_CONSTRAINT = getProp("price.axis.tuning.panel.manual.checkbox.style");

    /**
     * The fit and absolute-prices checkboxes continue the same pattern with one key apiece.
     */
    public final String PRICE_AXIS_TUNING_PANEL_FIT_DRAWINGS_CHECKBOX_CONSTRAINT = getProp("price.axis.tuning.panel.fit-drawings.checkbox.style");
    public final String PRICE_AXIS_TUNING_PANEL_FIT_HIGH_LOW_CHECKBOX_CONSTRAINT = getProp("price.axis.tuning.panel.fit-high-low.checkbox.style");
    public final String PRICE_AXIS_TUNING_PANEL_FIT_ORDERS_POSITIONS_CHECKBOX_CONSTRAINT = getProp("price.axis.tuning.panel.fit-orders-positions.checkbox.style");
    public final String PRICE_AXIS_TUNING_PANEL_ABSOLUTE_PRICES_CHECKBOX_CONSTRAINT = getProp("price.axis.tuning.panel.absolute-prices.checkbox.style");

    /**
     * The field prefix is PRICES_ while the key starts "price.axis"; it holds the spinner column
     * count as an int.
     */
    public final int PRICES_AXIS_TUNING_PANEL_SPINNER_COLS = getIntProp("price.axis.tuning.panel.spinner.cols");

    /**
     * Horizontal and vertical gaps for the price axis tuning panel layout, read as two separate
     * ints.
     */
    public final int PRICE_AXIS_TUNING_PANEL_LAYOUT_HORIZONTAL_GAP = getIntProp("price.axis.tuning.panel.layout.horizontal-gap");
    public final int PRICE_AXIS_TUNING_PANEL_LAYOUT_VERTICAL_GAP = getIntProp("price.axis.tuning.panel.layout.vertical-gap");

    //------------------------------------------------------- Color Picker styles --------------------------------------------------------------------
    public final int COLOR_WHEEL_SIZE_MIN_WIDTH = getIntProp("color.wheel.size.min.width");
    /**
     * Minimum and preferred wheel sizes are four independent ints; nothing here checks that the
     * preferred width and height are not below the minimum.
     */
    public final int COLOR_WHEEL_SIZE_MIN_HEIGHT = getIntProp("color.wheel.size.min.height");
    public final int COLOR_WHEEL_SIZE_PREFERRED_WIDTH = getIntProp("color.wheel.size.preferred.width");
    public final int COLOR_WHEEL_SIZE_PREFERRED_HEIGHT = getIntProp("color.wheel.size.preferred.height");

    /**
     * Margins for a single element of the colors grid, top, left, bottom, right.
     */
    public final int COLOR_PICKER_COLORS_GRID_SINGLE_ELEMENT_MARGIN_TOP = getIntProp("color.picker.colors.grid.single.element.margin.top");
    public final int COLOR_PICKER_COLORS_GRID_SINGLE_ELEMENT_MARGIN_LEFT = getIntProp("color.picker.colors.grid.single.element.margin.left");
    public final int COLOR_PICKER_COLORS_GRID_SINGLE_ELEMENT_MARGIN_BOTTOM = getIntProp("color.picker.colors.grid.single.element.margin.bottom");
    public final int COLOR_PICKER_COLORS_GRID_SINGLE_ELEMENT_MARGIN_RIGHT = getIntProp("color.picker.colors.grid.single.element.margin.right");


    /**
     * Size offset for the color button, then the popup's horizontal and vertical layout gaps, each
     * from its own key.
     */
    public final int COLOR_BUTTON_SIZE_OFFSET = getIntProp("color.button.size.offset");
    public final int COLOR_BUTTON_POPUP_BORDER_LAYOUT_HORIZONTAL_GAP = getIntProp("color.button.popup.border.layout.horizontal-gap");
    public final int COLOR_BUTTON_POPUP_BORDER_LAYOUT_VERTICAL_GAP = getIntProp("color.button.popup.border.layout.vertical-gap");

    /**
     * Empty border around the color chooser in the popup, top, left, bottom, right.
     */
    public final int COLOR_BUTTON_POPUP_COLOR_CHOOSER_EMPTY_BORDER_TOP = getIntProp("color.button.popup.color.chooser.empty-border.top");
    public final int COLOR_BUTTON_POPUP_COLOR_CHOOSER_EMPTY_BORDER_LEFT = getIntProp("color.button.popup.color.chooser.empty-border.left");
    public final int COLOR_BUTTON_POPUP_COLOR_CHOOSER_EMPTY_BORDER_BOTTOM = getIntProp("color.button.popup.color.chooser.empty-border.bottom");
    public final int COLOR_BUTTON_POPUP_COLOR_CHOOSER_EMPTY_BORDER_RIGHT = getIntProp("color.button.popup.color.chooser.empty-border.right");

    /**
     * Popup x and y offsets for the color button; the field prefix is COLORS_ while the keys begin
     * "color.button".
     */
    public final int COLORS_BUTTON_POPUP_OFFSET_X = getIntProp("color.button.popup.offset.x");
    public final int COLORS_BUTTON_POPUP_OFFSET_Y = getIntProp("color.button.popup.offset.y");

    /**
     * Custom color picker dialog offsets, minimum size and preferred size are six separate ints; a
     * minimum of 300 by 200 and a preferred size of 400 by 300 would be set as four distinct
     * entries.
     */
    public final int CUSTOM_COLOR_PICKER_DIALOG_OFFSET_X = getIntProp("custom.color.picker.dialog.offset.x");
    public final int CUSTOM_COLOR_PICKER_DIALOG_OFFSET_Y = getIntProp("custom.color.picker.dialog.offset.y");
    public final int CUSTOM_COLOR_PICKER_DIALOG_MINIMUM_SIZE_WIDTH = getIntProp("custom.color.picker.dialog.min-size.width");
    public final int CUSTOM_COLOR_PICKER_DIALOG_MINIMUM_SIZE_HEIGHT = getIntProp("custom.color.picker.dialog.min-size.height");
    public final int CUSTOM_COLOR_PICKER_DIALOG_PREFERRED_SIZE_WIDTH = getIntProp("custom.color.picker.dialog.preferred-size.width");
    public final int CUSTOM_COLOR_PICKER_DIALOG_PREFERRED_SIZE_HEIGHT = getIntProp("custom.color.picker.dialog.preferred-size.height");

    //-------------------------------------------------------------- Indicators ----------------------------------------------------------------------------
    public final int INDICATORS_LIST_HIGHLIGHTING_CELL_RENDERER_OFFSET = getIntProp("indicators.list.highlighting.cell.renderer.offset");

    /**
     * This border group is declared top, right, bottom, left, unlike the top, left, bottom, right
     * groups elsewhere; passing these four in declaration order to an Insets-style argument list
     * would swap left and right.
     */
    public final int INDICATORS_LIST_HIGHLIGHTING_CELL_RENDERER_NO_FOCUS_BORDER_TOP = getIntProp("indicators.list.highlighting.cell.renderer.no-focus-border.top");
    public final int INDICATORS_LIST_HIGHLIGHTING_CELL_RENDERER_NO_FOCUS_BORDER_RIGHT = getIntProp("indicators.list.highlighting.cell.renderer.no-focus-border.right");
    public final int INDICATORS_LIST_HIGHLIGHTING_CELL_RENDERER_NO_FOCUS_BORDER_BOTTOM = getIntProp("indicators.list.highlighting.cell.renderer.no-focus-border.bottom");
    public final int INDICATORS_LIST_HIGHLIGHTING_CELL_RENDERER_NO_FOCUS_BORDER_LEFT = getIntProp("indicators.list.highlighting.cell.renderer.no-focus-border.left");

    //------------------------------------------------------------ Tunable Panel ---------------------------------------------------------------------------------
    public final int TUNABLE_DRAWING_PANEL_MIN_WIDTH = getIntProp("tunable-drawing.panel.min-width");

    /**
     * Header border for the tunable view's north panel, top, left, bottom, right.
     */
    public final int TUNABLE_VIEW_NORTH_PANEL_HEADER_EMPTY_BORDER_TOP = getIntProp("tunable-view.north-panel.header.empty-border.top");
    public final int TUNABLE_VIEW_NORTH_PANEL_HEADER_EMPTY_BORDER_LEFT = getIntProp("tunable-view.north-panel.header.empty-border.left");
    public final int TUNABLE_VIEW_NORTH_PANEL_HEADER_EMPTY_BORDER_BOTTOM = getIntProp("tunable-view.north-panel.header.empty-border.bottom");
    public final int TUNABLE_VIEW_NORTH_PANEL_HEADER_EMPTY_BORDER_RIGHT = getIntProp("tunable-view.north-panel.header.empty-border.right");

    /**
     * South panel border for the tuning popup, in the same top, left, bottom, right order.
     */
    public final int TUNING_POPUP_SOUTH_PANEL_EMPTY_BORDER_TOP = getIntProp("tuning.popup.south-panel.empty-border.top");
    public final int TUNING_POPUP_SOUTH_PANEL_EMPTY_BORDER_LEFT = getIntProp("tuning.popup.south-panel.empty-border.left");
    public final int TUNING_POPUP_SOUTH_PANEL_EMPTY_BORDER_BOTTOM = getIntProp("tuning.popup.south-panel.empty-border.bottom");
    public final int TUNING_POPUP_SOUTH_PANEL_EMPTY_BORDER_RIGHT = getIntProp("tuning.popup.south-panel.empty-border.right");

    /**
     * Minimum button width and height are separate ints read one after the other.
     */
    public final int TUNING_BUTTON_MINIMUM_SIZE_WIDTH = getIntProp("tuning.button.min-size.width");
    public final int TUNING_BUTTON_MINIMUM_SIZE_HEIGHT = getIntProp("tuning.button.min-size.height");

    /**
     * Tuning button margins, top, left, bottom, right, matching the java.awt.Insets argument
     * order.
     */
    public final int TUNING_BUTTON_MARGIN_TOP = getIntProp("tuning.button.margin.top");
    public final int TUNING_BUTTON_MARGIN_LEFT = getIntProp("tuning.button.margin.left");
    public final int TUNING_BUTTON_MARGIN_BOTTOM = getIntProp("tuning.button.margin.bottom");
    public final int TUNING_BUTTON_MARGIN_RIGHT = getIntProp("tuning.button.margin.right");

    /**
     * Style panel values: a vertical strut height for the horizontal ray, then horizontal and
     * vertical gaps for the price-level and time-level layouts, each pair from its own keys.
     */
    public final int STYLE_PANEL_HORIZONTAL_RAY_VERTICAL_STRUT_HEIGHT = getIntProp("style.panel.horizontal.ray.vertical-strut.height");
    public final int STYLE_PANEL_PRICE_LEVEL_LAYOUT_HORIZONTAL_GAP = getIntProp("style.panel.price-level.layout.horizontal-gap");
    public final int STYLE_PANEL_PRICE_LEVEL_LAYOUT_VERTICAL_GAP = getIntProp("style.panel.price-level.layout.vertical-gap");
    public final int STYLE_PANEL_TIME_LEVEL_LAYOUT_HORIZONTAL_GAP = getIntProp("style.panel.time-level.layout.horizontal-gap");
    public final int STYLE_PANEL_TIME_LEVEL_LAYOUT_VERTICAL_GAP = getIntProp("style.panel.time-level.layout.vertical-gap");

    /**
     * Maximum row count for the first row's size component in the text style panel; as an int read
     * once, it is fixed for this object's lifetime.
     */
    public final int TEXT_STYLE_PANEL_FIRST_ROW_SIZE_COMPONENT_MAX_ROW_COUNT = getIntProp("text-style.panel.first-row.size-component.max.row.count");

    //------------------------------------------ Text notes styles ---------------------------------------------------------------------
    public final int TEXT_NOTE_INIT_PANEL_TEXT_AREA_ROWS = getIntProp("text-note.init-panel.text-area.rows");
    /**
     * Rows and cols for the text note text area; the rows key is read just above this one.
     */
    public final int TEXT_NOTE_INIT_PANEL_TEXT_AREA_COLS = getIntProp("text-note.init-panel.text-area.cols");

    /**
     * Empty border for the text note init panel, top, left, bottom, right.
     */
    public final int TEXT_NOTE_INIT_PANEL_EMPTY_BORDER_TOP = getIntProp("text-note.init-panel.empty-border.top");
    public final int TEXT_NOTE_INIT_PANEL_EMPTY_BORDER_LEFT = getIntProp("text-note.init-panel.empty-border.left");
    public final int TEXT_NOTE_INIT_PANEL_EMPTY_BORDER_BOTTOM = getIntProp("text-note.init-panel.empty-border.bottom");
    public final int TEXT_NOTE_INIT_PANEL_EMPTY_BORDER_RIGHT = getIntProp("text-note.init-panel.empty-border.right");

    /**
     * Width and height offsets for the text note activation zone, read as two ints with no sign
     * check.
     */
    public final int TEXT_NOTE_ACTIVATION_ZONE_WIDTH_OFFSET = getIntProp("text-note.activation-zone.width.offset");
    public final int TEXT_NOTE_ACTIVATION_ZONE_HEIGHT_OFFSET = getIntProp("text-note.activation-zone.height.offset");

    /**
     * A single padding value for the text note tooltip, used for every side it applies to since no
     * per-side keys exist here.
     */
    public final int TEXT_NOTE_TOOLTIP_PADDING = getIntProp("text-note.tooltip.padding");

    //----------------------------------- Subgraph panel styles constraints -------------------------------------------------------------
    public final int SUBGRAPHS_PANEL_LAYOUT_ROWS = getIntProp("subgraphs.panel.layout.rows");
    /**
     * Rows and cols for the subgraphs panel layout; the rows key is read just above.
     */
    public final int SUBGRAPHS_PANEL_LAYOUT_COLS = getIntProp("subgraphs.panel.layout.cols");

    //--------------------------------------------------------- Compressible Toolbar styles --------------------------------------------
    public final int COMPRESSIBLE_TOOLBAR_EMPTY_BORDER_TOP = getIntProp("compressible.toolbar.empty-border.top");
    /**
     * Compressible toolbar border, top, left, bottom, right.
     */
    public final int COMPRESSIBLE_TOOLBAR_EMPTY_BORDER_LEFT = getIntProp("compressible.toolbar.empty-border.left");
    public final int COMPRESSIBLE_TOOLBAR_EMPTY_BORDER_BOTTOM = getIntProp("compressible.toolbar.empty-border.bottom");
    public final int COMPRESSIBLE_TOOLBAR_EMPTY_BORDER_RIGHT = getIntProp("compressible.toolbar.empty-border.right");

    //--------------------------------------------------------- Segment Style Pane styles ----------------------------------------------
    public final int SEGMENT_STYLE_PANE_RIGIT_AREA_WIDTH = getIntProp("segment.style.pane.rigit-area.width");
    /**
     * Both rigid area keys are spelled "rigit-area" as written, and the field names keep that
     * spelling.
     */
    public final int SEGMENT_STYLE_PANE_RIGIT_AREA_HEIGHT = getIntProp("segment.style.pane.rigit-area.height");

    //--------------------------------------------------------- Drawing Cursor Toolkit styles ------------------------------------------
    public final int DRAWING_CURSOR_TOOLKIT_CUSTOM_CURSOR_HOT_SPOT_X = getIntProp("drawing.cursor.toolkit.custom.cursor.hot.spot.x");
    /**
     * Hot spot x and y for the drawing cursor come from two keys;
     * java.awt.Toolkit.createCustomCursor takes a hot spot as a Point relative to the cursor
     * image.
     */
    public final int DRAWING_CURSOR_TOOLKIT_CUSTOM_CURSOR_HOT_SPOT_Y = getIntProp("drawing.cursor.toolkit.custom.cursor.hot.spot.y");

    //--------------------------------------------------------- ComboPanel styles ------------------------------------------------------
    public final int COMBO_PANEL_LAYOUT_HORIZONTAL_GAP = getIntProp("combo-panel.layout.horizontal-gap");
    /**
     * Combo panel layout gaps, horizontal then vertical.
     */
    public final int COMBO_PANEL_LAYOUT_VERTICAL_GAP = getIntProp("combo-panel.layout.vertical-gap");
    
    //--------------------------------------------------------- Initializing Popup styles ----------------------------------------------
    public final int INITIALIZING_POPUP_BORDER_LAYOUT_HORIZONTAL_GAP = getIntProp("initializing.popup.border.layout.horizontal-gap");
    public final int INITIALIZING_POPUP_BORDER_LAYOUT_VERTICAL_GAP = getIntProp("initializing.popup.border.layout.horizontal-gap");
    
    //--------------------------------------------------------- Settings Popup styles --------------------------------------------------
    //popup styles
    public final int SETTINGS_POPUP_OFFSET_X = getIntProp("settings.popup.offset.x");
    /**
     * Settings popup x and y offsets, read as two ints.
     */
    public final int SETTINGS_POPUP_OFFSET_Y = getIntProp("settings.popup.offset.y");
    
    /**
     * The width and height offset fields read keys ending in "offset.x" and "offset.y", so they
     * are found in the properties under those names.
     */
    public final int SETTINGS_POPUP_WIDTH_OFFSET = getIntProp("settings.popup.width.offset.x");
    public final int SETTINGS_POPUP_HEIGHT_OFFSET = getIntProp("settings.popup.height.offset.y");
    
    //popup "sessions" tab styles
    public final String SETTINGS_POPUP_SESSIONS_TAB_PANEL_LAYOUT_CONSTRAINT = getProp("settings.popup.sessions-tab.panel.layout.style");
    /**
     * Sessions tab layout reads cols and rows strings alongside the layout string above, then
     * constraints for session break color, extended hours separator and color, and the settings
     * panel layout.
     */
    public final String SETTINGS_POPUP_SESSIONS_TAB_PANEL_LAYOUT_COLS_CONSTRAINT = getProp("settings.popup.sessions-tab.panel.layout.cols.style");
    public final String SETTINGS_POPUP_SESSIONS_TAB_PANEL_LAYOUT_ROWS_CONSTRAINT = getProp("settings.popup.sessions-tab.panel.layout.rows.style");
    public final String SETTINGS_POPUP_SESSIONS_TAB_PANEL_SESSION_BREAK_COLOR_CONSTRAINT = getProp("settings.popup.sessions-tab.panel.session-break.color.style");
    public final String SETTINGS_POPUP_SESSIONS_TAB_PANEL_EXTENDED_HOURS_SEPARATOR_CONSTRAINT = getProp("settings.popup.sessions-tab.panel.extended-hours.separator.style");
    public final String SETTINGS_POPUP_SESSIONS_TAB_PANEL_EXTENDED_HOURS_COLOR_CONSTRAINT = getProp("settings.popup.sessions-tab.panel.extended-hours.color.style");
    public final String SETTINGS_POPUP_SESSIONS_TAB_SETTINGS_PANEL_LAYOUT_CONSTRAINT = getProp("settings.popup.sessions-tab.settings-panel.layout.style");

    //popup "events" tab styles
    public final String SETTINGS_POPUP_EVENTS_TAB_PANEL_MAIN_CONSTRAINT = getProp("settings.popup.events-tab.panel.main");
    /**
     * Events tab keys mostly lack a ".style" suffix, for example
     * "settings.popup.events-tab.panel.main", so they must be copied exactly when editing the
     * properties.
     */
    public final String SETTINGS_POPUP_EVENTS_TAB_PANEL_JSEPARATOR_CONSTRAINT = getProp("settings.popup.events-tab.panel.jseparator.style");
    public final String SETTINGS_POPUP_EVENTS_TAB_PANEL_TEXT_SHOW_EVENT_CONSTRAINT = getProp("settings.popup.events-tab.panel.text.show-event");
    public final String SETTINGS_POPUP_EVENTS_TAB_PANEL_TEXT_SHOW_CHECKBOX_CONSTRAINT = getProp("settings.popup.events-tab.panel.event.show.checkbox");
    public final String SETTINGS_POPUP_EVENTS_TAB_PANEL_EVENT_BREAKS_TEXT_CONSTRAINT = getProp("settings.popup.events-tab.panel.event.breaks.text");
    public final String SETTINGS_POPUP_EVENTS_TAB_PANEL_EVENT_BREAKS_CHECKBOX_CONSTRAINT = getProp("settings.popup.events-tab.panel.event.breaks.checkbox");
    /**
     * Earnings and dividends line spinners have separate constraint strings, then one event line
     * style string shared by neither name.
     */
    public final String SETTINGS_POPUP_EVENTS_TAB_PANEL_EARNINGS_LINE_SPINNER_CONSTRAINT = getProp("settings.popup.events-tab.panel.earnings.line.spinner");
    public final String SETTINGS_POPUP_EVENTS_TAB_PANEL_DIVIDENDS_LINE_SPINNER_CONSTRAINT = getProp("settings.popup.events-tab.panel.dividends.line.spinner");
    public final String SETTINGS_POPUP_EVENTS_TAB_PANEL_EVENT_LINE_STYLE_CONSTRAINT = getProp("settings.popup.events-tab.panel.event.line.style");
    //popup "shortcuts" tab styles
    public final String SETTINGS_POPUP_SHORTCUTS_TAB_PANEL_MAIN_CONSTRAINT = getProp("settings.popup.shortcuts-tab.panel.main"); 
    /**
     * Shortcuts tab text and table constraints, read after the main constraint just above.
     */
    public final String SETTINGS_POPUP_SHORTCUTS_TAB_PANEL_TEXT_SHORTCUTS_MAPPING_CONSTRAINT = getProp("settings.popup.shortcuts-tab.panel.text.shortcuts-mapping");
    public final String SETTINGS_POPUP_SHORTCUTS_TAB_PANEL_TABLE_SHORTCUTS_MAPPING_CONSTRAINT = getProp("settings.popup.shortcuts-tab.panel.table.shortcuts-mapping");
    
    //-------------------------------------------------------- Settings Price Axis Popup styles ----------------------------------------
    //Open Settings Popup from Price Axis style constraints
    public final int SETTINGS_PRICE_AXIS_POPUP_OFFSET_X = getIntProp("setings.price-axis.popup.offset.x");
    /**
     * Both price axis popup keys start with "setings" as written; the properties must use the same
     * spelling for these offsets to be read.
     */
    public final int SETTINGS_PRICE_AXIS_POPUP_OFFSET_Y = getIntProp("setings.price-axis.popup.offset.y");
    
    //--------------------------------------------------------- Drawings Popup styles --------------------------------------------------
    //constraints for popup in case of selection a drawing in drawings panel
    public final int DRAWINGS_POPUP_OFFSET_X = getIntProp("drawings.popup.offset.x");
    /**
     * Drawings popup x and y offsets, read as two ints.
     */
    public final int DRAWINGS_POPUP_OFFSET_Y = getIntProp("drawings.popup.offset.y");

    //--------------------------------------------------------- Text Note Popup styles -------------------------------------------------
    public final int TEXT_NOTE_POPUP_OFFSET_X = getIntProp("text-note.popup.offset.x");
    /**
     * Text note popup x and y offsets, independent of the text note tooltip padding above.
     */
    public final int TEXT_NOTE_POPUP_OFFSET_Y = getIntProp("text-note.popup.offset.y");

    //--------------------------------------------------------- Fibonacci Circles styles -----------------------------------------------
    public final int FIBONACCI_CIRCLES_SETTINGS_PANEL_HORIZONTAL_GAP = getIntProp("fibonacci.circles.settings.panel.horizontal-gap");
    /**
     * Fibonacci circles settings panel gaps; the fibonacci retracement boolean panel below has its
     * own pair.
     */
    public final int FIBONACCI_CIRCLES_SETTINGS_PANEL_VERTICAL_GAP = getIntProp("fibonacci.circles.settings.panel.vertical-gap");

    //--------------------------------------------------------- Fibonacci Retracement Booleans styles -----------------------------------------------
    public final int FIB_RETRACEMENT_BOOLEAN_SETTINGS_PANEL_LAYOUT_HORIZONTAL_GAP = getIntProp("fibonacci.retracement.boolean.settings.panel.layout.horizontal-gap");
    /**
     * Retracement boolean settings layout gaps, horizontal then vertical.
     */
    public final int FIB_RETRACEMENT_BOOLEAN_SETTINGS_PANEL_LAYOUT_VERTICAL_GAP = getIntProp("fibonacci.retracement.boolean.settings.panel.layout.vertical-gap");

    //--------------------------------------------------------- All Drawings styles -----------------------------------------------
    //constraints for drawings element panels (price-level, text-style etc.)
    public final int DRAWINGS_ELEMENT_LAYOUT_HORIZONTAL_GAP = getIntProp("drawings.element.layout.horizontal-gap");
    /**
     * Vertical gap for drawings element panels, paired with the horizontal gap read just above.
     */
    public final int DRAWINGS_ELEMENT_LAYOUT_VERTICAL_GAP = getIntProp("drawings.element.layout.vertical-gap");
    /**
     * Maximum description length is a plain int; nothing here prevents zero or a negative value.
     */
    public final int DRAWINGS_DESCRIPTION_MAX_LENGTH = getIntProp("drawings.description.max.length");
    public final int DRAWINGS_SETTINGS_PANEL_TOP = getIntProp("drawings.settings.panel.top");
    /**
     * Grid x and y for the drawings settings panel come from two keys and are stored as given.
     */
    public final int DRAWINGS_SETTINGS_PANEL_GRIDX = getIntProp("drawings.settings.panel.gridx");
    public final int DRAWINGS_SETTINGS_PANEL_GRIDY = getIntProp("drawings.settings.panel.gridy");
    /**
     * Description cols and rows, read as two ints one after the other.
     */
    public final int DRAWINGS_DESCRIPTION_COLS = getIntProp("drawings.description.cols");
    public final int DRAWINGS_DESCRIPTION_ROWS = getIntProp("drawings.description.rows");

    /**
     * Internal horizontal gap for drawings elements, a separate key from the element layout gaps
     * above.
     */
    public final int DRAWINGS_ELEMENT_LAYOUT_INTERNAL_HORIZONTAL_GAP = getIntProp("drawings.element.layout.internal-horizontal-gap");

    //----------------------------------------------------------Price Axis Component --------------------------------------------------------------------------
    public final int PRICE_AXIS_COMPONENT_TEXT_OFFSET = getIntProp("price-axis.component.text.offset");

    //----------------------------------------------------------Text with outline Component --------------------------------------------------------------------------
    public final int TEXT_WITH_OUTLINE_COMPONENT_IMAGE_BORDER_WIDTH = getIntProp("text-with-outline-component.image.border.width");

    //----------------------------------------------------------Symbol Control --------------------------------------------------------------------------
    public final int SYMBOL_CONTROL_TEXT_FIELD_COLS = getIntProp("symbol.control.text.field.cols");

    //----------------------------------------------------------Link Charts Combobox --------------------------------------------------------------------------
    public int LINK_CHART_COMBOBOX_HEIGHT = getIntProp("link.chart.combobox.height");
    /**
     * These three link chart combobox fields are not final, unlike the rest, so any code holding
     * the shared instance can reassign them and that change is seen by every later caller of
     * instantiate.
     */
    public int LINK_CHART_COMBOBOX_WIDTH = getIntProp("link.chart.combobox.width");
    public int LINK_CHART_COMBOBOX_BORDER_THICKNESS = getIntProp("link.chart.combobox.border.thickness");

    //---------------------------------------------------------- Configure & Remove Indicator Button --------------------------------------------------------------------------
    public final int CONFIGURE_INDICATOR_BUTTON_MARGIN_INSETS_TOP = getIntProp("configure-indicator.button.margin.insets.top");
    /**
     * Configure indicator button margins, top, left, bottom, right; the top key is read just
     * above.
     */
    public final int CONFIGURE_INDICATOR_BUTTON_MARGIN_INSETS_LEFT = getIntProp("configure-indicator.button.margin.insets.left");
    public final int CONFIGURE_INDICATOR_BUTTON_MARGIN_INSETS_BOTTOM = getIntProp("configure-indicator.button.margin.insets.bottom");
    public final int CONFIGURE_INDICATOR_BUTTON_MARGIN_INSETS_RIGHT = getIntProp("configure-indicator.button.margin.insets.right");

    /**
     * Remove indicator button margins use their own keys, so they can differ from the configure
     * button's margins.
     */
    public final int REMOVE_INDICATOR_BUTTON_MARGIN_INSETS_TOP = getIntProp("remove-indicator.button.margin.insets.top");
    public final int REMOVE_INDICATOR_BUTTON_MARGIN_INSETS_LEFT = getIntProp("remove-indicator.button.margin.insets.left");
    public final int REMOVE_INDICATOR_BUTTON_MARGIN_INSETS_BOTTOM = getIntProp("remove-indicator.button.margin.insets.bottom");
    public final int REMOVE_INDICATOR_BUTTON_MARGIN_INSETS_RIGHT = getIntProp("remove-indicator.button.margin.insets.right");

    /**
     * The body is empty because all values are filled in by the field initializers, which run
     * after the implicit superclass constructor and before this body; an exception from any
     * getProp or getIntProp call escapes from here.
     */
    private StylesParser() {

    }

    /**
     * This method is responsible for instantiating {@code StylesParser} class.
     * <p>
     * This method isn't synchronized.
     *
     * @return the <code>StylesParser</code> instance.
     * @see StylesParser
     */
    public static StylesParser instantiate() {
        // The static field starts null, so the first call builds the object and reads every
        // property; later calls skip construction and return the stored object.
        if (instance == null) {
            // Assignment happens only after construction finishes; if the constructor throws, the
            // field stays null and the next call tries to build the object again.
            instance = new StylesParser();
        }
        // Every caller after a successful first call receives this same object, so all components
        // share one set of values.
        return instance;
    }

}
