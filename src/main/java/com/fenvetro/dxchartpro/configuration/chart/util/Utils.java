/*
 * Builds the mapper-failure message, naming the object's class, or uses the fixed null-object text
 * when the object is null.
 */
package com.fenvetro.dxchartpro.configuration.chart.util;

public class Utils {

    public static <T> String buildExceptionMessage(T object) {
        return object != null
                ? String.format(Constant.MAPPER_EXCEPTION_MESSAGE, object.getClass().getName())
                : Constant.MAPPER_NULL_OBJECT_EXCEPTION_MESSAGE;
    }
}
