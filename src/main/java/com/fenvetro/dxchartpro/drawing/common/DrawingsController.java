package com.fenvetro.dxchartpro.drawing.common;

import com.fenvetro.dxchartpro.base.Drawings;

/**
 * Owner of a drawings container: holds the models the drawings are built from and hears when
 * they are rebuilt.
 */
public interface DrawingsController extends DrawingListener {
    Drawings<?, ?> getDrawings();

    DrawingModels getDrawingModels();
}
