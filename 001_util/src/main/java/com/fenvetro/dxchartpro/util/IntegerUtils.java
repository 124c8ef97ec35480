/*
 * Holds one shared padding constant; the private constructor blocks instantiation.
 */
package com.fenvetro.dxchartpro.util;

public class IntegerUtils {

    private IntegerUtils(){}

    public static final int LABEL_HORIZONTAL_PADDING = 5;
}
