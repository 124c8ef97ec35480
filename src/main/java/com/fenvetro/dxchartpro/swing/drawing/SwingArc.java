/*
 * Gives the three-point arc drawing its Swing behaviour: mouse dragging, highlighted painting
 * while active, hit testing, bounds, and the style and coordinate panels. Geometry comes from
 * ArcPainter.getArcParameters, which turns the model's points into pixel values: end points, the
 * third point projected onto the arc, centre, size, rotation and angles. Each geometric method
 * rebuilds these parameters from the converters it is given. Hit testing and bounds both build the
 * same origin-centred open Arc2D and move it into place with translate-then-rotate transforms, so
 * the two agree on where the arc lies.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ArcParameters;
import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.ArcModel;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.impl.ArcPainter;
import com.fenvetro.dxchartpro.drawing.settings.SettingComponent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ChartControlsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.utils.ChartConverter;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Handles are tested in a fixed order: first point, second point, then the third point as it sits
 * on the arc.
 */
public class SwingArc extends SwingTunableDrawing<ArcModel, ArcPainter> implements InternalActivatableDrawing<ArcModel> {

    public SwingArc(ArcModel model, DrawingMarkerPainter painter) {
        super(new ArcPainter(model, painter));
    }

    @Override
    public void dragByMouse(Point startPoint, Point endPoint, Point snapPoint, ArcModel initialModel,
                            TimeAxisConverter timeConverter, PriceAxisConverter priceConverter,
                            ReferencePriceProvider priceProvider) {
        // The snapped position, not the raw end point, becomes the new time and price for a moved
        // handle.
        long newTime = timeConverter.convertPixelsToTime(snapPoint.x);
        double newPrice = ChartConverter.convertPixelsToPrice(snapPoint.y, priceConverter, priceProvider);
        // Parameters come from the model as it was when the drag began, so the grabbed handle is
        // found where the user first pressed.
        ArcParameters parameters = ArcPainter.getArcParameters(initialModel, timeConverter, priceConverter, priceProvider);

        // The first matching handle wins, so when two handles overlap the lower index is the one
        // that moves.
        if (isOverActivePoint(parameters.getX1(), parameters.getY1(), startPoint)) {
            setPoint(0, newTime, newPrice);
        } else if (isOverActivePoint(parameters.getX2(), parameters.getY2(), startPoint)) {
            setPoint(1, newTime, newPrice);
        } else if (isOverActivePoint(parameters.getX3onArc(), parameters.getY3onArc(), startPoint)) {
            setPoint(2, newTime, newPrice);
        } else {
            // A press on no handle moves the whole arc by the start-to-end offset.
            SwingCommonPainterUtils.shiftPoints(delegate, parameters, startPoint, endPoint, timeConverter, priceConverter, priceProvider);
        }
    }

    @Override
    public void paintActive(ChartCanvas g, ChartData<?> chartData, com.fenvetro.dxchartpro.base.DrawingInfo drawingInfo) {
        ArcModel model = getModel();
        // The highlight is painted before the validity check below, so it appears even when no
        // handles can be drawn.
        delegate.paintHighlight(g, chartData, drawingInfo);
        ArcParameters parameters = ArcPainter.getArcParameters(model, drawingInfo);
        LineStyle lineStyle = model.getLineStyle();
        final int lineWidth = lineStyle.getWidth();
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineWidth);
        // The handles and outline need pixel positions for both end points; if either is not a
        // valid double, nothing more is drawn.
        if (!ChartConverter.isValidDoubles(
            parameters.getX1(),
            parameters.getY1(),
            parameters.getX2(),
            parameters.getY2())) {
            return;
        }
        ChartColor activeColor =
            ThemeLoader.getCurrentTheme().getActiveDrawingColor();
        g.setColor(activeColor);
        drawActivePoint(g, parameters.getX1(), parameters.getY1(), ACTIVE_POINT_SIZE);
        drawActivePoint(g, parameters.getX2(), parameters.getY2(), ACTIVE_POINT_SIZE);
        // With no valid third point the arc is not yet defined, so a straight segment joins the
        // end points instead. The int casts truncate, so 10.9 draws at 10.
        if (!ChartConverter.isValidDoubles(parameters.getX3(), parameters.getY3())) {
            g.drawLine((int) parameters.getX1(), (int) parameters.getY1(), (int) parameters.getX2(), (int) parameters.getY2());
        } else {
            // The third handle is drawn at its projection onto the arc, the same spot dragByMouse
            // and isPointOver test, so it may differ from the stored third point.
            drawActivePoint(g, parameters.getX3onArc(), parameters.getY3onArc(), ACTIVE_POINT_SIZE);
            g.draw(ArcPainter.getArc(g, parameters));
        }
    }

    @Override
    protected Component createStylePanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        ArcModel model = getModel();
        Container stylePanel = new JPanel(new GridBagLayout());
        // GridBagLayout copies the constraints on each add, so reusing c and only changing insets
        // is enough. With gridx fixed at 0, each panel goes on its own row: line style, then
        // background 20 px lower, then border 5 px lower.
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 1d;
        c.gridx = 0;
        stylePanel.add(settingsFactory.createLineStyleSettingsPanel(model.getLineStyle(), model), c);
        c.insets.top = 20;
        SettingComponent<JComponent> background = settingsFactory.createBackgroundSetting(model.getBackground());
        stylePanel.add(background.getView(), c);
        c.insets.top = 5;
        stylePanel.add(createBorderSetting(settingsFactory, model), c);
        Container styleContainerPanel = new JPanel(new GridLayout());
        styleContainerPanel.add(stylePanel);
        return stylePanel;
    }

    /**
     * Builds the border toggle with a two-way binding. Clicking writes the model, and any model
     * change writes the checkbox back. setSelected fires no action events, so the listeners do not
     * call each other in a loop.
     */
    private static Component createBorderSetting(DrawingsSettingsFactory<JComponent> settingsFactory, ArcModel model) {
        AbstractButton checkBox = settingsFactory.createToggleableButton();
        checkBox.setSelected(model.isBorder());
        checkBox.addActionListener(e -> model.setBorder(checkBox.isSelected()));
        String label = L10N.getMessage(ChartControlsMessageBundle.BORDER);
        Container panel = DxJPanelFactory.createJPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        panel.add(checkBox);
        panel.add(DxJLabelFactory.createJLabel(
            JLabelUpdateIdUtil.buildArcSettingsPanelBorderLabelId(label), label));
        model.addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(() -> checkBox.setSelected(model.isBorder())));
        return panel;
    }

    @Override
    protected Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        // The three model points are listed with display numbers 1 to 3, in the same order as the
        // drag handle indices 0 to 2.
        ArcModel model = getModel();
        return settingsFactory.createDrawingCoordinatesPanel()
            .point(model.getFirstPoint(), 1)
            .point(model.getSecondPoint(), 2)
            .point(model.getThirdPoint(), 3)
            .view();
    }

    @Override
    public boolean isPointOver(int x, int y, TimeAxisConverter timeConverter,
        PriceAxisConverter priceConverter, ReferencePriceProvider referenceProvider) {
        // Hit tests run in three stages: an 8 px radius around any of the three handles, then the
        // chord when a border is shown, then a band around the curve.
        ArcParameters parameters = ArcPainter.getArcParameters(getModel(), timeConverter, priceConverter, referenceProvider);
        if (isOverActivePoint(
                parameters.getX1(),
                parameters.getY1(),
                8,
                x,
                y
            ) ||
            isOverActivePoint(
                parameters.getX2(),
                parameters.getY2(),
                8,
                x,
                y
            ) ||
            isOverActivePoint(
                parameters.getX3onArc(),
                parameters.getY3onArc(),
                8,
                x,
                y
            )
            ) {
            return true;
        }

        if (parameters.isBorder()) {
            ChartLine line = new ChartLine(parameters.getX1(), parameters.getY1(), parameters.getX2(), parameters.getY2());
            if (DrawingsPointOverUtils.isPointOverLine(x, y, line)) {
                return true;
            }
        }

        // The arc is built with its centre at the origin, so the scaling below grows or shrinks it
        // about its own centre before rotation and translation.
        Arc2D.Double standard = new Arc2D.Double(
            -parameters.getWidth() / 2,
            -parameters.getHeight() / 2,
            parameters.getWidth(),
            parameters.getHeight(),
            parameters.getStartAngle(),
            parameters.getEndAngle(),
            Arc2D.OPEN
        );

        AffineTransform toOuter = AffineTransform.getTranslateInstance(parameters.getXCenter(), parameters.getYCenter());
        toOuter.rotate(parameters.getAngle());
        // Transforms apply to points in reverse order: scale, then rotate, then translate. Adding
        // 10/width to the scale widens the shape by 10 px in total. For a width of 100, a scale of
        // 1.1 gives 110, about 5 px beyond the curve on each side.
        toOuter.scale(1 + 10d / parameters.getWidth(), 1 + 10d / parameters.getHeight());
        Shape outer = toOuter.createTransformedShape(standard);
        // The open shape counts as closed by the straight segment between its ends, so points
        // between the curve and its chord are inside.
        if (!outer.contains(x, y)) {
            return false;
        }

        // we're in the outer area - check if it's filled
        if (getModel().getBackground().isEnabled()) {
            // When filled, the whole area inside the enlarged outline counts as a hit, not just
            // the band near the curve.
            return true;
        }

        AffineTransform toInner = AffineTransform.getTranslateInstance(parameters.getXCenter(), parameters.getYCenter());
        toInner.rotate(parameters.getAngle());
        // The shrunken copy is 10 px narrower; for a width of 100, a scale of 0.9 gives 90. A hit
        // must fall inside the outer shape and outside this inner one, which leaves a band about 5
        // px wide on each side of the curve.
        toInner.scale(1 - 10d / parameters.getWidth(), 1 - 10d / parameters.getHeight());
        Shape inner = toInner.createTransformedShape(standard);
        return !inner.contains(x, y);
    }

    @Override
    protected Rectangle getBounds(
        TimeAxisConverter timeConverter,
        PriceAxisConverter priceConverter,
        ReferencePriceProvider priceProvider
    ) {
        // The arc is placed exactly as in isPointOver but without the band scaling. getBounds
        // rounds outward to whole pixels.
        ArcParameters parameters = ArcPainter.getArcParameters(getModel(), timeConverter, priceConverter, priceProvider);
        Arc2D.Double standard = new Arc2D.Double(
            -parameters.getWidth() / 2,
            -parameters.getHeight() / 2,
            parameters.getWidth(),
            parameters.getHeight(),
            parameters.getStartAngle(),
            parameters.getEndAngle(),
            Arc2D.OPEN
        );
        AffineTransform toRotate = AffineTransform.getTranslateInstance(parameters.getXCenter(), parameters.getYCenter());
        toRotate.rotate(parameters.getAngle());
        return toRotate.createTransformedShape(standard).getBounds();
    }


}
