package com.fenvetro.dxchartpro.drawing.common;

/**
 * Told when a drawings container has rebuilt its drawings.
 */
public interface DrawingListener {
    void onRecreateDrawings();
}
