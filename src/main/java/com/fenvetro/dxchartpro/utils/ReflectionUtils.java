package com.fenvetro.dxchartpro.utils;

import java.lang.reflect.Field;

import org.jetbrains.annotations.NotNull;

/**
 * Reads and writes object fields by name via reflection, including private fields of the object's class.
 */
public final class ReflectionUtils {
    @SuppressWarnings("unchecked")
    public static <T>T getFieldByName(Object object, String name) throws NoSuchFieldException, IllegalAccessException {
        // The cast is unchecked; a wrong T fails later at the caller's assignment with
        // ClassCastException.
        return (T) getField(object, name).get(object);
    }

    public static void setFieldByName(Object object, String name, Object value) throws NoSuchFieldException, IllegalAccessException {
        getField(object, name)
                .set(object, value);
    }

    @NotNull
    private static Field getField(Object object, String name) throws NoSuchFieldException {
        Field field;
        try {
            // if the field defined in current class
            field = object.getClass().getDeclaredField(name);
        }
        catch (NoSuchFieldException possibleException)
        {
            // if not - look up public fields, including inherited ones
            field = object.getClass().getField(name);
        }
        // to let access the field
        field.setAccessible(true);
        return field;
    }

    private ReflectionUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
