/*
 * Direction in which a drawing's segments are laid out.
 */
package com.fenvetro.dxchartpro.drawing.common;

public enum Orientation {
    HORIZONTAL,
    VERTICAL
}
