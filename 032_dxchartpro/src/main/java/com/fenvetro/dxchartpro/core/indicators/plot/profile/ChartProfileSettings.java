/*
 * Holds the colors and opacity used to paint chart profiles and notifies model listeners when they
 * change. Each explicit setter stores its value and then fires IndicatorEvent.REPAINT through the
 * inherited fireModelChanged, so every such call triggers a repaint, even when the value is
 * unchanged. assignFrom copies another instance through those setters. Lombok supplies the
 * getters, an all-fields constructor that assigns directly without firing events, and
 * equals/hashCode that ignore superclass state.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.profile;

import static com.fenvetro.dxchartpro.util.ChartProfileUtils.DEFAULT_COLOR;
import static com.fenvetro.dxchartpro.util.ChartProfileUtils.DEFAULT_VOLUME_COLOR;

import com.fenvetro.dxchartpro.base.SimpleModel;
import com.fenvetro.dxchartpro.core.indicators.plot.Assignable;
import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.profiles.ChartProfileType;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@AllArgsConstructor
@EqualsAndHashCode(callSuper = false)
public class ChartProfileSettings extends SimpleModel<IndicatorEvent>
    implements Assignable<ChartProfileSettings> {
    /**
     * Because this field is transient, Java serialization and Lombok's equals and hashCode skip
     * it, and its Lombok-generated setter fires no repaint event.
     */
    @Setter
    private transient ChartProfileType profileType;
    private ChartColor color;
    private ChartColor pocColor;
    private ChartColor vaColor;
    /**
     * Defaults to 50 in the no-argument constructor, and setOpacity stores whatever value it is
     * given.
     */
    private double opacity;
    private ChartColor openColor;
    private ChartColor closeColor;
    private ChartColor ibColor;
    private ChartColor volumeColor;
    private ChartColor volumeVAColor;
    private ChartColor volumePOCColor;

    /**
     * Only color, volumeColor and opacity get defaults here, so every other color field stays null
     * until it is set.
     */
    public ChartProfileSettings() {
        color = ChartColor.valueOf(DEFAULT_COLOR);
        volumeColor = ChartColor.valueOf(DEFAULT_VOLUME_COLOR);
        opacity = 50;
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
        // Copies the profile type first and then ten values through their setters, so listeners
        // receive ten REPAINT events for one assignment, and null colors in the source overwrite
        // existing ones.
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

}
