/*
 * Keeps one default-state snapshot per class and restores it onto later instances of exactly that
 * class. registerDefaultState has to run for a class before resetToDefaults can do anything, and a
 * second registration for the same class replaces the first snapshot.
 */
package com.fenvetro.dxchartpro.base;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

public class DefaultStates {

    private final Map<Class<?>, Memento> mementoMap = new ConcurrentHashMap<>();

    public boolean registerDefaultState(@NotNull Object originator) {
        Memento memento = OriginatorHelper.getState(originator);
        if (memento != null) {
            mementoMap.put(originator.getClass(), memento);
        }
        return memento != null;
    }

    public synchronized boolean resetToDefaults(@NotNull Object originator, Collection<String> excludeGroups) {
        // Lookup is by exact runtime class, so a subclass instance finds no defaults unless its
        // own class was registered; returns false in that case.
        Memento memento = mementoMap.get(originator.getClass());
        if (memento != null) {
            memento.restore(originator, excludeGroups);
        }
        return memento != null;
    }

    public boolean hasDefaults(@NotNull Object originator) {
        Memento memento = mementoMap.get(originator.getClass());
        return memento != null;
    }
}
