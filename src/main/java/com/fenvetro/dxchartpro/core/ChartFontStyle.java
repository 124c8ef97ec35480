package com.fenvetro.dxchartpro.core;

/**
 * ChartFont holds one of these, while adjustFont and derive take a set of them.
 */
public enum ChartFontStyle {
    NORMAL, BOLD, ITALIC
}
