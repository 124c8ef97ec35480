package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.DrawingInfo;

/**
 * Implemented by models that can be made parallel to a {@link ParallelSource}.
 */
public interface ParallelTarget {

    /**
     * Aligns this drawing to the source's slope, which the source computes from drawingInfo.
     */
    void makeParallel(ParallelSource lineSource, DrawingInfo drawingInfo);

}
