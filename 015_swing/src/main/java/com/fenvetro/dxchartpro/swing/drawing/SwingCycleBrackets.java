/*
 * Drawing for a row of equal circles ("brackets") centred on one horizontal line, edited through
 * the Swing UI. Every method first asks CycleBracketsPainter.getCircleParameters for the pixel
 * layout, so hit testing, active painting and dragging all work on the same geometry. Hit testing
 * and dragging treat the circles as repeating every diameter, stepping from the first circle to
 * the one under the pointer. A drag either moves one bracket end or shifts the whole row, and in
 * both cases only the times of the two model points are written.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.CircleParameters;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartShape;
import com.fenvetro.dxchartpro.drawing.BaseTwoPointsLineModel;
import com.fenvetro.dxchartpro.drawing.CycleBracketsModel;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.TimeLevelModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.impl.CycleBracketsPainter;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.ThemeLoader;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class SwingCycleBrackets extends SwingTunableDrawing<CycleBracketsModel, CycleBracketsPainter>
        implements InternalActivatableDrawing<CycleBracketsModel> {

    /**
     * Painting is handed to a CycleBracketsPainter built over the given model and marker painter.
     */
    public SwingCycleBrackets(CycleBracketsModel model, DrawingMarkerPainter painter) {
        super(new CycleBracketsPainter(model, painter));
    }

    /**
     * Geometry comes from initialModel, the state when the drag began, so each mouse event is
     * computed from the same origin and nothing accumulates across events.
     */
    @Override
    public void dragByMouse(Point startPoint, Point endPoint, Point snapPoint, CycleBracketsModel initialModel,
        TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter,
        ReferencePriceProvider referencePriceProvider)
    {
        CircleParameters initialParameters = CycleBracketsPainter.getCircleParameters(
            initialModel, timeAxisConverter, priceAxisConverter, referencePriceProvider);
        if (!CycleBracketsPainter.areCircleParametersValid(initialParameters)) {
            return;
        }
        // A press within 4 px of the bracket line grabs a bracket end; any other press moves the
        // whole drawing.
        if (Math.abs(startPoint.y - initialParameters.getY1()) <= 4) {
            int leftX = initialParameters.getX1();
            int rightX = initialParameters.getX2();
            int doubleR = 2 * initialParameters.getRadius();
            // Both loops step by one diameter until rightX is near the pointer. For example, with
            // X1=100, X2=140, r=20 and a start x of 220, the first loop gives 140/180 and then
            // 180/220, and the second loop does nothing.
            while (startPoint.x - rightX > 4) {
                leftX += doubleR;
                rightX += doubleR;
            }
            while (rightX - startPoint.x > 4) {
                leftX -= doubleR;
                rightX -= doubleR;
            }
            // The grabbed bracket becomes the new first bracket: its left end stays put and its
            // right end follows the snap offset. In the example, a snap x of 230 puts the points
            // at 180 and 230.
            int diff = snapPoint.x - startPoint.x;
            getModel().getFirstPoint().setTime(timeAxisConverter.convertPixelsToTime(leftX));
            getModel().getSecondPoint().setTime(timeAxisConverter.convertPixelsToTime(rightX + diff));
        } else {
            shiftPoints(getModel(), initialModel, startPoint, endPoint,
                timeAxisConverter, priceAxisConverter, referencePriceProvider);
        }
    }

    /**
     * Draws the normal highlight, then end markers and circle outlines in the theme's active color
     * using the model's line stroke and width.
     */
    @Override
    public void paintActive(ChartCanvas g, ChartData<?> data, DrawingInfo info) {
        CycleBracketsModel model = getModel();
        delegate.paintHighlight(g, data, info);
        TimeAxisConverter timeAxisConverter = info.getTimeAxisConverter();
        PriceAxisConverter priceAxisConverter = info.getPriceAxisConverter();
        ReferencePriceProvider referencePriceProvider = info.getReferencePriceProvider();
        CircleParameters parameters = CycleBracketsPainter.getCircleParameters(model,
            timeAxisConverter, priceAxisConverter, referencePriceProvider);
        if (!CycleBracketsPainter.areCircleParametersValid(parameters)) {
            return;
        }
        LineStyle lineStyle = model.getLineStyle();
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());
        g.setColor(ThemeLoader.getCurrentTheme().getActiveDrawingColor());
        int r = parameters.getRadius();
        // Each circle gets a marker at its left and right edges on the bracket line.
        for (Integer x : CycleBracketsPainter.getCentersX(g, parameters)) {
            drawActivePoint(g, x - r, parameters.getY1(), ACTIVE_POINT_SIZE);
            drawActivePoint(g, x + r, parameters.getY1(), ACTIVE_POINT_SIZE);
        }
        for (ChartShape circle : CycleBracketsPainter.getCircles(g, parameters)) {
            g.draw(circle);
        }
    }

    /**
     * Only the outline counts as a hit. Y must be within r+4 of the line, and the distance to the
     * nearest centre must be within 4 px of r.
     */
    @Override
    public boolean isPointOver(int x, int y, TimeAxisConverter timeAxisConverter,
        PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider)
    {
        CircleParameters p = CycleBracketsPainter.getCircleParameters(getModel(), timeAxisConverter,
            priceAxisConverter, referencePriceProvider);
        int r = p.getRadius();
        // Requiring r>0 keeps the stepping loops below from advancing by zero.
        if (r > 0 && Math.abs(y - p.getY1()) <= r + 4) {
            int xCenter = p.getXCenter();
            // For example, with the first centre at 120, r=20 and x=218, the centre moves to 160
            // and then 200. The distance to it is 18, and |18-20|=2 is a hit.
            while (xCenter + r < x)
                xCenter += 2 * r;
            while (xCenter - r > x)
                xCenter -= 2 * r;
            double distance = Math.hypot(x - xCenter, y - p.getY1());
            return Math.abs(distance - r) <= 4;
        }
        return false;
    }

    /**
     * A single-column grid anchored top-left with weightx 1, so the line-style settings stretch
     * across the width.
     */
    @Override
    protected Component createStylePanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        CycleBracketsModel model = getModel();
        Container stylePanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 1;
        c.gridx = 0;
        stylePanel.add(settingsFactory.createLineStyleSettingsPanel(model.getLineStyle(), model), c);
        Container styleContainerPanel = new JPanel(new GridLayout());
        styleContainerPanel.add(stylePanel);
        return stylePanel;
    }

    /**
     * Only the two point times are editable, labelled 1 and 2.
     */
    @Override
    protected Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        CycleBracketsModel model = getModel();
        return settingsFactory.createDrawingCoordinatesPanel()
            .time(TimeLevelModel.createFromPoint(model.getFirstPoint()), 1)
            .time(TimeLevelModel.createFromPoint(model.getSecondPoint()), 2)
            .view();
    }

    /**
     * Moves both points by the horizontal drag distance from their starting pixel positions. For
     * example, a drag from x=50 to x=80 adds 30 px to X1 and X2 before they are turned back into
     * times.
     */
    private static void shiftPoints(BaseTwoPointsLineModel model, CycleBracketsModel initialModel,
        Point startPoint, Point endPoint, TimeAxisConverter timeAxisConverter,
        PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider)
    {
        CircleParameters initialParameters = CycleBracketsPainter.getCircleParameters(
            initialModel, timeAxisConverter, priceAxisConverter, referencePriceProvider);
        int diffX = endPoint.x - startPoint.x;
        model.getFirstPoint().setTime(timeAxisConverter.convertPixelsToTime(diffX + initialParameters.getX1()));
        model.getSecondPoint().setTime(timeAxisConverter.convertPixelsToTime(diffX + initialParameters.getX2()));
    }

}
