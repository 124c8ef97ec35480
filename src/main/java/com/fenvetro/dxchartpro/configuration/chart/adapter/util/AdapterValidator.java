/*
 * Throws a RuntimeException naming the unresolved type when a map lookup returned null. The String
 * overload serves JSON class names and the generic one serves objects.
 */
package com.fenvetro.dxchartpro.configuration.chart.adapter.util;

public class AdapterValidator {

    public static <T> void validateType(Class clazz, T object){
        if(clazz == null)
            throw new RuntimeException("Unknown class: " + object);
    }

    public static void validateType(Class clazz, String elementType) {
        if (clazz == null)
            throw new RuntimeException("Unknown class: " + elementType);
    }
}
