/*
 * Interface for putting a saved state back, either whole or leaving out named groups.
 */
package com.fenvetro.dxchartpro.base;

import java.util.Collection;
import java.util.Set;

/**
 * Saved state of an Originator.
 */
public interface Memento {
    void restore();

    void restore(Object origin, Collection<String> excludeGroups);

    Set<String> getChangedGroups();
}
