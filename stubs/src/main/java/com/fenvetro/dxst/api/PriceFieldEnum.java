/*
 * Stand-in for the study library's price fields (outside code that can't be had here): which value
 * of a trade item a study reads.
 */
package com.fenvetro.dxst.api;

public enum PriceFieldEnum {
    OPEN,
    HIGH,
    LOW,
    CLOSE,
    VOLUME
}
