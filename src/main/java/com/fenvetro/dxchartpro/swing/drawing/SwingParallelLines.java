/*
 * Swing-side drawing for a parallel-lines channel built on SwingBaseChannel, wrapping a
 * ParallelLinesPainter around the given model. It converts the model's three points to
 * screen-space active points and builds the style and coordinate panels of its settings.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ChartPoint;
import com.fenvetro.dxchartpro.drawing.ParallelLinesModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.impl.ParallelLinesPainter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class SwingParallelLines extends SwingBaseChannel<ParallelLinesModel, ParallelLinesPainter> {

    public SwingParallelLines(ParallelLinesModel model, DrawingMarkerPainter drawingMarkerPainter) {
        super(new ParallelLinesPainter(model, drawingMarkerPainter));
    }

    /**
     * Converts the three points of the model passed in, not necessarily this drawing's own, to
     * screen ChartPoints in model order: first, second, third.
     */
    @Override
    public ChartPoint[] getActivePoints(ParallelLinesModel model, TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter,
        ReferencePriceProvider referencePriceProvider)
    {
        return new ChartPoint[] {
                SwingCommonPainterUtils.toChartPoint(model.getFirstPoint(), timeAxisConverter, priceAxisConverter, referencePriceProvider),
                SwingCommonPainterUtils.toChartPoint(model.getSecondPoint(), timeAxisConverter, priceAxisConverter, referencePriceProvider),
                SwingCommonPainterUtils.toChartPoint(model.getThirdPoint(), timeAxisConverter, priceAxisConverter, referencePriceProvider),
            };
    }

    /**
     * Builds a vertical box with two left-aligned rows, where horizontal glue after each panel
     * pushes it left. A 15-pixel strut separates the line-style row from the point settings, which
     * cover only the first and second points.
     */
    @Override
    protected Component createStylePanel(DrawingsSettingsFactory<JComponent> styleFactory) {
        final ParallelLinesModel model = getModel();
        final JPanel stylePanel = new JPanel();
        stylePanel.setLayout(new BoxLayout(stylePanel, BoxLayout.Y_AXIS));
        Box lineStyleBox = Box.createHorizontalBox();
        lineStyleBox.add(styleFactory.createLineStyleSettingsPanel(model.getLineStyle(), model));
        lineStyleBox.add(Box.createHorizontalGlue());
        stylePanel.add(lineStyleBox);
        stylePanel.add(Box.createVerticalStrut(15));
        Box pointsBox = Box.createHorizontalBox();
        pointsBox.add(styleFactory.createDrawingPointSettingsPanel(model.getFirstPoint(), model.getSecondPoint(), false, true));
        pointsBox.add(Box.createHorizontalGlue());
        stylePanel.add(pointsBox);
        return stylePanel;
    }

    /**
     * All three points appear here, numbered 1 to 3, although the style panel's point settings
     * cover only the first two.
     */
    @Override
    protected Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> styleFactory) {
        final ParallelLinesModel model = getModel();
        return styleFactory.createDrawingCoordinatesPanel()
                .point(model.getFirstPoint(), 1)
                .point(model.getSecondPoint(), 2)
                .point(model.getThirdPoint(), 3)
                .view();
    }

}
