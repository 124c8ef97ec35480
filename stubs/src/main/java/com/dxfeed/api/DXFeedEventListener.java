/*
 * Stand-in for the market data API's event listener (outside code that can't be had here).
 */
package com.dxfeed.api;

import java.util.List;

@FunctionalInterface
public interface DXFeedEventListener<E> {
    void eventsReceived(List<E> events);
}
