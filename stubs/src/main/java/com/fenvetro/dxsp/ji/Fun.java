/*
 * Stand-in for the dxScript engine's JVM binding annotation (outside code that can't be had here):
 * marks a method, or a Computation class, as a script function.
 */
package com.fenvetro.dxsp.ji;

import com.fenvetro.dxsp.type.FunKind;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface Fun {
    String module() default "";

    String name();

    FunKind kind() default FunKind.PURE;

    String doc() default "";
}
