package com.fenvetro.dxchartpro.drawing.common;

import java.util.List;

/**
 * Removes drawings on the user's request.
 */
public interface DrawingsRemoveController<D extends Drawing<?>> {
    void removeDrawings(List<D> drawings);
}
