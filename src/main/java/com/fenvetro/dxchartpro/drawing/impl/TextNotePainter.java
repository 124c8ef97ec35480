/*
 * Paints a single-point text note. The point is placed in pixels, the outer text is drawn beside
 * it, and an arrow marker polygon sized from the inner text is filled. The measured text sizes are
 * then written back into the text model. paintHighlight repeats the same layout to fill a padded
 * background rectangle behind the outer text, and both paint methods adjust the canvas font first
 * and reset it at the end. The class also builds a description, orders notes by point and then by
 * text, and turns a model into a TextNote.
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
    /**
     * Parsed once when the class loads; supplies the highlight padding.
     */
    private static final BaseStylesParser STYLES = BaseStylesParser.instantiate();
    /**
     * Longest text kept in a full description before it is cut and an ellipsis is added.
     */
    private static final int DESCRIPTION_LENGTH_LIMIT = 40;
    private static final int ARROW_MARKER_OFFSET = 5;
    /**
     * Horizontal gap added to the text's x offset; paint and paintHighlight both use it, so the
     * highlight box lines up with the drawn text.
     */
    public static final int INTERVAL_POINT_TEXT = 4;

    public TextNotePainter(TextNoteModel model) {
        super(model, 1);
    }

    public static TextNote getTextNote(TextNoteModel model, TimeAxisConverter converter,
                                       PriceAxisConverter priceAxisConverter,
                                       ReferencePriceProvider referencePriceProvider) {
        DrawingPoint p = model.getPoint();
        int x = ChartConverter.convertTimeToPixels(p, converter);
        int y = ChartConverter.convertPriceToPixels(p, priceAxisConverter, referencePriceProvider);
        String text = model.getText().getOuterText();
        // Returns null when either pixel coordinate fails the integer validity check, so callers
        // have to handle a missing note.
        return ChartConverter.isValidIntegers(x, y) ? new TextNote(x, y, text) : null;
    }

    @Override
    public void setPoint(int index, long time, double price) {
        // The base class receives the point first, and only then is any index other than 0
        // rejected.
        super.setPoint(index, time, price);
        if (index == 0) {
            DrawingPoint point = model.getPoint();
            point.setPrice(price);
            point.setTime(time);
            // Moving the point clears the inner text.
            model.getText().setText("");
        } else
            throw new IllegalStateException("Unexpected point index: " + index);
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        LineStyle lineStyle = model.getLineStyle();
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());
        g.setColor(model.getColor());

        TextModel textModel = model.getText();
        // The font is scaled from the canvas's current size before measuring, so the split models
        // below measure the text in the font it is drawn with.
        g.adjustFont(textModel.getAdjustedSize(g.getFont().getSize()), EnumSet.of(ChartFontStyle.NORMAL));

        TextSplitModel innerText;
        TextSplitModel outerText;
        CommonTextCoordinates drawCoords;
        try {
            innerText = new TextSplitModel(textModel.getText(), g);
            outerText = new TextSplitModel(textModel.getOuterText(), g);
            // If any of the three constructors rejects its arguments, the note is skipped for this
            // paint and the reason goes to the debug log.
            drawCoords = new CommonTextCoordinates(model, innerText, outerText, drawingInfo);
        } catch (IllegalArgumentException iae) {
            log.debug("Failed to extract data! Arguments are not valid", iae);
            return;
        }
        // The outer text starts INTERVAL_POINT_TEXT pixels right of the x offset and is centered
        // on the y offset: with offsetY 100 and a text height of 20 it starts at y 90.
        g.drawStrings(outerText.getTextSplit(), drawCoords.getOffsetX() + INTERVAL_POINT_TEXT,
                drawCoords.getOffsetY() - outerText.getHeight() / 2);

        ArrowMarker arrowMarker = textModel.getArrowMarker();
        // The arrow is laid out from the inner text's size around the point's drawing coordinates,
        // using ARROW_MARKER_OFFSET as its offset.
        int[] arrowMarkerXCoordinates = arrowMarker.calculateXCoordinates(innerText.getWidth(), drawCoords.getX(),
                ARROW_MARKER_OFFSET);
        int[] arrowMarkerYCoordinates = arrowMarker.calculateYCoordinates(innerText.getHeight(), drawCoords.getY(),
                ARROW_MARKER_OFFSET);
        g.fillPolygon(arrowMarkerXCoordinates, arrowMarkerYCoordinates);

        // The sizes measured during this paint are stored in the text model, so they reflect the
        // latest font and text.
        textModel.setHeight(outerText.getHeight());
        textModel.setWidth(outerText.getWidth());
        textModel.setInnerTextHeight(innerText.getHeight());
        textModel.setInnerTextWidth(innerText.getWidth());
        // Restores the canvas font for whatever is painted next.
        g.resetToDefaultFont();
    }

    @Override
    public void paintHighlight(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        if (!model.getBackground().isEnabled()) {
            return;
        }
        g.adjustFont(model.getText().getAdjustedSize(g.getFont().getSize()),
                EnumSet.of(ChartFontStyle.NORMAL));

        TextSplitModel innerText;
        TextSplitModel outerText;
        CommonTextCoordinates drawCoords;
        try {
            innerText = new TextSplitModel(model.getText().getText(), g);
            outerText = new TextSplitModel(model.getText().getOuterText(), g);
            drawCoords = new CommonTextCoordinates(model, innerText, outerText, drawingInfo);
        } catch (IllegalArgumentException iae) {
            log.debug("Supplied arguments are not valid", iae);
            return;
        }
        g.setColor(model.getBackground().getColor(), model.getBackground().getAlpha());
        // The box starts one padding left of and above the text origin used by paint. Its width
        // grows by two paddings and its height by one.
        g.fillRect(drawCoords.getOffsetX() + INTERVAL_POINT_TEXT - STYLES.TEXT_NOTE_PAINTER_HIGHLIGHT_PADDING,
                drawCoords.getOffsetY() - outerText.getHeight() / 2 - STYLES.TEXT_NOTE_PAINTER_HIGHLIGHT_PADDING,
                outerText.getWidth() + STYLES.TEXT_NOTE_PAINTER_HIGHLIGHT_PADDING * 2,
                outerText.getHeight() + STYLES.TEXT_NOTE_PAINTER_HIGHLIGHT_PADDING);
        g.resetToDefaultFont();
    }

    @Override
    public String getDescription(boolean fullName, PriceFormatter priceFormatter, String dateTimePattern) {
        if (!fullName) {
            return L10N.getMessage(DrawingPaintersMessageBundle.TEXT_NOTE);
        }
        // A new SimpleDateFormat is built on each call from the caller's pattern and applied to
        // the point's time in epoch milliseconds.
        String time = new SimpleDateFormat(dateTimePattern).format(new Date(model.getPoint().getTime()));
        String price = priceFormatter.format(model.getPoint().getPrice());
        String text = model.getText().getOuterText();
        // Example: a 50-character text keeps its first 40 characters plus an ellipsis, 43
        // characters in all, while a text of exactly 40 characters stays whole.
        text = text.length() > DESCRIPTION_LENGTH_LIMIT ? text.substring(0, DESCRIPTION_LENGTH_LIMIT) + "..." : text;

        return L10N.getMessage(DrawingPaintersMessageBundle.TEXT_NOTE_AT, text, time, price);
    }

    @Override
    public int compareTo(TextNotePainter other) {
        // Notes are ordered by point first. Only notes at equal points are ordered by inner text,
        // with a null text before any non-null one and two nulls counted as equal.
        int pointCompare = POINT_COMPARATOR.compare(model.getPoint(), other.model.getPoint());
        if (pointCompare == 0) {
            String thisText = model.getText().getText();
            String otherText = other.getModel().getText().getText();
            if (thisText == null) {
                return otherText == null ? 0 : -1;
            } else {
                return otherText == null ? 1 : thisText.compareTo(otherText);
            }
        } else {
            return pointCompare;
        }
    }

}
