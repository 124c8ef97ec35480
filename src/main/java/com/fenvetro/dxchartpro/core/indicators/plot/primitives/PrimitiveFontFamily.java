package com.fenvetro.dxchartpro.core.indicators.plot.primitives;

/**
 * Defines font family
 *
 * @see PrimitiveTextSettings
 * @see PrimitiveBox
 */
public enum PrimitiveFontFamily {
    /**
     * Font family choices for primitive text settings.
     */
    FAMILY_DEFAULT,
    FAMILY_MONOSPACE
}
