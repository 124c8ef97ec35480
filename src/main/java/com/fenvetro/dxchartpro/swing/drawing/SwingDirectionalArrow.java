/*
 * Abstract base for one-point arrow drawings, where the painter derives the arrow's lines from a
 * single head point. Dragging moves that head point by the mouse offset. Hit-testing checks the
 * handle square at the head first and then the painter's lines. Active painting adds a handle at
 * the head. Subclasses call getBorderMarginSize to pad the vertical borders they report.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.base.ChartPoint;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.DirectionalArrowModel;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.impl.DirectionalArrowPainter;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.utils.ChartConverter;

import java.awt.Component;
import java.awt.Point;
import java.util.List;

import javax.swing.JComponent;

/**
 * Swing directional arrows drawing.
 */
public abstract class SwingDirectionalArrow<M extends DirectionalArrowModel, P extends DirectionalArrowPainter<M, P>> extends SwingTunableDrawing<M, P>
    implements InternalActivatableDrawing<M>
{

    /**
     * Constructor.
     *
     * @param painter DirectionalArrow painter
     */
    protected SwingDirectionalArrow(P painter) {
        super(painter);
    }

    @Override
    public void dragByMouse(Point startPoint, Point endPoint, Point movePoint, M initialModel,
        TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter, ReferencePriceProvider refPriceProvider)
    {
        // Example: head at pixel (300,150), dragged from (310,160) to (330,140), gives dx=20 and
        // dy=-20. The new head is at (320,130), which is converted back to a time and a price.
        int dx = endPoint.x - startPoint.x;
        int dy = endPoint.y - startPoint.y;

        // The offset is applied to the head as it was in initialModel, so each event is relative
        // to where the drag began.
        ChartPoint point = DirectionalArrowPainter.getHeadPoint(initialModel, timeAxisConverter, priceAxisConverter);

        long newTime = ChartConverter.convertPixelsToTime(point.getX() + dx, timeAxisConverter);
        double newPrice = ChartConverter.convertPixelsToPrice(point.getY() + dy, priceAxisConverter, refPriceProvider);

        setPoint(0, newTime, newPrice);
    }

    @Override
    public boolean isPointOver(int x, int y,
        TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter,
        ReferencePriceProvider refPriceProvider)
    {
        DrawingPoint p = getModel().getPoint();
        // A model without a point cannot be hit.
        if (p == null) {
            return false;
        }
        double xh = ChartConverter.convertTimeToPixelsAsDouble(p, timeAxisConverter);
        double yh = ChartConverter.convertPriceToPixelsAsDouble(p, priceAxisConverter, refPriceProvider);
        // Pixel coordinates that isValidDoubles refuses end the test early.
        if (!ChartConverter.isValidDoubles(new double[]{xh, yh})) {
            return false;
        }
        // The 8-pixel handle square centered on the head is checked before the lines.
        if (isOverActivePoint(xh, yh,
            SwingDrawing.ACTIVE_POINT_SIZE, x, y))
        {
            return true;
        }
        // The lines are rebuilt from the head pixel, and any single line under the point is
        // enough.
        List<ChartLine> lines = delegate.getLines(xh, yh);
        for (ChartLine line : lines) {
            if (DrawingsPointOverUtils.isPointOverLine(x, y, line)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void paintActive(ChartCanvas g, ChartData<?> data,
        com.fenvetro.dxchartpro.base.DrawingInfo drawingInfo)
    {
        // The highlight goes underneath, then the normal arrow, then the head handle in the active
        // color.
        delegate.paintHighlight(g, data, drawingInfo);
        delegate.paint(g, data, drawingInfo);

        ChartPoint point = DirectionalArrowPainter.getHeadPoint(getModel(), drawingInfo.getTimeAxisConverter(),
            drawingInfo.getPriceAxisConverter());
        g.setColor(ThemeLoader.getCurrentTheme().getActiveDrawingColor());
        SwingDrawing.drawActivePoint(g, point.getX(), point.getY(), SwingDrawing.ACTIVE_POINT_SIZE);
    }

    @Override
    protected Component createStylePanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        M model = getModel();
        // The settings factory is not used here; the panel edits the model's line style directly.
        return new LineStylePanel(model.getLineStyle(), model);
    }

    @Override
    protected Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        return settingsFactory.createDrawingCoordinatesPanel()
            .point(getModel().getPoint())
            .view();
    }

    /**
     * Half the line width, using integer division, plus one pixel. A width of 5 gives 5 / 2 + 1 =
     * 3.
     */
    protected final int getBorderMarginSize() {
        return getModel().getLineStyle().getWidth() / 2 + 1;
    }

}
