/*
 * Holds the ohlRepresentation string for an OHLC plot group; both constructors tag the inherited
 * className with CLASS_NAME, the one-argument constructor by calling this() first.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto;

import com.fenvetro.dxchartpro.configuration.chart.dto.base.PlotGroupSettingsDto;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public class OhlcSettingsDto extends PlotGroupSettingsDto {

    public static final String CLASS_NAME = "OhlcSettingsDto";

    private String ohlRepresentation;

    public OhlcSettingsDto() {
        this.className = CLASS_NAME;
    }

    /**
     * Calls this() so className is set before the representation is stored; generated equals and
     * hashCode cover only ohlRepresentation.
     */
    public OhlcSettingsDto(String ohlRepresentation) {
        this();
        this.ohlRepresentation = ohlRepresentation;
    }

    public String getOhlRepresentation() {
        return ohlRepresentation;
    }

    public void setOhlRepresentation(String ohlRepresentation) {
        this.ohlRepresentation = ohlRepresentation;
    }
}
