/*
 * Draws a text note anchored to one chart point in its active state, hit-tests it, lets the user
 * drag it, and builds its settings panels. dragByMouse moves the model's point by the cursor's
 * travel since the drag began. paintActive draws, in order, the highlight, a square marker, the
 * outer text, an optional tooltip and the arrow polygon. As it goes it changes the canvas stroke,
 * color and font. isPointOver checks a small square at the anchor, then the text box widened by
 * arrow and activation-zone offsets. The top and bottom borders come from a tighter box that
 * leaves those offsets out.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.TextNote;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartFont;
import com.fenvetro.dxchartpro.core.ChartFontStyle;
import com.fenvetro.dxchartpro.core.ChartRectangle;
import com.fenvetro.dxchartpro.drawing.ArrowMarker;
import com.fenvetro.dxchartpro.drawing.DrawingMarkerStyle;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.TextModel;
import com.fenvetro.dxchartpro.drawing.TextNoteModel;
import com.fenvetro.dxchartpro.drawing.TextSplitModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.impl.CommonTextCoordinates;
import com.fenvetro.dxchartpro.drawing.impl.TextNotePainter;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.theme.Theme;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.utils.ChartConverter;

import java.awt.Component;
import java.awt.Point;
import java.util.EnumSet;

import javax.swing.JComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Swing drawing of a text note anchored to a single chart point.
 */
public class SwingTextNote extends SwingTunableDrawing<TextNoteModel, TextNotePainter>
        implements InternalActivatableDrawing<TextNoteModel> {

    private static final Logger log = LoggerFactory.getLogger(SwingTextNote.class);
    private static final StylesParser styles = StylesParser.instantiate();
    /**
     * Tooltip text is measured and drawn at this fixed size, whatever size the note text was
     * adjusted to.
     */
    private static final int TOOLTIP_FONT_SIZE = 12;

    public SwingTextNote(TextNoteModel model, DrawingMarkerPainter markerPainter) {
        super(new TextNotePainter(model, markerPainter));
    }

    @Override
    public void dragByMouse(Point dragCursor, Point cursorPosition, Point snappedPosition,
                            TextNoteModel dragModel, TimeAxisConverter timeAxisConverter,
                            PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider) {
        // The drag model's point is the origin, and the cursor's travel since the drag began is
        // added to its pixel position: start x 100, drag began at 102, cursor now at 130 gives x =
        // 100 + 130 - 102 = 128.
        DrawingPoint pointToRecalculate = dragModel.getPoint();
        int startPointX = ChartConverter.convertTimeToPixels(pointToRecalculate.getTime(), timeAxisConverter);
        double startPointY = ChartConverter.convertPriceToPixelsAsDouble(pointToRecalculate.getPrice(),
                priceAxisConverter, referencePriceProvider);
        // If the origin point does not map to valid pixels on either axis, the drag is ignored and
        // the model is left unchanged.
        if (!ChartConverter.isValidInteger(startPointX) || !ChartConverter.isValidDouble(startPointY)) {
            return;
        }
        // use the snapped position only when the drag started close to the anchor point
        Point currentCursor = dragCursor.distance(SwingCommonPainterUtils.toPoint(pointToRecalculate,
                timeAxisConverter, priceAxisConverter, referencePriceProvider)) < 5.0 ? snappedPosition : cursorPosition;

        int currentPointX = currentCursor.x + startPointX - dragCursor.x;
        double currentPointY = currentCursor.y + startPointY - dragCursor.y;

        // The result is written to this drawing's own model point, while every call computes from
        // the drag model's point.
        DrawingPoint currentPoint = getModel().getPoint();
        currentPoint.setTime(ChartConverter.convertPixelsToTime(currentPointX, timeAxisConverter));
        currentPoint.setPrice(ChartConverter.convertPixelsToPrice(currentPointY, priceAxisConverter, referencePriceProvider));
    }

    @Override
    public void paintActive(ChartCanvas g, ChartData<?> data, com.fenvetro.dxchartpro.base.DrawingInfo info) {
        PriceAxisConverter priceAxis = info.getPriceAxisConverter();
        TimeAxisConverter timeAxis = info.getTimeAxisConverter();

        TextNoteModel model = getModel();
        TextNote note = TextNotePainter.getTextNote(model, timeAxis, priceAxis, info.getReferencePriceProvider());

        // A null note means the model cannot be placed on the current axes, so nothing is painted.
        if (note == null) {
            return;
        }

        LineStyle lineStyle = model.getLineStyle();
        int lineWidth = lineStyle.getWidth();
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineWidth);
        Theme theme = ThemeLoader.getCurrentTheme();
        g.setColor(theme.getActiveDrawingColor());

        // Side of the active square marker, growing with line width: width 1 gives 6 pixels, width
        // 2 gives 8.
        int offset = 4 + 2 * lineWidth;

        // The highlight is painted with the stroke and active color set just above.
        delegate.paintHighlight(g, data, info);

        // The font must be adjusted before the split models are built, because both are given this
        // canvas.
        int currentFontSize = g.getFont().getSize();
        g.adjustFont(model.getText().getAdjustedSize(currentFontSize), EnumSet.of(ChartFontStyle.NORMAL));

        TextSplitModel innerTextSplitModel;
        TextSplitModel outerTextSplitModel;

        try {
            innerTextSplitModel = new TextSplitModel(model.getText().getText(), g);
            outerTextSplitModel = new TextSplitModel(model.getText().getOuterText(), g);
        } catch (IllegalArgumentException iae) {
            log.warn("Inner or outer text is null for model: " + model + ". Exception:", iae);
            return;
        }

        CommonTextCoordinates drawCoords;
        try {
            drawCoords = new CommonTextCoordinates(model, innerTextSplitModel, outerTextSplitModel, info);
        } catch (IllegalArgumentException iae) {
            log.warn("Cannot recalculate common text coordinates.", iae);
            return;
        }

        // Draw the active square marker
        g.fillRect(drawCoords.getOffsetX() - offset - 10, drawCoords.getOffsetY() - offset/2, offset, offset);

        // From here the outer text and the arrow use the note's own color; the tooltip helper
        // switches colors but sets this color again before returning.
        g.setColor(model.getColor());
        // Draw Outer Text Model
        g.drawStrings(outerTextSplitModel.getTextSplit(), drawCoords.getOffsetX() + 4,
                drawCoords.getOffsetY() - outerTextSplitModel.getHeight()/2);

        ArrowMarker arrowMarker = model.getText().getArrowMarker();
        // The arrow geometry is sized from the inner text block and placed at the note's anchor.
        int[] xPoints = arrowMarker.calculateXCoordinates(innerTextSplitModel.getWidth(), note.getX(), 5);
        int[] yPoints = arrowMarker.calculateYCoordinates(innerTextSplitModel.getHeight(), note.getY(), 5);

        // The tooltip is painted before the arrow, so the arrow polygon lands on top of it.
        if (model.getText().isShowAsIcon()) {
            buildTooltipForShowAsIconOption(g, model, innerTextSplitModel, outerTextSplitModel, drawCoords, arrowMarker);
        }

        g.fillPolygon(xPoints, yPoints);
    }

    @Override
    public boolean isPointOver(int cursorX, int cursorY, TimeAxisConverter timeAxisConverter,
                               PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider) {
        TextNote note = TextNotePainter.getTextNote(getModel(), timeAxisConverter, priceAxisConverter, referencePriceProvider);
        if (note == null) {
            return false;
        }
        // Same size as the painted active square, but here the square's right edge is at the
        // anchor and it is centered on the anchor's y.
        int side = 4 + 2 * getModel().getLineStyle().getWidth();

        int squareX = note.getX() - side;
        int squareY = note.getY() - side/2;
        if (DrawingsPointOverUtils.isPointOverRectangle(cursorX, cursorY, squareX, squareY, side, side)) {
            return true;
        }

        DrawingMarkerStyle markerStyle = getModel().getPoint().getMarkerStyle();
        int lineWidth = getModel().getLineStyle().getWidth();

        int offset = 2 * lineWidth;
        int shuffleWidth = 0;

        // A visible point marker widens the box on the left by twice the border offset: line width
        // 2 gives offset 4, shuffle 8, and startX = note x - 12.
        if (markerStyle != DrawingMarkerStyle.NO) {
            shuffleWidth = 2 * offset;
        }

        TextModel textModel = getModel().getText();
        ArrowMarker arrowMarker = textModel.getArrowMarker();

        int startX = note.getX() - (offset + shuffleWidth);
        // The box is centered vertically on the anchor, then raised by the border offset.
        int startY = (int) (note.getY() - offset - textModel.getHeight()/2);

        // The arrow marker moves the box origin, using the inner text size when the note is shown
        // as an icon and the full text size otherwise.
        startX = arrowMarker.applyArrowOffsetX(textModel.isShowAsIcon(), startX, textModel.getInnerTextWidth(), textModel.getWidth());
        startY = arrowMarker.applyArrowOffsetY(textModel.isShowAsIcon(), startY, textModel.getInnerTextHeight(), textModel.getHeight());

        // Width and height are long and include the activation-zone offsets, so the clickable area
        // is larger than the painted text.
        long width = (textModel.getWidth() + styles.TEXT_NOTE_ACTIVATION_ZONE_WIDTH_OFFSET) + offset * 2 + shuffleWidth;
        long height = textModel.getHeight() + styles.TEXT_NOTE_ACTIVATION_ZONE_HEIGHT_OFFSET + offset * 2;

        // The arrow marker then grows the size to cover the arrow.
        width = arrowMarker.applyArrowOffsetWidth(width);
        height = arrowMarker.applyArrowOffsetHeight(height);

        return DrawingsPointOverUtils.isPointOverRectangle(cursorX, cursorY, startX, startY, width, height);
    }

    @Override
    public JComponent createInitializePanel() {
        TextNoteModel model = getModel();
        // The init panel gets both the text model and the note model.
        return new TextInitPanel(model.getText(), model);
    }

    @Override
    public double getTopBorder(TimeAxisConverter timeAxis, PriceAxisConverter priceAxis, ReferencePriceProvider rpp) {
        ChartRectangle rectangle = getBoundingRectangle(timeAxis, priceAxis, rpp);
        // If the note cannot be placed, the borders fall back to the inherited values.
        if (rectangle == null) {
            return super.getTopBorder(timeAxis, priceAxis, rpp);
        }
        return rectangle.getY();
    }

    @Override
    public double getBottomBorder(TimeAxisConverter timeAxis, PriceAxisConverter priceAxis, ReferencePriceProvider rpp) {
        ChartRectangle rectangle = getBoundingRectangle(timeAxis, priceAxis, rpp);
        if (rectangle == null) {
            return super.getBottomBorder(timeAxis, priceAxis, rpp);
        }
        // The bottom edge is the rectangle's y plus its height.
        return rectangle.getY() + rectangle.getHeight();
    }

    @Override
    protected Component createStylePanel(DrawingsSettingsFactory<JComponent> factory) {
        TextNoteModel model = getModel();
        return new TextStylePanel(factory, model);
    }

    @Override
    protected Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> factory) {
        TextNoteModel model = getModel();
        // Only the single anchor point is offered for editing.
        return factory.createDrawingCoordinatesPanel().point(model.getPoint()).view();
    }

    /**
     * Bounding rectangle of the note text with borders, without arrow and activation zone offsets.
     */
    private ChartRectangle getBoundingRectangle(TimeAxisConverter timeAxis, PriceAxisConverter priceAxis,
                                                ReferencePriceProvider rpp) {
        // The offset and shuffle math is the same as in isPointOver, minus the arrow and
        // activation adjustments; line width 1 with marker NO gives a box from note x - 2, with
        // width text width + 4.
        TextNote note = TextNotePainter.getTextNote(getModel(), timeAxis, priceAxis, rpp);
        if (note == null) {
            return null;
        }

        DrawingMarkerStyle markerStyle = getModel().getPoint().getMarkerStyle();
        int lineWidth = getModel().getLineStyle().getWidth();

        int offset = 2 * lineWidth;
        int shuffleWidth = 0;

        if (markerStyle != DrawingMarkerStyle.NO) {
            shuffleWidth = 2 * offset;
        }

        TextModel textModel = getModel().getText();
        int startX = note.getX() - (offset + shuffleWidth);
        int startY = (int) (note.getY() - offset - textModel.getHeight()/2);

        int width = (int) (textModel.getWidth() + offset*2 + shuffleWidth);
        int height = (int) (textModel.getHeight() + offset*2);

        return new ChartRectangle(startX, startY, width, height);
    }

    // -------------------------------------------------- Helpers --------------------------------------------------- //

    // Util method for building tooltip in Show As Note Icon state
    private void buildTooltipForShowAsIconOption(ChartCanvas g, TextNoteModel model,
                                                 TextSplitModel innerTextSplitModel, TextSplitModel outerTextSplitModel,
                                                 CommonTextCoordinates drawCoords, ArrowMarker arrowMarker) {
        // The current font is kept so it can be restored once the tooltip is drawn.
        ChartFont font = g.getFont();
        ChartFontStyle style = font.getStyle();
        g.setFont(new ChartFont(TOOLTIP_FONT_SIZE, style));

        // The inner text is measured again at the tooltip font size, so the tooltip box fits the
        // smaller text.
        TextSplitModel tooltipTextModel = new TextSplitModel(innerTextSplitModel, g);
        int x = getTooltipXCoord(outerTextSplitModel, drawCoords, arrowMarker);
        int y = getTooltipYCoord(outerTextSplitModel, drawCoords);

        ChartRectangle tooltip = buildTooltipRectangle(tooltipTextModel, x, y);

        Theme theme = ThemeLoader.getCurrentTheme();
        g.setColor(theme.getTextNoteTooltipForegroundColor());
        g.draw(tooltip);

        g.setColor(theme.getTextNoteTooltipBackgroundColor());
        g.fill(tooltip);

        g.setColor(theme.getTextNoteTooltipForegroundColor());
        // The text is inset from the tooltip's left edge by one padding.
        g.drawStrings(tooltipTextModel.getTextSplit(), x + styles.TEXT_NOTE_TOOLTIP_PADDING, y);

        // The note color and the original font are restored, because paintActive fills the arrow
        // right after this call.
        g.setColor(model.getColor());
        g.setFont(font);
    }

    private ChartRectangle buildTooltipRectangle(TextSplitModel tooltipTextModel, int x, int y) {
        // The box starts 1 pixel above y, has one padding on each side horizontally, and adds one
        // padding to the height.
        return new ChartRectangle(
                x, y - 1,
                tooltipTextModel.getWidth() + 2*styles.TEXT_NOTE_TOOLTIP_PADDING,
                tooltipTextModel.getHeight() + styles.TEXT_NOTE_TOOLTIP_PADDING
        );
    }

    private int getTooltipXCoord(TextSplitModel outerTextSplitModel, CommonTextCoordinates drawCoords, ArrowMarker arrowMarker) {
        // By default the tooltip sits left of the text offset; a DOWN arrow moves it to the right
        // of the outer text instead.
        int tooltipX = drawCoords.getOffsetX() - 20 + 4 - styles.TEXT_NOTE_TOOLTIP_PADDING;
        if (ArrowMarker.DOWN == arrowMarker) {
            tooltipX = drawCoords.getOffsetX() + outerTextSplitModel.getWidth() + 4 + 3*styles.TEXT_NOTE_TOOLTIP_PADDING;
        }
        return tooltipX;
    }

    private int getTooltipYCoord(TextSplitModel outerTextSplitModel, CommonTextCoordinates drawCoords) {
        // The tooltip goes half the outer text height below offsetY, mirroring the upward shift
        // used when the outer text is drawn.
        return drawCoords.getOffsetY() + outerTextSplitModel.getHeight()/2;
    }

}
