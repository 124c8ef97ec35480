/*
 * Pushes the current theme into Swing's global UIManager defaults, with one enum constant for each
 * group of related component keys. Each constant's updateThemeLookAndFeel reads colors from
 * ThemeLoader's current theme and reads widths, insets and font settings from a BaseStylesParser
 * held in that constant. It then writes ColorUIResource, FontUIResource, InsetsUIResource or
 * border values under Swing's string keys. BASE maps UI class IDs to delegate class names and sets
 * fonts without reading the theme. Only components whose UI is created or reinstalled after a call
 * see the new values, so callers must run the updates before building components or refresh the
 * component tree afterward.
 */
package com.fenvetro.dxchartpro.theme;

import com.fenvetro.dxchartpro.theme.styles.BaseStylesParser;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.InsetsUIResource;

/**
 * Enum of components whose view is modified by the current application theme
 */
public enum ThemeLookAndFeelComponentType {
    /**
     * Set base UI for themed components and base font value
     */
    BASE() {
        // Obtained once, when the enum class initializes and creates this constant, and reused by
        // every later call; all the font keys below read the same family, style and size fields
        // from it.
        private final BaseStylesParser styleParser = BaseStylesParser.instantiate();

        // Never calls ThemeLoader, so unlike the constants that read the theme it does not depend
        // on a current theme being set; it only registers delegate class names and
        // theme-independent font and border defaults.
        @Override
        public void updateThemeLookAndFeel() {
            // UIManager.getUI looks up a component's UI class ID, such as ButtonUI, and loads the
            // class named here by reflection, calling its static createUI; a misspelled name or
            // missing class shows up only when a component of that kind first gets its UI.
            UIManager.put("ButtonUI", "com.fenvetro.dxchartpro.swing.theme.ui.ThemeButtonUI");
            UIManager.put("ComboBoxUI", "com.fenvetro.dxchartpro.swing.theme.ui.ThemeComboBoxUI");
            UIManager.put("ScrollBarUI", "com.fenvetro.dxchartpro.swing.theme.ui.ThemeScrollBarUI");
            UIManager.put("ScrollPaneUI", "com.fenvetro.dxchartpro.swing.theme.ui.ThemeScrollPaneUI");
            UIManager.put("SliderUI", "com.fenvetro.dxchartpro.swing.theme.ui.ThemeSliderUI");
            UIManager.put("TabbedPaneUI", "com.fenvetro.dxchartpro.swing.theme.ui.ThemeTabbedPaneUI");
            // Each key gets a fresh FontUIResource built from the same three parser values; the
            // UIResource marker lets a later UI install replace it, while a font that a component
            // sets explicitly is kept.
            UIManager.put("FormattedTextField.font", new FontUIResource(styleParser.THEME_FONT_FAMILLY , styleParser.THEME_FONT_TYPE, styleParser.THEME_FONT_SIZE));
            UIManager.put("Label.font", new FontUIResource(styleParser.THEME_FONT_FAMILLY , styleParser.THEME_FONT_TYPE, styleParser.THEME_FONT_SIZE));
            UIManager.put("List.font", new FontUIResource(styleParser.THEME_FONT_FAMILLY , styleParser.THEME_FONT_TYPE, styleParser.THEME_FONT_SIZE));
            UIManager.put("OptionPane.font", new FontUIResource(styleParser.THEME_FONT_FAMILLY , styleParser.THEME_FONT_TYPE, styleParser.THEME_FONT_SIZE));
            // An empty border has zero insets on all four sides, so option pane messages get no
            // padding around the message area.
            UIManager.put("OptionPane.messageAreaBorder", BorderFactory.createEmptyBorder());
            UIManager.put("Panel.font", new FontUIResource(styleParser.THEME_FONT_FAMILLY , styleParser.THEME_FONT_TYPE, styleParser.THEME_FONT_SIZE));
            UIManager.put("PopupMenu.font", new FontUIResource(styleParser.THEME_FONT_FAMILLY , styleParser.THEME_FONT_TYPE, styleParser.THEME_FONT_SIZE));
            UIManager.put("RadioButton.font", new FontUIResource(styleParser.THEME_FONT_FAMILLY , styleParser.THEME_FONT_TYPE, styleParser.THEME_FONT_SIZE));
            // Passing null to UIManager.put removes the key from the developer defaults instead of
            // storing a null border, so lookups fall back to whatever the installed look and feel
            // supplies.
            UIManager.put("ScrollPane.border", null);
            UIManager.put("TextArea.font", new FontUIResource(styleParser.THEME_FONT_FAMILLY , styleParser.THEME_FONT_TYPE, styleParser.THEME_FONT_SIZE));
            UIManager.put("ToggleButton.font", new FontUIResource(styleParser.THEME_FONT_FAMILLY , styleParser.THEME_FONT_TYPE, styleParser.THEME_FONT_SIZE));
            UIManager.put("Viewport.font", new FontUIResource(styleParser.THEME_FONT_FAMILLY , styleParser.THEME_FONT_TYPE, styleParser.THEME_FONT_SIZE));
        }
    },
    /**
     * Background color of application
     */
    APP_BACKGROUND() {
        // Like the other constants' parser fields, created once per constant and reused; here only
        // the two spinner border thicknesses come from it.
        private final BaseStylesParser styleParser = BaseStylesParser.instantiate();

        // ThemeLoader must hold a current theme with an app background set; both are dereferenced
        // without a null check, so a missing one throws NullPointerException before any key is
        // written.
        @Override
        public void updateThemeLookAndFeel() {
            Theme currentTheme = ThemeLoader.getCurrentTheme();

            // Converted once and shared by every key below, each wrapped in its own
            // ColorUIResource; a theme change takes effect only when this method runs again.
            Color color_appBackground = currentTheme.getAppBackgroundColor().toColor();
            UIManager.put("CheckBox.background", new ColorUIResource(color_appBackground));
            // The focus color equals the background, so a focus indicator painted with it blends
            // into the check box.
            UIManager.put("CheckBox.focus", new ColorUIResource(color_appBackground));
            UIManager.put("CheckBoxMenuItem.background", new ColorUIResource(color_appBackground));
            UIManager.put("List.background", new ColorUIResource(color_appBackground));
            UIManager.put("Menu.background", new ColorUIResource(color_appBackground));
            UIManager.put("MenuItem.background", new ColorUIResource(color_appBackground));
            UIManager.put("OptionPane.background", new ColorUIResource(color_appBackground));
            UIManager.put("Panel.background", new ColorUIResource(color_appBackground));
            UIManager.put("PopupMenu.background", new ColorUIResource(color_appBackground));
            UIManager.put("RadioButton.background", new ColorUIResource(color_appBackground));
            UIManager.put("ScrollPane.background", new ColorUIResource(color_appBackground));
            UIManager.put("Slider.background", new ColorUIResource(color_appBackground));
            // A line border in the background color gives spinners spacing of the parser's
            // thickness without a visible edge.
            UIManager.put("Spinner.border", BorderFactory.createLineBorder(new ColorUIResource(color_appBackground), styleParser.THEME_SPINNER_BORDER_THICKNESS));
            UIManager.put("Spinner.arrowButtonBorder", BorderFactory.createLineBorder(color_appBackground, styleParser.THEME_SPINNER_ARROWBUTTON_BORDER_THICKNESS));
            // brighter() divides each channel by 0.7 and caps it at 255, so (100, 150, 200)
            // becomes (142, 214, 255), and pure black becomes (3, 3, 3); the one-argument line
            // border is one pixel thick.
            UIManager.put("SplitPaneDivider.border", BorderFactory.createLineBorder(new ColorUIResource(color_appBackground.brighter())));
            UIManager.put("TabbedPane.contentAreaColor", new ColorUIResource(color_appBackground));
            // Both tab shadow keys take the background color, so tab edges drawn with them cannot
            // be told apart from the surrounding area.
            UIManager.put("TabbedPane.darkShadow", new ColorUIResource(color_appBackground));
            UIManager.put("TabbedPane.selected", new ColorUIResource(color_appBackground));
            UIManager.put("TabbedPane.shadow", new ColorUIResource(color_appBackground));
            UIManager.put("Table.background", new ColorUIResource(color_appBackground));
            UIManager.put("ToggleButton.background", new ColorUIResource(color_appBackground));
            // Selected toggle buttons are filled with the same color as unselected ones, so the
            // fill alone does not show selection.
            UIManager.put("ToggleButton.select", new ColorUIResource(color_appBackground));
            UIManager.put("Tree.background", new ColorUIResource(color_appBackground));
            UIManager.put("Tree.textBackground", new ColorUIResource(color_appBackground));
            UIManager.put("Viewport.background", new ColorUIResource(color_appBackground));
        }
    },

    /**
     * Border color of application 
     */
    APP_BORDER() {
        // Supplies every width and inset used in this method; only the color comes from the theme.
        private final BaseStylesParser styleParser = BaseStylesParser.instantiate();

        @Override
        public void updateThemeLookAndFeel() {
            // Every border below is rebuilt as a new object on each call, so a theme switch never
            // reuses a border made with the old color.
            Theme currentTheme = ThemeLoader.getCurrentTheme();

            Color color_appBorder = currentTheme.getAppBorderColor().toColor();
            // A compound border paints the outside matte edge and adds the inside empty space, so
            // total insets are the sums: outside 1,1,1,1 with inside 2,4,2,4 gives 3,5,3,5. Both
            // factories take top, left, bottom, right in that order.
            UIManager.put("Button.border", BorderFactory.createCompoundBorder(
                    BorderFactory.createMatteBorder(styleParser.THEME_BUTTON_BORDER_OUTSIDE_TOP, 
                                                    styleParser.THEME_BUTTON_BORDER_OUTSIDE_LEFT, 
                                                    styleParser.THEME_BUTTON_BORDER_OUTSIDE_BOTTOM,
                                                    styleParser.THEME_BUTTON_BORDER_OUTSIDE_RIGHT, new ColorUIResource(color_appBorder)), 
                    BorderFactory.createEmptyBorder(styleParser.THEME_BUTTON_BORDER_INSIDE_TOP, 
                                                    styleParser.THEME_BUTTON_BORDER_INSIDE_LEFT, 
                                                    styleParser.THEME_BUTTON_BORDER_INSIDE_BOTTOM,
                                                    styleParser.THEME_BUTTON_BORDER_INSIDE_RIGHT)));
            UIManager.put("ComboBox.border", BorderFactory.createLineBorder(new ColorUIResource(color_appBorder), 
                                                                            styleParser.THEME_COMBOBOX_BORDER_THICKNESS));
            UIManager.put("Checkbox.border", BorderFactory.createLineBorder(new ColorUIResource(color_appBorder), 
                                                                            styleParser.THEME_CHECKBOX_BORDER_THICKNESS));
            // Same matte-plus-padding pattern as the button border, driven by the eight list
            // values from the parser.
            UIManager.put("List.border", BorderFactory.createCompoundBorder(
                    BorderFactory.createMatteBorder(styleParser.THEME_LIST_BORDER_OUTSIDE_TOP, 
                                                    styleParser.THEME_LIST_BORDER_OUTSIDE_LEFT, 
                                                    styleParser.THEME_LIST_BORDER_OUTSIDE_BOTTOM,
                                                    styleParser.THEME_LIST_BORDER_OUTSIDE_RIGHT, new ColorUIResource(color_appBorder)), 
                    BorderFactory.createEmptyBorder(styleParser.THEME_LIST_BORDER_INSIDE_TOP, 
                                                    styleParser.THEME_LIST_BORDER_INSIDE_LEFT, 
                                                    styleParser.THEME_LIST_BORDER_INSIDE_BOTTOM,
                                                    styleParser.THEME_LIST_BORDER_INSIDE_RIGHT)));
            // The single-argument createLineBorder uses a thickness of 1, so option pane and
            // tooltip borders are always one pixel regardless of parser settings.
            UIManager.put("OptionPane.border", BorderFactory.createLineBorder(new ColorUIResource(color_appBorder)));
            UIManager.put("PopupMenu.border", BorderFactory.createLineBorder(new ColorUIResource(color_appBorder), 
                                                                             styleParser.THEME_POPUP_MENU_BORDER_THICKNESS));
            // The tab highlight takes the border color while the shadow keys take the background,
            // so tab outlines show only in the highlight color.
            UIManager.put("TabbedPane.highlight", new ColorUIResource(color_appBorder));
            UIManager.put("TextArea.border", BorderFactory.createLineBorder(new ColorUIResource(color_appBorder), 
                                                                            styleParser.THEME_TEXTAREA_BORDER_THICKNESS));
            UIManager.put("ToolTip.border", BorderFactory.createLineBorder(new ColorUIResource(color_appBorder)));
            // A custom key that no standard Swing UI reads; code asking for it by this exact
            // string gets an empty border, which is spacing only, with the same thickness on all
            // four sides and no color.
            UIManager.put("IndicatorsPanel.border", BorderFactory.createEmptyBorder(styleParser.THEME_APP_BORDER_THICKNESS,
                                                                                    styleParser.THEME_APP_BORDER_THICKNESS,
                                                                                    styleParser.THEME_APP_BORDER_THICKNESS,
                                                                                    styleParser.THEME_APP_BORDER_THICKNESS));
        }
    },

    /**
     * Color of selected sections in application
     */
    APP_SELECTION_BACKGROUND() {
        // Requires a current theme with a selection background; every key here shares one color,
        // except the combo box, which gets a darker shade.
        @Override
        public void updateThemeLookAndFeel() {
            Theme currentTheme = ThemeLoader.getCurrentTheme();

            Color color_appSelectionBackground = currentTheme.getAppSelectionBackground().toColor();
            // darker() multiplies each channel by 0.7 and truncates, so (100, 150, 200) becomes
            // (70, 105, 140), leaving combo box selections one shade darker than the other
            // selections below.
            UIManager.put("ComboBox.selectionBackground", new ColorUIResource(color_appSelectionBackground).darker());
            UIManager.put("Tree.selectionBackground", new ColorUIResource(color_appSelectionBackground));
            // The tree selection border uses the same color as the selection fill, so its outline
            // is not distinguishable from the highlight.
            UIManager.put("Tree.selectionBorderColor", new ColorUIResource(color_appSelectionBackground));
            UIManager.put("List.selectionBackground", new ColorUIResource(color_appSelectionBackground));
            UIManager.put("Menu.selectionBackground", new ColorUIResource(color_appSelectionBackground));
            UIManager.put("MenuItem.selectionBackground", new ColorUIResource(color_appSelectionBackground));
            UIManager.put("Table.selectionBackground", new ColorUIResource(color_appSelectionBackground));
            UIManager.put("CheckBoxMenuItem.selectionBackground", new ColorUIResource(color_appSelectionBackground));
        }
    },

    /**
     * Color of text in application
     */
    APP_TEXT() {
        // Sets every foreground, caret and selection-foreground key listed to one text color, so
        // selected and unselected text look the same apart from their backgrounds.
        @Override
        public void updateThemeLookAndFeel() {
            Theme currentTheme = ThemeLoader.getCurrentTheme();

            Color color_appText = currentTheme.getAppTextColor().toColor();
            UIManager.put("Button.foreground", new ColorUIResource(color_appText));
            // controlDkShadow is a system color key not tied to one component; here it takes the
            // text color rather than a shadow color from the theme.
            UIManager.put("controlDkShadow", new ColorUIResource(color_appText));
            UIManager.put("ComboBox.foreground", new ColorUIResource(color_appText));
            // The combo box arrow button's dark shadow color also follows the text color.
            UIManager.put("ComboBox.buttonDarkShadow", new ColorUIResource(color_appText));
            UIManager.put("ComboBox.selectionForeground", new ColorUIResource(color_appText));
            UIManager.put("CheckBox.foreground", new ColorUIResource(color_appText));
            UIManager.put("CheckBoxMenuItem.selectionForeground", new ColorUIResource(color_appText));
            UIManager.put("Label.foreground", new ColorUIResource(color_appText));
            UIManager.put("FormattedTextField.foreground", new ColorUIResource(color_appText));
            UIManager.put("List.foreground", new ColorUIResource(color_appText));
            UIManager.put("List.selectionForeground", new ColorUIResource(color_appText));
            UIManager.put("Menu.foreground", new ColorUIResource(color_appText));
            UIManager.put("Menu.selectionForeground", new ColorUIResource(color_appText));
            UIManager.put("MenuItem.selectionForeground", new ColorUIResource(color_appText));
            UIManager.put("OptionPane.messageForeground", new ColorUIResource(color_appText));
            UIManager.put("PopupMenu.foreground", new ColorUIResource(color_appText));
            UIManager.put("RadioButton.foreground", new ColorUIResource(color_appText));
            UIManager.put("TabbedPane.selectedForeground", new ColorUIResource(color_appText));
            UIManager.put("Table.foreground", new ColorUIResource(color_appText));
            UIManager.put("Table.selectionForeground", new ColorUIResource(color_appText));
            UIManager.put("TextArea.foreground", new ColorUIResource(color_appText));
            // Caret keys use the text color as well, so the insertion cursor has the same contrast
            // against the field background as the text itself.
            UIManager.put("TextArea.caretForeground", new ColorUIResource(color_appText));
            UIManager.put("TextArea.selectionForeground", new ColorUIResource(color_appText));
            UIManager.put("TextField.foreground", new ColorUIResource(color_appText));
            UIManager.put("TextField.caretForeground", new ColorUIResource(color_appText));
            UIManager.put("TextField.selectionForeground", new ColorUIResource(color_appText));
            UIManager.put("ToggleButton.foreground", new ColorUIResource(color_appText));
            UIManager.put("Tree.foreground", new ColorUIResource(color_appText));
            UIManager.put("Tree.textForeground", new ColorUIResource(color_appText));
            UIManager.put("Tree.selectionForeground", new ColorUIResource(color_appText));
            UIManager.put("Viewport.foreground", new ColorUIResource(color_appText));

        }
    },

    /**
     * Background color of text fields
     */
    TEXT_FIELD_BACKGROUND() {
        // Reads three separate theme colors in order; a null from a later getter stops the method
        // part way, and keys already written stay in place.
        @Override
        public void updateThemeLookAndFeel() {
            Theme currentTheme = ThemeLoader.getCurrentTheme();

            Color color_textFieldBackground = currentTheme.getTextFieldBackgroundColor().toColor();
            // Active formatted text fields use the theme's spinner background, not the text field
            // background that inactive formatted fields, text areas and text fields use below.
            UIManager.put("FormattedTextField.background", new ColorUIResource(currentTheme.getTextFieldSpinnerBackgroundColor()
                    .toColor()));
            UIManager.put("FormattedTextField.inactiveBackground", new ColorUIResource(color_textFieldBackground));
            // Inactive formatted fields get their own text color from the theme, independent of
            // the text color that APP_TEXT writes.
            UIManager.put("FormattedTextField.inactiveForeground", new ColorUIResource(currentTheme.getTextFieldInactiveTextColor()
                    .toColor()));
            UIManager.put("TextArea.background", new ColorUIResource(color_textFieldBackground));
            UIManager.put("TextField.background", new ColorUIResource(color_textFieldBackground));
        }
    },

    /**
     * Background color of selected region in text fields
     */
    TEXT_FIELD_SELECTION_BACKGROUND() {
        // Only text areas and text fields take this color; list, tree, table and menu selections
        // come from APP_SELECTION_BACKGROUND.
        @Override
        public void updateThemeLookAndFeel() {
            Theme currentTheme = ThemeLoader.getCurrentTheme();

            Color color_textFieldSelectionBackground = currentTheme.getTextFieldSelectionBackgroundColor().toColor();
            UIManager.put("TextArea.selectionBackground", new ColorUIResource(color_textFieldSelectionBackground));
            UIManager.put("TextField.selectionBackground", new ColorUIResource(color_textFieldSelectionBackground));
        }
    },

    /**
     * General parameters of buttons
     */
    BUTTON() {
        private final BaseStylesParser styleParser = BaseStylesParser.instantiate();

        @Override
        public void updateThemeLookAndFeel() {
            Theme currentTheme = ThemeLoader.getCurrentTheme();

            // Button.font is set here rather than in BASE, from the same family, style and size
            // values.
            UIManager.put("Button.font", new FontUIResource(styleParser.THEME_FONT_FAMILLY , styleParser.THEME_FONT_TYPE, styleParser.THEME_FONT_SIZE));
            // Uses the same theme getter as the control key in CONTROL, so the button background
            // and the generic control color stay equal for any theme.
            UIManager.put("Button.background", new ColorUIResource(currentTheme.getButtonBackground().toColor()));
        }
    },

    /**
     * Colors of controls, their shadows and highlights
     */
    CONTROL() {
        @Override
        public void updateThemeLookAndFeel() {
            // Requires a current theme; three different getters feed the three system color keys.
            Theme currentTheme = ThemeLoader.getCurrentTheme();

            // The generic control color follows the button background rather than a separate theme
            // value.
            UIManager.put("control", new ColorUIResource(currentTheme.getButtonBackground().toColor()));
            UIManager.put("controlShadow", new ColorUIResource(currentTheme.getAppControlShadow().toColor()));
            UIManager.put("controlLtHighlight", new ColorUIResource(currentTheme.getAppControlLtHighlight().toColor()));
        }
    },

    /**
     * Parameters of dropdown list
     */
    COMBOBOX() {
        private final BaseStylesParser styleParser = BaseStylesParser.instantiate();

        @Override
        public void updateThemeLookAndFeel() {
            Theme currentTheme = ThemeLoader.getCurrentTheme();

            // Enabled and disabled combo boxes read separate theme getters, so a theme must
            // provide both.
            UIManager.put("ComboBox.font", new FontUIResource(styleParser.THEME_FONT_FAMILLY, styleParser.THEME_FONT_TYPE, styleParser.THEME_FONT_SIZE));
            UIManager.put("ComboBox.background", new ColorUIResource(currentTheme.getComboBoxBackgroundColor().toColor()));
            UIManager.put("ComboBox.disabledBackground", new ColorUIResource(currentTheme.getComboBoxDisabledColor().toColor()));
        }
    },

    /**
     * Parameters of check buttons and check box menu items
     */
    CHECKBOX() {
        private final BaseStylesParser styleParser = BaseStylesParser.instantiate();

        @Override
        public void updateThemeLookAndFeel() {
            Theme currentTheme = ThemeLoader.getCurrentTheme();

            // Check boxes and check box menu items get separate font keys, both built from the
            // same three parser values.
            UIManager.put("CheckBox.font", new FontUIResource(styleParser.THEME_FONT_FAMILLY, styleParser.THEME_FONT_TYPE, styleParser.THEME_FONT_SIZE));
            UIManager.put("CheckBox.disabledText", new ColorUIResource(currentTheme.getCheckBoxDisabledText().toColor()));

            UIManager.put("CheckBoxMenuItem.font", new FontUIResource(styleParser.THEME_FONT_FAMILLY, styleParser.THEME_FONT_TYPE, styleParser.THEME_FONT_SIZE));
            UIManager.put("CheckBoxMenuItem.foreground", new ColorUIResource(currentTheme.getCheckBoxMenuItemText().toColor()));
            // The empty border removes any inset around check box menu items, matching what MENU
            // does for menus and menu items.
            UIManager.put("CheckBoxMenuItem.border", BorderFactory.createEmptyBorder());
        }
    },

    /**
     * Parameters of menu and its items
     */
    MENU() {
        private final BaseStylesParser styleParser = BaseStylesParser.instantiate();

        @Override
        public void updateThemeLookAndFeel() {
            Theme currentTheme = ThemeLoader.getCurrentTheme();

            UIManager.put("Menu.font", new FontUIResource(styleParser.THEME_FONT_FAMILLY, styleParser.THEME_FONT_TYPE, styleParser.THEME_FONT_SIZE));
            UIManager.put("Menu.border", BorderFactory.createEmptyBorder());
            UIManager.put("MenuItem.font", new FontUIResource(styleParser.THEME_FONT_FAMILLY, styleParser.THEME_FONT_TYPE, styleParser.THEME_FONT_SIZE));
            // Menu item text has its own theme color, while Menu.foreground is written by
            // APP_TEXT.
            UIManager.put("MenuItem.foreground", new ColorUIResource(currentTheme.getMenuItemTextColor().toColor()));
            UIManager.put("MenuItem.border", BorderFactory.createEmptyBorder());
        }
    },

    /**
     * Parameters of component separators
     */
    SEPARATOR() {
        @Override
        public void updateThemeLookAndFeel() {
            Theme currentTheme = ThemeLoader.getCurrentTheme();

            // Separator background and foreground come from separate theme getters; no width is
            // set here.
            UIManager.put("Separator.background", new ColorUIResource(currentTheme.getSeparatorBackground().toColor()));
            UIManager.put("Separator.foreground", new ColorUIResource(currentTheme.getSeparatorForeground().toColor()));
        }
    },

    /**
     * Parameters of scrollbars
     */
    SCROLLBAR() {
        @Override
        public void updateThemeLookAndFeel() {
            Theme currentTheme = ThemeLoader.getCurrentTheme();

            // Only these two scroll bar keys are themed; the scroll bar delegate itself is
            // registered in BASE.
            UIManager.put("ScrollBar.background", new ColorUIResource(currentTheme.getScrollBarBackground().toColor()));
            UIManager.put("ScrollBar.thumbDarkShadow", new ColorUIResource(currentTheme.getScrollBarThumbDarkShadow().toColor()));
        }
    },

    /**
     * Parameters of numeric spinners 
     */
    SPINNER() {
        private final BaseStylesParser styleParser = BaseStylesParser.instantiate();

        @Override
        public void updateThemeLookAndFeel() {
            Theme currentTheme = ThemeLoader.getCurrentTheme();

            UIManager.put("Spinner.font", new FontUIResource(styleParser.THEME_FONT_FAMILLY, styleParser.THEME_FONT_TYPE, styleParser.THEME_FONT_SIZE));
            // The same theme getter feeds active formatted text fields in TEXT_FIELD_BACKGROUND,
            // so spinners and formatted fields always share one background.
            UIManager.put("Spinner.background", new ColorUIResource(currentTheme.getTextFieldSpinnerBackgroundColor().toColor()));
            // InsetsUIResource takes top, left, bottom, right; these insets surround the spinner's
            // arrow buttons.
            UIManager.put("Spinner.arrowButtonInsets", new InsetsUIResource(styleParser.THEME_SPINNER_INSETS_TOP, 
                                                                            styleParser.THEME_SPINNER_INSETS_LEFT,
                                                                            styleParser.THEME_SPINNER_INSETS_BOTTOM, 
                                                                            styleParser.THEME_SPINNER_INSETS_RIGHT));
        }
    },

    /**
     * Parameters of split panes
     */
    SPLIT_PANE() {
        private final BaseStylesParser styleParser = BaseStylesParser.instantiate();

        @Override
        public void updateThemeLookAndFeel() {
            Theme currentTheme = ThemeLoader.getCurrentTheme();

            // This color paints the divider while it is being dragged, which is used when the
            // split pane does not use continuous layout.
            UIManager.put("SplitPaneDivider.draggingColor", new ColorUIResource(currentTheme.getDividerColor().toColor()));
            UIManager.put("SplitPane.border", BorderFactory.createEmptyBorder());
            // Stored as the parser value itself, with no UIResource wrapper; split panes read it
            // as their divider width in pixels.
            UIManager.put("SplitPane.dividerSize", styleParser.THEME_SPLITPANE_DIVIDER_SIZE);
        }
    },

    /**
     * Parameters of tabbed panes 
     */
    TABBED_PANE() {
        private final BaseStylesParser styleParser = BaseStylesParser.instantiate();

        @Override
        public void updateThemeLookAndFeel() {
            Theme currentTheme = ThemeLoader.getCurrentTheme();

            UIManager.put("TabbedPane.font", new FontUIResource(styleParser.THEME_FONT_FAMILLY, styleParser.THEME_FONT_TYPE, styleParser.THEME_FONT_SIZE));
            // Autoboxed to Boolean; false tells the tabbed pane UI not to draw tabs over the
            // content border.
            UIManager.put("TabbedPane.tabsOverlapBorder", false);
            UIManager.put("TabbedPane.foreground", new ColorUIResource(currentTheme.getTabInactiveForegroundColor().toColor()));
            UIManager.put("TabbedPane.background", new ColorUIResource(currentTheme.getTabBackgroundColor().toColor()));
            // Spaces the row of tabs from the pane's edges, in top, left, bottom, right order.
            UIManager.put("TabbedPane.tabAreaInsets", new InsetsUIResource(styleParser.THEME_TABBEDPANE_TEXTAREA_INSETS_TOP, 
                                                                           styleParser.THEME_TABBEDPANE_TEXTAREA_INSETS_LEFT, 
                                                                           styleParser.THEME_TABBEDPANE_TEXTAREA_INSETS_BOTTOM, 
                                                                           styleParser.THEME_TABBEDPANE_TEXTAREA_INSETS_RIGHT));
            // Only the top side has its own content-border constant; left, bottom and right reuse
            // the tab area inset values above, so changing those parser values moves both keys.
            UIManager.put("TabbedPane.contentBorderInsets", new InsetsUIResource(styleParser.THEME_TABBEDPANE_CONTENT_BORDER_INSETS_TOP, 
                                                                                 styleParser.THEME_TABBEDPANE_TEXTAREA_INSETS_LEFT, 
                                                                                 styleParser.THEME_TABBEDPANE_TEXTAREA_INSETS_BOTTOM, 
                                                                                 styleParser.THEME_TABBEDPANE_TEXTAREA_INSETS_RIGHT));
            // Pads each tab's label inside its tab.
            UIManager.put("TabbedPane.tabInsets", new InsetsUIResource(styleParser.THEME_TABBEDPANE_TAB_INSETS_TOP, 
                                                                       styleParser.THEME_TABBEDPANE_TAB_INSETS_LEFT, 
                                                                       styleParser.THEME_TABBEDPANE_TAB_INSETS_BOTTOM, 
                                                                       styleParser.THEME_TABBEDPANE_TAB_INSETS_RIGHT));
        }
    },
    
    /** 
     * Parameters of text fields
     */
    TEXT_FIELD() {
    	private final BaseStylesParser styleParser = BaseStylesParser.instantiate();

        @Override
        public void updateThemeLookAndFeel() {
            Theme currentTheme = ThemeLoader.getCurrentTheme();

            UIManager.put("TextField.font", new FontUIResource(styleParser.THEME_FONT_FAMILLY, styleParser.THEME_FONT_TYPE, styleParser.THEME_FONT_SIZE));
            // The outer one-pixel line takes the app border color, read here again rather than
            // through APP_BORDER; only the top padding has a text field constant, while the other
            // three sides take the tab inset values, so they shift whenever the tab insets are
            // changed.
            UIManager.put("TextField.border", BorderFactory.createCompoundBorder(
                    BorderFactory.createLineBorder(new ColorUIResource(currentTheme.getAppBorderColor().toColor())),
                    BorderFactory.createEmptyBorder(styleParser.THEME_TEXTFIELD_BORDER_INSIDE_TOP, 
                                                    styleParser.THEME_TABBEDPANE_TAB_INSETS_LEFT, 
                                                    styleParser.THEME_TABBEDPANE_TAB_INSETS_BOTTOM, 
                                                    styleParser.THEME_TABBEDPANE_TAB_INSETS_RIGHT)));
        }
    },

    /** 
     * Parameters of tooltips
     */
    TOOLTIP() {
        @Override
        public void updateThemeLookAndFeel() {
            Theme currentTheme = ThemeLoader.getCurrentTheme();

            // Background and foreground come from separate getters; the tooltip border is written
            // by APP_BORDER, so a fully themed tooltip needs both constants to run.
            UIManager.put("ToolTip.background", new ColorUIResource(currentTheme.getTooltipBackground().toColor()));
            UIManager.put("ToolTip.foreground", new ColorUIResource(currentTheme.getTooltipForeground().toColor()));
        }
    };
    
    /**
     * Every constant overrides this with its own body, so a constant added without one fails to
     * compile; each call rewrites only that constant's keys and leaves all other defaults as they
     * are.
     */
    public abstract void updateThemeLookAndFeel();
}
