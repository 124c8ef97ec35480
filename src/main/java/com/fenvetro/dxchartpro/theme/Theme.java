/*
 * Holds a chart look-and-feel theme as a set of colors split across sixteen nested model objects
 * (app, button, chart, layout, palette, scroll bar, historic event popup and others), plus a
 * ThemeType tag. Theme exposes each color through a flat getter/setter pair that reads or writes
 * the matching nested object. The copy constructor first creates fresh nested objects, then copies
 * every color from a source theme through those same pairs, and rebuilds the palette once all its
 * entries are set. Only the app text and app background setters compare against the current value
 * and can ask ThemeLookAndFeel to refresh; every other setter writes without a check. A theme made
 * with the no-argument constructor starts with null sections, and initNullObjects later fills the
 * historic event popup and the disabled combo-box color for CUSTOM themes from another theme.
 */
package com.fenvetro.dxchartpro.theme;

import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.theme.model.App;
import com.fenvetro.dxchartpro.theme.model.Button;
import com.fenvetro.dxchartpro.theme.model.Chart;
import com.fenvetro.dxchartpro.theme.model.CheckBox;
import com.fenvetro.dxchartpro.theme.model.CrossHair;
import com.fenvetro.dxchartpro.theme.model.HistoricEventPopup;
import com.fenvetro.dxchartpro.theme.model.Indicator;
import com.fenvetro.dxchartpro.theme.model.Infobox;
import com.fenvetro.dxchartpro.theme.model.Layout;
import com.fenvetro.dxchartpro.theme.model.Palette;
import com.fenvetro.dxchartpro.theme.model.ScrollBar;
import com.fenvetro.dxchartpro.theme.model.Separator;
import com.fenvetro.dxchartpro.theme.model.Slider;
import com.fenvetro.dxchartpro.theme.model.TextField;
import com.fenvetro.dxchartpro.theme.model.TextNote;
import com.fenvetro.dxchartpro.theme.model.Tooltip;

import java.io.Serializable;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements Serializable, so the instance fields below make up the serialized state; the static
 * logger is a class member and is not part of it.
 */
public class Theme implements Serializable {

    private static final Logger log = LoggerFactory.getLogger(Theme.class);

    /**
     * Taken from the constructor argument or setThemeType, never from a source theme.
     * initNullObjects reads it to decide whether missing sections get filled in.
     */
    private ThemeType themeType;

    /**
     * Each section field is null after the no-argument constructor and is created by
     * initNestedObjects in the copy constructor. Every accessor dereferences its section without a
     * null check, so calling one before the section exists throws NullPointerException.
     */
    private App app;
    private Button button;
    private Chart chart;
    private CheckBox checkBox;
    private CrossHair crossHair;
    /**
     * Indicator colors sit one level deeper, in the object returned by indicator.getDefaults(), so
     * the four indicator accessors also depend on that object being present.
     */
    private Indicator indicator;
    private Infobox infobox;
    /**
     * Layout carries the largest group of colors: ticks, axes, extended hours, session breaks,
     * color-wheel picker, price bubble, active drawing, tabs, menu text, divider and both
     * combo-box colors.
     */
    private Layout layout;
    private Palette palette;
    private Separator separator;
    private ScrollBar scrollBar;
    private Slider slider;
    private TextField textField;
    private TextNote textNote;
    private Tooltip tooltip;
    /**
     * Together with layout's disabled combo-box color, this is the only section that
     * initHistoricEventPopup creates when it is absent.
     */
    private HistoricEventPopup historicEventPopup;

    /**
     * Builds a new theme tagged with themeType whose colors are read from theme. theme must be
     * non-null and have all of its sections set, because each of its getters dereferences one. The
     * tag comes from the argument and is not copied, so new Theme(ThemeType.CUSTOM, someTheme)
     * yields a CUSTOM theme whose colors start out equal to someTheme's. The getter results go
     * straight into the setters with no ChartColor.copyOf call here, unlike
     * initHistoricEventPopup.
     */
    public Theme(ThemeType themeType, Theme theme) {
        // Must run before any setter below. Each setter writes into a section, and without this
        // step every section field would still be null.
        initNestedObjects();
        this.themeType = themeType;

        // Passing false stops these two setters from calling ThemeLookAndFeel.update while the
        // rest of the theme is still unset. Because both setters compare first, a source value
        // that equals the fresh App's current value is simply left in place.
        setAppTextColor(theme.getAppTextColor(), false);
        setAppBackgroundColor(theme.getAppBackgroundColor(), false);
        // From here on, the setters store whatever the source getter returns, including null, with
        // no comparison and no refresh.
        setAppBorderColor(theme.getAppBorderColor());
        setAppSelectionBackground(theme.getAppSelectionBackground());
        setAppControlShadow(theme.getAppControlShadow());
        setAppControlLtHighlight(theme.getAppControlLtHighlight());

        setButtonBackground(theme.getButtonBackground());

        // The chart section holds three colors: background, grid foreground and zoom background.
        // The next three calls fill all of them.
        setChartBackgroundColor(theme.getChartBackgroundColor());

        setGridForegroundColor(theme.getGridForegroundColor());
        setZoomBackgroundColor(theme.getZoomBackgroundColor());

        setCheckBoxDisabledText(theme.getCheckBoxDisabledText());
        setCheckBoxMenuItemText(theme.getCheckBoxMenuItemText());

        setCrossForegroundColor(theme.getCrossForegroundColor());
        setCrossTextColor(theme.getCrossTextColor());

        // The next four calls all write through indicator.getDefaults(). The two drawing colors
        // are stored in the same defaults object as the plot and signal styles.
        setIndicatorDefaultPlotStyleColor(theme.getIndicatorDefaultPlotStyleColor());
        setIndicatorDefaultSignalStyleColor(theme.getIndicatorDefaultSignalStyleColor());
        setDefaultExternalDrawingsColor(theme.getDefaultExternalDrawingsColor());
        setDefaultInternalDrawingsColor(theme.getDefaultInternalDrawingsColor());

        setInfoboxHoverBackgroundColor(theme.getInfoboxHoverBackgroundColor());
        setInfoboxHoverTextColor(theme.getInfoboxHoverTextColor());
        setInfoboxLinkTextColor(theme.getInfoboxLinkTextColor());
        setInfoboxMainTextColor(theme.getInfoboxMainTextColor());

        // This call and every call down to setComboBoxDisabledColor write into layout, in the same
        // order as the layout accessors further down.
        setDownTickColor(theme.getDownTickColor());
        setDownTickFillColor(theme.getDownTickFillColor());
        setUpTickColor(theme.getUpTickColor());
        setUpTickFillColor(theme.getUpTickFillColor());
        setNeutralColor(theme.getNeutralColor());
        setAxisBackgroundColor(theme.getAxisBackgroundColor());
        setTimeAxisForegroundColor(theme.getTimeAxisForegroundColor());
        setPriceAxisForegroundColor(theme.getPriceAxisForegroundColor());
        setExtendedHoursColor(theme.getExtendedHoursColor());
        setSessionBreaksColor(theme.getSessionBreaksColor());
        setColorWheelOvalPickerPrimaryColor(theme.getColorWheelOvalPickerPrimaryColor());
        setColorWheelOvalPickerSecondaryColor(theme.getColorWheelOvalPickerSecondaryColor());
        setPriceBubbleTextColor(theme.getPriceBubbleTextColor());
        setActiveDrawingColor(theme.getActiveDrawingColor());
        setTabBackgroundColor(theme.getTabBackgroundColor());
        setTabInactiveForegroundColor(theme.getTabInactiveForegroundColor());
        setTabSelectedBackgroundColor(theme.getTabSelectedBackgroundColor());
        setTabSelectedForegroundColor(theme.getTabSelectedForegroundColor());
        setTabShadowColor(theme.getTabShadowColor());
        setMenuItemTextColor(theme.getMenuItemTextColor());
        setDividerColor(theme.getDividerColor());

        setComboBoxBackgroundColor(theme.getComboBoxBackgroundColor());
        setComboBoxDisabledColor(theme.getComboBoxDisabledColor());

        // All nine numbered entries and the secondary-chart base color must be stored before
        // buildPalette runs on the step below.
        setPalette0Color(theme.getPalette0Color());
        setPalette1Color(theme.getPalette1Color());
        setPalette2Color(theme.getPalette2Color());
        setPalette3Color(theme.getPalette3Color());
        setPalette4Color(theme.getPalette4Color());
        setPalette5Color(theme.getPalette5Color());
        setPalette6Color(theme.getPalette6Color());
        setPalette7Color(theme.getPalette7Color());
        setPalette8Color(theme.getPalette8Color());
        setSecondaryChartPaletteBaseColor(theme.getSecondaryChartPaletteBaseColor());

        // Runs once, after all ten palette colors are in place. None of the per-entry palette
        // setters call it, so a later change through setPalette0Color or
        // setSecondaryChartPaletteBaseColor does not trigger a rebuild.
        palette.buildPalette();

        setSeparatorBackground(theme.getSeparatorBackground());
        setSeparatorForeground(theme.getSeparatorForeground());

        setScrollBarBackground(theme.getScrollBarBackground());
        setScrollBarThumbDarkShadow(theme.getScrollBarThumbDarkShadow());
        // The getter is getScrollBarThumb while the setter is setScrollBarThumbColor. Both act on
        // scrollBar's thumb color, so this pairing is correct despite the differing names.
        setScrollBarThumbColor(theme.getScrollBarThumb());
        setScrollBarTrack(theme.getScrollBarTrack());
        setScrollBarHover(theme.getScrollBarHover());

        setSliderTrackColor(theme.getSliderTrackColor());
        setSliderThumbColor(theme.getSliderThumbColor());

        setTextFieldBackgroundColor(theme.getTextFieldBackgroundColor());
        setTextFieldSelectionBackgroundColor(theme.getTextFieldSelectionBackgroundColor());
        setSearchMatchingTextColor(theme.getSearchMatchingTextColor());
        setSymbolTextColor(theme.getSymbolTextColor());
        setTextFieldFocusBackgroundColor(theme.getTextFieldFocusBackgroundColor());
        setTextFieldSpinnerBackgroundColor(theme.getTextFieldSpinnerBackgroundColor());
        setTextFieldInactiveTextColor(theme.getTextFieldInactiveTextColor());

        setTextNoteTooltipBackgroundColor(theme.getTextNoteTooltipBackgroundColor());
        setTextNoteTooltipForegroundColor(theme.getTextNoteTooltipForegroundColor());

        setTooltipBackground(theme.getTooltipBackground());
        setTooltipForeground(theme.getTooltipForeground());

        // The dividends and earnings line colors live in historicEventPopup, the same object that
        // holds the popup colors copied just below.
        setDividendsLineColor(theme.getDividendsLineColor());
        setEarningsLineColor(theme.getEarningsLineColor());

        // These five calls, plus the two line colors above, are the same seven values that
        // initHistoricEventPopup copies when the section is missing.
        setHistoricEventPopupBorderColor(theme.getHistoricEventPopupBorderColor());
        setHistoricEventPopupBackground(theme.getHistoricEventPopupBackground());
        setHistoricEventPopupForeground(theme.getHistoricEventPopupForeground());
        setDividendsHeaderBackground(theme.getDividendsHeaderBackground());
        setEarningsHeaderBackground(theme.getEarningsHeaderBackground());
    }

    public ChartColor getAppTextColor() {
        return app.getText();
    }

    /**
     * Compares with Objects.equals, so null on either side causes no error, and only a real change
     * is stored. When shouldRepaint is true, a change calls ThemeLookAndFeel.update() with no
     * argument. Setting the same color again, or null over null, writes nothing and requests no
     * refresh.
     */
    public void setAppTextColor(ChartColor text, boolean shouldRepaint) {
        if (!Objects.equals(app.getText(), text)) {
            app.setText(text);
            if (shouldRepaint) {
                ThemeLookAndFeel.update();
            }
        }
    }

    public ChartColor getAppBackgroundColor() {
        return app.getBackground();
    }

    /**
     * Uses the same change check as setAppTextColor, but the refresh is limited to
     * ThemeLookAndFeelComponentType.APP_BACKGROUND. For example, if the stored background already
     * equals the passed color, nothing is written or refreshed even when shouldRepaint is true.
     */
    public void setAppBackgroundColor(ChartColor background, boolean shouldRepaint) {
        if (!Objects.equals(app.getBackground(), background)) {
            app.setBackground(background);
            if (shouldRepaint) {
                ThemeLookAndFeel.update(ThemeLookAndFeelComponentType.APP_BACKGROUND);
            }
        }
    }

    public ChartColor getAppBorderColor() {
        return app.getBorder();
    }

    /**
     * This and all remaining setters write unconditionally and request no refresh. Storing the
     * same color again therefore costs only the assignment.
     */
    public void setAppBorderColor(ChartColor border) {
        app.setBorder(border);
    }

    public ChartColor getAppSelectionBackground() {
        return app.getSelectionBackground();
    }

    public void setAppSelectionBackground(ChartColor selectionBackground) {
        app.setSelectionBackground(selectionBackground);
    }

    public ChartColor getAppControlShadow() {
        return app.getControlShadow();
    }

    public void setAppControlShadow(ChartColor controlShadow) {
        app.setControlShadow(controlShadow);
    }

    public ChartColor getAppControlLtHighlight() {
        return app.getControlLtHighlight();
    }

    public void setAppControlLtHighlight(ChartColor controlLtHighlight) {
        app.setControlLtHighlight(controlLtHighlight);
    }

    /**
     * Button exposes a single background color through Theme.
     */
    public ChartColor getButtonBackground() {
        return button.getBackground();
    }

    public void setButtonBackground(ChartColor background) {
        this.button.setBackground(background);
    }

    /**
     * The chart accessors cover background, grid foreground and zoom background, all stored in the
     * chart section.
     */
    public ChartColor getChartBackgroundColor() {
        return chart.getBackground();
    }

    public void setChartBackgroundColor(ChartColor background) {
        this.chart.setBackground(background);
    }

    public ChartColor getGridForegroundColor() {
        return chart.getGridForeground();
    }

    public void setGridForegroundColor(ChartColor gridForegroundColor) {
        this.chart.setGridForeground(gridForegroundColor);
    }

    public ChartColor getZoomBackgroundColor() {
        return chart.getZoomBackground();
    }

    public void setZoomBackgroundColor(ChartColor zoomBackgroundColor) {
        this.chart.setZoomBackground(zoomBackgroundColor);
    }

    /**
     * The check box section holds two text colors, one for disabled text and one for menu-item
     * text.
     */
    public ChartColor getCheckBoxDisabledText() {
        return checkBox.getDisabledText();
    }

    public void setCheckBoxDisabledText(ChartColor text) {
        this.checkBox.setDisabledText(text);
    }

    public ChartColor getCheckBoxMenuItemText() {
        return checkBox.getMenuItemText();
    }

    public void setCheckBoxMenuItemText(ChartColor checkBoxMenuItemText) {
        this.checkBox.setMenuItemText(checkBoxMenuItemText);
    }

    /**
     * The accessors named with "Cross" read and write the crossHair section, which holds a
     * foreground color and a text color.
     */
    public ChartColor getCrossForegroundColor() {
        return crossHair.getForeground();
    }

    public void setCrossForegroundColor(ChartColor foreground) {
        this.crossHair.setForeground(foreground);
    }

    public ChartColor getCrossTextColor() {
        return crossHair.getText();
    }

    public void setCrossTextColor(ChartColor crossTextColor) {
        this.crossHair.setText(crossTextColor);
    }

    /**
     * Calls indicator.getDefaults() on every access instead of caching the defaults object, so
     * each call uses whatever object Indicator holds at that moment.
     */
    public ChartColor getIndicatorDefaultPlotStyleColor() {
        return indicator.getDefaults().getPlotStyle();
    }

    public void setIndicatorDefaultPlotStyleColor(ChartColor plotStyleColor) {
        this.indicator.getDefaults().setPlotStyle(plotStyleColor);
    }

    public ChartColor getIndicatorDefaultSignalStyleColor() {
        return indicator.getDefaults().getSignalStyle();
    }

    public void setIndicatorDefaultSignalStyleColor(ChartColor signalStyleColor) {
        this.indicator.getDefaults().setSignalStyle(signalStyleColor);
    }

    /**
     * External and internal drawing colors are stored in the indicator defaults, alongside the
     * plot and signal styles, even though their accessor names omit "Indicator".
     */
    public ChartColor getDefaultExternalDrawingsColor() {
        return indicator.getDefaults().getExternalDrawings();
    }

    public void setDefaultExternalDrawingsColor(ChartColor externalDrawingsColor) {
        this.indicator.getDefaults().setExternalDrawings(externalDrawingsColor);
    }

    public ChartColor getDefaultInternalDrawingsColor() {
        return indicator.getDefaults().getInternalDrawings();
    }

    public void setDefaultInternalDrawingsColor(ChartColor internalDrawingsColor) {
        this.indicator.getDefaults().setInternalDrawings(internalDrawingsColor);
    }

    /**
     * The infobox section holds four colors: hover background, hover text, link text and main
     * text.
     */
    public ChartColor getInfoboxHoverBackgroundColor() {
        return infobox.getHoverBackground();
    }

    public void setInfoboxHoverBackgroundColor(ChartColor hoverBackgroundColor) {
        this.infobox.setHoverBackground(hoverBackgroundColor);
    }

    public ChartColor getInfoboxHoverTextColor() {
        return infobox.getHoverText();
    }

    public void setInfoboxHoverTextColor(ChartColor hoverTextColor) {
        this.infobox.setHoverText(hoverTextColor);
    }

    public ChartColor getInfoboxLinkTextColor() {
        return infobox.getLinkText();
    }

    public void setInfoboxLinkTextColor(ChartColor linkTextColor) {
        this.infobox.setLinkText(linkTextColor);
    }

    public ChartColor getInfoboxMainTextColor() {
        return infobox.getMainText();
    }

    public void setInfoboxMainTextColor(ChartColor mainTextColor) {
        this.infobox.setMainText(mainTextColor);
    }

    /**
     * Down and up ticks each have a color and a separate fill color, and neutral is a third,
     * unpaired color. All five are stored in layout.
     */
    public ChartColor getDownTickColor() {
        return layout.getDownTick();
    }

    public void setDownTickColor(ChartColor downTickColor) {
        this.layout.setDownTick(downTickColor);
    }

    public ChartColor getDownTickFillColor() {
        return layout.getDownTickFill();
    }

    public void setDownTickFillColor(ChartColor downTickFillColor) {
        this.layout.setDownTickFill(downTickFillColor);
    }

    public ChartColor getUpTickColor() {
        return layout.getUpTick();
    }

    public void setUpTickColor(ChartColor upTickColor) {
        this.layout.setUpTick(upTickColor);
    }

    public ChartColor getUpTickFillColor() {
        return layout.getUpTickFill();
    }

    public void setUpTickFillColor(ChartColor upTickFillColor) {
        this.layout.setUpTickFill(upTickFillColor);
    }

    public ChartColor getNeutralColor() {
        return layout.getNeutral();
    }

    public void setNeutralColor(ChartColor neutralColor) {
        this.layout.setNeutral(neutralColor);
    }

    /**
     * The axis background is a single color, while the time axis and the price axis have separate
     * foreground colors.
     */
    public ChartColor getAxisBackgroundColor() {
        return layout.getAxisBackground();
    }

    public void setAxisBackgroundColor(ChartColor axisBackgroundColor) {
        this.layout.setAxisBackground(axisBackgroundColor);
    }

    public ChartColor getTimeAxisForegroundColor() {
        return layout.getTimeAxisForeground();
    }

    public void setTimeAxisForegroundColor(ChartColor timeAxisForegroundColor) {
        this.layout.setTimeAxisForeground(timeAxisForegroundColor);
    }

    public ChartColor getPriceAxisForegroundColor() {
        return layout.getPriceAxisForeground();
    }

    public void setPriceAxisForegroundColor(ChartColor priceAxisForegroundColor) {
        this.layout.setPriceAxisForeground(priceAxisForegroundColor);
    }

    public ChartColor getExtendedHoursColor() {
        return layout.getExtendedHours();
    }

    public void setExtendedHoursColor(ChartColor extendedHoursColor) {
        this.layout.setExtendedHours(extendedHoursColor);
    }

    public ChartColor getSessionBreaksColor() {
        return layout.getSessionBreaks();
    }

    public void setSessionBreaksColor(ChartColor sessionBreaksColor) {
        this.layout.setSessionBreaks(sessionBreaksColor);
    }

    public ChartColor getColorWheelOvalPickerPrimaryColor() {
        return layout.getColorWheelOvalPickerPrimary();
    }

    public void setColorWheelOvalPickerPrimaryColor(ChartColor colorWheelOvalPickerPrimaryColor) {
        this.layout.setColorWheelOvalPickerPrimary(colorWheelOvalPickerPrimaryColor);
    }

    public ChartColor getColorWheelOvalPickerSecondaryColor() {
        return layout.getColorWheelOvalPickerSecondary();
    }

    public void setColorWheelOvalPickerSecondaryColor(ChartColor colorWheelOvalPickerSecondaryColor) {
        this.layout.setColorWheelOvalPickerSecondary(colorWheelOvalPickerSecondaryColor);
    }

    public ChartColor getPriceBubbleTextColor() {
        return layout.getPriceBubbleText();
    }

    public void setPriceBubbleTextColor(ChartColor priceBubbleTextColor) {
        this.layout.setPriceBubbleText(priceBubbleTextColor);
    }

    public ChartColor getActiveDrawingColor() {
        return layout.getActiveDrawing();
    }

    public void setActiveDrawingColor(ChartColor activeDrawingColor) {
        this.layout.setActiveDrawing(activeDrawingColor);
    }

    /**
     * Five tab colors follow: background, inactive foreground, selected background, selected
     * foreground and shadow.
     */
    public ChartColor getTabBackgroundColor() {
        return layout.getTabBackground();
    }

    public void setTabBackgroundColor(ChartColor tabBackgroundColor) {
        this.layout.setTabBackground(tabBackgroundColor);
    }

    public ChartColor getTabInactiveForegroundColor() {
        return layout.getTabInactiveForeground();
    }

    public void setTabInactiveForegroundColor(ChartColor tabInactiveForegroundColor) {
        this.layout.setTabInactiveForeground(tabInactiveForegroundColor);
    }

    public ChartColor getTabSelectedBackgroundColor() {
        return layout.getTabSelectedBackground();
    }

    public void setTabSelectedBackgroundColor(ChartColor tabSelectedBackgroundColor) {
        this.layout.setTabSelectedBackground(tabSelectedBackgroundColor);
    }

    public ChartColor getTabSelectedForegroundColor() {
        return layout.getTabSelectedForeground();
    }

    public void setTabSelectedForegroundColor(ChartColor tabSelectedForegroundColor) {
        this.layout.setTabSelectedForeground(tabSelectedForegroundColor);
    }

    public ChartColor getTabShadowColor() {
        return layout.getTabShadow();
    }

    public void setTabShadowColor(ChartColor tabShadowColor) {
        this.layout.setTabShadow(tabShadowColor);
    }

    public ChartColor getMenuItemTextColor() {
        return layout.getMenuItemText();
    }

    public void setMenuItemTextColor(ChartColor menuItemTextColor) {
        this.layout.setMenuItemText(menuItemTextColor);
    }

    public ChartColor getDividerColor() {
        return layout.getDivider();
    }

    public void setDividerColor(ChartColor dividerColor) {
        this.layout.setDivider(dividerColor);
    }

    /**
     * The two combo-box colors live in layout rather than in a section of their own. The disabled
     * one is also filled in by initHistoricEventPopup when it is null.
     */
    public ChartColor getComboBoxBackgroundColor() {
        return layout.getComboBoxBackground();
    }

    public void setComboBoxBackgroundColor(ChartColor comboBoxBackgroundColor) {
        this.layout.setComboBoxBackground(comboBoxBackgroundColor);
    }

    public ChartColor getComboBoxDisabledColor() {
        return layout.getComboBoxDisabled();
    }

    public void setComboBoxDisabledColor(ChartColor comboBoxDisabledColor) {
        this.layout.setComboBoxDisabled(comboBoxDisabledColor);
    }

    /**
     * Returns the result of palette.copyOf() instead of the field itself. The per-entry getters
     * below read the field directly.
     */
    public Palette getPalette() {
        return palette.copyOf();
    }

    /**
     * Each numbered palette accessor touches exactly one entry and does not rebuild the palette;
     * buildPalette is called only in the copy constructor.
     */
    public ChartColor getPalette0Color() {
        return palette.getPalette0();
    }

    public void setPalette0Color(ChartColor palette0) {
        this.palette.setPalette0(palette0);
    }

    public ChartColor getPalette1Color() {
        return palette.getPalette1();
    }

    public void setPalette1Color(ChartColor palette1) {
        this.palette.setPalette1(palette1);
    }

    public ChartColor getPalette2Color() {
        return palette.getPalette2();
    }

    public void setPalette2Color(ChartColor palette2) {
        this.palette.setPalette2(palette2);
    }

    public ChartColor getPalette3Color() {
        return palette.getPalette3();
    }

    public void setPalette3Color(ChartColor palette3) {
        this.palette.setPalette3(palette3);
    }

    public ChartColor getPalette4Color() {
        return palette.getPalette4();
    }

    public void setPalette4Color(ChartColor palette4) {
        this.palette.setPalette4(palette4);
    }

    public ChartColor getPalette5Color() {
        return palette.getPalette5();
    }

    public void setPalette5Color(ChartColor palette5) {
        this.palette.setPalette5(palette5);
    }

    public ChartColor getPalette6Color() {
        return palette.getPalette6();
    }

    public void setPalette6Color(ChartColor palette6) {
        this.palette.setPalette6(palette6);
    }

    public ChartColor getPalette7Color() {
        return palette.getPalette7();
    }

    public void setPalette7Color(ChartColor palette7) {
        this.palette.setPalette7(palette7);
    }

    public ChartColor getPalette8Color() {
        return palette.getPalette8();
    }

    public void setPalette8Color(ChartColor palette8) {
        this.palette.setPalette8(palette8);
    }

    /**
     * The secondary-chart base color is stored in palette next to the numbered entries and is
     * copied before the palette is rebuilt.
     */
    public ChartColor getSecondaryChartPaletteBaseColor() {
        return palette.getSecondaryChart();
    }

    public void setSecondaryChartPaletteBaseColor(ChartColor secondaryChartPaletteBaseColor) {
        this.palette.setSecondaryChart(secondaryChartPaletteBaseColor);
    }

    /**
     * The separator section holds a background color and a foreground color.
     */
    public ChartColor getSeparatorBackground() {
        return separator.getBackground();
    }

    public void setSeparatorBackground(ChartColor background) {
        this.separator.setBackground(background);
    }

    public ChartColor getSeparatorForeground() {
        return separator.getForeground();
    }

    public void setSeparatorForeground(ChartColor foreground) {
        this.separator.setForeground(foreground);
    }

    /**
     * The scroll bar section holds five colors: background, thumb dark shadow, thumb, track and
     * hover.
     */
    public ChartColor getScrollBarBackground() {
        return scrollBar.getBackground();
    }

    public void setScrollBarBackground(ChartColor background) {
        this.scrollBar.setBackground(background);
    }

    public ChartColor getScrollBarThumbDarkShadow() {
        return scrollBar.getThumbDarkShadow();
    }

    public void setScrollBarThumbDarkShadow(ChartColor thumbDarkShadow) {
        this.scrollBar.setThumbDarkShadow(thumbDarkShadow);
    }

    public ChartColor getScrollBarThumb() {
        return scrollBar.getThumb();
    }

    public void setScrollBarThumbColor(ChartColor thumbColor) {
        this.scrollBar.setThumb(thumbColor);
    }

    public ChartColor getScrollBarTrack() {
        return scrollBar.getTrack();
    }

    public void setScrollBarTrack(ChartColor track) {
        this.scrollBar.setTrack(track);
    }

    public ChartColor getScrollBarHover() {
        return scrollBar.getHover();
    }

    public void setScrollBarHover(ChartColor hover) {
        this.scrollBar.setHover(hover);
    }

    /**
     * The slider section holds a track color and a thumb color.
     */
    public ChartColor getSliderTrackColor() {
        return slider.getTrack();
    }

    public void setSliderTrackColor(ChartColor track) {
        this.slider.setTrack(track);
    }

    public ChartColor getSliderThumbColor() {
        return slider.getThumb();
    }

    public void setSliderThumbColor(ChartColor thumb) {
        this.slider.setThumb(thumb);
    }

    /**
     * Besides backgrounds for normal, selection, focus and spinner states, the text field section
     * also stores the search-match text, symbol text and inactive text colors.
     */
    public ChartColor getTextFieldBackgroundColor() {
        return textField.getBackground();
    }

    public void setTextFieldBackgroundColor(ChartColor background) {
        this.textField.setBackground(background);
    }

    public ChartColor getTextFieldSelectionBackgroundColor() {
        return textField.getSelectionBackground();
    }

    public void setTextFieldSelectionBackgroundColor(ChartColor selectionBackgroundColor) {
        this.textField.setSelectionBackground(selectionBackgroundColor);
    }

    public ChartColor getSearchMatchingTextColor() {
        return textField.getSearchMatchingText();
    }

    public void setSearchMatchingTextColor(ChartColor searchMatchingText) {
        this.textField.setSearchMatchingText(searchMatchingText);
    }

    public ChartColor getSymbolTextColor() {
        return textField.getSymbolText();
    }

    public void setSymbolTextColor(ChartColor symbolText) {
        this.textField.setSymbolText(symbolText);
    }

    public ChartColor getTextFieldFocusBackgroundColor() {
        return textField.getFocusBackground();
    }

    public void setTextFieldFocusBackgroundColor(ChartColor focusBackgroundColor) {
        this.textField.setFocusBackground(focusBackgroundColor);
    }

    public ChartColor getTextFieldSpinnerBackgroundColor() {
        return textField.getSpinnerBackground();
    }

    public void setTextFieldSpinnerBackgroundColor(ChartColor spinnerBackgroundColor) {
        this.textField.setSpinnerBackground(spinnerBackgroundColor);
    }

    public ChartColor getTextFieldInactiveTextColor() {
        return textField.getInactiveText();
    }

    public void setTextFieldInactiveTextColor(ChartColor inactiveText) {
        this.textField.setInactiveText(inactiveText);
    }

    /**
     * TextNote stores only its own tooltip colors, which are kept apart from the general tooltip
     * section accessed below.
     */
    public ChartColor getTextNoteTooltipBackgroundColor() {
        return textNote.getTooltipBackground();
    }

    public void setTextNoteTooltipBackgroundColor(ChartColor background) {
        this.textNote.setTooltipBackground(background);
    }

    public ChartColor getTextNoteTooltipForegroundColor() {
        return textNote.getTooltipForeground();
    }

    public void setTextNoteTooltipForegroundColor(ChartColor foreground) {
        this.textNote.setTooltipForeground(foreground);
    }

    /**
     * The general tooltip section holds a background color and a foreground color.
     */
    public ChartColor getTooltipBackground() {
        return tooltip.getBackground();
    }

    public void setTooltipBackground(ChartColor tooltipBackground) {
        this.tooltip.setBackground(tooltipBackground);
    }

    public ChartColor getTooltipForeground() {
        return tooltip.getForeground();
    }

    public void setTooltipForeground(ChartColor tooltipForeground) {
        this.tooltip.setForeground(tooltipForeground);
    }

    /**
     * The accessors from here to the end of the list cover all seven colors of the historic event
     * popup section.
     */
    public ChartColor getDividendsLineColor() {
        return historicEventPopup.getDividendsLine();
    }

    public void setDividendsLineColor(ChartColor dividendsLineColor) {
        this.historicEventPopup.setDividendsLine(dividendsLineColor);
    }

    public ChartColor getEarningsLineColor() {
        return historicEventPopup.getEarningsLine();
    }

    public void setEarningsLineColor(ChartColor earningsLineColor) {
        this.historicEventPopup.setEarningsLine(earningsLineColor);
    }

    public ChartColor getHistoricEventPopupBorderColor() {
        return historicEventPopup.getBorder();
    }

    public void setHistoricEventPopupBorderColor(ChartColor border) {
        this.historicEventPopup.setBorder(border);
    }

    public ChartColor getHistoricEventPopupBackground() {
        return historicEventPopup.getBackground();
    }

    public void setHistoricEventPopupBackground(ChartColor background) {
        this.historicEventPopup.setBackground(background);
    }

    public ChartColor getHistoricEventPopupForeground() {
        return historicEventPopup.getForeground();
    }

    public void setHistoricEventPopupForeground(ChartColor foreground) {
        this.historicEventPopup.setForeground(foreground);
    }

    public ChartColor getDividendsHeaderBackground() {
        return historicEventPopup.getDividendsHeaderBackground();
    }

    public void setDividendsHeaderBackground(ChartColor dividendsHeaderBackground) {
        this.historicEventPopup.setDividendsHeaderBackground(dividendsHeaderBackground);
    }

    public ChartColor getEarningsHeaderBackground() {
        return historicEventPopup.getEarningsHeaderBackground();
    }

    public void setEarningsHeaderBackground(ChartColor earningsHeaderBackground) {
        this.historicEventPopup.setEarningsHeaderBackground(earningsHeaderBackground);
    }

    /**
     * Replaces all sixteen sections with newly created objects, so anything they held before is
     * dropped. The only call shown is at the start of the copy constructor.
     */
    private void initNestedObjects() {
        this.app = new App();
        this.button = new Button();
        this.chart = new Chart();
        this.checkBox = new CheckBox();
        this.crossHair = new CrossHair();
        this.indicator = new Indicator();
        this.infobox = new Infobox();
        this.layout = new Layout();
        this.palette = new Palette();
        this.separator = new Separator();
        this.scrollBar = new ScrollBar();
        this.slider = new Slider();
        this.textField = new TextField();
        this.tooltip = new Tooltip();
        this.textNote = new TextNote();
        this.historicEventPopup = new HistoricEventPopup();
    }

    /**
     * Fills sections that may be missing after a theme was created without the copy constructor.
     * Only a CUSTOM theme is touched; for any other type, or a null themeType, nothing changes.
     * inputTheme is dereferenced only when a fill is actually needed, and then it must be non-null
     * with its historic popup and layout sections set.
     */
    public void initNullObjects(Theme inputTheme) {
        if (themeType == ThemeType.CUSTOM) {
            initHistoricEventPopup(inputTheme);
        }
    }

    /**
     * Fills in the historic event popup colors and the comboBoxDisabled color when they are absent,
     * copying the values from the input theme.
     *
     * @see com.fenvetro.dxchartpro.theme.model.HistoricEventPopup
     */
    private void initHistoricEventPopup(Theme inputTheme) {
        // Initializing historicEventPopup field (if absent) with passed inputTheme's values
        if (this.historicEventPopup == null) {
            // A new section is created only when the whole section is null. A section that is
            // present but has some null colors is kept as it is.
            this.historicEventPopup = new HistoricEventPopup();

            // Each of the seven colors passes through ChartColor.copyOf before it is stored,
            // whereas the copy constructor hands getter results over directly.
            this.historicEventPopup.setDividendsLine(ChartColor.copyOf(inputTheme.getDividendsLineColor()));
            this.historicEventPopup.setEarningsLine(ChartColor.copyOf(inputTheme.getEarningsLineColor()));
            this.historicEventPopup.setBorder(ChartColor.copyOf(inputTheme.getHistoricEventPopupBorderColor()));
            this.historicEventPopup.setBackground(ChartColor.copyOf(inputTheme.getHistoricEventPopupBackground()));
            this.historicEventPopup.setForeground(ChartColor.copyOf(inputTheme.getHistoricEventPopupForeground()));
            this.historicEventPopup.setDividendsHeaderBackground(ChartColor.copyOf(inputTheme.getDividendsHeaderBackground()));
            this.historicEventPopup.setEarningsHeaderBackground(ChartColor.copyOf(inputTheme.getEarningsHeaderBackground()));
        }
        // Initializing combobox disabled color (if absent) with input's one
        if (this.layout.getComboBoxDisabled() == null) {
            // Runs regardless of the popup branch above, so a theme that has a popup but lacks
            // this color is still filled, and so is the reverse case. this.layout must already
            // exist, because it is dereferenced without a check.
            this.layout.setComboBoxDisabled(ChartColor.copyOf(inputTheme.getComboBoxDisabledColor()));
        }
    }

    /**
     * Leaves themeType and all sixteen sections null, so accessors fail until the sections are
     * assigned. initNullObjects covers only historicEventPopup and the disabled combo-box color.
     */
    public Theme() {

    }

    public ThemeType getThemeType() {
        return themeType;
    }

    /**
     * Changes only the tag and leaves every color untouched. The new value decides whether a later
     * initNullObjects call fills anything in.
     */
    public void setThemeType(ThemeType themeType) {
        this.themeType = themeType;
    }
}
