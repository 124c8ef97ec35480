/*
 * Stand-in for the study library's parameter descriptor (outside code that can't be had here): the
 * id a study reads the value by, and the name shown for it.
 */
package com.fenvetro.dxst.descriptors;

public abstract class AbstractParameterType {
    private final String id;
    private final String name;

    protected AbstractParameterType(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + id + "}";
    }
}
