/*
 * Holds the volume study's identity, its uptick, downtick, neutral and infobox colors, and a
 * shared alpha. It also builds the one-plot indicator description, subscription, plot settings and
 * selection model the study framework works with. Color and alpha setters fire REPAINT, which
 * listeners such as the indicator's plot settings use to reload colors. The description objects
 * are transient. The subscription and selection-model getters rebuild them lazily when the
 * inherited fields are null.
 */
package com.fenvetro.dxchartpro.core.indicators.volume;

import com.fenvetro.dxchartpro.core.indicators.StudyModel;
import com.fenvetro.dxchartpro.core.indicators.StudySelectionModel;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotSettings;
import com.fenvetro.dxchartpro.drawing.HighlightModel;
import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorAttribute;
import com.fenvetro.dxchartpro.indicator.api.IndicatorBuilder;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPackageDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotMarkerStyle;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotStyle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class VolumeModel extends StudyModel implements HighlightModel {
    /**
     * Alpha shared by the default colors and used as the model's alpha by the two shorter
     * constructors.
     */
    public static int DEFAULT_VOLUME_OPACITY = 125;
    public static ChartColor DEFAULT_VOLUME_UPTICK_COLOR = ChartColor.valueOf(118, 255, 105, DEFAULT_VOLUME_OPACITY);
    public static ChartColor DEFAULT_VOLUME_DOWNTICK_COLOR = ChartColor.valueOf(255, 109, 103, DEFAULT_VOLUME_OPACITY);
    public static ChartColor DEFAULT_VOLUME_NEUTRAL_COLOR = ChartColor.valueOf(150, 148, 147, DEFAULT_VOLUME_OPACITY);
    public static ChartColor DEFAULT_VOLUME_INFOBOX_TEXT_COLOR = ChartColor.valueOf(136, 0, 217);

    private final String id;
    private final String name;
    private final String description;
    private final IndicatorAttribute indicatorAttribute;

    private ChartColor uptickColor;
    private ChartColor downtickColor;
    private ChartColor neutralColor;
    private ChartColor infoboxColor;
    private int alpha;

    private transient IndicatorPlotDescription indicatorPlotDescription;
    private transient IndicatorDescription indicatorDescription;
    private transient IndicatorPackageDescription indicatorPackageDescription;

    public VolumeModel(String id, String name, String description, IndicatorAttribute indicatorAttribute) {
        // Copies the static defaults because alpha changes call setA on the stored colors, which
        // would otherwise alter the shared default instances for every model.
        this(id, name, description, indicatorAttribute,
                ChartColor.copyOf(DEFAULT_VOLUME_UPTICK_COLOR),
                ChartColor.copyOf(DEFAULT_VOLUME_DOWNTICK_COLOR),
                ChartColor.copyOf(DEFAULT_VOLUME_NEUTRAL_COLOR),
                ChartColor.copyOf(DEFAULT_VOLUME_INFOBOX_TEXT_COLOR));
    }

    public VolumeModel(
            String id, String name, String description, IndicatorAttribute indicatorAttribute,
            ChartColor uptickColor, ChartColor downstickColor, ChartColor neutralColor, ChartColor infoboxColor
    ) {
        // Passes the given color instances through as they are, so later alpha changes mutate the
        // caller's objects.
        this(id, name, description, indicatorAttribute, uptickColor, downstickColor, neutralColor, DEFAULT_VOLUME_OPACITY, infoboxColor);
    }

    public VolumeModel(
            String id, String name, String description, IndicatorAttribute indicatorAttribute,
            ChartColor uptickColor, ChartColor downtickColor, ChartColor neutralColor, int alpha,
            ChartColor infoboxColor
    ) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.indicatorAttribute = indicatorAttribute;
        this.uptickColor = uptickColor;
        this.downtickColor = downtickColor;
        this.neutralColor = neutralColor;
        this.alpha = alpha;
        this.infoboxColor = infoboxColor;

        // Builds one histogram plot with no line in the infobox color, wraps it in an indicator
        // and a single-entry package, and subscribes to all of its plots.
        IndicatorPlotStyle indicatorPlotStyle =
                new IndicatorPlotStyle(infoboxColor, 1, IndicatorPlotMarkerStyle.HISTOGRAM, IndicatorPlotLineStyle.NO);

        indicatorPlotDescription = new IndicatorPlotDescription(id, name, description, null, "", null, ChartColor.class, indicatorPlotStyle, 0);
        indicatorDescription = new IndicatorBuilder(id, name, description, "", "").addAttributes(indicatorAttribute).addPlots(indicatorPlotDescription).toIndicator();
        indicatorPackageDescription = new IndicatorPackageDescription(id, name, description, null, "", Collections.singletonList(indicatorDescription));

        ChartlessIndicatorSubscription subscription =
                new ChartlessIndicatorSubscription(indicatorPackageDescription, indicatorDescription, null, new HashSet<>(indicatorDescription.getPlots()));
        // The subscription is stored first; plot settings are then derived from its plots, and a
        // default selection model from the description.
        setIndicatorSubscription(subscription);
        setPlotsSettings(buildPlotSettings(subscription));
        setSelectionModel(createDefaultSelectionModel(indicatorDescription));
    }

    public ChartColor getUptickColor() {
        // Aligns the stored color with the current alpha on each read, so a color holding alpha
        // 255 while the model's alpha is 125 comes back at 125.
        setAlphaToColorIfNeeded(uptickColor);
        return uptickColor;
    }

    /**
     * The passed instance is stored and its alpha overwritten in place; the REPAINT event lets the
     * indicator's settings reload the colors.
     */
    public void setUptickColor(ChartColor color) {
        uptickColor = color;
        uptickColor.setA(alpha);
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    public ChartColor getDowntickColor() {
        setAlphaToColorIfNeeded(downtickColor);
        return downtickColor;
    }

    public void setDowntickColor(ChartColor color) {
        downtickColor = color;
        downtickColor.setA(alpha);
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    public ChartColor getNeutralColor() {
        setAlphaToColorIfNeeded(neutralColor);
        return neutralColor;
    }

    public void setNeutralColor(ChartColor color) {
        neutralColor = color;
        neutralColor.setA(alpha);
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    /**
     * Unlike the tick colors, the infobox color keeps its own alpha.
     */
    public void setInfoboxColor(ChartColor color) {
        infoboxColor = color;
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setAlpha(int alpha) {
        // Updates the three tick colors in place, so instances handed out by earlier getter calls
        // see the new alpha too; the infobox color is left unchanged.
        this.alpha = alpha;
        uptickColor.setA(alpha);
        downtickColor.setA(alpha);
        neutralColor.setA(alpha);
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    @Override
    public boolean isEnabled() {
        // Highlighting is always reported off, and setEnabled ignores its argument.
        return false;
    }

    @Override
    public void setEnabled(boolean showHighlight) {
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public ChartlessIndicatorSubscription getIndicatorSubscription() {
        // Rebuilt only when the inherited field is null; the transient descriptions it reads are
        // restored first.
        if (indicatorSubscription == null) {
            rebuildDescriptionsIfNeeded();
            Set<IndicatorPlotDescription> plots = new HashSet<>(indicatorDescription.getPlots());
            indicatorSubscription =
                    new ChartlessIndicatorSubscription(indicatorPackageDescription, indicatorDescription, null, plots);
        }
        return indicatorSubscription;
    }

    @Override
    public StudySelectionModel getSelectionModel() {
        if (selectionModel == null) {
            rebuildDescriptionsIfNeeded();
            selectionModel = createDefaultSelectionModel(indicatorDescription);
        }
        return selectionModel;
    }

    @Override
    public Map<IndicatorPlotDescription, PlotSettings> getPlotsSettings() {
        if (plotsSettings == null) {
            // Keyed by the plot description, with default-constructed settings rather than the
            // plot style that buildPlotSettings passes.
            plotsSettings = Collections.singletonMap(indicatorPlotDescription, new VolumePlotSettings());
        }
        return plotsSettings;
    }

    private static Map<IndicatorPlotDescription, PlotSettings> buildPlotSettings(ChartlessIndicatorSubscription subscription) {
        Map<IndicatorPlotDescription, PlotSettings> plotSettings = new HashMap<>();
        // One settings entry per subscribed plot, carrying that plot's style and its name as the
        // label.
        subscription.getPlots().forEach(plot -> plotSettings.put(plot, new VolumePlotSettings(plot.getStyle(), plot.getName())));
        return plotSettings;
    }

    private void setAlphaToColorIfNeeded(ChartColor color) {
        if (color.getAlpha() != alpha) {
            color.setA(alpha);
        }
    }

    private void rebuildDescriptionsIfNeeded() {
        // Only the indicator description is checked; when it is missing, all three descriptions
        // are rebuilt together, the same way the constructor builds them.
        if (indicatorDescription != null) {
            return;
        }
        IndicatorPlotStyle indicatorPlotStyle =
                new IndicatorPlotStyle(infoboxColor, 1, IndicatorPlotMarkerStyle.HISTOGRAM, IndicatorPlotLineStyle.NO);
        indicatorPlotDescription = new IndicatorPlotDescription(id, name, description, null, "", null, ChartColor.class, indicatorPlotStyle, 0);
        indicatorDescription = new IndicatorBuilder(id, name, description, "", "").addAttributes(indicatorAttribute).addPlots(indicatorPlotDescription).toIndicator();
        indicatorPackageDescription = new IndicatorPackageDescription(id, name, description, null, "", Collections.singletonList(indicatorDescription));
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public IndicatorAttribute getIndicatorAttribute() {
        return indicatorAttribute;
    }

    public ChartColor getInfoboxColor() {
        return infoboxColor;
    }

    /**
     * Private subclass that only exposes the PlotSettings constructors used by this model.
     */
    private static class VolumePlotSettings extends PlotSettings {
        public VolumePlotSettings() {
        }

        public VolumePlotSettings(IndicatorPlotStyle style, String plotLabel) {
            super(style, plotLabel);
        }
    }
}
