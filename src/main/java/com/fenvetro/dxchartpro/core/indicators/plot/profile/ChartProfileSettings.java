/*
 * Holds the colors and opacity used to paint a chart profile, as an observable model. Every color
 * and opacity setter stores its value and then fires an IndicatorEvent.REPAINT so listeners
 * redraw; setProfileType stores its value without firing anything. assignFrom copies another
 * instance field by field through those setters, and the full constructor fills fields directly
 * with no events. Lombok builds equals and hashCode from this class's own non-transient fields
 * only, so the profile type and superclass state play no part in equality.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.profile;

import com.fenvetro.dxchartpro.base.SimpleModel;
import com.fenvetro.dxchartpro.core.indicators.plot.Assignable;
import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.profiles.ChartProfileType;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
public class ChartProfileSettings extends SimpleModel<IndicatorEvent> implements Assignable<ChartProfileSettings> {
    /**
     * Being transient, this field is skipped by Java serialization and by the Lombok
     * equals/hashCode; changing it through setProfileType fires no repaint.
     */
    private transient ChartProfileType profileType;
    private ChartColor color;
    private ChartColor pocColor;
    private ChartColor vaColor;
    /**
     * No range check is made here or in setOpacity, so any double is stored as given.
     */
    private double opacity;
    private ChartColor openColor;
    private ChartColor closeColor;
    private ChartColor ibColor;
    private ChartColor volumeColor;
    private ChartColor volumeVAColor;
    private ChartColor volumePOCColor;

    /**
     * Only color, volumeColor and opacity receive defaults; every other color stays null. The
     * painter then falls back from a per-profile color to these settings, and skips the open,
     * close and initial-balance drawing when both are null.
     */
    public ChartProfileSettings() {
        color = ChartColor.valueOf(com.fenvetro.dxchartpro.util.ChartProfileUtils.getDefaultColor());
        volumeColor = ChartColor.valueOf(com.fenvetro.dxchartpro.util.ChartProfileUtils.getDefaultVolumeColor());
        opacity = com.fenvetro.dxchartpro.util.ChartProfileUtils.getDefaultOpacity();
    }

    public void setColor(ChartColor color) {
        this.color = color;
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    public void setPocColor(ChartColor pocColor) {
        this.pocColor = pocColor;
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    public void setVaColor(ChartColor vaColor) {
        this.vaColor = vaColor;
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    public void setOpacity(double opacity) {
        this.opacity = opacity;
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    public void setOpenColor(ChartColor openColor) {
        this.openColor = openColor;
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    public void setCloseColor(ChartColor closeColor) {
        this.closeColor = closeColor;
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    public void setIbColor(ChartColor ibColor) {
        this.ibColor = ibColor;
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    public void setVolumeColor(ChartColor volumeColor) {
        this.volumeColor = volumeColor;
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    public void setVolumeVAColor(ChartColor volumeVAColor) {
        this.volumeVAColor = volumeVAColor;
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    public void setVolumePOCColor(ChartColor volumePOCColor) {
        this.volumePOCColor = volumePOCColor;
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    @Override
    public void assignFrom(ChartProfileSettings src) {
        // The profile type is copied first and silently; each of the ten setters that follow fires
        // its own REPAINT, so listeners woken by an early event still see the remaining fields
        // holding their old values.
        setProfileType(src.getProfileType());
        setColor(src.getColor());
        setPocColor(src.getPocColor());
        setVaColor(src.getVaColor());
        setOpacity(src.getOpacity());
        setOpenColor(src.getOpenColor());
        setCloseColor(src.getCloseColor());
        setIbColor(src.getIbColor());
        setVolumeColor(src.getVolumeColor());
        setVolumeVAColor(src.getVolumeVAColor());
        setVolumePOCColor(src.getVolumePOCColor());
    }

    /**
     * Assigns every field directly, so no events are fired and no defaults are applied: null
     * colors passed here stay null.
     */
    public ChartProfileSettings(ChartProfileType profileType, ChartColor color, ChartColor pocColor, ChartColor vaColor,
                                double opacity, ChartColor openColor, ChartColor closeColor, ChartColor ibColor,
                                ChartColor volumeColor, ChartColor volumeVAColor, ChartColor volumePOCColor) {
        this.profileType = profileType;
        this.color = color;
        this.pocColor = pocColor;
        this.vaColor = vaColor;
        this.opacity = opacity;
        this.openColor = openColor;
        this.closeColor = closeColor;
        this.ibColor = ibColor;
        this.volumeColor = volumeColor;
        this.volumeVAColor = volumeVAColor;
        this.volumePOCColor = volumePOCColor;
    }

    public ChartProfileType getProfileType() {
        return profileType;
    }

    public ChartColor getColor() {
        return color;
    }

    public ChartColor getPocColor() {
        return pocColor;
    }

    public ChartColor getVaColor() {
        return vaColor;
    }

    public double getOpacity() {
        return opacity;
    }

    public ChartColor getOpenColor() {
        return openColor;
    }

    public ChartColor getCloseColor() {
        return closeColor;
    }

    public ChartColor getIbColor() {
        return ibColor;
    }

    public ChartColor getVolumeColor() {
        return volumeColor;
    }

    public ChartColor getVolumeVAColor() {
        return volumeVAColor;
    }

    public ChartColor getVolumePOCColor() {
        return volumePOCColor;
    }

    /**
     * Unlike the other setters this one fires no event, so a type change alone does not trigger a
     * repaint.
     */
    public void setProfileType(ChartProfileType profileType) {
        this.profileType = profileType;
    }
}
