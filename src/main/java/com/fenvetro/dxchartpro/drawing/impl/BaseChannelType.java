/*
 * Lists the channel kinds and gives each three message keys that BaseChannelPainter.getDescription
 * uses: the bare name, the text for a channel whose two points share a time, and the text for one
 * that spans two dates.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;

public enum BaseChannelType {
    CHANNEL(DrawingPaintersMessageBundle.CHANNEL,
        DrawingPaintersMessageBundle.CHANNEL_AT, DrawingPaintersMessageBundle.CHANNEL_FROM),
    FLAT_TOP_BOTTOM(DrawingPaintersMessageBundle.FLAT_TOP_BOTTOM,
        DrawingPaintersMessageBundle.FLAT_TOP_BOTTOM_AT, DrawingPaintersMessageBundle.FLAT_TOP_BOTTOM_FROM),
    DISJOINT_ANGLE(DrawingPaintersMessageBundle.DISJOINT_ANGLE,
        DrawingPaintersMessageBundle.DISJOINT_ANGLE_AT, DrawingPaintersMessageBundle.DISJOINT_ANGLE_FROM),
    REGRESSION_CHANNEL(DrawingPaintersMessageBundle.REGRESSION_CHANNEL,
        DrawingPaintersMessageBundle.REGRESSION_CHANNEL_AT, DrawingPaintersMessageBundle.REGRESSION_CHANNEL_FROM),
    REGRESSION_TREND(DrawingPaintersMessageBundle.REGRESSION_TREND,
        DrawingPaintersMessageBundle.REGRESSION_TREND_AT, DrawingPaintersMessageBundle.REGRESSION_TREND_FROM),
    PARALLEL_LINES(DrawingPaintersMessageBundle.PARALLEL_LINES,
        DrawingPaintersMessageBundle.PARALLEL_LINES_AT, DrawingPaintersMessageBundle.PARALLEL_LINES_FROM);

    /**
     * Short name, shown when the full description is not asked for.
     */
    private final DrawingPaintersMessageBundle message;
    /**
     * Single-date form, filled with the date and the height postfix.
     */
    private final DrawingPaintersMessageBundle messageAt;
    /**
     * Date-range form, filled with the from date, the to date and the height postfix.
     */
    private final DrawingPaintersMessageBundle messageFrom;

    BaseChannelType(DrawingPaintersMessageBundle message,
        DrawingPaintersMessageBundle messageAt,
        DrawingPaintersMessageBundle messageFrom) {
        this.message = message;
        this.messageAt = messageAt;
        this.messageFrom = messageFrom;
    }

    public DrawingPaintersMessageBundle getMessage() {
        return message;
    }

    public DrawingPaintersMessageBundle getMessageAt() {
        return messageAt;
    }

    public DrawingPaintersMessageBundle getMessageFrom() {
        return messageFrom;
    }
}
