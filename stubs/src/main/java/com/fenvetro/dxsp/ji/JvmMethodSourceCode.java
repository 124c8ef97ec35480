/*
 * Stand-in for the dxScript engine's JVM method source (outside code that can't be had here): one
 * script function backed by a method annotated with Fun.
 */
package com.fenvetro.dxsp.ji;

import com.fenvetro.dxsp.source.SourceCode;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class JvmMethodSourceCode implements SourceCode {
    private final Method method;
    private final Fun fun;

    private JvmMethodSourceCode(Method method) {
        this.method = method;
        this.fun = method.getAnnotation(Fun.class);
    }

    /** One source per public method of the class that carries Fun. */
    public static List<SourceCode> collectAnnotatedMethods(Class<?> functionsClass) {
        List<SourceCode> sources = new ArrayList<>();
        for (Method method : functionsClass.getMethods()) {
            if (method.isAnnotationPresent(Fun.class)) {
                sources.add(new JvmMethodSourceCode(method));
            }
        }
        return sources;
    }

    /** The function name with its module in front, e.g. "dxcp.math.ExpAverage". */
    @Override
    public String getSourceCodeId() {
        return fun.module().isEmpty() ? fun.name() : fun.module() + "." + fun.name();
    }

    @Override
    public String getSimpleName() {
        return fun.name();
    }

    @Override
    public String toString() {
        return getSourceCodeId() + " <- " + method;
    }
}
