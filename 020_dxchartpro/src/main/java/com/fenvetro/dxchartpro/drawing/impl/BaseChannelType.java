/*
 * Lists the channel variants that BaseChannelPainter can describe, each with three message keys.
 * The first is a plain name for short descriptions. The second is an "at" form used when both
 * points share a time, filled with the date and the height postfix. The third is a "from" form
 * used when the times differ, filled with start date, end date and postfix.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;

public enum BaseChannelType {
    CHANNEL(DrawingPaintersMessageBundle.CHANNEL, DrawingPaintersMessageBundle.CHANNEL_AT,
            DrawingPaintersMessageBundle.CHANNEL_FROM),
    FLAT_TOP_BOTTOM(DrawingPaintersMessageBundle.FLAT_TOP_BOTTOM, DrawingPaintersMessageBundle.FLAT_TOP_BOTTOM_AT,
            DrawingPaintersMessageBundle.FLAT_TOP_BOTTOM_FROM),
    DISJOINT_ANGLE(DrawingPaintersMessageBundle.DISJOINT_ANGLE, DrawingPaintersMessageBundle.DISJOINT_ANGLE_AT,
            DrawingPaintersMessageBundle.DISJOINT_ANGLE_FROM);

    /**
     * getDescription uses these keys according to the model's type, so each new constant needs all
     * three keys.
     */
    private final DrawingPaintersMessageBundle message;
    private final DrawingPaintersMessageBundle messageAt;
    private final DrawingPaintersMessageBundle messageFrom;

    BaseChannelType(DrawingPaintersMessageBundle message, DrawingPaintersMessageBundle messageAt,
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
