/*
 * Wraps a CycleBracketsPainter so that mouse gestures edit a two-point cycle-brackets model, and
 * paints the drawing's active state. The painter turns the model and axis converters into circle
 * parameters: a first and second edge x, a radius and a baseline y. Dragging, hit-testing and
 * active painting all start from these parameters. Because the circles repeat every diameter along
 * the baseline, dragging and hit-testing both walk from the base circle in steps of twice the
 * radius to reach the circle under the mouse. The settings panels expose the line style and the
 * two point times.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.CircleParameters;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartShape;
import com.fenvetro.dxchartpro.drawing.CycleBracketsModel;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.TimeLevelModel;
import com.fenvetro.dxchartpro.drawing.base.BaseTwoPointsLineModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.impl.CycleBracketsPainter;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.ThemeLoader;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Cycle brackets drawing.
 */
public class SwingCycleBrackets extends SwingTunableDrawing<CycleBracketsModel, CycleBracketsPainter> implements InternalActivatableDrawing<CycleBracketsModel> {

    /**
     * The painter holds the model, so getModel() later returns this same instance through the
     * delegate.
     */
    public SwingCycleBrackets(CycleBracketsModel model, DrawingMarkerPainter marker) {
        super(new CycleBracketsPainter(model, marker));
    }

    /**
     * Geometry is always derived from initialModel, the state when the drag began, so each mouse
     * event is measured from that state and earlier events do not accumulate.
     */
    @Override
    public void dragByMouse(Point startPoint, Point endPoint, Point movePoint, CycleBracketsModel initialModel,
        TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter, ReferencePriceProvider refPriceProvider)
    {
        // Find circle that we drag.

        CircleParameters initialParams = CycleBracketsPainter.getCircleParameters(initialModel, timeAxisConverter,
            priceAxisConverter, refPriceProvider);
        // If the painter rejects the parameters, the drag leaves the model unchanged.
        if (!CycleBracketsPainter.areCircleParametersValid(initialParams)) {
            return;
        }

        // The half size is integer division, 8 / 2 = 4. A press within 4 pixels vertically of the
        // baseline resizes a circle; a press anywhere else moves the whole drawing.
        if (Math.abs(startPoint.y - initialParams.getY1()) <= SwingDrawing.ACTIVE_POINT_SIZE / 2) {
            int x0 = initialParams.getX1();
            int x1 = initialParams.getX2();
            int d = 2 * initialParams.getRadius();
            // The loops step by one diameter. Example: x1=100, x2=140, r=20 gives d=40, and the
            // press is at x=225. Moving right ends with edges 220..260, then one step left gives
            // 180..220, where 220-225 is not above 4, so the loop stops.
            while (startPoint.x - x1 > SwingDrawing.ACTIVE_POINT_SIZE / 2) { // toward right circles
                x0 += d;
                x1 += d;
            }
            while (x1 - startPoint.x > SwingDrawing.ACTIVE_POINT_SIZE / 2) { // toward left circles
                x0 -= d;
                x1 -= d;
            }
            // Now (x0-x1) is active circle x.

            // Move this circle.
            int dx = movePoint.x - startPoint.x;
            // Point 0 stays at the circle's left edge and only the right edge follows the mouse,
            // so dragging resizes the circle rather than moving it. Both points keep their initial
            // prices.
            setPoint(0,
                timeAxisConverter.convertPixelsToTime(x0),
                initialModel.getFirstPoint().getPrice());
            // Continuing the example with dx=10, the right edge maps from pixel 230. The circle
            // now spans 180..230, so the radius becomes 25 and the pattern repeats from pixel 180.
            setPoint(1,
                timeAxisConverter.convertPixelsToTime(x1 + dx),
                initialModel.getSecondPoint().getPrice());

        } else {
            // Outside the baseline band, both times shift by the horizontal mouse offset. This
            // branch uses endPoint, whereas the resize branch uses movePoint.
            shiftPoints(getModel(), initialModel, startPoint, endPoint,
                timeAxisConverter, priceAxisConverter, refPriceProvider);
        }
    }

    /**
     * Draws the painter's highlight first. It then draws a handle on each circle's left and right
     * edge at the baseline, and finally the circle outlines on top. Handles and outlines use the
     * theme's active color and the model's stroke.
     */
    @Override
    public void paintActive(ChartCanvas g, ChartData<?> data,
        com.fenvetro.dxchartpro.base.DrawingInfo drawingInfo)
    {
        CycleBracketsModel model = getModel();
        delegate.paintHighlight(g, data, drawingInfo);
        TimeAxisConverter timeAxisConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceAxisConverter = drawingInfo.getPriceAxisConverter();
        ReferencePriceProvider refPriceProvider = drawingInfo.getReferencePriceProvider();

        CircleParameters params = CycleBracketsPainter.getCircleParameters(
            model, timeAxisConverter, priceAxisConverter, refPriceProvider);
        // Invalid parameters leave only the highlight painted.
        if (!CycleBracketsPainter.areCircleParametersValid(params)) {
            return;
        }

        LineStyle style = model.getLineStyle();
        g.setStroke(style.getLineStyle().getLineStroke(), style.getWidth());
        g.setColor(ThemeLoader.getCurrentTheme().getActiveDrawingColor());
        int r = params.getRadius();
        // Each center returned by the painter gets two handles, one radius to either side of it.
        for (int x : CycleBracketsPainter.getCentersX(g, params)) {
            SwingDrawing.drawActivePoint(g, x - r, params.getY1(), SwingDrawing.ACTIVE_POINT_SIZE);
            SwingDrawing.drawActivePoint(g, x + r, params.getY1(), SwingDrawing.ACTIVE_POINT_SIZE);
        }
        for (ChartShape shape : CycleBracketsPainter.getCircles(g, params)) {
            g.draw(shape);
        }
    }

    /**
     * Hits only the circle outlines, not their interiors. The painter's validity check is not used
     * here; a non-positive radius is rejected instead.
     */
    @Override
    public boolean isPointOver(int x, int y,
        TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter,
        ReferencePriceProvider refPriceProvider)
    {
        CircleParameters params = CycleBracketsPainter.getCircleParameters(
            getModel(), timeAxisConverter, priceAxisConverter, refPriceProvider);

        int r = params.getRadius();
        // The quick rejection allows a vertical band of radius plus 4 pixels around the baseline.
        if (r <= 0 || Math.abs((double) y - params.getY1()) > r + SwingDrawing.ACTIVE_POINT_SIZE / 2) {
            return false;
        }
        int xc = params.getXCenter();

        // Find active circle center.
        while (xc + r < x) { // toward right circles
            xc += 2 * r;
        }
        while (xc - r > x) { // toward left circles
            xc -= 2 * r;
        }

        // A point counts as over the drawing when its distance from the chosen center differs from
        // the radius by at most 4 pixels, so a band around the outline.
        double d = Math.hypot((double) x - xc, (double) y - params.getY1());
        return Math.abs(d - r) <= SwingDrawing.ACTIVE_POINT_SIZE / 2;
    }

    /**
     * A single line-style panel sits in column 0, anchored to the top left and taking all extra
     * width.
     */
    @Override
    protected Component createStylePanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        CycleBracketsModel model = getModel();
        JPanel stylePanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 1.0;
        c.gridx = 0;

        stylePanel.add(settingsFactory.createLineStyleSettingsPanel(model.getLineStyle(), model), c);

        JPanel styleContainerPanel = new JPanel(new GridLayout());
        styleContainerPanel.add(stylePanel);

        return stylePanel;
    }

    /**
     * Only the two times are editable, labelled 1 and 2; prices are not offered.
     */
    @Override
    protected Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        CycleBracketsModel model = getModel();
        return settingsFactory.createDrawingCoordinatesPanel()
            .time(TimeLevelModel.createFromPoint(model.getFirstPoint()), 1)
            .time(TimeLevelModel.createFromPoint(model.getSecondPoint()), 2)
            .view();
    }

    /*
        Helper methods
     */

    /**
     * Moves time coordinates so that the drawing's time coordinates are "dragged" from {@code beginMove} to
     * {@code endMove} point, matching mouse movement.
     *
     * @param model           model to update
     * @param initialModel    model before drawing start move
     * @param beginMove       begin of dragging point
     * @param endMove         end of dragging point
     * @param timeAxisConverter time axis converter
     * @param priceAxisConverter price axis converter
     * @param refPriceProvider  reference price provider
     */
    private static void shiftPoints(BaseTwoPointsLineModel model, CycleBracketsModel initialModel,
        Point beginMove, Point endMove, TimeAxisConverter timeAxisConverter,
        PriceAxisConverter priceAxisConverter, ReferencePriceProvider refPriceProvider)
    {
        // Only the edge pixels are needed. Prices are never written, so vertical mouse movement
        // has no effect on the model.
        CircleParameters initialParams = CycleBracketsPainter.getCircleParameters(initialModel, timeAxisConverter,
            priceAxisConverter, refPriceProvider);

        int dx = endMove.x - beginMove.x;
        // Each time is rebuilt from its initial pixel edge plus the offset, rather than by adding
        // a time delta.
        model.getFirstPoint().setTime(timeAxisConverter.convertPixelsToTime(dx + initialParams.getX1()));
        model.getSecondPoint().setTime(timeAxisConverter.convertPixelsToTime(dx + initialParams.getX2()));
    }

}
