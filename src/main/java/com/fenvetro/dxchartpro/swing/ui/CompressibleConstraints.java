/*
 * Layout constraint that gives a component's side and priority. Both fields are public and
 * mutable, with defaults of LEFT and 100.
 */
package com.fenvetro.dxchartpro.swing.ui;

public class CompressibleConstraints {
    public static final float DEFAULT_PRIORITY = 100;

    public enum Location {LEFT, RIGHT}

    public Location location = Location.LEFT;
    public float priority = DEFAULT_PRIORITY;

    public CompressibleConstraints() {
    }

    public CompressibleConstraints(final Location location, final float priority) {
        this.location = location;
        this.priority = priority;
    }


}
