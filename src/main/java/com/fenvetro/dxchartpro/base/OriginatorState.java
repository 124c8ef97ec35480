package com.fenvetro.dxchartpro.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of an Originator as part of its saved state; the group names the part of the state
 * it belongs to.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OriginatorState {
    /**
     * Fields that set no group get the empty string.
     */
    String group() default "";
}
