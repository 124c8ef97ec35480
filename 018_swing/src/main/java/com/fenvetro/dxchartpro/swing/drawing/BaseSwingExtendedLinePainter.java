/*
 * Paints and edits a two-point line drawing whose ends can be extended, as a Swing drawing that
 * hands the geometry to a delegate painter. When the drawing is active, the delegate turns the
 * model into a screen line. The description text is drawn first, then the line extended to the
 * canvas bounds, then a rotated square marker at each end. A mouse drag moves whichever end point
 * lies within 5 pixels of the press, or else the whole line. Hit testing covers the segment plus a
 * ray past each extended end, and the settings dialog gets a line-style row and a point row.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartFont;
import com.fenvetro.dxchartpro.drawing.BaseExtendedLineModel;
import com.fenvetro.dxchartpro.drawing.BaseTwoPointsLineModel;
import com.fenvetro.dxchartpro.drawing.LineStyle;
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
import java.awt.Point;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class BaseSwingExtendedLinePainter<M extends BaseExtendedLineModel, P extends BaseExtendedLinePainter<M, P>>
    extends SwingTunableDrawing<M, P>
    implements InternalActivatableDrawing<M>
{
    /**
     * Any value other than TEXT_POSITION_BELOW leaves the text on the line itself, as getTextLine
     * shows.
     */
    public static final int TEXT_POSITION_ABOVE = 0;
    public static final int TEXT_POSITION_BELOW = 1;
    private static final double PI_DIV_2 = Math.PI / 2;

    protected BaseSwingExtendedLinePainter(P delegate) {
        super(delegate);
    }

    @Override
    public void paintActive(ChartCanvas g, ChartData<?> data, com.fenvetro.dxchartpro.base.DrawingInfo info) {
        // The public entry point always places the text above the line; subclasses choose another
        // position through the protected overload.
        paintActive(g, data, info, TEXT_POSITION_ABOVE);
    }

    protected void paintActive(ChartCanvas g, ChartData<?> data, com.fenvetro.dxchartpro.base.DrawingInfo info,
                               int textPosition) {
        PriceAxisConverter priceAxisConverter = info.getPriceAxisConverter();
        TimeAxisConverter timeAxisConverter = info.getTimeAxisConverter();
        ChartLine line = delegate.getLine((BaseTwoPointsLineModel) getModel(), timeAxisConverter, priceAxisConverter,
            info.getReferencePriceProvider());
        // An invalid screen line means nothing is drawn, not even the text.
        if (!line.isValid()) {
            return;
        }
        LineStyle lineStyle = getModel().getLineStyle();
        int width = lineStyle.getWidth();
        int markerSize = getMarkerSize();
        ChartColor activeColor = ThemeLoader.getCurrentTheme().getActiveDrawingColor();
        g.setColor(activeColor);
        String pattern = HostSpecificationReference
            .getSpecification()
            .getDateTimePatternProvider()
            .getDateTimePattern();
        final String text = getDescription(true, info.getPriceFormatter(), pattern);
        // The text is drawn before the extended line is checked, so it still shows when only the
        // extended line is invalid.
        CommonPainterUtils.paintText(g, getTextLine(g, line, text, textPosition), text, width);
        // The extended line depends on the canvas width and height, so it is computed separately
        // from the segment between the two points.
        ChartLine extendedLine = delegate.getExtendedLine((BaseTwoPointsLineModel) getModel(), timeAxisConverter,
            priceAxisConverter, info.getReferencePriceProvider(), g.getWidth(), g.getHeight());
        if (!extendedLine.isValid()) {
            return;
        }
        // While the settings dialog is open, the line shows its own model color so edits are
        // visible; otherwise it uses the active color, which is set again afterwards for the
        // markers.
        g.setColor(info.isSettingsOpened() ? getModel().getColor() : activeColor);
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), width);
        CommonPainterUtils.drawLine(g, extendedLine);
        g.setColor(activeColor);
        // Both markers use the segment's angle, so their squares stay aligned with the line.
        double angle = CommonPainterUtils.calculateAngle(line);
        paintActiveMarker(g, angle, line.nearX1(), line.nearY1(), markerSize);
        paintActiveMarker(g, angle, line.nearX2(), line.nearY2(), markerSize);
    }

    /**
     * Returns the line the text is laid along: the original line for the above position, or, for
     * the below position, a copy moved at right angles to the line by the text height plus the
     * marker size.
     */
    private ChartLine getTextLine(ChartCanvas g, ChartLine defaultLine, String text, int position) {
        if (position == TEXT_POSITION_BELOW) {
            // calculate angle value [0; 2PI)
            double angle = CommonPainterUtils.calculateAngle(defaultLine);
            // A negative angle is moved up by a full turn so the range test below sees values in
            // [0, 2PI).
            if (angle < 0) {
                angle += Math.PI * 2;
            }

            ChartFont font = g.getFont();
            // Example: with a line width of 1 the marker size is 6, so the text moves by its own
            // height plus 6 pixels and clears the end markers.
            int textHeight = CommonPainterUtils.getTextHeight(text, font.toString(), 0, font.getSize()) + getMarkerSize();

            // finding necessary shift of text
            int shiftX = (int) (textHeight * Math.cos(angle - PI_DIV_2));
            int shiftY = (int) (textHeight * Math.sin(angle - PI_DIV_2));

            // Worked cases, with h the shift distance: angle 0 gives a shift of (0, -h), which is
            // flipped to (0, +h); angle PI gives (0, +h) unflipped; angle PI/2 gives (h, 0),
            // flipped to (-h, 0); angle 3PI/2 gives (-h, 0). Both directions of a horizontal line
            // therefore move the text the same way.
            if (angle >= 0 && angle <= PI_DIV_2) {
                // angle within [0; PI/2]: shift goes the opposite way
                shiftX = -shiftX;
                shiftY = -shiftY;
            }

            return new ChartLine(
                defaultLine.getX1() + shiftX,
                defaultLine.getY1() + shiftY,
                defaultLine.getX2() + shiftX,
                defaultLine.getY2() + shiftY);
        } else {
            return defaultLine;
        }
    }

    public static void paintActiveMarker(ChartCanvas g, double angle, int x, int y, int width) {
        // Rotating about the marker centre before filling, and rotating back afterwards, tilts
        // only this square; without the reverse rotation all later drawing would stay rotated.
        g.rotate(angle, x, y);
        // Example: width 6 gives half 3, so the square spans x-3 to x+3; width 7 also gives half
        // 3, so the square spans x-3 to x+4.
        int half = width / 2;
        g.fillRect(x - half, y - half, width, width);
        g.rotate(-angle, x, y);
    }

    @Override
    public void dragByMouse(Point start, Point end, Point endOnMagnet, M initialModel, TimeAxisConverter timeAxisConverter,
                            PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider) {
        // The new time and price come from the magnet-snapped point, while the press point is
        // compared against the initial model's points.
        long time = ChartConverter.convertPixelsToTime(endOnMagnet.x, timeAxisConverter);
        double price = ChartConverter.convertPixelsToPrice(endOnMagnet.y, priceAxisConverter, referencePriceProvider);
        // The first point is tested before the second, so when both lie within 5 pixels of the
        // press, the first one moves.
        if (start.distance(SwingCommonPainterUtils.toPoint(initialModel.getFirstPoint(), timeAxisConverter, priceAxisConverter, referencePriceProvider)) < 5) {
            setPoint(0, time, price);
        } else if (start.distance(SwingCommonPainterUtils.toPoint(initialModel.getSecondPoint(), timeAxisConverter, priceAxisConverter, referencePriceProvider)) < 5) {
            setPoint(1, time, price);
        } else {
            // Neither end was grabbed, so the whole line moves by the mouse offset, measured on
            // the initial model's line and applied to the current model's points.
            ChartLine line = delegate.getLine(initialModel, timeAxisConverter, priceAxisConverter, referencePriceProvider);
            SwingCommonPainterUtils.dragByMouse(start, end, line, getModel().getFirstPoint(), getModel().getSecondPoint(),
                timeAxisConverter, priceAxisConverter, referencePriceProvider);
        }
    }

    @Override
    public boolean isPointOver(int x, int y, TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter,
                               ReferencePriceProvider referencePriceProvider) {
        ChartLine line = delegate.getLine((BaseTwoPointsLineModel) getModel(), timeAxisConverter, priceAxisConverter, referencePriceProvider);
        if (line.isValid()) {
            // The first ray starts at (X1, Y1) and points away from the second point, with
            // direction (X1 - X2, Y1 - Y2); the second ray is the mirror case. Each ray counts
            // only if its end point is marked extended.
            return DrawingsPointOverUtils.isPointOverLine(x, y, line) ||
                getModel().getFirstPoint().isExtended() && DrawingsPointOverUtils.isPointOverRay(line.getX1(), line.getY1(), line.getX1() - line.getX2(), line.getY1() - line.getY2(), x, y) ||
                getModel().getSecondPoint().isExtended() && DrawingsPointOverUtils.isPointOverRay(line.getX2(), line.getY2(), line.getX2() - line.getX1(), line.getY2() - line.getY1(), x, y);
        } else {
            return false;
        }
    }

    @Override
    protected Component createStylePanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        M model = getModel();
        JPanel panel = new JPanel();
        // Rows are stacked vertically; each row's horizontal glue pushes its settings panel to the
        // left, and a 25-pixel strut separates the two rows.
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        Box innerBox = Box.createHorizontalBox();
        innerBox.add(settingsFactory.createLineStyleSettingsPanel(model.getLineStyle(), model));
        innerBox.add(Box.createHorizontalGlue());
        panel.add(innerBox);
        panel.add(Box.createVerticalStrut(25));
        innerBox = Box.createHorizontalBox();
        innerBox.add(settingsFactory.createDrawingPointSettingsPanel(model.getFirstPoint(), model.getSecondPoint(),
            hasMarkerStyleSettings(), hasPointExtendedSettings()));
        innerBox.add(Box.createHorizontalGlue());
        panel.add(innerBox);
        return panel;
    }

    /**
     * Subclasses can return false here, or in hasPointExtendedSettings, to drop the marker style
     * or point extension controls from the point row.
     */
    protected boolean hasMarkerStyleSettings() {
        return true;
    }

    protected boolean hasPointExtendedSettings() {
        return true;
    }

    @Override
    protected Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        M model = getModel();
        // The two points are labelled 1 and 2 in the coordinates panel.
        return settingsFactory.createDrawingCoordinatesPanel()
            .point(model.getFirstPoint(), 1)
            .point(model.getSecondPoint(), 2)
            .view();
    }

    /**
     * Example: width 1 gives 6 and width 5 gives 14; this same size sets both the end markers and
     * the offset of text placed below the line.
     */
    private int getMarkerSize() {
        int width = getModel().getLineStyle().getWidth();
        return 2 * width + 4;
    }

}
