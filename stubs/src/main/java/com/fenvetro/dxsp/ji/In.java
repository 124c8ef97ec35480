/*
 * Stand-in for the dxScript engine's JVM binding annotation (outside code that can't be had here):
 * a series input of a script function.
 */
package com.fenvetro.dxsp.ji;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER, ElementType.FIELD})
public @interface In {
    String name();

    /** Name of the constant input that gives how many past values are read. */
    String size() default "";

    String doc() default "";

    String type() default "";
}
