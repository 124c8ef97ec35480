/*
 * Exposes a drawing's segments as an observable list, with index lookup left to the list's own
 * bounds checks.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.ObservableModel;
import com.fenvetro.dxchartpro.event.DrawingEvent;

import java.util.List;

public interface DrawingWithSegments extends ObservableModel<DrawingEvent> {

    List<SegmentModel> getSegments();

    default SegmentModel getSegment(int index) {
        return getSegments().get(index);
    }

}
