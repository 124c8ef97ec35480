/*
 * Draws a rectangle drawing defined by two model points and builds its Swing style settings. The
 * shared painter is built from the model and marker painter and handles the highlight, and
 * `CommonPainterUtils` turns the model points into screen points. `paintActive` outlines the
 * rectangle and puts handles on its corners. `getLines` returns the border built from the same
 * points. `createStylePanel` stacks a line-style editor and a background editor.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.base.ChartPoint;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartRectangle;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.RectangleModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.impl.CommonPainterUtils;
import com.fenvetro.dxchartpro.drawing.impl.RectanglePainter;
import com.fenvetro.dxchartpro.drawing.settings.SettingComponent;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Class that represents a {@link RectangleModel} drawing
 */
public class SwingRectangle extends SwingBaseTwoPointsWithBackground<RectangleModel, RectanglePainter> {
    /**
     * A public constructor
     *
     * @param model a {@link RectangleModel} associated with this drawing
     */
    public SwingRectangle(RectangleModel model, DrawingMarkerPainter painter) {
        // The painter built here receives both the model and the marker painter. It becomes
        // `delegate`, the object `paintActive` uses for the highlight.
        super(new RectanglePainter(model, painter));
    }


    @Override
    public void paintActive(ChartCanvas g, ChartData<?> data, DrawingInfo info) {
        PriceAxisConverter priceConverter = info.getPriceAxisConverter();
        TimeAxisConverter timeConverter = info.getTimeAxisConverter();
        ReferencePriceProvider priceProvider = info.getReferencePriceProvider();

        // The highlight is painted before the outline and handles, so they are drawn over it.
        RectangleModel model = getModel();
        // Highlight background
        delegate.paintHighlight(g, data, info);

        ChartPoint[] points = CommonPainterUtils.getPointsFromModel(model, timeConverter, priceConverter, priceProvider);

        LineStyle lineStyle = model.getLineStyle();
        // The stroke set here stays on the canvas for the outline and for the corner handles drawn
        // after it.
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());

        ChartColor activeColor = ThemeLoader.getCurrentTheme().getActiveDrawingColor();
        ChartRectangle rectangle = CommonPainterUtils.getRectangle(points);
        // While the settings dialog is open, the outline shows the model's own colour so edits are
        // visible. Otherwise it uses the theme's active colour. The colour is then reset to the
        // active colour for the handles.
        g.setColor(info.isSettingsOpened() ? model.getColor() : activeColor);
        g.draw(rectangle);
        g.setColor(activeColor);


        // If at least one point is on chart - render it
        if (!points[0].isValid()) {
            // Returning here also skips the second handle, even when the second point is valid. A
            // drawing whose first point is off-chart therefore gets no handles at all.
            return;
        }
        drawActivePoint(g, points[0].getX(), points[0].getY(), ACTIVE_POINT_SIZE);

        if (!points[1].isValid()) {
            return;
        }
        drawActivePoint(g, points[1].getX(), points[1].getY(), ACTIVE_POINT_SIZE);
    }


    @Override
    protected Component createStylePanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        RectangleModel model = getModel();
        Container stylePanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 1;
        // Only `gridx` is fixed, and `gridy` keeps its default of `RELATIVE`. Each added component
        // therefore lands in column 0 directly below the previous one.
        c.gridx = 0;

        stylePanel.add(settingsFactory.createLineStyleSettingsPanel(model.getLineStyle(), model), c);

        // `GridBagLayout` stores a copy of the constraints on each `add`. Raising the top inset
        // now adds a 20-pixel gap above the background editor without moving the line-style panel.
        c.insets.top = 20;
        SettingComponent<JComponent> backgroundSettings = settingsFactory.createBackgroundSetting(model.getBackground());
        stylePanel.add(backgroundSettings.getView(), c);

        Container styleContainerPanel = new JPanel(new GridLayout());
        styleContainerPanel.add(stylePanel);
        return stylePanel;
    }

    @Override
    protected List<ChartLine> getLines(TimeAxisConverter timeConverter,
                                       PriceAxisConverter priceConverter,
                                       ReferencePriceProvider priceProvider) {
        RectangleModel model = getModel();
        // These are the same model-to-screen points `paintActive` uses, so the returned border
        // matches the drawn outline.
        ChartPoint[] points = CommonPainterUtils.getPointsFromModel(model, timeConverter, priceConverter, priceProvider);
        return CommonPainterUtils.getRectangleBorder(points);
    }
}
