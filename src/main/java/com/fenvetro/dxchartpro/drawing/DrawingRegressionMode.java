package com.fenvetro.dxchartpro.drawing;

/**
 * How the width of a regression channel is found.
 */
public enum DrawingRegressionMode {
    /**
     * The names are kept as spelled; renaming one changes its name() value.
     */
    STANDART_DEVIATION,
    STANDART_ERROR,
    EQUIDISTRIBUTED_DEVIATION,
    RAFF_CHANNELS,
    RAFF_CHANNELS_HILO,
    SEGMENT_HILO
}
