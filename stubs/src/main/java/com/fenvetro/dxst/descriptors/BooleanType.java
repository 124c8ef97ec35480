/*
 * Stand-in for the study library's yes/no parameter (outside code that can't be had here).
 */
package com.fenvetro.dxst.descriptors;

public final class BooleanType extends AbstractParameterType {
    private final boolean value;

    public BooleanType(String id, String name, boolean value) {
        super(id, name);
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
