package com.fenvetro.dxchartpro.model;

import com.fenvetro.dxchartpro.drawing.externaldrawing.ExternalDrawingModel;

import java.util.Collection;

/**
 * Told when external drawings of the chart are updated or removed.
 */
public interface ExternalDrawingListener {
    /**
     * Models arrive as a collection, so a single call may carry several drawings.
     */
    void updated(Collection<ExternalDrawingModel<?>> models);

    void removed(Collection<ExternalDrawingModel<?>> models);
}
