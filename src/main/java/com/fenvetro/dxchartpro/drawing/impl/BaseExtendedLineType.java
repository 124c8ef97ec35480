/*
 * Lists the kinds of two-point line drawings, each with three message keys for its description.
 * BaseExtendedLinePainter.getDescription uses the plain key when no times are wanted, the at key
 * with one formatted date when both points share a time, and the from key with the earlier and
 * later dates otherwise.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;

public enum BaseExtendedLineType {
    ARROW(DrawingPaintersMessageBundle.ARROW, DrawingPaintersMessageBundle.ARROW_AT, DrawingPaintersMessageBundle.ARROW_FROM),
    EXTENDED_LINE(DrawingPaintersMessageBundle.EXTENDED_LINE, DrawingPaintersMessageBundle.EXTENDED_LINE_AT, DrawingPaintersMessageBundle.EXTENDED_LINE_FROM),
    RAY(DrawingPaintersMessageBundle.RAY, DrawingPaintersMessageBundle.RAY_AT, DrawingPaintersMessageBundle.RAY_FROM),
    TREND_LINE(DrawingPaintersMessageBundle.TRENDLINE, DrawingPaintersMessageBundle.TRENDLINE_AT, DrawingPaintersMessageBundle.TRENDLINE_FROM),
    GAIN_LOSS_LINE(DrawingPaintersMessageBundle.GAIN_LOSS_LINE, DrawingPaintersMessageBundle.GAIN_LOSS_LINE_AT, DrawingPaintersMessageBundle.GAIN_LOSS_LINE_FROM);

    private final DrawingPaintersMessageBundle message;
    private final DrawingPaintersMessageBundle messageAt;
    private final DrawingPaintersMessageBundle messageFrom;

    BaseExtendedLineType(DrawingPaintersMessageBundle message, DrawingPaintersMessageBundle messageAt, DrawingPaintersMessageBundle messageFrom) {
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
