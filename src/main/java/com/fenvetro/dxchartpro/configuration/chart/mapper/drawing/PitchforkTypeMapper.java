/*
 * Converts a pitchfork type between its stored string form and the PitchforkType enum. Saving
 * writes the constant's name(); loading upper-cases the string before lookup. Null or unmatched
 * input falls back to ORIGINAL and is logged.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.drawing.impl.PitchforkType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps {@link String} into {@link PitchforkType} and inverse.
 */
public class PitchforkTypeMapper implements ConfigurationMapper<PitchforkType, String> {

    private static final Logger log = LoggerFactory.getLogger(PitchforkTypeMapper.class);

    @Override
    public PitchforkType mapDtoToEntity(String source) {
        try {
            // Upper-casing makes lookup case-insensitive, so "original" resolves to ORIGINAL; a
            // null source throws NullPointerException here, which the catch handles.
            return PitchforkType.valueOf(source.toUpperCase());
        } catch (IllegalArgumentException | NullPointerException exception) {
            //if cant apply string we will use default value
            log.warn("Cannot apply input values {} to PitchforkType. Default values will be applied", source, exception);
            // Fallback used for both null and unmatched strings.
            return PitchforkType.ORIGINAL;
        }
    }

    @Override
    public String mapEntityToDto(PitchforkType target) {
        return target.name();
    }

}
