/*
 * Provides the Swing-side behaviour of a text note drawing anchored at one time/price point:
 * dragging, active painting, hit testing, bounds and settings panels. Pixel geometry comes from
 * TextNotePainter.getTextNote, which maps the model's anchor onto the axes. When that returns
 * null, painting does nothing, isPointOver returns false and getBounds returns null. Active
 * painting draws the delegate's highlight, a square handle, the outer text, an optional tooltip
 * and an arrow polygon, in that order. The tooltip helper must leave the canvas colour and font as
 * it found them, because the arrow is filled after it. Hit testing and bounds build their
 * rectangles from the line width and the marker style.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.TextNote;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartFont;
import com.fenvetro.dxchartpro.core.ChartFontStyle;
import com.fenvetro.dxchartpro.core.ChartRectangle;
import com.fenvetro.dxchartpro.drawing.ArrowMarker;
import com.fenvetro.dxchartpro.drawing.Colorable;
import com.fenvetro.dxchartpro.drawing.DrawingMarkerStyle;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.TextModel;
import com.fenvetro.dxchartpro.drawing.TextNoteModel;
import com.fenvetro.dxchartpro.drawing.TextSplitModel;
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
import java.awt.Rectangle;
import java.util.EnumSet;

import javax.swing.JComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SwingTextNote extends SwingTunableDrawing<TextNoteModel, TextNotePainter> implements InternalActivatableDrawing<TextNoteModel> {
    private static final Logger log = LoggerFactory.getLogger(SwingTextNote.class);

    /**
     * Shared style constants: the activation-zone offsets used in isPointOver and the tooltip
     * padding.
     */
    private static final StylesParser STYLES = StylesParser.instantiate();
    /**
     * Point size of the tooltip font in show-as-icon mode; only the size changes, and the current
     * font style is kept.
     */
    private static final int TOOLTIP_FONT_SIZE = 12;

    public SwingTextNote(TextNoteModel model) {
        super(new TextNotePainter(model));
    }

    /**
     * Moves the anchor by the mouse offset, measured from the anchor's pixel position in the
     * initial model rather than the current one. When the press began within 5 px of the anchor,
     * the snap point replaces the end point. Example: anchor at (100, 50), press at (103, 52)
     * (distance about 3.6) and snap at (120, 70) give (117, 68). That position is converted back
     * to time and price and written into the current model's point.
     */
    @Override
    public void dragByMouse(Point startPoint, Point endPoint, Point snapPoint, TextNoteModel initialModel, TimeAxisConverter timeConverter, PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider) {
        DrawingPoint p = initialModel.getPoint();
        double px = ChartConverter.convertTimeToPixelsAsDouble(p.getTime(), timeConverter);
        double py = ChartConverter.convertPriceToPixelsAsDouble(p.getPrice(), priceConverter, priceProvider);
        // If either converted coordinate is not valid, the model's point is left unchanged.
        if (!ChartConverter.isValidDoubles(px, py))
            return;

        Point selectPoint = startPoint.distance(SwingCommonPainterUtils.toPoint(p, timeConverter, priceConverter, priceProvider)) < 5 ? snapPoint : endPoint;
        double resnx = selectPoint.x + px - startPoint.x;
        double resny = selectPoint.y + py - startPoint.y;

        DrawingPoint drawingPoint = getModel().getPoint();
        drawingPoint.setTime(ChartConverter.convertPixelsToTime(resnx, timeConverter));
        drawingPoint.setPrice(ChartConverter.convertPixelsToPrice(resny, priceConverter, priceProvider));
    }

    /**
     * Every early return below happens after the highlight, so in those cases only the highlight
     * is left on the canvas.
     */
    @Override
    public void paintActive(ChartCanvas g, ChartData<?> chartData, com.fenvetro.dxchartpro.base.DrawingInfo drawingInfo) {
        PriceAxisConverter priceAxisConverter = drawingInfo.getPriceAxisConverter();
        TimeAxisConverter timeAxisConverter = drawingInfo.getTimeAxisConverter();
        TextNoteModel model = getModel();

        TextNote commonTextNote = TextNotePainter.getTextNote(model, timeAxisConverter, priceAxisConverter,
                drawingInfo.getReferencePriceProvider());
        if (commonTextNote == null) {
            return;
        }

        LineStyle lineStyle = model.getLineStyle();
        final int strokeWidth = lineStyle.getWidth();
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), strokeWidth);
        g.setColor(ThemeLoader.getCurrentTheme().getActiveDrawingColor());

        // The handle side is 4 plus twice the stroke width, e.g. 6 px for width 1. The same 4 px
        // also shifts the outer text to the right of offsetX.
        int deltaBetweenSquareAndText = 4;
        int squareSize = deltaBetweenSquareAndText + 2 * strokeWidth;

        delegate.paintHighlight(g, chartData, drawingInfo);

        // The font is resized to the text model's adjusted size before measuring, so both split
        // models report sizes in the font that is actually drawn.
        g.adjustFont(model.getText().getAdjustedSize(g.getFont().getSize()), EnumSet.of(ChartFontStyle.NORMAL));
        TextSplitModel textModel;
        TextSplitModel textBoxModel;

        // Both texts are split and measured with the current canvas font. An
        // IllegalArgumentException from either split, logged as a null text, stops painting here.
        try {
            textModel = new TextSplitModel(model.getText().getText(), g);
            textBoxModel = new TextSplitModel(model.getText().getOuterText(), g);
        } catch (IllegalArgumentException iae) {
            log.warn("Inner or outer text is null for model: " + model + ". Exception:", iae);
            return;
        }

        CommonTextCoordinates drawCoords;
        try {
            drawCoords = new CommonTextCoordinates(model, textModel, textBoxModel, drawingInfo);
        } catch (IllegalArgumentException iae) {
            log.warn("Cannot recalculate common text coordinates.", iae);
            return;
        }

        // The handle sits left of offsetX with a further 10 px gap and is centred vertically on
        // offsetY. For example, width 1 and offset (200, 80) give a 6x6 square at (184, 77),
        // filled in the active colour.
        g.fillRect(drawCoords.getOffsetX() - squareSize - 10, drawCoords.getOffsetY() - squareSize / 2, squareSize, squareSize);
        g.setColor(model.getColor());
        // Outer text lines start 4 px right of offsetX, and the block is centred vertically on
        // offsetY by subtracting half its height.
        g.drawStrings(textBoxModel.getTextSplit(),
                drawCoords.getOffsetX() + deltaBetweenSquareAndText,
                drawCoords.getOffsetY() - textBoxModel.getHeight() / 2);

        // Arrow vertices come from the inner text size around the note's pixel anchor and are
        // computed before the tooltip changes the font. They are filled last, in the model colour
        // that the tooltip helper restores.
        ArrowMarker arrowMarker = model.getText().getArrowMarker();
        int[] xPoints = arrowMarker.calculateXCoordinates(textModel.getWidth(), commonTextNote.getX(), 5);
        int[] yPoints = arrowMarker.calculateYCoordinates(textModel.getHeight(), commonTextNote.getY(), 5);
        if (model.getText().isShowAsIcon()) {
            buildTooltipForShowAsIconOption(g, model, textModel, textBoxModel, drawCoords, arrowMarker);
        }

        g.fillPolygon(xPoints, yPoints);
    }

    /**
     * Hit test in two stages: first the handle square, sized as in paintActive but placed relative
     * to the note's anchor, then the activation rectangle around the text. With width 1 and anchor
     * (200, 80), the square is 6x6 starting at (194, 77).
     */
    @Override
    public boolean isPointOver(int x, int y, TimeAxisConverter timeConverter, PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider) {
        TextNote commonTextNote = TextNotePainter.getTextNote(getModel(), timeConverter, priceConverter, priceProvider);
        if (commonTextNote == null) {
            return false;
        }

        int peakedRect = (4 + 2 * getModel().getLineStyle().getWidth());
        int rectX = commonTextNote.getX() - peakedRect;
        int rectY = commonTextNote.getY() - peakedRect / 2;

        if (DrawingsPointOverUtils.isPointOverRectangle(x, y, rectX, rectY, peakedRect, peakedRect)) {
            return true;
        }

        DrawingMarkerStyle markerStyle = getModel().getPoint().getMarkerStyle();
        int borderShift = getModel().getLineStyle().getWidth() * 2;
        // The marker widens the zone only on the left, and only when its style is not NO. With
        // width 1, the border shift is 2 and the marker shift is 4, so the left edge is 6 px left
        // of the anchor.
        int markerShift = markerStyle == DrawingMarkerStyle.NO ? 0 : borderShift * 2;

        TextModel text = getModel().getText();
        ArrowMarker arrowMarker = text.getArrowMarker();
        int westNorthPointX = commonTextNote.getX() - borderShift - markerShift;
        // The top edge lies half the text height plus the border above the anchor, so the zone is
        // centred vertically on it; the 2L keeps the subtraction in long arithmetic before the
        // cast.
        int westNorthPointY = (int) (commonTextNote.getY() - (borderShift + text.getHeight() / 2L));

        // The arrow marker may move the corner, depending on the show-as-icon flag and on the
        // inner versus full text size.
        westNorthPointX = arrowMarker.applyArrowOffsetX(text.isShowAsIcon(), westNorthPointX, text.getInnerTextWidth(), text.getWidth());
        westNorthPointY = arrowMarker.applyArrowOffsetY(text.isShowAsIcon(), westNorthPointY, text.getInnerTextHeight(), text.getHeight());

        // Width and height are summed as long values, adding the style offsets and the border on
        // both sides; the arrow marker then adjusts each of them.
        long activationAreaWidth = text.getWidth() + STYLES.TEXT_NOTE_ACTIVATION_ZONE_WIDTH_OFFSET + borderShift * 2L + markerShift;
        long activationAreaHeight = text.getHeight() + STYLES.TEXT_NOTE_ACTIVATION_ZONE_HEIGHT_OFFSET + borderShift * 2L;
        activationAreaWidth = arrowMarker.applyArrowOffsetWidth(activationAreaWidth);
        activationAreaHeight = arrowMarker.applyArrowOffsetHeight(activationAreaHeight);

        return DrawingsPointOverUtils.isPointOverRectangle(x, y, westNorthPointX, westNorthPointY, activationAreaWidth, activationAreaHeight);
    }

    /**
     * The initialization panel receives both the model's text and the model itself.
     */
    @Override
    public JComponent createInitializePanel() {
        TextNoteModel model = getModel();
        return new TextInitPanel(model.getText(), model);
    }

    @Override
    protected Component createStylePanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        TextNoteModel model = getModel();
        return new TextStylePanel(settingsFactory, model);
    }

    /**
     * A text note has a single point, so the coordinates panel gets one entry without a number.
     */
    @Override
    protected Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        TextNoteModel model = getModel();
        return settingsFactory.createDrawingCoordinatesPanel()
                .point(model.getPoint())
                .view();
    }

    /**
     * Uses the same rectangle as the activation zone in isPointOver, but without the style offsets
     * or arrow adjustments. The long sums are narrowed to int for the AWT rectangle.
     */
    @Override
    protected Rectangle getBounds(TimeAxisConverter timeConverter, PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider) {
        TextNote textNote = TextNotePainter.getTextNote(getModel(), timeConverter, priceConverter, priceProvider);
        if (textNote == null) {
            return null;
        }

        DrawingMarkerStyle markerStyle = getModel().getPoint().getMarkerStyle();
        int borderThickness = getModel().getLineStyle().getWidth() * 2;
        int markerStyleSize = markerStyle == DrawingMarkerStyle.NO ? 0 : borderThickness * 2;

        TextModel text = getModel().getText();

        int westNorthPointX = textNote.getX() - borderThickness - markerStyleSize;
        int westNorthPointY = (int) (textNote.getY() - (borderThickness + text.getHeight() / 2));

        int activationAreaWidth = (int) (text.getWidth() + borderThickness * 2L + markerStyleSize);
        int activationAreaHeight = (int) (text.getHeight() + borderThickness * 2L);

        return new Rectangle(westNorthPointX, westNorthPointY, activationAreaWidth, activationAreaHeight);
    }

    /**
     * Draws the inner text again, in a 12-point box placed next to the outer text. The background
     * is filled before the outline so the border stays on top, and the text is inset by the
     * padding from the left edge. On exit the colour is reset to the model colour and the original
     * font restored, which paintActive relies on when it fills the arrow polygon next.
     */
    private static void buildTooltipForShowAsIconOption(ChartCanvas g, Colorable model, TextSplitModel textModel, TextSplitModel textBoxModel,
                                                        CommonTextCoordinates drawCoords, ArrowMarker arrowMarker) {
        ChartFont initialFont = g.getFont();
        ChartFontStyle style = initialFont.getStyle();
        ChartFont chartFont = new ChartFont(TOOLTIP_FONT_SIZE, style);
        g.setFont(chartFont);

        // The inner text is split again with the tooltip font, so the box is sized from
        // measurements in that font.
        TextSplitModel tooltipTextModel = new TextSplitModel(textModel, g);

        int x = getTooltipXCoord(textBoxModel, drawCoords, arrowMarker);
        int y = getTooltipYCoord(textBoxModel, drawCoords);
        ChartRectangle rect = buildTooltipRectangle(tooltipTextModel, x, y);
        Theme currentTheme = ThemeLoader.getCurrentTheme();

        g.setColor(currentTheme.getTextNoteTooltipBackgroundColor());
        g.fill(rect);
        g.setColor(currentTheme.getTextNoteTooltipForegroundColor());
        g.draw(rect);
        g.drawStrings(tooltipTextModel.getTextSplit(), x + STYLES.TEXT_NOTE_TOOLTIP_PADDING, y);

        g.setColor(model.getColor());
        g.setFont(initialFont);
    }

    /**
     * The box starts 1 px above y and is padded on both sides horizontally but only once
     * vertically. With padding p and a 50x14 text, it is (50 + 2p) by (14 + p).
     */
    private static ChartRectangle buildTooltipRectangle(TextSplitModel tooltipTextModel, int x, int y) {
        return new ChartRectangle(x, y - 1,
                    tooltipTextModel.getWidth() + 2 * STYLES.TEXT_NOTE_TOOLTIP_PADDING,
                    tooltipTextModel.getHeight() + STYLES.TEXT_NOTE_TOOLTIP_PADDING);
    }

    /**
     * By default the tooltip starts 16 px plus the padding left of offsetX (5*4 - 4 = 16). For the
     * DOWN arrow it moves right of the outer text instead: past its width, plus 4 px and three
     * paddings.
     */
    private static int getTooltipXCoord(TextSplitModel textBoxModel, CommonTextCoordinates drawCoords, ArrowMarker arrowMarker) {
        int deltaBetweenSquareAndText = 4;
        int x = drawCoords.getOffsetX() - 5*deltaBetweenSquareAndText + deltaBetweenSquareAndText - STYLES.TEXT_NOTE_TOOLTIP_PADDING;

        if (ArrowMarker.DOWN == arrowMarker) {
            x = drawCoords.getOffsetX() + textBoxModel.getWidth() + deltaBetweenSquareAndText + 3*STYLES.TEXT_NOTE_TOOLTIP_PADDING;
        }

        return x;
    }

    /**
     * The tooltip's y is half the outer text height below offsetY, the opposite side from where
     * paintActive starts the vertically centred outer text.
     */
    private static int getTooltipYCoord(TextSplitModel textBoxModel, CommonTextCoordinates drawCoords) {
        return drawCoords.getOffsetY() + textBoxModel.getHeight() / 2;
    }
}
