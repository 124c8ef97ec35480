package com.fenvetro.dxchartpro.drawing;

import java.util.Objects;

/**
 * Kind of a drawing, named by a string; types with the same name are equal.
 */
public class DrawingType {

    /**
     * Null after the no-argument constructor. Two null-named types are then equal, hash to 0 and
     * print as null.
     */
    private String type;

    public DrawingType() {
    }

    public DrawingType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return type;
    }

    public String getMenuTitle() {
        return getMessage();
    }

    /**
     * Whether the user may delete all drawings of this type at once.
     */
    public boolean removable() {
        // The base type allows no bulk removal.
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The instanceof test lets subclass instances with the same name be equal to this one.
        return o instanceof DrawingType && Objects.equals(type, ((DrawingType) o).type);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(type);
    }

    @Override
    public String toString() {
        return type;
    }
}
