/*
 * Stand-in for the study library's change listener (outside code that can't be had here).
 */
package com.fenvetro.dxst.api;

public interface ChangeListener {
    void dataChanged(Changes changes);
}
