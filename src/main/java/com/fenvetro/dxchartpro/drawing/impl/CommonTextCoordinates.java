/*
 * Computes the pixel anchor of a text note from its single drawing point, plus the offset position
 * where the text is placed. The point's time and price go through the drawing's axis converters to
 * integer pixels. When the note is shown as an icon, the arrow marker shifts that anchor using the
 * widths and heights of the inner and outer text split models; otherwise the offset equals the
 * anchor. All values are set once in the constructor.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.drawing.ArrowMarker;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.TextNoteModel;
import com.fenvetro.dxchartpro.drawing.TextSplitModel;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.utils.ChartConverter;

public class CommonTextCoordinates {

    private int x;
    private int y;
    private int offsetX;
    private int offsetY;

    public CommonTextCoordinates(TextNoteModel model, TextSplitModel innerTextSplitModel, TextSplitModel outerTextSplitModel,
            DrawingInfo drawingInfo) {
        TimeAxisConverter tc = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter pc = drawingInfo.getPriceAxisConverter();

        DrawingPoint p = model.getPoint();
        // A note without a point has no position, so construction fails instead of producing
        // coordinates.
        if (p == null) {
            throw new IllegalArgumentException("Drawing point is null: " + p);
        }

        x = ChartConverter.convertTimeToPixels(p, tc);
        y = ChartConverter.convertPriceToPixels(p, pc, drawingInfo.getReferencePriceProvider());
        // Coordinates that isValidIntegers rejects throw IllegalArgumentException, so any
        // constructed object holds anchor values that passed this check.
        validateCoordinates(x, y);

        if (model.getText().isShowAsIcon()) {
            ArrowMarker arrowMarker = model.getText().getArrowMarker();
            offsetX = arrowMarker.applyShowAsIconOffsetX(innerTextSplitModel.getWidth(), outerTextSplitModel.getWidth(), x);
            offsetY = arrowMarker.applyShowAsIconOffsetY(innerTextSplitModel.getHeight(), outerTextSplitModel.getHeight(), y);
        } else {
            offsetX = x;
            offsetY = y;
        }
    }

    private void validateCoordinates(int x, int y) {
        if (!ChartConverter.isValidIntegers(x, y)) {
            throw new IllegalArgumentException(String.format("x=%d or y=%d is not a valid integer", x, y));
        }
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }
}
