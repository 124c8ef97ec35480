/*
 * Draws and edits an oval inscribed in the rectangle spanned by two chart points. Each method
 * converts the model's first and second points to pixels through ChartConverter and stops when a
 * conversion is not valid. The rectangle from InscribedOvalPainter.getBounds drives the active
 * painting and is also the bounds given to the base class. A point counts as a hit on either
 * corner marker or in an oval band that extends inward when the background is enabled. getLines
 * returns no lines, so the shape is described by its bounds alone.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.InscribedOvalModel;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.base.BaseTwoPointsLineModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.impl.InscribedOvalPainter;
import com.fenvetro.dxchartpro.drawing.settings.SettingComponent;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.utils.ChartConverter;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class SwingInscribedOval extends SwingBaseTwoPointsWithBackground<InscribedOvalModel, InscribedOvalPainter> {

    public SwingInscribedOval(InscribedOvalModel inscribedOvalModel, DrawingMarkerPainter marker) {
        super(new InscribedOvalPainter(inscribedOvalModel, marker));
    }

    @Override
    public void paintActive(ChartCanvas canvas, ChartData<?> data, com.fenvetro.dxchartpro.base.DrawingInfo drawingInfo) {
        TimeAxisConverter timeConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceConverter = drawingInfo.getPriceAxisConverter();
        InscribedOvalModel model = getModel();
        // The delegate's highlight is painted first, so the outline, frame and markers drawn
        // afterwards sit on top of it.
        delegate.paintHighlight(canvas, data, drawingInfo);
        DrawingPoint point1 = model.getFirstPoint();
        double x1 = ChartConverter.convertTimeToPixelsAsDouble(point1, timeConverter);
        double y1 = ChartConverter.convertPriceToPixelsAsDouble(point1, priceConverter, drawingInfo.getReferencePriceProvider());
        // If the first point cannot be converted, nothing is painted beyond the highlight.
        if (!ChartConverter.isValidDoubles(x1, y1)) {
            return;
        }
        DrawingPoint point2 = model.getSecondPoint();
        double x2 = ChartConverter.convertTimeToPixelsAsDouble(point2, timeConverter);
        double y2 = ChartConverter.convertPriceToPixelsAsDouble(point2, priceConverter, drawingInfo.getReferencePriceProvider());
        // When only the first point is valid, just its marker is shown and no outline is drawn.
        if (!ChartConverter.isValidDoubles(x2, y2)) {
            drawActivePoint(canvas, x1, y1, ACTIVE_POINT_SIZE);
            return;
        }
        Rectangle bounds = InscribedOvalPainter.getBounds(x1, y1, x2, y2);
        ChartColor activeColor = ThemeLoader.getCurrentTheme().getActiveDrawingColor();
        LineStyle lineStyle = model.getLineStyle();
        int lineWidth = lineStyle.getWidth();
        canvas.setStroke(lineStyle.getLineStyle().getLineStroke(), lineWidth);
        // With settings open the shape uses the model's color; otherwise the theme's active color.
        // The oval and the frame share that color.
        canvas.setColor(drawingInfo.isSettingsOpened() ? model.getColor() : activeColor);
        // The oval and its bounding rectangle are both stroked with the model's line style, which
        // shows the frame the oval sits in.
        canvas.drawOval(bounds.x, bounds.y, bounds.width, bounds.height);
        canvas.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);

        // The markers on both corners use the active color whatever the settings state.
        canvas.setColor(activeColor);
        drawActivePoint(canvas, x1, y1, ACTIVE_POINT_SIZE);
        drawActivePoint(canvas, x2, y2, ACTIVE_POINT_SIZE);
    }

    @Override
    public boolean isPointOver(int x, int y, TimeAxisConverter timeConverter, PriceAxisConverter priceConverter,
        ReferencePriceProvider refPriceProvider) {
        double x1 = ChartConverter.convertTimeToPixelsAsDouble(getModel().getFirstPoint(), timeConverter);
        double y1 = ChartConverter.convertPriceToPixelsAsDouble(getModel().getFirstPoint(), priceConverter, refPriceProvider);
        double x2 = ChartConverter.convertTimeToPixelsAsDouble(getModel().getSecondPoint(), timeConverter);
        double y2 = ChartConverter.convertPriceToPixelsAsDouble(getModel().getSecondPoint(), priceConverter, refPriceProvider);
        // If any coordinate fails to convert, the point is not a hit.
        if (!ChartConverter.isValidDoubles(x1, y1, x2, y2)) {
            return false;
        }

        // Markers are checked first, so grabbing a corner works even outside the oval band.
        if (isOverActivePoint(x1, y1, ACTIVE_POINT_SIZE, x, y) ||
            isOverActivePoint(x2, y2, ACTIVE_POINT_SIZE, x, y)) {
            return true;
        }

        // Without a background only the band around the outline counts as a hit
        boolean isInEllipse = DrawingsPointOverUtils.isPointOverInscribedOval(x, y, x1, y1, x2, y2, -5.0);
        // The same test runs with offsets -5.0 and 5.0. A hit needs the wider test to pass, and
        // the narrower one must fail unless the background is enabled. For example, a point at the
        // center hits only when the background is on.
        boolean isIntoDrawingArea = DrawingsPointOverUtils.isPointOverInscribedOval(x, y, x1, y1, x2, y2, 5.0);

        return isIntoDrawingArea && (getModel().getBackground().isEnabled() || !isInEllipse);
    }

    @Override
    protected Component createStylePanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        InscribedOvalModel model = getModel();

        // gridx is fixed at 0 and gridy keeps its default, so each add goes on a new row;
        // NORTHWEST and weightx 1 keep the rows at the top left.
        Container stylePanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weightx = 1;
        gbc.gridx = 0;

        stylePanel.add(settingsFactory.createLineStyleSettingsPanel(model.getLineStyle(), model), gbc);
        // The top inset is set after the first add, so only the background editor gets the 20 px
        // gap.
        gbc.insets.top = 20;
        SettingComponent<JComponent> backgroundSettings = settingsFactory.createBackgroundSetting(model.getBackground());
        stylePanel.add(backgroundSettings.getView(), gbc);

        Container styleContainerPanel = new JPanel(new GridLayout());
        styleContainerPanel.add(stylePanel);

        return stylePanel;
    }

    @Override
    protected Rectangle getBounds(TimeAxisConverter timeConverter, PriceAxisConverter priceConverter,
        ReferencePriceProvider referencePriceProvider) {
        // Uses the same conversions as painting and returns null when either point cannot be
        // converted.
        BaseTwoPointsLineModel model = getModel();
        DrawingPoint point1 = model.getFirstPoint();
        double x1 = ChartConverter.convertTimeToPixelsAsDouble(point1, timeConverter);
        double y1 = ChartConverter.convertPriceToPixelsAsDouble(point1, priceConverter, referencePriceProvider);
        if (!ChartConverter.isValidDoubles(x1, y1)) {
            return null;
        }

        DrawingPoint point2 = model.getSecondPoint();
        double x2 = ChartConverter.convertTimeToPixelsAsDouble(point2, timeConverter);
        double y2 = ChartConverter.convertPriceToPixelsAsDouble(point2, priceConverter, referencePriceProvider);
        if (!ChartConverter.isValidDoubles(x2, y2)) {
            return null;
        }

        // getBounds receives the raw pixel pair and works out the rectangle from the corners in
        // whatever order they come.
        return InscribedOvalPainter.getBounds(x1, y1, x2, y2);
    }

    @Override
    protected List<ChartLine> getLines(TimeAxisConverter timeConverter, PriceAxisConverter priceConverter,
        ReferencePriceProvider referencePriceProvider) {
        // The oval has no straight segments, so an empty list is returned and its bounds stand for
        // the shape.
        return Collections.emptyList();
    }
}
