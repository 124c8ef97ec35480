/*
 * Data holder for a symbol's representation, tagging the inherited className with CLASS_NAME on
 * construction.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto;

import java.util.HashMap;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class SymbolModelDto extends IndicatorModelDto {

    public static final String CLASS_NAME = "SymbolModelDto";
    private String symbolRepresentation;

    public SymbolModelDto() {
        className = CLASS_NAME;
    }

    public SymbolModelDto(String symbolRepresentation) {
        this();
        this.symbolRepresentation = symbolRepresentation;
        // Starts with an empty mutable map, unlike the no-argument constructor, which leaves
        // drawings untouched.
        setDrawingModelDtos(new HashMap<>());
    }
}
