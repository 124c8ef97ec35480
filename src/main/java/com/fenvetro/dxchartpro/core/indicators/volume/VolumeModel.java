/*
 * Holds the settings of the volume study: identity strings, an attribute, uptick, downtick,
 * neutral and infobox colors, and one alpha shared by the three tick colors. The full constructor
 * builds a single-plot indicator description and package from those values. It then builds a
 * subscription to that plot, its plot settings and a default selection model, in that order
 * because each step uses the previous one. The tick color getters force the model's alpha onto the
 * color object in place, and each color and alpha setter fires REPAINT so listeners re-read the
 * colors. Getters rebuild the descriptions, subscription and selection model when they are null,
 * as the transient description fields are after Java deserialization.
 */
package com.fenvetro.dxchartpro.core.indicators.volume;

import com.fenvetro.dxchartpro.core.indicators.StudyModel;
import com.fenvetro.dxchartpro.core.indicators.StudySelectionModel;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotSettings;
import com.fenvetro.dxchartpro.core.indicators.symbol.TunableIndicatorModel;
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
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

public class VolumeModel extends StudyModel implements HighlightModel {

    /**
     * Alpha given to the default tick colors and used by the constructor that takes no alpha.
     */
    public static int DEFAULT_VOLUME_OPACITY = 125;
    /**
     * Shared defaults. Constructors copy them because setters and setAlpha change color objects in
     * place.
     */
    public static ChartColor DEFAULT_VOLUME_UPTICK_COLOR = ChartColor.valueOf(118, 255, 105, DEFAULT_VOLUME_OPACITY);
    public static ChartColor DEFAULT_VOLUME_DOWNTICK_COLOR = ChartColor.valueOf(255, 109, 103, DEFAULT_VOLUME_OPACITY);
    public static ChartColor DEFAULT_VOLUME_NEUTRAL_COLOR = ChartColor.valueOf(150, 148, 147, DEFAULT_VOLUME_OPACITY);
    public static ChartColor DEFAULT_VOLUME_INFOBOX_TEXT_COLOR = ChartColor.valueOf(136, 0, 217);

    /**
     * Reused as the id, name and description of the plot, the indicator and the package built in
     * buildDescriptions.
     */
    private String id;
    private String name;
    private String description;
    private IndicatorAttribute indicatorAttribute;

    private ChartColor uptickColor;
    private ChartColor downtickColor;
    private ChartColor neutralColor;
    private ChartColor infoboxColor;

    /**
     * Applied to the three tick colors only; the infobox color keeps its own alpha.
     */
    private int alpha;

    /**
     * Rebuilt from the fields by buildDescriptions. Java serialization skips transient fields, so
     * the lazy getters recreate them.
     */
    private transient IndicatorPlotDescription indicatorPlotDescription;
    private transient IndicatorDescription indicatorDescription;
    private transient IndicatorPackageDescription indicatorPackageDescription;
    /**
     * Random for each instance and not copied by assignFrom, so equals never matches two
     * separately constructed models.
     */
    private final UUID internalId;

    public VolumeModel(String id,
                       String name,
                       String description,
                       IndicatorAttribute indicatorAttribute) {
        // Copies keep the shared defaults unchanged when this model later sets alpha on its own
        // colors.
        this(id, name, description, indicatorAttribute,
            ChartColor.copyOf(DEFAULT_VOLUME_UPTICK_COLOR),
            ChartColor.copyOf(DEFAULT_VOLUME_DOWNTICK_COLOR),
            ChartColor.copyOf(DEFAULT_VOLUME_NEUTRAL_COLOR),
            ChartColor.copyOf(DEFAULT_VOLUME_INFOBOX_TEXT_COLOR)
        );
    }

    public VolumeModel(String id, String name, String description, IndicatorAttribute indicatorAttribute,
                       ChartColor uptickColor, ChartColor downstickColor, ChartColor neutralColor,
                       ChartColor infoboxColor) {
        // Supplies the default opacity as the alpha.
        this(id, name, description, indicatorAttribute, uptickColor, downstickColor, neutralColor,
            DEFAULT_VOLUME_OPACITY, infoboxColor);
    }

    public VolumeModel(String id, String name, String description, IndicatorAttribute indicatorAttribute,
                       ChartColor uptickColor, ChartColor downtickColor, ChartColor neutralColor, int alpha,
                       ChartColor infoboxColor) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.indicatorAttribute = indicatorAttribute;
        this.uptickColor = uptickColor;
        this.downtickColor = downtickColor;
        this.neutralColor = neutralColor;
        this.alpha = alpha;
        this.infoboxColor = infoboxColor;
        this.internalId = UUID.randomUUID();

        // Fields are assigned first because buildDescriptions reads the id, name, description,
        // attribute and infobox color. The subscription then takes every plot of the built
        // indicator, which is the single volume plot. Colors passed in keep their own alpha until
        // a getter or setAlpha applies the model's alpha.
        buildDescriptions();
        ChartlessIndicatorSubscription subscription = new ChartlessIndicatorSubscription(indicatorPackageDescription,
            indicatorDescription, null, new HashSet<>(indicatorDescription.getPlots()));
        setIndicatorSubscription(subscription);
        setPlotsSettings(buildPlotSettings(subscription));
        setSelectionModel(createDefaultSelectionModel(indicatorDescription));
    }

    public ChartColor getUptickColor() {
        setAlphaToColorIfNeeded(uptickColor);
        return uptickColor;
    }

    public void setUptickColor(ChartColor uptickColor) {
        this.uptickColor = uptickColor;
        // Mutates the passed color so it carries the model's alpha; a null argument throws
        // NullPointerException here.
        this.uptickColor.setAlpha(alpha);
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    public ChartColor getDowntickColor() {
        setAlphaToColorIfNeeded(downtickColor);
        return downtickColor;
    }

    public void setDowntickColor(ChartColor downtickColor) {
        this.downtickColor = downtickColor;
        this.downtickColor.setAlpha(alpha);
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    public ChartColor getNeutralColor() {
        setAlphaToColorIfNeeded(neutralColor);
        return neutralColor;
    }

    public void setNeutralColor(ChartColor neutralColor) {
        this.neutralColor = neutralColor;
        this.neutralColor.setAlpha(alpha);
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    public void setInfoboxColor(ChartColor infoboxColor) {
        this.infoboxColor = infoboxColor;
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        // Updates all three tick colors in place; the infobox color is left alone.
        uptickColor.setAlpha(alpha);
        downtickColor.setAlpha(alpha);
        neutralColor.setAlpha(alpha);
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    @Override
    public boolean isEnabled() {
        // Highlighting is always off for volume, and setEnabled ignores requests to change it.
        return false;
    }

    @Override
    public void setEnabled(boolean showHighlight) {
        // empty implementation for volume
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public ChartlessIndicatorSubscription getIndicatorSubscription() {
        // Rebuilds the descriptions first if they are null, then subscribes to every plot of the
        // indicator.
        if (indicatorSubscription == null) {
            if (indicatorDescription == null) {
                buildDescriptions();
            }
            Set<IndicatorPlotDescription> plots = new HashSet<>(indicatorDescription.getPlots());
            indicatorSubscription = new ChartlessIndicatorSubscription(
                indicatorPackageDescription, indicatorDescription, null, plots);
        }
        return indicatorSubscription;
    }

    @Override
    public StudySelectionModel getSelectionModel() {
        if (selectionModel == null) {
            if (indicatorDescription == null) {
                buildDescriptions();
            }
            selectionModel = createDefaultSelectionModel(indicatorDescription);
        }
        return selectionModel;
    }

    @Override
    public Map<IndicatorPlotDescription, PlotSettings> getPlotsSettings() {
        if (plotsSettings == null) {
            // Maps the single volume plot to settings made by the no-argument constructor.
            plotsSettings = Collections.singletonMap(indicatorPlotDescription, new VolumePlotSettings());
        }
        return plotsSettings;
    }

    @Override
    public void assignFrom(final TunableIndicatorModel src) {
        // A source that is not a VolumeModel is ignored without error.
        if (!(src instanceof VolumeModel)) {
            return;
        }
        VolumeModel srcModel = (VolumeModel) src;
        super.assignFrom(src);
        this.id = srcModel.getId();
        this.name = srcModel.getName();
        this.description = srcModel.getDescription();
        this.indicatorAttribute = srcModel.getIndicatorAttribute();
        // The source's getters apply its alpha to its colors. The same color objects are then
        // shared with the source rather than copied, so a later setAlpha on either model changes
        // them for both. internalId is kept, so the two models still differ under equals.
        this.uptickColor = srcModel.getUptickColor();
        this.downtickColor = srcModel.getDowntickColor();
        this.neutralColor = srcModel.getNeutralColor();
        this.infoboxColor = srcModel.getInfoboxColor();
        this.alpha = srcModel.getAlpha();
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    private static Map<IndicatorPlotDescription, PlotSettings> buildPlotSettings(
        ChartlessIndicatorSubscription subscription)
    {
        Map<IndicatorPlotDescription, PlotSettings> plotSettings = new HashMap<>();
        // One settings entry per subscribed plot, carrying that plot's own style and its name as
        // the label.
        subscription.getPlots()
            .forEach(plot -> plotSettings.put(plot, new VolumePlotSettings(plot.getStyle(), plot.getName())));
        return plotSettings;
    }

    private void buildDescriptions() {
        // The plot style uses the infobox color, width 1, histogram markers and no line.
        IndicatorPlotStyle indicatorPlotStyle = new IndicatorPlotStyle(infoboxColor,
            1, IndicatorPlotMarkerStyle.HISTOGRAM, IndicatorPlotLineStyle.NO);
        indicatorPlotDescription =
            new IndicatorPlotDescription(id, name, description, null, "", null, ChartColor.class,
                indicatorPlotStyle, 0.0);
        indicatorDescription = new IndicatorBuilder(
            id, name, description, "", "")
            .addAttributes(indicatorAttribute)
            .addPlots(indicatorPlotDescription)
            .toIndicator();
        // The package holds only this one indicator.
        indicatorPackageDescription = new IndicatorPackageDescription(
            id, name, description, null, "",
            Collections.singletonList(indicatorDescription));
    }

    private void setAlphaToColorIfNeeded(ChartColor chartColor) {
        // Example: with model alpha 125, a color at 255 is changed to 125 in place, and a color
        // already at 125 is left alone. This is why the tick getters mutate their colors.
        if (chartColor.getAlpha() != this.alpha) {
            chartColor.setAlpha(this.alpha);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof VolumeModel)) {
            return false;
        }
        VolumeModel other = (VolumeModel) o;
        // canEqual keeps the comparison symmetric with any subclass that overrides it.
        if (!other.canEqual(this)) {
            return false;
        }
        // The color getters called here also apply alpha as a side effect. Because internalId is
        // compared, in practice a model equals only itself.
        return getAlpha() == other.getAlpha()
            && Objects.equals(getId(), other.getId())
            && Objects.equals(getName(), other.getName())
            && Objects.equals(getDescription(), other.getDescription())
            && Objects.equals(getIndicatorAttribute(), other.getIndicatorAttribute())
            && Objects.equals(getUptickColor(), other.getUptickColor())
            && Objects.equals(getDowntickColor(), other.getDowntickColor())
            && Objects.equals(getNeutralColor(), other.getNeutralColor())
            && Objects.equals(getInfoboxColor(), other.getInfoboxColor())
            && Objects.equals(internalId, other.internalId);
    }

    @Override
    protected boolean canEqual(Object other) {
        return other instanceof VolumeModel;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, with 59 as the multiplier and 43 in place of null, so
        // equal models hash alike.
        final int prime = 59;
        int result = 1;
        result = result * prime + getAlpha();
        Object id = getId();
        result = result * prime + (id == null ? 43 : id.hashCode());
        Object name = getName();
        result = result * prime + (name == null ? 43 : name.hashCode());
        Object description = getDescription();
        result = result * prime + (description == null ? 43 : description.hashCode());
        Object indicatorAttribute = getIndicatorAttribute();
        result = result * prime + (indicatorAttribute == null ? 43 : indicatorAttribute.hashCode());
        Object uptickColor = getUptickColor();
        result = result * prime + (uptickColor == null ? 43 : uptickColor.hashCode());
        Object downtickColor = getDowntickColor();
        result = result * prime + (downtickColor == null ? 43 : downtickColor.hashCode());
        Object neutralColor = getNeutralColor();
        result = result * prime + (neutralColor == null ? 43 : neutralColor.hashCode());
        Object infoboxColor = getInfoboxColor();
        result = result * prime + (infoboxColor == null ? 43 : infoboxColor.hashCode());
        result = result * prime + (internalId == null ? 43 : internalId.hashCode());
        return result;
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

    private static class VolumePlotSettings extends PlotSettings {

        /**
         * Used by the lazy path of getPlotsSettings.
         */
        public VolumePlotSettings() {
            super();
        }

        /**
         * Used by buildPlotSettings with each plot's style and name.
         */
        public VolumePlotSettings(IndicatorPlotStyle style, String plotLabel) {
            super(style, plotLabel);
        }
    }
}
