/*
 * Stand-in for the dxScript engine's JVM binding annotation (outside code that can't be had here):
 * a constant input of a script function.
 */
package com.fenvetro.dxsp.ji;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER, ElementType.FIELD})
public @interface ConstIn {
    String name();

    String doc() default "";
}
