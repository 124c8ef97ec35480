package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.drawing.Colorable;
import com.fenvetro.dxchartpro.drawing.LineStyle;

import lombok.Data;

/**
 * A descriptor containing textual caption, {@link Colorable}
 * and {@link LineStyle} instance for an item on a line style panel.
 */
@Data
public class LineDescription {

    private String caption;
    private Colorable colorable;
    private LineStyle lineStyle;

    /**
     * The arguments are stored as given, without null checks.
     */
    public LineDescription(String caption,
                           Colorable colorable,
                           LineStyle lineStyle)
    {
        this.caption = caption;
        this.colorable = colorable;
        this.lineStyle = lineStyle;
    }
}
