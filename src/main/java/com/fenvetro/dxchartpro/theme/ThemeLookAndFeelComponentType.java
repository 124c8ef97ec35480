/*
 * Pushes the current theme into the global Swing UIManager defaults, one theme aspect per enum
 * constant. Each constant's updateThemeLookAndFeel reads colours from
 * ThemeLoader.getCurrentTheme() at call time and sizes and fonts from its own BaseStylesParser,
 * then writes UIManager keys. Nothing is returned, so the shared state is the UIManager defaults
 * table itself, and components only pick the values up when their UI delegates are installed or
 * reinstalled. Some keys are written by more than one constant (TabbedPane.selected,
 * TabbedPane.shadow, TabbedPane.selectedForeground), so whichever constant runs last decides those
 * values.
 */
package com.fenvetro.dxchartpro.theme;

import com.fenvetro.dxchartpro.theme.styles.BaseStylesParser;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.InsetsUIResource;

/**
 * Colours are wrapped in ColorUIResource and fonts in FontUIResource because Swing UI delegates
 * only replace component properties that are null or UIResource instances; wrapped values are
 * refreshed on a later theme switch, while plain values would stay on components they were copied
 * to.
 */
public enum ThemeLookAndFeelComponentType {
    /**
     * Registers the custom UI delegate classes and the shared font for text-bearing components; it
     * reads no theme colours, so its result depends only on the parser values.
     */
    BASE {
        // Each constant that needs sizes or fonts holds its own parser, created once when the enum
        // class is initialised, not on every update call.
        private final BaseStylesParser styleParser = BaseStylesParser.instantiate();

        @Override
        public void updateThemeLookAndFeel() {
            // The values are fully qualified class names looked up by UIManager when a component
            // asks for its UI, so the class must exist under exactly this name and provide the
            // static createUI factory; a renamed class fails only when the first such component is
            // built.
            UIManager.put("ButtonUI", "com.fenvetro.dxchartpro.swing.theme.ui.ThemeButtonUI");
            UIManager.put("ComboBoxUI", "com.fenvetro.dxchartpro.swing.theme.ui.ThemeComboBoxUI");
            UIManager.put("ScrollBarUI", "com.fenvetro.dxchartpro.swing.theme.ui.ThemeScrollBarUI");
            UIManager.put("ScrollPaneUI", "com.fenvetro.dxchartpro.swing.theme.ui.ThemeScrollPaneUI");
            UIManager.put("SliderUI", "com.fenvetro.dxchartpro.swing.theme.ui.ThemeSliderUI");
            UIManager.put("TabbedPaneUI", "com.fenvetro.dxchartpro.swing.theme.ui.ThemeTabbedPaneUI");

            // Every font key in this file is built from the same three parser fields, so changing
            // family, style or size there changes all these components together.
            UIManager.put("FormattedTextField.font",
                new FontUIResource(styleParser.THEME_FONT_FAMILLY, styleParser.THEME_FONT_TYPE, styleParser.THEME_FONT_SIZE));
            UIManager.put("Label.font",
                new FontUIResource(styleParser.THEME_FONT_FAMILLY, styleParser.THEME_FONT_TYPE, styleParser.THEME_FONT_SIZE));
            UIManager.put("List.font",
                new FontUIResource(styleParser.THEME_FONT_FAMILLY, styleParser.THEME_FONT_TYPE, styleParser.THEME_FONT_SIZE));
            UIManager.put("OptionPane.font",
                new FontUIResource(styleParser.THEME_FONT_FAMILLY, styleParser.THEME_FONT_TYPE, styleParser.THEME_FONT_SIZE));
            // An empty border removes the default padding around the option pane message area.
            UIManager.put("OptionPane.messageAreaBorder", BorderFactory.createEmptyBorder());
            UIManager.put("Panel.font",
                new FontUIResource(styleParser.THEME_FONT_FAMILLY, styleParser.THEME_FONT_TYPE, styleParser.THEME_FONT_SIZE));
            UIManager.put("PopupMenu.font",
                new FontUIResource(styleParser.THEME_FONT_FAMILLY, styleParser.THEME_FONT_TYPE, styleParser.THEME_FONT_SIZE));
            UIManager.put("RadioButton.font",
                new FontUIResource(styleParser.THEME_FONT_FAMILLY, styleParser.THEME_FONT_TYPE, styleParser.THEME_FONT_SIZE));
            // UIDefaults.put with a null value removes the key from the table instead of storing
            // null, so scroll panes fall back to whatever lower-priority default exists for this
            // key.
            UIManager.put("ScrollPane.border", null);
            UIManager.put("TextArea.font",
                new FontUIResource(styleParser.THEME_FONT_FAMILLY, styleParser.THEME_FONT_TYPE, styleParser.THEME_FONT_SIZE));
            UIManager.put("ToggleButton.font",
                new FontUIResource(styleParser.THEME_FONT_FAMILLY, styleParser.THEME_FONT_TYPE, styleParser.THEME_FONT_SIZE));
            UIManager.put("Viewport.font",
                new FontUIResource(styleParser.THEME_FONT_FAMILLY, styleParser.THEME_FONT_TYPE, styleParser.THEME_FONT_SIZE));
        }
    },
    /**
     * Spreads the single theme background colour over every container-like component so panels,
     * lists, trees, tables and menus share one backdrop.
     */
    APP_BACKGROUND {
        private final BaseStylesParser styleParser = BaseStylesParser.instantiate();

        @Override
        public void updateThemeLookAndFeel() {
            // The theme is fetched on each call, so calling this again after the current theme
            // changes picks up the new colour.
            final Theme currentTheme = ThemeLoader.getCurrentTheme();
            final Color appBackgroundColor = currentTheme.getAppBackgroundColor().toColor();

            // CheckBox.focus gets the background colour too, which makes the focus indicator blend
            // into the background.
            UIManager.put("CheckBox.background", new ColorUIResource(appBackgroundColor));
            UIManager.put("CheckBox.focus", new ColorUIResource(appBackgroundColor));
            UIManager.put("CheckBoxMenuItem.background", new ColorUIResource(appBackgroundColor));
            UIManager.put("List.background", new ColorUIResource(appBackgroundColor));
            UIManager.put("Menu.background", new ColorUIResource(appBackgroundColor));
            UIManager.put("MenuItem.background", new ColorUIResource(appBackgroundColor));
            UIManager.put("OptionPane.background", new ColorUIResource(appBackgroundColor));
            UIManager.put("Panel.background", new ColorUIResource(appBackgroundColor));
            UIManager.put("PopupMenu.background", new ColorUIResource(appBackgroundColor));
            UIManager.put("RadioButton.background", new ColorUIResource(appBackgroundColor));
            UIManager.put("ScrollPane.background", new ColorUIResource(appBackgroundColor));
            UIManager.put("Slider.background", new ColorUIResource(appBackgroundColor));
            // The spinner border and arrow-button border are drawn in the background colour, so
            // their thickness adds spacing without a visible outline.
            UIManager.put("Spinner.border",
                BorderFactory.createLineBorder(new ColorUIResource(appBackgroundColor),
                    styleParser.THEME_SPINNER_BORDER_THICKNESS));
            // This border takes the plain Color rather than a ColorUIResource; the border object
            // itself is what UIManager stores.
            UIManager.put("Spinner.arrowButtonBorder",
                BorderFactory.createLineBorder(appBackgroundColor,
                    styleParser.THEME_SPINNER_ARROWBUTTON_BORDER_THICKNESS));
            // brighter() divides each channel by 0.7 and caps at 255, e.g. grey (140,140,140)
            // becomes (200,200,200) and a 200 channel becomes 255; pure black becomes (3,3,3)
            // rather than staying black.
            UIManager.put("SplitPaneDivider.border",
                BorderFactory.createLineBorder(new ColorUIResource(appBackgroundColor.brighter())));
            // TabbedPane.selected and TabbedPane.shadow are set again by TABBED_PANE, so their
            // final value depends on which of the two constants runs last.
            UIManager.put("TabbedPane.contentAreaColor", new ColorUIResource(appBackgroundColor));
            UIManager.put("TabbedPane.darkShadow", new ColorUIResource(appBackgroundColor));
            UIManager.put("TabbedPane.selected", new ColorUIResource(appBackgroundColor));
            UIManager.put("TabbedPane.shadow", new ColorUIResource(appBackgroundColor));
            UIManager.put("Table.background", new ColorUIResource(appBackgroundColor));
            UIManager.put("ToggleButton.background", new ColorUIResource(appBackgroundColor));
            UIManager.put("ToggleButton.select", new ColorUIResource(appBackgroundColor));
            UIManager.put("Tree.background", new ColorUIResource(appBackgroundColor));
            UIManager.put("Tree.textBackground", new ColorUIResource(appBackgroundColor));
            UIManager.put("Viewport.background", new ColorUIResource(appBackgroundColor));
        }
    },
    /**
     * Applies the theme border colour to component outlines; the outer matte parts draw the colour
     * and the inner empty parts only add padding inside it.
     */
    APP_BORDER {
        private final BaseStylesParser styleParser = BaseStylesParser.instantiate();

        @Override
        public void updateThemeLookAndFeel() {
            final Theme currentTheme = ThemeLoader.getCurrentTheme();
            // One colour lookup feeds every border below, so all outlined components change colour
            // together.
            final Color appBorderColor = currentTheme.getAppBorderColor().toColor();

            // A compound border paints the outer matte edges (per-side widths from the parser,
            // zero hides that side) and then insets the button content by the inner empty border,
            // so button size grows by both sets of widths.
            UIManager.put("Button.border",
                BorderFactory.createCompoundBorder(
                    BorderFactory.createMatteBorder(
                        styleParser.THEME_BUTTON_BORDER_OUTSIDE_TOP,
                        styleParser.THEME_BUTTON_BORDER_OUTSIDE_LEFT,
                        styleParser.THEME_BUTTON_BORDER_OUTSIDE_BOTTOM,
                        styleParser.THEME_BUTTON_BORDER_OUTSIDE_RIGHT,
                        new ColorUIResource(appBorderColor)),
                    BorderFactory.createEmptyBorder(
                        styleParser.THEME_BUTTON_BORDER_INSIDE_TOP,
                        styleParser.THEME_BUTTON_BORDER_INSIDE_LEFT,
                        styleParser.THEME_BUTTON_BORDER_INSIDE_BOTTOM,
                        styleParser.THEME_BUTTON_BORDER_INSIDE_RIGHT)));
            // Line borders here use the thickness from the parser for all four sides; a thickness
            // of zero draws nothing.
            UIManager.put("ComboBox.border",
                BorderFactory.createLineBorder(new ColorUIResource(appBorderColor),
                    styleParser.THEME_COMBOBOX_BORDER_THICKNESS));
            UIManager.put("Checkbox.border",
                BorderFactory.createLineBorder(new ColorUIResource(appBorderColor),
                    styleParser.THEME_CHECKBOX_BORDER_THICKNESS));
            // Same outer-colour, inner-padding layout as the button border, with separate per-side
            // list values from the parser.
            UIManager.put("List.border", BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(
                    styleParser.THEME_LIST_BORDER_OUTSIDE_TOP,
                    styleParser.THEME_LIST_BORDER_OUTSIDE_LEFT,
                    styleParser.THEME_LIST_BORDER_OUTSIDE_BOTTOM,
                    styleParser.THEME_LIST_BORDER_OUTSIDE_RIGHT,
                    new ColorUIResource(appBorderColor)),
                BorderFactory.createEmptyBorder(
                    styleParser.THEME_LIST_BORDER_INSIDE_TOP,
                    styleParser.THEME_LIST_BORDER_INSIDE_LEFT,
                    styleParser.THEME_LIST_BORDER_INSIDE_BOTTOM,
                    styleParser.THEME_LIST_BORDER_INSIDE_RIGHT)));
            // OptionPane and ToolTip borders use the one-argument createLineBorder, which is one
            // pixel thick.
            UIManager.put("OptionPane.border", BorderFactory.createLineBorder(new ColorUIResource(appBorderColor)));
            UIManager.put("PopupMenu.border",
                BorderFactory.createLineBorder(new ColorUIResource(appBorderColor),
                    styleParser.THEME_POPUP_MENU_BORDER_THICKNESS));
            // TabbedPane.highlight is the edge colour the tabbed pane UI paints, so tab outlines
            // match the other borders.
            UIManager.put("TabbedPane.highlight", new ColorUIResource(appBorderColor));
            UIManager.put("TextArea.border",
                BorderFactory.createLineBorder(new ColorUIResource(appBorderColor),
                    styleParser.THEME_TEXTAREA_BORDER_THICKNESS));
            UIManager.put("ToolTip.border", BorderFactory.createLineBorder(new ColorUIResource(appBorderColor)));
            // IndicatorsPanel.border is not a standard Swing key; it is only useful to code that
            // reads it by this name, and it adds equal empty padding on every side.
            UIManager.put("IndicatorsPanel.border", BorderFactory.createEmptyBorder(
                styleParser.THEME_APP_BORDER_THICKNESS,
                styleParser.THEME_APP_BORDER_THICKNESS,
                styleParser.THEME_APP_BORDER_THICKNESS,
                styleParser.THEME_APP_BORDER_THICKNESS));
        }
    },
    /**
     * Sets the highlight colour used for selected rows and items in combo boxes, trees, lists,
     * menus and tables.
     */
    APP_SELECTION_BACKGROUND{
        @Override
        public void updateThemeLookAndFeel() {
            final Theme currentTheme = ThemeLoader.getCurrentTheme();
            final Color appSelectionBackgroundColor = currentTheme.getAppSelectionBackground().toColor();

            // The combo box selection uses a darker shade: darker() multiplies each channel by
            // 0.7, e.g. (200,100,50) becomes (140,70,35).
            UIManager.put("ComboBox.selectionBackground", new ColorUIResource(appSelectionBackgroundColor).darker());
            UIManager.put("Tree.selectionBackground", new ColorUIResource(appSelectionBackgroundColor));
            UIManager.put("Tree.selectionBorderColor", new ColorUIResource(appSelectionBackgroundColor));
            UIManager.put("List.selectionBackground", new ColorUIResource(appSelectionBackgroundColor));
            UIManager.put("Menu.selectionBackground", new ColorUIResource(appSelectionBackgroundColor));
            UIManager.put("MenuItem.selectionBackground", new ColorUIResource(appSelectionBackgroundColor));
            UIManager.put("Table.selectionBackground", new ColorUIResource(appSelectionBackgroundColor));
            UIManager.put("CheckBoxMenuItem.selectionBackground", new ColorUIResource(appSelectionBackgroundColor));
        }
    },
    /**
     * Uses the single theme text colour for foregrounds, selection foregrounds and text carets, so
     * text stays the same colour whether selected or not.
     */
    APP_TEXT {
        @Override
        public void updateThemeLookAndFeel() {
            final Theme currentTheme = ThemeLoader.getCurrentTheme();
            final Color appTextColor = currentTheme.getAppTextColor().toColor();

            UIManager.put("Button.foreground", new ColorUIResource(appTextColor));
            // controlDkShadow and ComboBox.buttonDarkShadow also take the text colour, which
            // affects the dark edge lines drawn by UIs that read these keys, such as arrow
            // buttons.
            UIManager.put("controlDkShadow", new ColorUIResource(appTextColor));
            UIManager.put("ComboBox.foreground", new ColorUIResource(appTextColor));
            UIManager.put("ComboBox.buttonDarkShadow", new ColorUIResource(appTextColor));
            UIManager.put("ComboBox.selectionForeground", new ColorUIResource(appTextColor));
            UIManager.put("CheckBox.foreground", new ColorUIResource(appTextColor));
            UIManager.put("CheckBoxMenuItem.selectionForeground", new ColorUIResource(appTextColor));
            UIManager.put("Label.foreground", new ColorUIResource(appTextColor));
            UIManager.put("FormattedTextField.foreground", new ColorUIResource(appTextColor));
            UIManager.put("List.foreground", new ColorUIResource(appTextColor));
            UIManager.put("List.selectionForeground", new ColorUIResource(appTextColor));
            UIManager.put("Menu.foreground", new ColorUIResource(appTextColor));
            UIManager.put("Menu.selectionForeground", new ColorUIResource(appTextColor));
            UIManager.put("MenuItem.selectionForeground", new ColorUIResource(appTextColor));
            UIManager.put("OptionPane.messageForeground", new ColorUIResource(appTextColor));
            UIManager.put("PopupMenu.foreground", new ColorUIResource(appTextColor));
            UIManager.put("RadioButton.foreground", new ColorUIResource(appTextColor));
            UIManager.put("TabbedPane.selectedForeground", new ColorUIResource(appTextColor));
            UIManager.put("Table.foreground", new ColorUIResource(appTextColor));
            UIManager.put("Table.selectionForeground", new ColorUIResource(appTextColor));
            UIManager.put("TextArea.foreground", new ColorUIResource(appTextColor));
            // Caret colours follow the text colour so the caret stays visible against the text
            // field background set by TEXT_FIELD_BACKGROUND.
            UIManager.put("TextArea.caretForeground", new ColorUIResource(appTextColor));
            UIManager.put("TextArea.selectionForeground", new ColorUIResource(appTextColor));
            UIManager.put("TextField.foreground", new ColorUIResource(appTextColor));
            UIManager.put("TextField.caretForeground", new ColorUIResource(appTextColor));
            UIManager.put("TextField.selectionForeground", new ColorUIResource(appTextColor));
            UIManager.put("ToggleButton.foreground", new ColorUIResource(appTextColor));
            UIManager.put("Tree.foreground", new ColorUIResource(appTextColor));
            UIManager.put("Tree.textForeground", new ColorUIResource(appTextColor));
            UIManager.put("Tree.selectionForeground", new ColorUIResource(appTextColor));
            UIManager.put("Viewport.foreground", new ColorUIResource(appTextColor));
        }
    },
    /**
     * Sets backgrounds for editable text components, keeping active and inactive text fields on
     * the same colour while formatted fields get their own.
     */
    TEXT_FIELD_BACKGROUND {
        @Override
        public void updateThemeLookAndFeel() {
            final Theme currentTheme = ThemeLoader.getCurrentTheme();
            final Color textFieldBackgroundColor = currentTheme.getTextFieldBackgroundColor().toColor();

            // Formatted text fields use the spinner background colour, the same one SPINNER uses,
            // which keeps a spinner's editor and body one colour.
            UIManager.put("FormattedTextField.background",
               new ColorUIResource(currentTheme.getTextFieldSpinnerBackgroundColor().toColor()));
            // Inactive formatted fields keep the normal text-field background but switch to the
            // inactive text colour, so disabled state shows only in the text.
            UIManager.put("FormattedTextField.inactiveBackground", new ColorUIResource(textFieldBackgroundColor));
            UIManager.put("FormattedTextField.inactiveForeground",
                new ColorUIResource(currentTheme.getTextFieldInactiveTextColor().toColor()));
            UIManager.put("TextArea.background", new ColorUIResource(textFieldBackgroundColor));
            UIManager.put("TextField.background", new ColorUIResource(textFieldBackgroundColor));
            UIManager.put("TextField.inactiveBackground", new ColorUIResource(textFieldBackgroundColor));
        }
    },
    /**
     * Gives text areas and text fields their own selection highlight, separate from the list and
     * menu selection colour in APP_SELECTION_BACKGROUND.
     */
    TEXT_FIELD_SELECTION_BACKGROUND {
        @Override
        public void updateThemeLookAndFeel() {
            final Theme currentTheme = ThemeLoader.getCurrentTheme();
            final Color textFieldSelectionBackgroundColor = currentTheme.getTextFieldSelectionBackgroundColor().toColor();

            UIManager.put("TextArea.selectionBackground", new ColorUIResource(textFieldSelectionBackgroundColor));
            UIManager.put("TextField.selectionBackground", new ColorUIResource(textFieldSelectionBackgroundColor));
        }
    },
    /**
     * Sets the button font and fill; the button border comes from APP_BORDER and the UI class from
     * BASE.
     */
    BUTTON {
        private final BaseStylesParser styleParser = BaseStylesParser.instantiate();

        @Override
        public void updateThemeLookAndFeel() {
            final Theme currentTheme = ThemeLoader.getCurrentTheme();
            UIManager.put("Button.font",
                new FontUIResource(styleParser.THEME_FONT_FAMILLY, styleParser.THEME_FONT_TYPE, styleParser.THEME_FONT_SIZE));
            UIManager.put("Button.background", new ColorUIResource(currentTheme.getButtonBackground().toColor()));
        }
    },
    /**
     * Sets the generic control, controlShadow and controlLtHighlight keys, which many Basic UI
     * delegates read as fallback colours when no component-specific key exists.
     */
    CONTROL {
        @Override
        public void updateThemeLookAndFeel() {
            final Theme currentTheme = ThemeLoader.getCurrentTheme();
            // control reuses the button background, so generic controls and buttons share one
            // fill.
            UIManager.put("control", new ColorUIResource(currentTheme.getButtonBackground().toColor()));
            UIManager.put("controlShadow", new ColorUIResource(currentTheme.getAppControlShadow().toColor()));
            UIManager.put("controlLtHighlight", new ColorUIResource(currentTheme.getAppControlLtHighlight().toColor()));
        }
    },
    /**
     * Sets combo box font and backgrounds; its border, foreground and selection colours come from
     * APP_BORDER, APP_TEXT and APP_SELECTION_BACKGROUND.
     */
    COMBOBOX {
        private final BaseStylesParser styleParser = BaseStylesParser.instantiate();

        @Override
        public void updateThemeLookAndFeel() {
            final Theme currentTheme = ThemeLoader.getCurrentTheme();
            UIManager.put("ComboBox.font",
                new FontUIResource(styleParser.THEME_FONT_FAMILLY, styleParser.THEME_FONT_TYPE, styleParser.THEME_FONT_SIZE));
            UIManager.put("ComboBox.background", new ColorUIResource(currentTheme.getComboBoxBackgroundColor().toColor()));
            UIManager.put("ComboBox.disabledBackground", new ColorUIResource(currentTheme.getComboBoxDisabledColor().toColor()));
        }
    },
    /**
     * Styles check boxes and check box menu items, and on the macOS native look and feel swaps the
     * menu check icon for one drawn in the theme text colour.
     */
    CHECKBOX {
        private final BaseStylesParser styleParser = BaseStylesParser.instantiate();

        @Override
        public void updateThemeLookAndFeel() {
            final Theme currentTheme = ThemeLoader.getCurrentTheme();
            UIManager.put("CheckBox.font",
                new FontUIResource(styleParser.THEME_FONT_FAMILLY, styleParser.THEME_FONT_TYPE, styleParser.THEME_FONT_SIZE));
            UIManager.put("CheckBox.disabledText", new ColorUIResource(currentTheme.getCheckBoxDisabledText().toColor()));
            UIManager.put("CheckBoxMenuItem.font",
                new FontUIResource(styleParser.THEME_FONT_FAMILLY, styleParser.THEME_FONT_TYPE, styleParser.THEME_FONT_SIZE));
            UIManager.put("CheckBoxMenuItem.foreground",
                new ColorUIResource(currentTheme.getCheckBoxMenuItemText().toColor()));
            // An empty border removes the default menu item border from check box menu items.
            UIManager.put("CheckBoxMenuItem.border", BorderFactory.createEmptyBorder());
            // The icon is read after the keys above are set, so any earlier replacement made by
            // this method is what comes back.
            Icon checkIcon = UIManager.getIcon("CheckBoxMenuItem.checkIcon");
            // This is the platform's native look and feel class name, not the installed one, so
            // the test below detects the operating system.
            String lafClassName = UIManager.getSystemLookAndFeelClassName();
            boolean isMac = "com.apple.laf.AquaLookAndFeel".equals(lafClassName);
            // Matching on the simple class name avoids a compile-time dependency on
            // platform-internal icon classes; because the replacement's own class name is
            // AppleCheckIcon, calling this method again does not wrap the icon twice.
            String className = checkIcon.getClass().getSimpleName();
            // HACK: replace Apple's check icon with a plain drawn check mark.
            if (isMac && (  "InvertableIcon".equals(className)
                    || "InvertableImageIcon".equals(className)) ) {
                // The wrapper keeps the original icon only for its size, so menu layout reserves
                // the same space as before.
                UIManager.put("CheckBoxMenuItem.checkIcon", new AppleCheckIcon(checkIcon));
            }
        }
    },
    /**
     * Sets menu and menu item fonts, removes their default borders and gives menu items the theme
     * text colour.
     */
    MENU {
        private final BaseStylesParser styleParser = BaseStylesParser.instantiate();

        @Override
        public void updateThemeLookAndFeel() {
            final Theme currentTheme = ThemeLoader.getCurrentTheme();
            UIManager.put("Menu.font",
                new FontUIResource(styleParser.THEME_FONT_FAMILLY, styleParser.THEME_FONT_TYPE, styleParser.THEME_FONT_SIZE));
            UIManager.put("Menu.border", BorderFactory.createEmptyBorder());
            UIManager.put("MenuItem.font",
                new FontUIResource(styleParser.THEME_FONT_FAMILLY, styleParser.THEME_FONT_TYPE, styleParser.THEME_FONT_SIZE));
            // MenuItem.foreground is set only here, while menu selection colours come from
            // APP_TEXT and APP_SELECTION_BACKGROUND.
            UIManager.put("MenuItem.foreground",
                new ColorUIResource(currentTheme.getAppTextColor().toColor()));
            UIManager.put("MenuItem.border", BorderFactory.createEmptyBorder());
        }
    },
    /**
     * Colours the separator lines, using separate theme colours for the two keys.
     */
    SEPARATOR {
        @Override
        public void updateThemeLookAndFeel() {
            final Theme currentTheme = ThemeLoader.getCurrentTheme();
            UIManager.put("Separator.background", new ColorUIResource(currentTheme.getSeparatorBackground().toColor()));
            UIManager.put("Separator.foreground", new ColorUIResource(currentTheme.getSeparatorForeground().toColor()));
        }
    },
    /**
     * Sets the scroll bar track background and the thumb's dark shadow edge.
     */
    SCROLLBAR {
        @Override
        public void updateThemeLookAndFeel() {
            final Theme currentTheme = ThemeLoader.getCurrentTheme();
            UIManager.put("ScrollBar.background", new ColorUIResource(currentTheme.getScrollBarBackground().toColor()));
            UIManager.put("ScrollBar.thumbDarkShadow", new ColorUIResource(currentTheme.getScrollBarThumbDarkShadow().toColor()));
        }
    },
    /**
     * Sets spinner font, body colour and the insets around its arrow buttons; spinner borders are
     * set by APP_BACKGROUND.
     */
    SPINNER{
        private final BaseStylesParser styleParser = BaseStylesParser.instantiate();

        @Override
        public void updateThemeLookAndFeel() {
            final Theme currentTheme = ThemeLoader.getCurrentTheme();
            UIManager.put("Spinner.font",
                new FontUIResource(styleParser.THEME_FONT_FAMILLY, styleParser.THEME_FONT_TYPE, styleParser.THEME_FONT_SIZE));
            UIManager.put("Spinner.background",
                new ColorUIResource(currentTheme.getTextFieldSpinnerBackgroundColor().toColor()));
            // Insets are given in top, left, bottom, right order, matching the parser field order
            // passed here.
            UIManager.put("Spinner.arrowButtonInsets",
                new InsetsUIResource(styleParser.THEME_SPINNER_INSETS_TOP,
                    styleParser.THEME_SPINNER_INSETS_LEFT,
                    styleParser.THEME_SPINNER_INSETS_BOTTOM,
                    styleParser.THEME_SPINNER_INSETS_RIGHT));
        }
    },
    /**
     * Styles split panes: colour of the divider while dragging, no outer border, and the divider
     * thickness.
     */
    SPLIT_PANE {
        private final BaseStylesParser styleParser = BaseStylesParser.instantiate();

        @Override
        public void updateThemeLookAndFeel() {
            final Theme currentTheme = ThemeLoader.getCurrentTheme();
            UIManager.put("SplitPaneDivider.draggingColor", new ColorUIResource(currentTheme.getDividerColor().toColor()));
            UIManager.put("SplitPane.border", BorderFactory.createEmptyBorder());
            // The int is autoboxed to an Integer, which is the type split pane UIs read for this
            // key.
            UIManager.put("SplitPane.dividerSize", styleParser.THEME_SPLITPANE_DIVIDER_SIZE);
        }
    },
    /**
     * Styles tabbed panes; runs after or before APP_BACKGROUND and APP_TEXT decide which selected
     * and shadow colours win, since all three write some of the same keys.
     */
    TABBED_PANE {
        private final BaseStylesParser styleParser = BaseStylesParser.instantiate();

        @Override
        public void updateThemeLookAndFeel() {
            final Theme currentTheme = ThemeLoader.getCurrentTheme();
            UIManager.put("TabbedPane.font",
                new FontUIResource(styleParser.THEME_FONT_FAMILLY, styleParser.THEME_FONT_TYPE, styleParser.THEME_FONT_SIZE));
            // Stored as an autoboxed Boolean; false keeps the content border from being drawn
            // under the tabs.
            UIManager.put("TabbedPane.tabsOverlapBorder", false);
            UIManager.put("TabbedPane.background", new ColorUIResource(currentTheme.getTabBackgroundColor().toColor()));
            UIManager.put("TabbedPane.foreground",
                new ColorUIResource(currentTheme.getTabInactiveForegroundColor().toColor()));
            UIManager.put("TabbedPane.selected",
                new ColorUIResource(currentTheme.getTabSelectedBackgroundColor().toColor()));
            UIManager.put("TabbedPane.selectedForeground",
                new ColorUIResource(currentTheme.getTabSelectedForegroundColor().toColor()));
            UIManager.put("TabbedPane.shadow", new ColorUIResource(currentTheme.getTabShadowColor().toColor()));
            // The three inset groups are, in order, padding around the whole tab row, around the
            // content area, and inside each tab around its label.
            UIManager.put("TabbedPane.tabAreaInsets",
                new InsetsUIResource(
                    styleParser.THEME_TABBEDPANE_TEXTAREA_INSETS_TOP,
                    styleParser.THEME_TABBEDPANE_TEXTAREA_INSETS_LEFT,
                    styleParser.THEME_TABBEDPANE_TEXTAREA_INSETS_BOTTOM,
                    styleParser.THEME_TABBEDPANE_TEXTAREA_INSETS_RIGHT));
            UIManager.put("TabbedPane.contentBorderInsets",
                new InsetsUIResource(
                    styleParser.THEME_TABBEDPANE_CONTENT_BORDER_INSETS_TOP,
                    styleParser.THEME_TABBEDPANE_CONTENT_BORDER_INSETS_LEFT,
                    styleParser.THEME_TABBEDPANE_CONTENT_BORDER_INSETS_BOTTOM,
                    styleParser.THEME_TABBEDPANE_CONTENT_BORDER_INSETS_RIGHT));
            UIManager.put("TabbedPane.tabInsets",
                new InsetsUIResource(
                    styleParser.THEME_TABBEDPANE_TAB_INSETS_TOP,
                    styleParser.THEME_TABBEDPANE_TAB_INSETS_LEFT,
                    styleParser.THEME_TABBEDPANE_TAB_INSETS_BOTTOM,
                    styleParser.THEME_TABBEDPANE_TAB_INSETS_RIGHT));
        }
    },
    /**
     * Sets the text field font and a border of a one-pixel theme-coloured line around an empty
     * padding border.
     */
    TEXT_FIELD {

        private final BaseStylesParser styleParser = BaseStylesParser.instantiate();

        @Override
        public void updateThemeLookAndFeel() {
            final Theme currentTheme = ThemeLoader.getCurrentTheme();

            UIManager.put("TextField.font",
                new FontUIResource(styleParser.THEME_FONT_FAMILLY, styleParser.THEME_FONT_TYPE, styleParser.THEME_FONT_SIZE));
            // The outer line uses the same border colour as APP_BORDER, but is set here so text
            // fields get their own padding inside it.
            UIManager.put("TextField.border",
                BorderFactory.createCompoundBorder(
                    BorderFactory.createLineBorder(
                        new ColorUIResource(currentTheme.getAppBorderColor().toColor())),
                    BorderFactory.createEmptyBorder(
                        styleParser.THEME_TEXTFIELD_BORDER_INSIDE_TOP,
                        styleParser.THEME_TABBEDPANE_TAB_INSETS_LEFT,
                        styleParser.THEME_TABBEDPANE_TAB_INSETS_BOTTOM,
                        styleParser.THEME_TABBEDPANE_TAB_INSETS_RIGHT)));
        }
    },
    /**
     * Sets the tooltip colours; the tooltip border comes from APP_BORDER.
     */
    TOOLTIP {
        @Override
        public void updateThemeLookAndFeel() {
            final Theme currentTheme = ThemeLoader.getCurrentTheme();
            UIManager.put("ToolTip.background", new ColorUIResource(currentTheme.getTooltipBackground().toColor()));
            UIManager.put("ToolTip.foreground", new ColorUIResource(currentTheme.getTooltipForeground().toColor()));
        }
    };

    /**
     * Each constant writes straight into UIManager and returns nothing, so callers must reinstall
     * component UIs after calling it for already-built components to change.
     */
    public abstract void updateThemeLookAndFeel();

    /** Draws a plain check mark in the size of the wrapped Aqua check icon, inset by {@link #ICON_MARGIN}. */
    private static class AppleCheckIcon implements Icon {
        /** Inset of the drawn check mark from the icon bounds. */
        private static final int ICON_MARGIN = 2;
        
        /**
         * Used only for its width and height; it is never painted.
         */
        private final Icon checkIcon;

        public AppleCheckIcon(Icon checkIcon) {
            this.checkIcon = checkIcon;
        }

        /**
         * Worked example with a 16 by 16 wrapped icon painted at (0,0): the inner box is 12 by 12
         * starting at (2,2), so the strokes run (2,10) to (8,14) and on to (14,2).
         */
        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            // Margins are removed from both sides, so the mark spans the icon size minus 4 in each
            // direction.
            int iconWidth = checkIcon.getIconWidth() - 2*ICON_MARGIN;
            int iconHeight = checkIcon.getIconHeight() - 2*ICON_MARGIN;
            x += ICON_MARGIN;
            y += ICON_MARGIN;
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // The colour is read from UIManager on every paint, so it follows the
            // CheckBoxMenuItem.foreground value set by CHECKBOX at the latest theme update.
            g.setColor(UIManager.getColor("CheckBoxMenuItem.foreground"));
            ((Graphics2D) g).setStroke(new BasicStroke(1.5f));
            // The short stroke starts two thirds down the left edge and ends at the bottom middle;
            // integer division rounds these points down.
            g.drawLine(x, y + 2 * iconHeight / 3, x + iconWidth / 2, y + iconHeight);
            // The long stroke rises from the bottom middle to the top right corner, completing the
            // check mark.
            g.drawLine(x + iconWidth / 2, y + iconHeight, x + iconWidth, y);
        }

        /**
         * Width and height delegate to the wrapped icon so swapping icons does not change menu
         * item layout.
         */
        @Override
        public int getIconWidth() {
            return checkIcon.getIconWidth();
        }

        @Override
        public int getIconHeight() {
            return checkIcon.getIconHeight();
        }
    }
}
