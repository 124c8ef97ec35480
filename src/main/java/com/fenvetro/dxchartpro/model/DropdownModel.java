package com.fenvetro.dxchartpro.model;

/**
 * Items of a dropdown control and the one selected by default.
 */
public interface DropdownModel<T> {
    T[] getItems();

    /**
     * Nothing here requires the default item to be one of getItems().
     */
    T getDefaultItem();
}
