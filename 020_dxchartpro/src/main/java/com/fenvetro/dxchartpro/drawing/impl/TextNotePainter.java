/*
 * Paints a single-point text note: the outer text is drawn beside the anchor, and a filled
 * arrow-marker polygon is sized from the inner text. A separate highlight pass draws an optional
 * translucent background rectangle. Both passes first adjust the canvas font, then measure the
 * inner and outer strings with TextSplitModel, then derive positions through
 * CommonTextCoordinates. If any of those constructors throws IllegalArgumentException, the pass is
 * skipped. Only paint writes the measured sizes back into the TextModel. Notes sort by anchor
 * point, then by inner text.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.base.TextNote;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartFontStyle;
import com.fenvetro.dxchartpro.drawing.ArrowMarker;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.TextModel;
import com.fenvetro.dxchartpro.drawing.TextNoteModel;
import com.fenvetro.dxchartpro.drawing.TextSplitModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.styles.BaseStylesParser;
import com.fenvetro.dxchartpro.utils.ChartConverter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextNotePainter extends CommonDrawingPainter<TextNoteModel, TextNotePainter> {

    private static final Logger log = LoggerFactory.getLogger(TextNotePainter.class);
    private static final BaseStylesParser styles = BaseStylesParser.instantiate();
    /**
     * Descriptions whose outer text is longer than this many characters are cut. For example, a
     * 45-character text becomes its first 40 characters followed by "...".
     */
    private static final int DESCRIPTION_LENGTH_LIMIT = 40;
    /**
     * Pixel offset given to the arrow marker when it computes its polygon from the inner text size
     * and the anchor coordinates.
     */
    private static final int ARROW_MARKER_OFFSET = 5;
    /**
     * Horizontal gap in pixels added to the coordinate offset before the outer text. paint and
     * paintHighlight both use it, so the background rectangle stays aligned with the text.
     */
    public static final int INTERVAL_POINT_TEXT = 4;
    private final DrawingMarkerPainter markerPainter;

    public TextNotePainter(TextNoteModel model, DrawingMarkerPainter markerPainter) {
        super(model, 1);
        this.markerPainter = markerPainter;
    }

    /**
     * Converts the note's single point to pixels and pairs it with the outer text. Returns null
     * when ChartConverter.isValidIntegers rejects x or y, so callers must handle null.
     */
    public static TextNote getTextNote(TextNoteModel model,
                                       TimeAxisConverter converter,
                                       PriceAxisConverter priceAxisConverter,
                                       ReferencePriceProvider referencePriceProvider) {

        DrawingPoint p = model.getPoint();
        int x = ChartConverter.convertTimeToPixels(p, converter);
        int y = ChartConverter.convertPriceToPixels(p, priceAxisConverter, referencePriceProvider);
        String text = model.getText().getOuterText();
        return ChartConverter.isValidIntegers(x, y) ? new TextNote(x, y, text) : null;
    }

    @Override
    public void setPoint(int index, long time, double price) {
        // The base class is updated first, then the model point is moved to match.
        super.setPoint(index, time, price);
        switch (index) {
            case 0:
                DrawingPoint point = model.getPoint();
                point.setPrice(price);
                point.setTime(time);
                // Moving the point clears the inner text to an empty string; the outer text is
                // kept.
                model.getText().setText("");
                return;

            // Any index other than 0 throws, but only after super.setPoint has already run with
            // that index.
            default:
                throw new IllegalStateException("Unexpected point index: " + index);
        }
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        TextNoteModel model = getModel();
        LineStyle lineStyle = model.getLineStyle();
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());
        g.setColor(model.getColor());
        TextModel textModel = model.getText();
        // The font must be adjusted before the TextSplitModel instances below are built, because
        // they measure text with this canvas.
        g.adjustFont(textModel.getAdjustedSize(g.getFont().getSize()), EnumSet.of(ChartFontStyle.NORMAL));
        TextSplitModel innerText;
        TextSplitModel outerText;
        CommonTextCoordinates drawCoords;

        // A failure in any of the three constructors ends the paint before any text or marker is
        // drawn. Stroke, color and font are already set on the canvas at that point.
        try {
            innerText = new TextSplitModel(textModel.getText(), g);
            outerText = new TextSplitModel(textModel.getOuterText(), g);
            drawCoords = new CommonTextCoordinates(model, innerText, outerText, drawingInfo);
        } catch (IllegalArgumentException iae) {
            log.debug("Failed to extract data! Arguments are not valid", iae);
            return;
        }

        // Centres the outer text vertically on offsetY with integer division. For example, offsetY
        // 100 and height 30 start the text at 85.
        g.drawStrings(outerText.getTextSplit(), drawCoords.getOffsetX() + INTERVAL_POINT_TEXT,
                drawCoords.getOffsetY() - (outerText.getHeight() / 2));
        ArrowMarker arrowMarker = textModel.getArrowMarker();
        // The arrow polygon depends on the inner text's size, not the outer text's.
        int[] arrowMarkerXCoordinates = arrowMarker.calculateXCoordinates(innerText.getWidth(), drawCoords.getX(), ARROW_MARKER_OFFSET);
        int[] arrowMarkerYCoordinates = arrowMarker.calculateYCoordinates(innerText.getHeight(), drawCoords.getY(), ARROW_MARKER_OFFSET);
        g.fillPolygon(arrowMarkerXCoordinates, arrowMarkerYCoordinates);
        // The model's stored sizes change only when paint gets this far, so after an aborted pass
        // they keep the previous values.
        textModel.setHeight(outerText.getHeight());
        textModel.setWidth(outerText.getWidth());
        textModel.setInnerTextHeight(innerText.getHeight());
        textModel.setInnerTextWidth(innerText.getWidth());
    }

    @Override
    public void paintHighlight(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {

        // With the background disabled, the highlight pass draws nothing.
        if (!model.getBackground().isEnabled()) {
            return;
        }
        g.adjustFont(model.getText().getAdjustedSize(g.getFont().getSize()),
                EnumSet.of(ChartFontStyle.NORMAL));

        TextSplitModel outerText;
        CommonTextCoordinates drawCoords;
        try {
            TextSplitModel innerText = new TextSplitModel(model.getText().getText(), g);
            outerText = new TextSplitModel(model.getText().getOuterText(), g);
            drawCoords = new CommonTextCoordinates(model, innerText, outerText, drawingInfo);
        } catch (IllegalArgumentException iae) {
            log.debug("Supplied arguments are not valid", iae);
            return;
        }

        g.setColor(model.getBackground().getColor(),
                model.getBackground().getAlpha());

        // The rectangle extends the padding left, right and above the outer text, and its height
        // adds the padding only once, so its bottom edge meets the text's bottom. For example,
        // offsetX 10, padding 2 and width 50 give a rectangle from x 12 to 66 around text spanning
        // 14 to 64.
        g.fillRect(drawCoords.getOffsetX() + INTERVAL_POINT_TEXT - styles.TEXT_NOTE_PAINTER_HIGHLIGHT_PADDING,
                drawCoords.getOffsetY() - (outerText.getHeight() / 2) - styles.TEXT_NOTE_PAINTER_HIGHLIGHT_PADDING,
                outerText.getWidth() + styles.TEXT_NOTE_PAINTER_HIGHLIGHT_PADDING * 2,
                outerText.getHeight() + styles.TEXT_NOTE_PAINTER_HIGHLIGHT_PADDING);
    }

    @Override
    public String getDescription(boolean fullName, PriceFormatter priceFormatter, String dateTimePattern) {
        if (!fullName) {
            // The short form is only the localized name, with no time, price or text.
            return L10N.getMessage(DrawingPaintersMessageBundle.TEXT_NOTE);
        }

        // The point time is read as epoch milliseconds and formatted with the caller's pattern,
        // using a new SimpleDateFormat on each call.
        String time = new SimpleDateFormat(dateTimePattern).format(new Date(model.getPoint().getTime()));
        String price = priceFormatter.format(model.getPoint().getPrice());
        String text = model.getText().getOuterText();

        text = text.length() > DESCRIPTION_LENGTH_LIMIT ? text.substring(0, DESCRIPTION_LENGTH_LIMIT) + "..." : text;

        return L10N.getMessage(DrawingPaintersMessageBundle.TEXT_NOTE_AT, text, time, price);
    }

    @Override
    public int compareTo(TextNotePainter other) {
        // Points are compared first; the inner text is compared only on a tie.
        int pointCompare = DrawingPaintersFactory.POINT_COMPARATOR.compare(model.getPoint(), other.model.getPoint());
        if (pointCompare == 0) {
            String thisText = model.getText().getText();
            String otherText = other.getModel().getText().getText();
            // A null inner text sorts before a non-null one, and two nulls are equal.
            if (thisText == null) return otherText == null ? 0 : -1;
            if (otherText == null) return 1;
            return thisText.compareTo(otherText);
        }
        else return pointCompare;
    }
}
