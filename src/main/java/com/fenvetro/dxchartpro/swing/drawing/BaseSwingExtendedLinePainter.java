/*
 * Paints and edits a two-point line drawing in Swing by asking the wrapped core painter for line
 * geometry. It builds two lines from it: the segment between the model's two points, and that line
 * extended and sized to the canvas. The active state is painted as description text, then square
 * markers at both ends turned to the line's angle, then the extended line in the model's line
 * style. The same segment drives hit-testing and dragging, where one endpoint or the whole line
 * moves. Settings panels are built from the model's line style and points, and subclasses can hide
 * marker-style or extension options or paint text below the line.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartFont;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.base.BaseExtendedLineModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.impl.BaseExtendedLinePainter;
import com.fenvetro.dxchartpro.drawing.impl.CommonPainterUtils;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.swing.HostSpecificationReference;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.utils.ChartConverter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Swing painter for extended line base drawings.
 *
 * @param <M> Type of model for painter.
 * @param <P> Type of real painter.
 */
public abstract class BaseSwingExtendedLinePainter<M extends BaseExtendedLineModel,
    P extends BaseExtendedLinePainter<M, P>> extends SwingTunableDrawing<M, P> implements InternalActivatableDrawing<M>
{
    /**
     * Text placement codes for the protected paintActive overload; any value other than
     * TEXT_POSITION_BELOW leaves the text on the segment itself.
     */
    public static final int TEXT_POSITION_ABOVE = 0;
    public static final int TEXT_POSITION_BELOW = 1;
    /**
     * Quarter turn in radians, used to turn the line's direction into its perpendicular when text
     * is shifted below.
     */
    private static final double PI_DIV_2 = Math.PI / 2;

    /**
     * The core painter is kept by the superclass as delegate and later cast to
     * BaseExtendedLinePainter to get line geometry.
     */
    protected BaseSwingExtendedLinePainter(P delegate) {
        super(delegate);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void paintActive(ChartCanvas g, ChartData<?> data, com.fenvetro.dxchartpro.base.DrawingInfo info) {
        // Without a chosen position the description is placed above the line.
        paintActive(g, data, info, TEXT_POSITION_ABOVE);
    }

    /**
     * Paints the active drawing with its description, markers and extended line.
     *
     * @param textPosition the text can be painted above or below the line.
     */
    protected void paintActive(ChartCanvas g, ChartData<?> data, com.fenvetro.dxchartpro.base.DrawingInfo info,
        int textPosition)
    {
        PriceAxisConverter priceConverter = info.getPriceAxisConverter();
        TimeAxisConverter timeConverter = info.getTimeAxisConverter();
        ChartLine line = ((BaseExtendedLinePainter<M, P>)delegate)
            .getLine(getModel(), timeConverter, priceConverter, info.getReferencePriceProvider());
        // An invalid segment stops painting before anything is drawn, so neither text nor markers
        // appear.
        if (!line.isValid()) {
            return;
        }
        LineStyle lineStyle = getModel().getLineStyle();
        int lineWidth = lineStyle.getWidth();
        // Marker side grows with line width: width 1 gives 6 px, width 3 gives 10 px.
        int markerSize = getMarkerSize();

        ChartColor activeColor = ThemeLoader.getCurrentTheme().getActiveDrawingColor();
        g.setColor(activeColor);
        String dateTimePattern = HostSpecificationReference.getDateTimePattern();
        String description = getDescription(true, info.getPriceFormatter(), dateTimePattern);
        ChartLine textLine = getTextLine(g, line, description, textPosition);
        CommonPainterUtils.paintText(g, textLine, description, lineWidth);

        // The active color is set again so the markers do not depend on the canvas state paintText
        // leaves.
        g.setColor(activeColor);
        // Both markers use the segment's angle, so their squares sit aligned with the line.
        double angle = CommonPainterUtils.calculateAngle(line);
        paintActiveMarker(g, angle, line.nearX1(), line.nearY1(), markerSize);
        paintActiveMarker(g, angle, line.nearX2(), line.nearY2(), markerSize);

        // The extended line is sized to the canvas; if it is invalid, text and markers stay
        // painted but no line is drawn.
        ChartLine extLine = ((BaseExtendedLinePainter<M, P>)delegate)
            .getExtendedLine(getModel(), timeConverter, priceConverter, info.getReferencePriceProvider(),
                g.getWidth(), g.getHeight());
        if (!extLine.isValid()) {
            return;
        }
        // While the settings dialog is open the line shows the model's own color instead of the
        // theme's active color.
        g.setColor(info.isSettingsOpened() ? getModel().getColor() : activeColor);
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineWidth);
        CommonPainterUtils.drawLine(g, extLine);
    }

    /**
     * Return the line where the description will be painted.
     * For the position below, the line is shifted perpendicularly by the text height plus the marker size.
     */
    private ChartLine getTextLine(ChartCanvas g, ChartLine line, String description, int textPosition) {
        // Only the below position shifts the line; every other value returns the segment
        // unchanged.
        if (textPosition == TEXT_POSITION_BELOW) {
            double angle = CommonPainterUtils.calculateAngle(line);
            // Negative angles are moved up by a full turn so the quadrant check below works on
            // values from zero upward.
            if (angle < 0) {
                angle += 2 * Math.PI;
            }
            ChartFont font = g.getFont();
            // The shift distance is the description's text height plus the marker size, so the
            // text clears the markers.
            int lineHeight = CommonPainterUtils.getTextHeight(description, font.toString(), 0, font.getSize()) +
                getMarkerSize();

            // Offset along the direction angle minus a quarter turn; for a horizontal line with
            // angle 0 and distance 20, cos gives about 0 and sin gives -1, so dx 0 and dy -20.
            int dx = (int) (lineHeight * Math.cos(angle - PI_DIV_2));
            int dy = (int) (lineHeight * Math.sin(angle - PI_DIV_2));

            // Angles from 0 to a quarter turn have their offset reversed: the example above
            // becomes dy +20, the same as a line at angle pi, whose offset is already dx 0, dy
            // +20.
            if (angle >= 0 && angle <= PI_DIV_2) {
                dx = -dx;
                dy = -dy;
            }
            // Both ends move by the same offset, so the text line stays parallel to the segment.
            return new ChartLine(line.getX1() + dx, line.getY1() + dy, line.getX2() + dx, line.getY2() + dy);
        }
        return line;
    }

    /**
     * Paint active marker rotated at given angle of given size.
     */
    public static void paintActiveMarker(ChartCanvas g, double angle, int x, int y, int size) {
        // Rotating about the marker's center and back again leaves the canvas transform as it was;
        // with integer halving, size 7 gives half 3 and a square from x-3 spanning 7 px.
        g.rotate(angle, x, y);
        int half = size / 2;
        g.fillRect(x - half, y - half, size, size);
        g.rotate(-angle, x, y);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dragByMouse(Point startDrag, Point currentDrag, Point scanPoint, M initialModel,
        TimeAxisConverter timeConverter, PriceAxisConverter priceConverter, ReferencePriceProvider refPriceProvider)
    {
        long x = ChartConverter.convertPixelsToTime(scanPoint.x, timeConverter);
        double y = ChartConverter.convertPixelsToPrice(scanPoint.y, priceConverter, refPriceProvider);
        // A drag starting within 5 px of the initial first point moves only that point to the scan
        // point; the first point wins if both ends are that close.
        if (startDrag.distance(SwingCommonPainterUtils.toPoint(initialModel.getFirstPoint(), timeConverter, priceConverter, refPriceProvider)) < 5) {
            setPoint(0, x, y);
        } else if (startDrag.distance(SwingCommonPainterUtils.toPoint(initialModel.getSecondPoint(), timeConverter, priceConverter, refPriceProvider)) < 5) {
            setPoint(1, x, y);
        } else {
            // Away from both ends the whole line is moved, starting from the initial model's
            // segment and the drag's start and current positions.
            ChartLine line = ((BaseExtendedLinePainter<M, P>)delegate)
                .getLine(initialModel, timeConverter, priceConverter, refPriceProvider);
            SwingCommonPainterUtils.dragByMouse(startDrag, currentDrag, line, getModel().getFirstPoint(),
                getModel().getSecondPoint(), timeConverter, priceConverter, refPriceProvider);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isPointOver(int x, int y, TimeAxisConverter timeConverter, PriceAxisConverter priceConverter,
        ReferencePriceProvider refPriceProvider)
    {
        ChartLine line = ((BaseExtendedLinePainter<M, P>)delegate).getLine(getModel(), timeConverter, priceConverter,
            refPriceProvider);
        // An invalid segment is never hit.
        if (line.isValid()) {
            // Hit if on the segment, or on a ray past an extended end pointing away from the other
            // end; for points (10,10) and (30,10) the first ray starts at (10,10) with direction
            // (-20,0).
            return DrawingsPointOverUtils.isPointOverLine(x, y, line) ||
                getModel().getFirstPoint().isExtended() && DrawingsPointOverUtils.isPointOverRay(
                line.getX1(), line.getY1(), line.getX1() - line.getX2(), line.getY1() - line.getY2(), x, y) ||
                getModel().getSecondPoint().isExtended() && DrawingsPointOverUtils.isPointOverRay(
                line.getX2(), line.getY2(), line.getX2() - line.getX1(), line.getY2() - line.getY1(), x, y);
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Component createStylePanel(DrawingsSettingsFactory<JComponent> uiFactory) {
        M drwModel = getModel();
        // -- construct panel itself
        Container res = new JPanel();
        // Rows stack vertically, and horizontal glue in each row pushes its content to the left.
        res.setLayout(new BoxLayout(res, BoxLayout.Y_AXIS));
        // -- Line style
        Box hLineBox = Box.createHorizontalBox();
        hLineBox.add(uiFactory.createLineStyleSettingsPanel(drwModel.getLineStyle(), drwModel));
        hLineBox.add(Box.createHorizontalGlue());
        res.add(hLineBox);
        // -- empty space between rows
        res.add(Box.createVerticalStrut(25));
        // -- Points
        Box hPseudoLinesBox = Box.createHorizontalBox();
        hPseudoLinesBox.add(uiFactory
            .createDrawingPointSettingsPanel(drwModel.getFirstPoint(), drwModel.getSecondPoint(),
                hasMarkerStyleSettings(), hasPointExtendedSettings()));
        hPseudoLinesBox.add(Box.createHorizontalGlue());
        res.add(hPseudoLinesBox);
        return res;
    }

    /**
     * Subclasses return false to hide marker style options in the points row.
     */
    protected boolean hasMarkerStyleSettings() {
        return true;
    }

    /**
     * Subclasses return false to hide the extension options in the points row.
     */
    protected boolean hasPointExtendedSettings() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> uiFactory) {
        M drwModel = getModel();
        // The two points are listed with the numbers 1 and 2.
        return uiFactory.createDrawingCoordinatesPanel()
            .point(drwModel.getFirstPoint(), 1)
            .point(drwModel.getSecondPoint(), 2)
            .view();
    }

    private int getMarkerSize() {
        int width = getModel().getLineStyle().getWidth();
        return 2 * width + 4;
    }

}
