/*
 * Stand-in for the market data API's indexed event (outside code that can't be had here).
 * Flags mark the bounds of a snapshot and removed events.
 */
package com.dxfeed.event;

/**
 * dxFeed also defines TX_PENDING and SNAPSHOT_SNIP.
 */
public interface IndexedEvent<T> {
    /** The event removes the event with the same identity from the receiver's view. */
    int REMOVE_EVENT = 0x02;
    /** The first event of a snapshot. */
    int SNAPSHOT_BEGIN = 0x04;
    /** The last event of a snapshot (a snapshot of one event has both bounds). */
    int SNAPSHOT_END = 0x08;

    T getEventSymbol();

    int getEventFlags();

    void setEventFlags(int eventFlags);

    long getIndex();
}
