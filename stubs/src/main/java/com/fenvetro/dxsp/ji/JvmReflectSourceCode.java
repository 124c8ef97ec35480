/*
 * Stand-in for the dxScript engine's JVM class source (outside code that can't be had here): one
 * script function backed by a Computation class annotated with Fun.
 */
package com.fenvetro.dxsp.ji;

import com.fenvetro.dxsp.source.SourceCode;

import java.util.ArrayList;
import java.util.List;

public final class JvmReflectSourceCode implements SourceCode {
    private final Class<?> computationClass;
    private final Fun fun;

    private JvmReflectSourceCode(Class<?> computationClass) {
        this.computationClass = computationClass;
        this.fun = computationClass.getAnnotation(Fun.class);
    }

    /** One source for the class and for each of its public nested classes that carry Fun and are Computations. */
    public static List<SourceCode> collectAnnotated(Class<?> functionsClass) {
        List<Class<?>> candidates = new ArrayList<>(List.of(functionsClass.getClasses()));
        candidates.add(0, functionsClass);
        List<SourceCode> sources = new ArrayList<>();
        for (Class<?> candidate : candidates) {
            if (candidate.isAnnotationPresent(Fun.class) && Computation.class.isAssignableFrom(candidate)) {
                sources.add(new JvmReflectSourceCode(candidate));
            }
        }
        return sources;
    }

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
        return getSourceCodeId() + " <- " + computationClass.getName();
    }
}
