package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.base.SimpleModel;
import com.fenvetro.dxchartpro.event.DrawingEvent;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/**
 * A list of {@link SegmentModel}
 */
@Originator
public class SegmentList extends SimpleModel<DrawingEvent> {
    @OriginatorState(group = "STYLE")
    private SegmentModel[] segments = new SegmentModel[0];

    public SegmentList() {

    }

    /**
     * Every item is rewired so that its changes are reported through this list.
     */
    public SegmentList(List<SegmentModel> list) {
        segments = new SegmentModel[list.size()];
        for (int i = 0; i < list.size(); i++) {
            segments[i] = prepareItem(list.get(i));
        }
    }

    @Override
    public SegmentList clone() throws CloneNotSupportedException {
        SegmentList clone = (SegmentList) super.clone();
        // The clone gets a fresh array; without it, add would build on the original's segments
        // array.
        clone.segments = new SegmentModel[0];
        for (SegmentModel model : segments) {
            // Each segment is cloned and added through add, so its listeners point at the clone,
            // not at this list.
            clone.add((SegmentModel) model.clone());
        }
        return clone;
    }

    /**
     * Adds the item to the end of the list
     */
    public void add(SegmentModel item) {
        add(segments.length, item);
    }

    /**
     * Adds the item at the specified index
     */
    public void add(int index, SegmentModel item) {
        // An index equal to the length is allowed and appends at the end.
        if (index < 0 || index > segments.length) {
            throw new IllegalArgumentException("Invalid index specified");
        }
        // The array is copied on every change, so a reference taken from asList keeps the old
        // contents.
        SegmentModel[] newSegments = new SegmentModel[segments.length + 1];
        //Copying all from array from 0 to index if not first item
        if (index > 0) {
            System.arraycopy(segments, 0, newSegments, 0, index);
        }
        //Insert item
        newSegments[index] = prepareItem(item);
        //Copying the rest of the array if the item is not inserted at the end
        if (index < segments.length) {
            System.arraycopy(segments, index, newSegments, index + 1, segments.length - index);
        }
        this.segments = newSegments;
    }

    public void forEach(Consumer<SegmentModel> action) {
        for (SegmentModel model : segments) {
            action.accept(model);
        }
    }

    /**
     * Counts number of elements in list
     */
    public int size() {
        return segments.length;
    }

    /**
     * Remove item at the specified index
     */
    public void remove(int index) {
        if (index < 0 || index >= segments.length) {
            throw new IllegalArgumentException("Invalid index specified");
        }
        // The removed item keeps no listener back to this list.
        segments[index].clearListeners();
        SegmentModel[] newSegments = new SegmentModel[segments.length - 1];
        //Copying all from array from 0 to (index - 1) if not first item
        if (index > 0) {
            System.arraycopy(segments, 0, newSegments, 0, index);
        }
        //Copying all from array from (index + 1) if it was not last item
        if (index < segments.length - 1) {
            System.arraycopy(segments, index + 1, newSegments, index, segments.length - index - 1);
        }
        this.segments = newSegments;
    }

    /**
     * Obtain the item at the specified index
     */
    public SegmentModel get(int index) {
        return segments[index];
    }

    public List<SegmentModel> asList() {
        // Fixed-size view backed by the current array; calling add or remove later replaces the
        // array, so the view no longer tracks the list.
        return Arrays.asList(segments);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof SegmentList)) {
            return false;
        }
        SegmentList that = (SegmentList) object;
        return Arrays.equals(segments, that.segments);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(segments);
    }

    @Override
    public void fireModelChanged() {
        fireModelChanged(DrawingEvent.CHANGED);
    }

    private SegmentModel prepareItem(SegmentModel item) {
        // Existing listeners are dropped, so an item forwards its changes to one list only, the
        // last one that took it.
        item.clearListeners();
        // A segment's REPAINT event is passed on to the list's listeners as CHANGED.
        item.addModelListener(this::fireModelChanged);
        return item;
    }

}
