/*
 * Renders and edits a three-point pitchfork drawing in Swing, layering active-state painting, hit
 * testing, mouse dragging and settings panels over a PitchforkPainter held as the delegate.
 * Painting and hit testing both convert the model's three points to pixels and pass them, with the
 * selected PitchforkType, to PitchforkUtils.getPitchforkParameters. They then work from the
 * resulting pixel geometry: the fork lines, the median ray from (XC, YC) along (XDir, YDir), and
 * rays parallel to it offset by multiples of (XSeg, YSeg). The settings panels bind Swing controls
 * to the PitchforkModel in both directions: controls write into the model, and model listeners
 * push model changes back into the controls.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.base.ChartPoint;
import com.fenvetro.dxchartpro.base.PitchforkParameters;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.PitchforkModel;
import com.fenvetro.dxchartpro.drawing.SegmentModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.common.Size;
import com.fenvetro.dxchartpro.drawing.impl.PitchforkPainter;
import com.fenvetro.dxchartpro.drawing.impl.PitchforkType;
import com.fenvetro.dxchartpro.drawing.settings.SettingComponent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.swing.tools.ChartSwingUtilities;
import com.fenvetro.dxchartpro.theme.Theme;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.utils.ChartConverter;
import com.fenvetro.dxchartpro.utils.PitchforkUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class SwingPitchfork extends SwingTunableDrawing<PitchforkModel, PitchforkPainter> implements InternalActivatableDrawing<PitchforkModel> {

    /**
     * The model and marker painter are handed only to the new PitchforkPainter; this class later
     * reads the model through getModel().
     */
    public SwingPitchfork(PitchforkModel model, DrawingMarkerPainter markerPainter) {
        super(new PitchforkPainter(model, markerPainter));
    }

    @Override
    public void dragByMouse(Point p1, Point initialDragPoint, Point p2, PitchforkModel originalModel,
                            TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider) {
        // Anchors are read from originalModel rather than the current model and kept in the order
        // point1, point2, point3 for the shared drag helper, which moves them using the delegate.
        ChartPoint point0 = SwingCommonPainterUtils.toChartPoint(originalModel.getPoint1(), timeAxisConverter, priceAxisConverter, referencePriceProvider);
        ChartPoint point1 = SwingCommonPainterUtils.toChartPoint(originalModel.getPoint2(), timeAxisConverter, priceAxisConverter, referencePriceProvider);
        ChartPoint point2 = SwingCommonPainterUtils.toChartPoint(originalModel.getPoint3(), timeAxisConverter, priceAxisConverter, referencePriceProvider);
        ChartPoint[] pointsArray = {point0, point1, point2};
        SwingCommonPainterUtils.dragByMouse(delegate, p1, initialDragPoint, p2, pointsArray, timeAxisConverter, priceAxisConverter, referencePriceProvider);
    }

    @Override
    public void paintActive(ChartCanvas g, ChartData<?> chartData, com.fenvetro.dxchartpro.base.DrawingInfo drawingInfo) {
        Theme theme = ThemeLoader.getCurrentTheme();
        PriceAxisConverter priceAxisConverter = drawingInfo.getPriceAxisConverter();
        TimeAxisConverter timeAxisConverter = drawingInfo.getTimeAxisConverter();
        ReferencePriceProvider referencePriceProvider = drawingInfo.getReferencePriceProvider();
        PitchforkModel model = getModel();

        LineStyle lineStyle = model.getLineStyle();
        int lineWidth = lineStyle.getWidth();
        // Stroke pattern and width come from the model's line style, so the active outline matches
        // the configured line thickness.
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineWidth);
        g.setColor(theme.getActiveDrawingColor());

        // Marker size grows with the stroke: width 1 gives 6, width 3 gives 10.
        int size = 4 + 2 * lineWidth;
        double x1 = ChartConverter.convertTimeToPixelsAsDouble(model.getPoint1(), timeAxisConverter);
        double y1 = ChartConverter.convertPriceToPixelsAsDouble(model.getPoint1(), priceAxisConverter, referencePriceProvider);
        // Anchors are checked one at a time, so a pitchfork still being placed paints as much as
        // is valid: nothing without point1, and only point1's marker without point2.
        if (!ChartConverter.isValidDoubles(x1, y1)) {
            return;
        }
        double x2 = ChartConverter.convertTimeToPixelsAsDouble(model.getPoint2(), timeAxisConverter);
        double y2 = ChartConverter.convertPriceToPixelsAsDouble(model.getPoint2(), priceAxisConverter, referencePriceProvider);
        if (!ChartConverter.isValidDoubles(x2, y2)) {
            drawActivePoint(g, x1, y1, size);
            return;
        }
        double x3 = ChartConverter.convertTimeToPixelsAsDouble(model.getPoint3(), timeAxisConverter);
        double y3 = ChartConverter.convertPriceToPixelsAsDouble(model.getPoint3(), priceAxisConverter, referencePriceProvider);
        // With only two valid anchors, a preview line runs from point1 toward the midpoint of
        // point1 and point2, bounded to the canvas size; e.g. point1 (0,0) and point2 (100,40)
        // give midpoint (50,20) and direction (50,20).
        if (!ChartConverter.isValidDoubles(x3, y3)) {
            double xc = (x1 + x2) / 2;
            double yc = (y1 + y2) / 2;
            ChartLine start = PitchforkPainter.getBoundedLine(g.getWidth(), g.getHeight(), x1, y1, xc - x1, yc - y1);

            PitchforkPainter.drawLine(g, start);
            drawActivePoint(g, x1, y1, size);
            drawActivePoint(g, x2, y2, size);
            return;
        }

        // All three anchors are valid here, so the full geometry is derived for the chosen
        // pitchfork type.
        PitchforkParameters params = PitchforkUtils.getPitchforkParameters(model.getPitchforkType(), x1, y1, x2, y2, x3, y3);

        // Background highlights are drawn before any lines so the lines paint over the fill.
        if (model.getBackground().isEnabled()) {
            delegate.drawSegmentHighlights(g, params);
        }

        ChartColor activeColor = theme.getActiveDrawingColor();

        // While settings are open, segments get null and main lines get the model's own color;
        // otherwise both use the theme's active color.
        delegate.drawSegmentLines(g, params, drawingInfo.isSettingsOpened() ? null : activeColor);
        PitchforkPainter.drawMainLines(g, params, model.getLineStyle(), drawingInfo.isSettingsOpened() ? model.getColor() : activeColor);
        // The canvas color is set back to the active color after the main lines, which were drawn
        // with their own color, so the anchor markers use the active color.
        g.setColor(activeColor);

        drawActivePoint(g, x1, y1, size);
        drawActivePoint(g, x2, y2, size);
        drawActivePoint(g, x3, y3, size);
    }

    @Override
    protected Component createStylePanel(DrawingsSettingsFactory<JComponent> factory) {
        // Stacks three rows vertically, separated by 5 and 15 pixel struts: the main line style,
        // the background setting and the pitchfork type selector.
        PitchforkModel model = getModel();
        Container panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        Box lineStyleBox = Box.createHorizontalBox();
        String labelText = L10N.getMessage(DrawingPaintersMessageBundle.PITCHFORK_MAIN_LINE);
        JComponent lineStylePanel = factory.createSegmentsLineStyleSettingsPanel(labelText, model.getLineStyle(), model, model, 0.001, 1000);

        lineStyleBox.add(lineStylePanel);
        // The glue after the style panel keeps it at its preferred width, pushed to the left of
        // the row.
        lineStyleBox.add(Box.createHorizontalGlue());
        panel.add(lineStyleBox);
        panel.add(Box.createVerticalStrut(5));

        SettingComponent<JComponent> backgroundSetting = factory.createBackgroundSetting(model.getBackground());
        panel.add(backgroundSetting.getView());
        panel.add(Box.createVerticalStrut(15));

        Component typeSetting = createPitchforkTypeSetting(factory);
        panel.add(typeSetting);

        return panel;
    }

    @Override
    public boolean isPointOver(int x, int y, TimeAxisConverter timeConverter, PriceAxisConverter priceConverter, ReferencePriceProvider referencePriceProvider) {
        // Tests run in a fixed order and return on the first hit: anchors, then the fork lines and
        // median ray, then each enabled segment's rays, then the background band.
        PitchforkModel model = getModel();
        double x1 = ChartConverter.convertTimeToPixelsAsDouble(model.getPoint1().getTime(), timeConverter);
        double y1 = ChartConverter.convertPriceToPixelsAsDouble(model.getPoint1().getPrice(), priceConverter, referencePriceProvider);
        double x2 = ChartConverter.convertTimeToPixelsAsDouble(model.getPoint2().getTime(), timeConverter);
        double y2 = ChartConverter.convertPriceToPixelsAsDouble(model.getPoint2().getPrice(), priceConverter, referencePriceProvider);
        double x3 = ChartConverter.convertTimeToPixelsAsDouble(model.getPoint3().getTime(), timeConverter);
        double y3 = ChartConverter.convertPriceToPixelsAsDouble(model.getPoint3().getPrice(), priceConverter, referencePriceProvider);

        //check anchor points
        if (DrawingsPointOverUtils.isPointOverPoint(x, y, x1, y1) ||
                DrawingsPointOverUtils.isPointOverPoint(x, y, x2, y2) ||
                DrawingsPointOverUtils.isPointOverPoint(x, y, x3, y3)) {
            return true;
        }

        // The line tests use the derived parameters rather than the raw anchors, so they follow
        // the geometry of the selected type.
        PitchforkParameters p = PitchforkUtils.getPitchforkParameters(model.getPitchforkType(), x1, y1, x2, y2, x3, y3);

        //check lines
        if (DrawingsPointOverUtils.isPointOverLine(x, y, p.getX1(), p.getY1(), p.getX2(), p.getY2()) ||
                DrawingsPointOverUtils.isPointOverLine(x, y, p.getX2(), p.getY2(), p.getX3(), p.getY3()) ||
                DrawingsPointOverUtils.isPointOverLine(x, y, p.getXT(), p.getYT(), p.getXC(), p.getYC()) ||
                DrawingsPointOverUtils.isPointOverRay(p.getXC(), p.getYC(), p.getXDir(), p.getYDir(), x, y)) {
            return true;
        }

        //check segments
        for (SegmentModel s : model.getSortedSegments()) {
            // Disabled segments are skipped here, and the background check below also considers
            // only enabled segments.
            if (!s.isEnabled()) {
                continue;
            }
            // Each segment value v gives two rays parallel to the median, starting at (XC,YC) plus
            // and minus v times (XSeg,YSeg); e.g. v = 0.5 with (XSeg,YSeg) = (0,40) starts them 20
            // pixels either side of the median origin.
            if (DrawingsPointOverUtils.isPointOverRay(p.getXC() + s.getValue() * p.getXSeg(), p.getYC() + s.getValue() * p.getYSeg(), p.getXDir(), p.getYDir(), x, y) ||
                    DrawingsPointOverUtils.isPointOverRay(p.getXC() - s.getValue() * p.getXSeg(), p.getYC() - s.getValue() * p.getYSeg(), p.getXDir(), p.getYDir(), x, y)) {
                return true;
            }
        }

        //check if point over background
        if (model.getBackground().isEnabled()) {
            // The background band is taken from the enabled segment with the largest value; if no
            // segment is enabled, the method falls through to false.
            Optional<SegmentModel> segment = model.getSortedSegments().stream()
                    .filter(SegmentModel::isEnabled)
                    .max((o1, o2) -> Float.compare(o1.getValue(), o2.getValue()));
            if (segment.isPresent()) {
                double dlx = segment.get().getValue() * p.getXSeg();
                double dly = segment.get().getValue() * p.getYSeg();
                // The band is bounded by the start edge between the two offset points and extends
                // along the median direction.
                return isOverBandSegment(p.getXC() + dlx, p.getYC() + dly, p.getXC() - dlx, p.getYC() - dly, p.getXDir(), p.getYDir(), x, y);
            }
        }
        return false;
    }

    @Override
    protected Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> factory) {
        PitchforkModel model = getModel();
        return factory.createDrawingCoordinatesPanel()
                .point(model.getPoint1(), 1)
                .point(model.getPoint2(), 2)
                .point(model.getPoint3(), 3)
                .view();
    }

    /**
     * Builds a label row above a combo box listing every PitchforkType. Choosing an item writes it
     * into the model, and a model listener re-selects the model's type so changes made elsewhere
     * appear in the combo.
     */
    private Component createPitchforkTypeSetting(DrawingsSettingsFactory<JComponent> factory) {
        PitchforkModel model = getModel();
        // Pitchfork type selector
        JComboBox<PitchforkType> pitchforkTypeComboBox = new JComboBox<>(PitchforkType.values());
        pitchforkTypeComboBox.setSelectedItem(model.getPitchforkType());
        pitchforkTypeComboBox.addActionListener(e -> {
            model.setPitchforkType((PitchforkType) pitchforkTypeComboBox.getSelectedItem());
        });
        // The combo uses size L and the label below uses size M, to fit the settings layout.
        ChartSwingUtilities.applySizeTo(pitchforkTypeComboBox, Size.L);
        model.addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(() -> pitchforkTypeComboBox.setSelectedItem(model.getPitchforkType())));

        String text = L10N.getMessage(DrawingPaintersMessageBundle.PITCHFORK_TYPE);
        JComponent labelCoordinates = factory.createLabel(text);
        ChartSwingUtilities.applySizeTo(labelCoordinates, Size.M);
        Box labelCoordinatesBox = Box.createHorizontalBox();
        labelCoordinatesBox.add(labelCoordinates);
        labelCoordinatesBox.add(Box.createHorizontalGlue());

        Box pitchforkStyleBox = Box.createHorizontalBox();
        pitchforkStyleBox.add(pitchforkTypeComboBox);
        pitchforkStyleBox.add(Box.createHorizontalGlue());

        JPanel drawingPointStylePanel = new JPanel();
        drawingPointStylePanel.setLayout(new BoxLayout(drawingPointStylePanel, BoxLayout.Y_AXIS));
        drawingPointStylePanel.setBorder(BorderFactory.createEmptyBorder());
        drawingPointStylePanel.add(labelCoordinatesBox);
        drawingPointStylePanel.add(pitchforkStyleBox);
        return drawingPointStylePanel;
    }

    /**
     * Solves (x,y) = (x1,y1) + alpha·(x2−x1, y2−y1) + beta·(dx,dy) by Cramer's rule. beta ≥ 0 puts
     * the point on the direction side of the start edge, and alpha in [0,1] puts it between the
     * two rays. E.g. edge (0,0)–(0,10), direction (1,0) and point (5,3) give beta = 50/10 = 5 and
     * alpha = −3/−10 = 0.3, a hit.
     */
    private static boolean isOverBandSegment(double x1, double y1, double x2, double y2, double dx, double dy, double x, double y) {
        // When the direction is parallel to the start edge, both denominators are zero. The
        // resulting infinite or NaN values either fail the beta test or make the alpha range test
        // false, so the method returns false.
        double beta = ((x - x1) * (y2 - y1) - (y - y1) * (x2 - x1)) / (dx * (y2 - y1) - dy * (x2 - x1));
        if (beta < 0) {
            return false;
        }
        double alpha = (dy * (x - x1) - dx * (y - y1)) / (dy * (x2 - x1) - dx * (y2 - y1));
        return alpha >= 0 && alpha <= 1;
    }

}
