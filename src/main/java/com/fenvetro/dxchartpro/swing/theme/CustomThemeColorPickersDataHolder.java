/*
 * Keeps the fourteen color pickers of a custom theme editor together with the chart data they
 * repaint, and links both to a list of change subscribers shared by the whole class. The nested
 * builder registers one listener per picker as the picker is supplied. When the user picks a
 * color, that listener writes it into ThemeLoader's current theme, fires a VIEWPORT_CHANGE on the
 * chart data for the app text and time axis pickers only, and then notifies every subscriber. In
 * the other direction, updateSelectedColorForAllColorPickers copies a theme's colors into the
 * pickers.
 */
package com.fenvetro.dxchartpro.swing.theme;

import com.fenvetro.dxchartpro.chart.settings.CustomThemeColorPickerChangeSubscriber;
import com.fenvetro.dxchartpro.event.ChartRuntimeEvent;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.swing.base.colorpicker.ColorPicker;
import com.fenvetro.dxchartpro.theme.Theme;
import com.fenvetro.dxchartpro.theme.ThemeLoader;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomThemeColorPickersDataHolder {

    /**
     * Shared by all instances; used only for the debug line written on each color change
     * broadcast.
     */
    private static final Logger log = LoggerFactory.getLogger(CustomThemeColorPickersDataHolder.class);

    private ColorPicker appTextColorPicker;
    private ColorPicker appBackgroundColorPicker;
    private ColorPicker backgroundPicker;
    private ColorPicker gridForegroundPicker;
    private ColorPicker crossForegroundPicker;
    private ColorPicker crossTextPicker;
    private ColorPicker axisBackgroundPicker;
    private ColorPicker timeAxisForegroundPicker;
    private ColorPicker priceAxisForegroundPicker;
    private ColorPicker downTickColorPicker;
    private ColorPicker downTickFillColorPicker;
    private ColorPicker upTickColorPicker;
    private ColorPicker upTickFillColorPicker;
    private ColorPicker neutralColorPicker;

    /**
     * Set from the builder; applyChangesForChartDataViewPort fires events on it, and getChartData
     * returns it.
     */
    private ChartData<?> chartData;

    /**
     * Private so that instances come only from the builder, which attaches the picker listeners
     * first.
     */
    private CustomThemeColorPickersDataHolder() {}

    /**
     * Static, so every holder and every builder listener notifies the same subscribers;
     * registering on one holder's pickers reaches subscribers added anywhere.
     */
    private static final List<CustomThemeColorPickerChangeSubscriber> COLOR_PICKER_CHANGE_SUBSCRIBERS =
        new ArrayList<>();

    /**
     * Inserts at index 0, so the most recently added subscriber is notified first; adding the same
     * subscriber twice makes it run twice per change.
     */
    public static void subscribeToColorChange(CustomThemeColorPickerChangeSubscriber customThemeColorPickerChangeSubscriber) {
        COLOR_PICKER_CHANGE_SUBSCRIBERS.add(0, customThemeColorPickerChangeSubscriber);
    }

    /**
     * List.remove(Object) drops only the first equal entry, which is the most recently added one,
     * so a subscriber added twice needs two calls to be fully removed.
     */
    public static void unsubscribeToColorChange(CustomThemeColorPickerChangeSubscriber colorPicker) {
        COLOR_PICKER_CHANGE_SUBSCRIBERS.remove(colorPicker);
    }

    /**
     * Pushes each of the theme's fourteen colors into its matching picker; every picker must have
     * been supplied to the builder, because each field is dereferenced without a check.
     */
    public void updateSelectedColorForAllColorPickers(final Theme theme) {
        appTextColorPicker.setColor(theme.getAppTextColor());
        appBackgroundColorPicker.setColor(theme.getAppBackgroundColor());
        backgroundPicker.setColor(theme.getChartBackgroundColor());
        gridForegroundPicker.setColor(theme.getGridForegroundColor());
        crossForegroundPicker.setColor(theme.getCrossForegroundColor());
        crossTextPicker.setColor(theme.getCrossTextColor());
        axisBackgroundPicker.setColor(theme.getAxisBackgroundColor());
        timeAxisForegroundPicker.setColor(theme.getTimeAxisForegroundColor());
        priceAxisForegroundPicker.setColor(theme.getPriceAxisForegroundColor());
        downTickColorPicker.setColor(theme.getDownTickColor());
        downTickFillColorPicker.setColor(theme.getDownTickFillColor());
        upTickColorPicker.setColor(theme.getUpTickColor());
        upTickFillColorPicker.setColor(theme.getUpTickFillColor());
        neutralColorPicker.setColor(theme.getNeutralColor());
    }

    /**
     * Wraps the given type and caret value in a ChartRuntimeEvent and fires it on the held chart
     * data, which must have been set through the builder.
     */
    public void applyChangesForChartDataViewPort(final ChartRuntimeEvent.Type changeType, int caretH) {
        chartData.fireModelChanged(new ChartRuntimeEvent(changeType, caretH));
    }

    /**
     * Walks the shared list with a for-each loop, so a subscriber must not subscribe or
     * unsubscribe from inside onColorPickerColorChange, as changing the list during the loop makes
     * the iterator throw ConcurrentModificationException.
     */
    public static void triggerColorChangeEvent() {
        log.debug("Color change event triggered");
        for (CustomThemeColorPickerChangeSubscriber customThemeColorPickerChangeSubscriber :
            COLOR_PICKER_CHANGE_SUBSCRIBERS) {
            customThemeColorPickerChangeSubscriber.onColorPickerColorChange();
        }
    }

    /**
     * Each getter returns the picker passed to the matching builder method, or null if that method
     * was never called.
     */
    public ColorPicker getAppTextColorPicker() {
        return appTextColorPicker;
    }

    public ColorPicker getAppBackgroundColorPicker() {
        return appBackgroundColorPicker;
    }

    public ColorPicker getBackgroundPicker() {
        return backgroundPicker;
    }

    public ColorPicker getGridForegroundPicker() {
        return gridForegroundPicker;
    }

    public ColorPicker getCrossForegroundPicker() {
        return crossForegroundPicker;
    }

    public ColorPicker getCrossTextPicker() {
        return crossTextPicker;
    }

    public ColorPicker getAxisBackgroundPicker() {
        return axisBackgroundPicker;
    }

    public ColorPicker getTimeAxisForegroundPicker() {
        return timeAxisForegroundPicker;
    }

    public ColorPicker getPriceAxisForegroundPicker() {
        return priceAxisForegroundPicker;
    }

    public ColorPicker getDownTickColorPicker() {
        return downTickColorPicker;
    }

    public ColorPicker getDownTickFillColorPicker() {
        return downTickFillColorPicker;
    }

    public ColorPicker getUpTickColorPicker() {
        return upTickColorPicker;
    }

    public ColorPicker getUpTickFillColorPicker() {
        return upTickFillColorPicker;
    }

    public ColorPicker getNeutralColorPicker() {
        return neutralColorPicker;
    }

    /**
     * Returns the same chart data reference that was given to the builder, not a copy.
     */
    public ChartData<?> getChartData() {
        return chartData;
    }

    /**
     * Each picker method stores the picker and registers its listener at once, before build runs.
     * The listeners belong to the builder, so they read the builder's fields and not the built
     * holder's.
     */
    public static class CustomThemeColorPickersDataHolderBuilder {
        private ColorPicker appTextColorPicker;
        private ColorPicker appBackgroundColorPicker;
        private ColorPicker backgroundPicker;
        private ColorPicker gridForegroundPicker;
        private ColorPicker crossForegroundPicker;
        private ColorPicker crossTextPicker;
        private ColorPicker axisBackgroundPicker;
        private ColorPicker timeAxisForegroundPicker;
        private ColorPicker priceAxisForegroundPicker;
        private ColorPicker downTickColorPicker;
        private ColorPicker downTickFillColorPicker;
        private ColorPicker upTickColorPicker;
        private ColorPicker upTickFillColorPicker;
        private ColorPicker neutralColorPicker;
        /**
         * The app text and time axis listeners read this builder field when they fire, not when
         * they are registered, so chartData can be given after those pickers but must be set
         * before the user changes either color.
         */
        private ChartData<?> chartData;

        /**
         * Unlike most pickers, this listener also fires a VIEWPORT_CHANGE with caret 0 on the
         * chart data, and it passes true as the setter's second argument. The theme change comes
         * first, so the chart redraws with the new color, and subscribers are notified last.
         */
        public CustomThemeColorPickersDataHolderBuilder appTextColorPicker(ColorPicker appTextColorPicker) {
            this.appTextColorPicker = appTextColorPicker;
            // The listener reads this.appTextColorPicker at fire time. If this method is called
            // again with another picker, the first picker's listener stays attached and then
            // reports the second picker's color.
            appTextColorPicker.addColorPickerListener(() -> {
                ThemeLoader.getCurrentTheme().setAppTextColor(this.appTextColorPicker.getColor(), true);
                chartData.fireModelChanged(new ChartRuntimeEvent(ChartRuntimeEvent.Type.VIEWPORT_CHANGE, 0));
                triggerColorChangeEvent();
            });
            return this;
        }

        /**
         * Passes the same extra true argument as the app text setter, but fires no chart event;
         * only the subscribers are notified.
         */
        public CustomThemeColorPickersDataHolderBuilder appBackgroundColorPicker(ColorPicker appBackgroundColorPicker) {
            this.appBackgroundColorPicker = appBackgroundColorPicker;
            appBackgroundColorPicker.addColorPickerListener(() -> {
                ThemeLoader.getCurrentTheme().setAppBackgroundColor(this.appBackgroundColorPicker.getColor(), true);
                triggerColorChangeEvent();
            });
            return this;
        }

        /**
         * The chart background color goes only into the theme and to the subscribers; no
         * ChartRuntimeEvent is fired here.
         */
        public CustomThemeColorPickersDataHolderBuilder backgroundPicker(ColorPicker backgroundPicker) {
            this.backgroundPicker = backgroundPicker;
            backgroundPicker.addColorPickerListener(() -> {
                ThemeLoader.getCurrentTheme().setChartBackgroundColor(this.backgroundPicker.getColor());
                triggerColorChangeEvent();
            });
            return this;
        }

        public CustomThemeColorPickersDataHolderBuilder gridForegroundPicker(ColorPicker gridForegroundPicker) {
            this.gridForegroundPicker = gridForegroundPicker;
            gridForegroundPicker
                .addColorPickerListener(() -> {
                    ThemeLoader.getCurrentTheme().setGridForegroundColor(this.gridForegroundPicker.getColor());
                    triggerColorChangeEvent();
                });
            return this;
        }

        public CustomThemeColorPickersDataHolderBuilder crossForegroundPicker(ColorPicker crossForegroundPicker) {
            this.crossForegroundPicker = crossForegroundPicker;
            crossForegroundPicker.addColorPickerListener(() -> {
                ThemeLoader.getCurrentTheme().setCrossForegroundColor(this.crossForegroundPicker.getColor());
                triggerColorChangeEvent();
            });
            return this;
        }

        public CustomThemeColorPickersDataHolderBuilder crossTextPicker(ColorPicker crossTextPicker) {
            this.crossTextPicker = crossTextPicker;
            crossTextPicker.addColorPickerListener(() -> {
                ThemeLoader.getCurrentTheme().setCrossTextColor(this.crossTextPicker.getColor());
                triggerColorChangeEvent();
            });
            return this;
        }

        public CustomThemeColorPickersDataHolderBuilder axisBackgroundPicker(ColorPicker axisBackgroundPicker) {
            this.axisBackgroundPicker = axisBackgroundPicker;
            axisBackgroundPicker.addColorPickerListener(() -> {
                ThemeLoader.getCurrentTheme().setAxisBackgroundColor(this.axisBackgroundPicker.getColor());
                triggerColorChangeEvent();
            });
            return this;
        }

        /**
         * Along with the app text picker, this is one of the two listeners that fire a
         * VIEWPORT_CHANGE with caret 0 before notifying subscribers. It needs the builder's
         * chartData to be set by the time the color changes.
         */
        public CustomThemeColorPickersDataHolderBuilder timeAxisForegroundPicker(ColorPicker timeAxisForegroundPicker) {
            this.timeAxisForegroundPicker = timeAxisForegroundPicker;
            timeAxisForegroundPicker.addColorPickerListener(() -> {
                ThemeLoader.getCurrentTheme().setTimeAxisForegroundColor(this.timeAxisForegroundPicker.getColor());
                chartData.fireModelChanged(new ChartRuntimeEvent(ChartRuntimeEvent.Type.VIEWPORT_CHANGE, 0));
                triggerColorChangeEvent();
            });
            return this;
        }

        /**
         * The listener reads the builder field rather than this parameter, so the color written is
         * always from the picker most recently given to this method.
         */
        public CustomThemeColorPickersDataHolderBuilder priceAxisForegroundPicker(ColorPicker priceoAxisForegroundPicker) {
            this.priceAxisForegroundPicker = priceoAxisForegroundPicker;
            priceoAxisForegroundPicker
                .addColorPickerListener(() -> {
                    ThemeLoader.getCurrentTheme().setPriceAxisForegroundColor(this.priceAxisForegroundPicker.getColor());
                    triggerColorChangeEvent();
                });
            return this;
        }

        /**
         * The down, up and neutral tick pickers all follow the same pattern: write the color into
         * the current theme, then notify the subscribers, with no viewport event.
         */
        public CustomThemeColorPickersDataHolderBuilder downTickColorPicker(ColorPicker downTickColorPicker) {
            this.downTickColorPicker = downTickColorPicker;
            downTickColorPicker.addColorPickerListener(() -> {
                ThemeLoader.getCurrentTheme().setDownTickColor(this.downTickColorPicker.getColor());
                triggerColorChangeEvent();
            });
            return this;
        }

        public CustomThemeColorPickersDataHolderBuilder downTickFillColorPicker(ColorPicker downTickFillColorPicker) {
            this.downTickFillColorPicker = downTickFillColorPicker;
            downTickFillColorPicker.addColorPickerListener(() -> {
                ThemeLoader.getCurrentTheme().setDownTickFillColor(this.downTickFillColorPicker.getColor());
                triggerColorChangeEvent();
            });
            return this;
        }

        public CustomThemeColorPickersDataHolderBuilder upTickColorPicker(ColorPicker upTickColorPicker) {
            this.upTickColorPicker = upTickColorPicker;
            upTickColorPicker.addColorPickerListener(() -> {
                ThemeLoader.getCurrentTheme().setUpTickColor(this.upTickColorPicker.getColor());
                triggerColorChangeEvent();
            });
            return this;
        }

        public CustomThemeColorPickersDataHolderBuilder upTickFillColorPicker(ColorPicker upTickFillColorPicker) {
            this.upTickFillColorPicker = upTickFillColorPicker;
            upTickFillColorPicker.addColorPickerListener(() -> {
                ThemeLoader.getCurrentTheme().setUpTickFillColor(this.upTickFillColorPicker.getColor());
                triggerColorChangeEvent();
            });
            return this;
        }

        public CustomThemeColorPickersDataHolderBuilder neutralColorPicker(ColorPicker neutralColorPicker) {
            this.neutralColorPicker = neutralColorPicker;
            neutralColorPicker.addColorPickerListener(() -> {
                ThemeLoader.getCurrentTheme().setNeutralColor(this.neutralColorPicker.getColor());
                triggerColorChangeEvent();
            });
            return this;
        }

        /**
         * Registers no listener; it only supplies the chart data that build copies and that two of
         * the listeners read.
         */
        public CustomThemeColorPickersDataHolderBuilder chartData(ChartData<?> chartData) {
            this.chartData = chartData;
            return this;
        }

        /**
         * Copies the stored references into a new holder. Building twice gives two holders that
         * share the same pickers, and each picker still has only the one listener added by its
         * builder method.
         */
        public CustomThemeColorPickersDataHolder build() {
            CustomThemeColorPickersDataHolder customThemeColorPickersDataHolder = new CustomThemeColorPickersDataHolder();
            customThemeColorPickersDataHolder.appTextColorPicker = this.appTextColorPicker;
            customThemeColorPickersDataHolder.appBackgroundColorPicker = this.appBackgroundColorPicker;
            customThemeColorPickersDataHolder.backgroundPicker = this.backgroundPicker;
            customThemeColorPickersDataHolder.gridForegroundPicker = this.gridForegroundPicker;
            customThemeColorPickersDataHolder.crossForegroundPicker = this.crossForegroundPicker;
            customThemeColorPickersDataHolder.crossTextPicker = this.crossTextPicker;
            customThemeColorPickersDataHolder.axisBackgroundPicker = this.axisBackgroundPicker;
            customThemeColorPickersDataHolder.timeAxisForegroundPicker = this.timeAxisForegroundPicker;
            customThemeColorPickersDataHolder.priceAxisForegroundPicker = this.priceAxisForegroundPicker;
            customThemeColorPickersDataHolder.downTickColorPicker = this.downTickColorPicker;
            customThemeColorPickersDataHolder.downTickFillColorPicker = this.downTickFillColorPicker;
            customThemeColorPickersDataHolder.upTickColorPicker = this.upTickColorPicker;
            customThemeColorPickersDataHolder.upTickFillColorPicker = this.upTickFillColorPicker;
            customThemeColorPickersDataHolder.neutralColorPicker = this.neutralColorPicker;
            customThemeColorPickersDataHolder.chartData = this.chartData;
            return customThemeColorPickersDataHolder;
        }
    }

}
