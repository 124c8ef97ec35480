/*
 * Holds a note's text, font size, box dimensions and display options.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok's all-arguments constructor follows field declaration order, so reordering fields changes
 * its signature.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class TextModelDto {
    private int size;
    private boolean showAsIcon;
    private String arrowMarker;
    private long width;
    private long height;
    private long innerTextWidth;
    private long innerTextHeight;
    private String text;
}
