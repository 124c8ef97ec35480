/*
 * Interactive Swing behaviour for an oval drawing defined by three model points: the first and
 * second set the main axis of the ellipse, and the third sets its extent across that axis. Each
 * method shown here recomputes pixel geometry from a model via OvalPainter.getOvalParameters, so
 * no screen geometry is kept between calls. A drag either moves one handle or shifts the whole
 * shape, and moving an end of the main axis also re-places the third point so that its distance
 * and side are kept. Hit testing, bounds and active painting all use the same rotated-ellipse
 * geometry, and two settings panels expose style and point coordinates.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.OvalParameters;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartShape;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.OvalModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.impl.OvalPainter;
import com.fenvetro.dxchartpro.drawing.settings.SettingComponent;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.utils.ChartConverter;
import com.fenvetro.dxchartpro.utils.ChartMath;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class SwingOval extends SwingTunableDrawing<OvalModel, OvalPainter> implements InternalActivatableDrawing<OvalModel> {

    public SwingOval(OvalModel model, DrawingMarkerPainter drawingMarkerPainter) {
        super(new OvalPainter(model, drawingMarkerPainter));
    }

    /**
     * Handle tests use the geometry of initialModel, the shape as it was when the drag began, and
     * startPoint, so the grabbed handle stays the same for the whole drag while update gives the
     * new position. Handles are tested in the order first, second, third, so where two overlap the
     * first wins. A press on none of them shifts all points by the offset from startPoint to
     * endPoint.
     */
    @Override
    public void dragByMouse(Point startPoint, final Point endPoint, Point update, OvalModel initialModel, TimeAxisConverter timeAxisConverter,
        PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider)
    {
        final long newTime = timeAxisConverter.convertPixelsToTime(update.x);
        final double newPrice = ChartConverter.convertPixelsToPrice(update.y, priceAxisConverter, referencePriceProvider);

        final OvalParameters params = OvalPainter.getOvalParameters(initialModel, timeAxisConverter, priceAxisConverter, referencePriceProvider);

        if (isOverActivePoint(params.getX1(), params.getY1(), startPoint)) {
            setPoint(0, newTime, newPrice);
            // Moving an end of the main axis turns and moves that axis, so the third point is
            // re-placed at right angles to the new axis, at its old distance from the centre.
            updateSecondaryAxis(initialModel, getModel(), timeAxisConverter, priceAxisConverter, referencePriceProvider);
        } else if (isOverActivePoint(params.getX2(), params.getY2(), startPoint)) {
            setPoint(1, newTime, newPrice);
            updateSecondaryAxis(initialModel, getModel(), timeAxisConverter, priceAxisConverter, referencePriceProvider);
        } else if (isOverActivePoint(params.getX3Corrected(), params.getY3Corrected(), startPoint)) {
            // The third point moves alone, and the main axis is left unchanged.
            setPoint(2, newTime, newPrice);
        } else {
            SwingCommonPainterUtils.shiftPoints(delegate, params, startPoint, endPoint, timeAxisConverter, priceAxisConverter, referencePriceProvider);
        }
    }

    /**
     * The outline uses the model's own colour while settings are open and the theme's active
     * colour otherwise. Each guard returns early: invalid centre or third-point pixels suppress
     * both axis lines and all handles, and invalid ends of the main axis suppress all handles.
     */
    @Override
    public void paintActive(ChartCanvas g, ChartData<?> data, com.fenvetro.dxchartpro.base.DrawingInfo info) {
        OvalModel model = getModel();

        delegate.paintHighlight(g, data, info);

        final OvalParameters ovalParams = OvalPainter.getOvalParameters(model, info);

        final LineStyle lineStyle = model.getLineStyle();
        int paneDrawingsWidth = lineStyle.getWidth();
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), paneDrawingsWidth);

        final ChartColor activeDrawingColor = ThemeLoader.getCurrentTheme().getActiveDrawingColor();

        final ChartShape oval = OvalPainter.getOval(g, ovalParams);

        g.setColor(info.isSettingsOpened() ? model.getColor() : activeDrawingColor);
        g.draw(oval);

        if (!ChartConverter.isValidDoubles(ovalParams.getXCenter(), ovalParams.getYCenter(), ovalParams.getX3Corrected(), ovalParams.getY3Corrected())) {
            return;
        }
        g.drawLine(
            ChartMath.roundToInt(ovalParams.getXCenter()), ChartMath.roundToInt(ovalParams.getYCenter()),
            ChartMath.roundToInt(ovalParams.getX3Corrected()), ChartMath.roundToInt(ovalParams.getY3Corrected()));

        if (!ChartConverter.isValidDoubles(ovalParams.getX1(), ovalParams.getY1(), ovalParams.getX2(), ovalParams.getY2())) {
            return;
        }
        g.drawLine(
            ChartMath.roundToInt(ovalParams.getX1()), ChartMath.roundToInt(ovalParams.getY1()),
            ChartMath.roundToInt(ovalParams.getX2()), ChartMath.roundToInt(ovalParams.getY2()));

        // Handles always use the theme's active colour, even while settings are open.
        g.setColor(activeDrawingColor);

        drawActivePoint(g, ovalParams.getX1(), ovalParams.getY1(), ACTIVE_POINT_SIZE);
        drawActivePoint(g, ovalParams.getX2(), ovalParams.getY2(), ACTIVE_POINT_SIZE);
        // The third handle is checked against the raw third point, although it is drawn at the
        // corrected position.
        if (!ChartConverter.isValidDoubles(ovalParams.getX3(), ovalParams.getY3())) {
            return;
        }
        drawActivePoint(g, ovalParams.getX3Corrected(), ovalParams.getY3Corrected(), ACTIVE_POINT_SIZE);
    }

    /**
     * A press on any of the three handles counts as a hit first. Otherwise the hit area is a band
     * around the rotated outline, or the whole filled area when the background is enabled.
     */
    @Override
    public boolean isPointOver(int x, int y, TimeAxisConverter timeAxisConverter,
        PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider)
    {
        OvalParameters ovalParams = OvalPainter.getOvalParameters(
                getModel(), timeAxisConverter, priceAxisConverter, referencePriceProvider);

        if (isOverActivePoint(ovalParams.getX1(), ovalParams.getY1(), ACTIVE_POINT_SIZE, x, y)) {
            return true;
        }
        if (isOverActivePoint(ovalParams.getX2(), ovalParams.getY2(), ACTIVE_POINT_SIZE, x, y)) {
            return true;
        }

        if (isOverActivePoint(ovalParams.getX3Corrected(), ovalParams.getY3Corrected(), ACTIVE_POINT_SIZE, x, y)) {
            return true;
        }

        // The ellipse is built around the origin so that the scale below grows it about its own
        // centre. Transforms concatenated onto the matrix act on the shape in reverse order:
        // scale, then rotate, then translate.
        Shape innerEllipse = new Ellipse2D.Double(-ovalParams.getWidth() / 2, -ovalParams.getHeight() / 2, ovalParams.getWidth(), ovalParams.getHeight());

        // clickable area is a ellipse formed by outer boundary of stroke
        AffineTransform outerClickableAreaMatrix = AffineTransform.getTranslateInstance(ovalParams.getXCenter(), ovalParams.getYCenter());
        outerClickableAreaMatrix.rotate(ovalParams.getAngle());
        // Scaling width w by 1 + 10/w gives w + 10, which is 5 pixels beyond the outline on each
        // side. For w = 100 the factor is 1.1 and the width becomes 110.
        outerClickableAreaMatrix.scale(1 + 10.0 / ovalParams.getWidth(), 1 + 10.0 / ovalParams.getHeight());
        Shape outerClickableArea = outerClickableAreaMatrix.createTransformedShape(innerEllipse);

        // If user clicks within outer circle
        if (outerClickableArea.contains(x , y)) {

            if (getModel().getBackground().isEnabled()) {
                return true; // no need to check inner circle
            }

            // clickable area is a ellipse formed by inner boundary of stroke
            AffineTransform innerClickableAreaMatrix = AffineTransform.getTranslateInstance(ovalParams.getXCenter(), ovalParams.getYCenter());
            innerClickableAreaMatrix.rotate(ovalParams.getAngle());
            // The inner ellipse shrinks by the same 5 pixels per side, so w = 100 gives 90. With
            // no background, only the ring between the two ellipses counts as a hit.
            innerClickableAreaMatrix.scale(1 - 10.0 / ovalParams.getWidth(), 1 - 10.0 / ovalParams.getHeight());
            Shape innerClickableArea = innerClickableAreaMatrix.createTransformedShape(innerEllipse);

            // If user clicks outside inner circle
            if (!innerClickableArea.contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the integer bounding rectangle of the bare rotated ellipse, with no stroke or
     * hit-band margin added.
     */
    @Override
    protected Rectangle getBounds(TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider) {
        OvalParameters ovalParams = OvalPainter.getOvalParameters(getModel(), timeAxisConverter, priceAxisConverter, referencePriceProvider);

        Shape innerEllipse = new Ellipse2D.Double(-ovalParams.getWidth() / 2, -ovalParams.getHeight() / 2, ovalParams.getWidth(), ovalParams.getHeight());

        AffineTransform rotateMatrix = AffineTransform.getTranslateInstance(ovalParams.getXCenter(), ovalParams.getYCenter());
        rotateMatrix.rotate(ovalParams.getAngle());
        Shape rotatedEllipse = rotateMatrix.createTransformedShape(innerEllipse);

        return rotatedEllipse.getBounds();
    }

    /**
     * Builds a single GridBag column with line style on top and background settings below. The
     * 20-pixel top inset is set before the second add so that it applies only to the background
     * row.
     */
    @Override
    protected Component createStylePanel(DrawingsSettingsFactory<JComponent> styleFactory) {
        final OvalModel model = getModel();
        final JPanel stylePanel = new JPanel(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 1;
        c.gridx = 0;

        stylePanel.add(styleFactory.createLineStyleSettingsPanel(model.getLineStyle(), model), c);

        c.insets.top = 20;
        SettingComponent<JComponent> backgroundSettings =  styleFactory.createBackgroundSetting(model.getBackground());
        stylePanel.add(backgroundSettings.getView(), c);

        final JPanel styleContainerPanel = new JPanel(new GridLayout());
        styleContainerPanel.add(stylePanel);

        return stylePanel;
    }

    /**
     * Lists all three points, numbered 1 to 3 in model order.
     */
    @Override
    protected Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> styleFactory) {
        final OvalModel model = getModel();
        return styleFactory.createDrawingCoordinatesPanel()
                .point(model.getFirstPoint(), 1)
                .point(model.getSecondPoint(), 2)
                .point(model.getThirdPoint(), 3)
                .view();
    }

    /**
     * Places the third point at right angles to the new first-to-second axis. It keeps the pixel
     * distance the old third point had from the old centre, and it stays on the same side: smaller
     * or larger y, or smaller or larger x when the axis is vertical. Nothing changes when the new
     * ends don't convert to valid pixels.
     */
    private void updateSecondaryAxis(OvalModel prevModel, OvalModel model, TimeAxisConverter timeAxisConverter,
        PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider)
    {
        OvalParameters p = OvalPainter.getOvalParameters(prevModel, timeAxisConverter, priceAxisConverter, referencePriceProvider);

        final double x1c = ChartConverter.convertTimeToPixelsAsDouble(model.getFirstPoint(), timeAxisConverter);
        final double y1c = ChartConverter.convertPriceToPixelsAsDouble(model.getFirstPoint(), priceAxisConverter, referencePriceProvider);
        final double x2c = ChartConverter.convertTimeToPixelsAsDouble(model.getSecondPoint(), timeAxisConverter);
        final double y2c = ChartConverter.convertPriceToPixelsAsDouble(model.getSecondPoint(), priceAxisConverter, referencePriceProvider);

        if (!ChartConverter.isValidDoubles(x1c, y1c, x2c, y2c)) {
            return;
        }

        // This is the old distance from centre to corrected third point in pixels, the length that
        // is kept.
        double l3ci = Math.sqrt(((p.getX3Corrected() - p.getXCenter()) * (p.getX3Corrected() - p.getXCenter()) +
            (p.getY3Corrected() - p.getYCenter()) * (p.getY3Corrected() - p.getYCenter())));

        double xcc = (x1c + x2c) / 2;
        double ycc = (y1c + y2c) / 2;

        double x3u, y3u;
        // A vertical axis would divide by zero in the general branch. Here the point goes to
        // smaller x when the old point had a smaller y than the centre, and to larger x otherwise.
        if (x2c == x1c) {
            x3u = p.getYCenter() > p.getY3Corrected() ? xcc - l3ci : xcc + l3ci;
            y3u = ycc;
        } else {
            // For ends (0,0) and (40,30): l12c = 50 and the centre is (20,15). With l3ci = 10 and
            // the old point at a smaller y, y3u = 15 - 40*10/50 = 7 and x3u = 20 + 8*30/40 = 26.
            // That gives an offset of (6,-8), of length 10 and at right angles to (40,30).
            double l12c = Math.sqrt((x1c - x2c) * (x1c - x2c) + (y1c - y2c) * (y1c - y2c));
            y3u = p.getYCenter() > p.getY3Corrected()
                    ? ycc - Math.abs(x2c - x1c) * l3ci * 1 / l12c
                    : ycc + Math.abs(x2c - x1c) * l3ci * 1 / l12c;
            x3u = xcc - (y3u - ycc) * (y2c - y1c) / (x2c - x1c);
        }
        // Pixels are converted back to time and price because the model stores chart coordinates.
        setPoint(2, timeAxisConverter.convertPixelsToTime(x3u), ChartConverter.convertPixelsToPrice(y3u, priceAxisConverter, referencePriceProvider));
    }
}
