/*
 * Gives a three-anchor pitchfork drawing its Swing behaviour: dragging one anchor or the whole
 * figure, painting it while selected, hit-testing, and building its settings panels. A drag that
 * starts on an anchor moves only that anchor to the snapped point. Any other drag shifts all three
 * anchors by the drag delta, measured from the model captured when the drag began. Painting and
 * hit-testing both convert the anchors to pixels and ask PitchforkUtils for the derived geometry,
 * so both work on the same lines. The type combo box and the model listen to each other, so a type
 * change on either side shows on the other.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.base.PitchforkParameters;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.PitchforkModel;
import com.fenvetro.dxchartpro.drawing.SegmentModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.common.Size;
import com.fenvetro.dxchartpro.drawing.impl.PitchforkPainter;
import com.fenvetro.dxchartpro.drawing.impl.PitchforkType;
import com.fenvetro.dxchartpro.drawing.settings.SettingComponent;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.Theme;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.utils.ChartMath;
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

import static com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle.PITCHFORK_MAIN_LINE;
import static com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle.PITCHFORK_TYPE;
import static com.fenvetro.dxchartpro.swing.drawing.DrawingsPointOverUtils.isPointOverLine;
import static com.fenvetro.dxchartpro.swing.drawing.DrawingsPointOverUtils.isPointOverPoint;
import static com.fenvetro.dxchartpro.swing.drawing.DrawingsPointOverUtils.isPointOverRay;
import static com.fenvetro.dxchartpro.swing.drawing.TunableDrawingHelper.createDrawingModelChangeListener;
import static com.fenvetro.dxchartpro.swing.tools.ChartSwingUtilities.applySizeTo;
import static com.fenvetro.dxchartpro.utils.ChartConverter.convertPixelsToPrice;
import static com.fenvetro.dxchartpro.utils.ChartConverter.convertPixelsToTime;
import static com.fenvetro.dxchartpro.utils.ChartConverter.convertPriceToPixels;
import static com.fenvetro.dxchartpro.utils.ChartConverter.convertPriceToPixelsAsDouble;
import static com.fenvetro.dxchartpro.utils.ChartConverter.convertTimeToPixels;
import static com.fenvetro.dxchartpro.utils.ChartConverter.convertTimeToPixelsAsDouble;
import static com.fenvetro.dxchartpro.utils.ChartConverter.isValidDoubles;
import static javax.swing.Box.createHorizontalBox;
import static javax.swing.Box.createVerticalStrut;

public class SwingPitchfork extends SwingTunableDrawing<PitchforkModel, PitchforkPainter>
    implements InternalActivatableDrawing<PitchforkModel> {

    public SwingPitchfork(PitchforkModel model, DrawingMarkerPainter markerPainter) {
        super(new PitchforkPainter(model, markerPainter));
    }

    /**
     * Anchors are tested in order 1, 2, 3 against the drag start, within 5 pixels of their
     * positions in the initial model. The first one in range moves to the snapped point and the
     * others stay put; if none is in range, the whole figure is translated. Example: anchors at
     * (100,50) and (103,52) with the start at (102,51) are both in range, and anchor 1 wins
     * because it is checked first.
     */
    @Override
    public void dragByMouse(Point startPoint,
                            Point endPoint,
                            Point snapPoint,
                            PitchforkModel initialModel,
                            TimeAxisConverter timeAxisConverter,
                            PriceAxisConverter priceAxisConverter,
                            ReferencePriceProvider referencePriceProvider) {
        // The snapped point is converted once up front, but it is only used if an anchor is
        // grabbed.
        long newTime = convertPixelsToTime(snapPoint.x, timeAxisConverter);
        double newPrice = convertPixelsToPrice(snapPoint.y, priceAxisConverter, referencePriceProvider);
        Point validPoint0 = SwingCommonPainterUtils.toPoint(initialModel.getPoint1(), timeAxisConverter, priceAxisConverter, referencePriceProvider);
        if (startPoint.distance(validPoint0) < 5) {
            setPoint(0, newTime, newPrice);
            return;
        }

        Point validPoint1 = SwingCommonPainterUtils.toPoint(initialModel.getPoint2(), timeAxisConverter, priceAxisConverter, referencePriceProvider);
        if (startPoint.distance(validPoint1) < 5) {
            setPoint(1, newTime, newPrice);
            return;
        }

        Point validPoint3 = SwingCommonPainterUtils.toPoint(initialModel.getPoint3(), timeAxisConverter, priceAxisConverter, referencePriceProvider);
        if (startPoint.distance(validPoint3) < 5) {
            setPoint(2, newTime, newPrice);
            return;
        }

        // No anchor was grabbed, so all three anchors are moved by the raw end-minus-start delta
        // rather than by the snap point.
        dragByMouse(startPoint, endPoint, initialModel, getModel(), timeAxisConverter, priceAxisConverter, referencePriceProvider);
    }

    /**
     * Draws in stages so that a pitchfork still being placed shows whatever can be placed. If
     * anchor 1 cannot be placed on screen, nothing is drawn. If anchor 2 cannot, only anchor 1's
     * marker is drawn. If anchor 3 cannot, a line from anchor 1 toward the 1–2 midpoint is drawn
     * with two markers. Otherwise the full figure is drawn.
     */
    @Override
    public void paintActive(ChartCanvas g,
                            ChartData<?> chartData,
                            com.fenvetro.dxchartpro.base.DrawingInfo info) {
        Theme currentTheme = ThemeLoader.getCurrentTheme();
        PriceAxisConverter priceAxisConverter = info.getPriceAxisConverter();
        TimeAxisConverter timeAxisConverter = info.getTimeAxisConverter();

        PitchforkModel model = getModel();
        LineStyle lineStyle = model.getLineStyle();
        int lineWidth = lineStyle.getWidth();
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineWidth);
        g.setColor(currentTheme.getActiveDrawingColor());

        // The marker side grows with the stroke so it stays visible around thick lines: width 1
        // gives 6 px and width 3 gives 10 px.
        int size = 4 + 2 * lineWidth;
        double x1 = convertTimeToPixelsAsDouble(model.getPoint1(), timeAxisConverter);
        double y1 = convertPriceToPixelsAsDouble(model.getPoint1(), priceAxisConverter, info.getReferencePriceProvider());
        if (!isValidDoubles(x1, y1)) {
            return;
        }

        double x2 = convertTimeToPixelsAsDouble(model.getPoint2(), timeAxisConverter);
        double y2 = convertPriceToPixelsAsDouble(model.getPoint2(), priceAxisConverter, info.getReferencePriceProvider());
        if (!isValidDoubles(x2, y2)) {
            drawActivePoint(g, x1, y1, size);
            return;
        }

        double x3 = convertTimeToPixelsAsDouble(model.getPoint3(), timeAxisConverter);
        double y3 = convertPriceToPixelsAsDouble(model.getPoint3(), priceAxisConverter, info.getReferencePriceProvider());
        if (!isValidDoubles(x3, y3)) {
            // Without anchor 3, the median is aimed from anchor 1 through the midpoint of anchors
            // 1 and 2 and clipped to the canvas. Example: (0,0) and (100,40) give midpoint (50,20)
            // and direction (50,20).
            double xc = (x1 + x2) / 2;
            double yc = (y1 + y2) / 2;
            ChartLine line = PitchforkPainter.getBoundedLine(g.getWidth(), g.getHeight(), x1, y1, xc - x1, yc - y1);
            PitchforkPainter.drawLine(g, line);
            drawActivePoint(g, x1, y1, size);
            drawActivePoint(g, x2, y2, size);
            return;
        }

        // The geometry depends on the pitchfork type and is built from pixel coordinates, so it is
        // recomputed on every paint.
        PitchforkParameters parameters = PitchforkUtils.getPitchforkParameters(model.getPitchforkType(), x1, y1, x2, y2, x3, y3);

        // Highlights are drawn first so the segment and main lines paint over the filled band.
        if (model.getBackground().isEnabled()) {
            delegate.drawSegmentHighlights(g, parameters);
        }

        ChartColor activeColor = currentTheme.getActiveDrawingColor();
        // With the settings dialog open, segment lines receive null instead of the active color
        // and main lines use the model's own color. Otherwise both are given the active color.
        delegate.drawSegmentLines(g, parameters, info.isSettingsOpened() ? null : activeColor);

        PitchforkPainter.drawMainLines(g, parameters, model.getLineStyle(), info.isSettingsOpened() ? model.getColor() : activeColor);

        // The line painters above may leave another color set, so the active color is set again
        // before the markers are filled.
        g.setColor(activeColor);
        drawActivePoint(g, x1, y1, size);
        drawActivePoint(g, x2, y2, size);
        drawActivePoint(g, x3, y3, size);
    }

    /**
     * Fills a size-by-size square centred on (x, y). Dividing by 2D keeps the half pixel for odd
     * sizes (5 gives 2.5) before rounding. Example: x=10.4 and size 6 give a left edge of
     * round(7.4)=7.
     */
    public static void drawActivePoint(ChartCanvas g, double x, double y, int size) {
        g.fillRect(ChartMath.roundToInt(x - size / 2D), ChartMath.roundToInt(y - size / 2D), size, size);
    }

    /**
     * Stacks, top to bottom: the main-line style with its segment settings, a 5 px gap, the
     * background setting, a 15 px gap, and then the pitchfork type chooser.
     */
    @Override
    protected Component createStylePanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        PitchforkModel model = getModel();

        Container stylePanel = new JPanel();
        stylePanel.setLayout(new BoxLayout(stylePanel, BoxLayout.Y_AXIS));

        Box lineStyleBox = createHorizontalBox();
        lineStyleBox.add((Component) settingsFactory.createSegmentsLineStyleSettingsPanel(
                L10N.getMessage(PITCHFORK_MAIN_LINE), model.getLineStyle(), model, model, 0.001, 1000.0));
        // The glue pushes the line style panel to the left edge of its row.
        lineStyleBox.add(Box.createHorizontalGlue());
        stylePanel.add(lineStyleBox);

        stylePanel.add(createVerticalStrut(5));
        SettingComponent<JComponent> backgroundSettings = settingsFactory.createBackgroundSetting(model.getBackground());
        stylePanel.add(backgroundSettings.getView());

        stylePanel.add(createVerticalStrut(15));
        stylePanel.add(createPitchforkTypeSetting(settingsFactory));

        return stylePanel;
    }

    /**
     * Returns on the first hit. The tests run in this order: the three anchors; the segments 1–2,
     * 2–3 and (XT,YT)–(XC,YC); the median ray from (XC,YC) along the direction; each enabled
     * segment's pair of rays; and finally the filled band. x and y are pixels, the same space as
     * the converted anchors.
     */
    @Override
    public boolean isPointOver(int x,
                               int y,
                               TimeAxisConverter timeAxisConverter,
                               PriceAxisConverter priceAxisConverter,
                               ReferencePriceProvider referencePriceProvider) {
        PitchforkModel model = getModel();
        double x1 = convertTimeToPixelsAsDouble(model.getPoint1().getTime(), timeAxisConverter);
        double y1 = convertPriceToPixelsAsDouble(model.getPoint1().getPrice(), priceAxisConverter, referencePriceProvider);
        double x2 = convertTimeToPixelsAsDouble(model.getPoint2().getTime(), timeAxisConverter);
        double y2 = convertPriceToPixelsAsDouble(model.getPoint2().getPrice(), priceAxisConverter, referencePriceProvider);
        double x3 = convertTimeToPixelsAsDouble(model.getPoint3().getTime(), timeAxisConverter);
        double y3 = convertPriceToPixelsAsDouble(model.getPoint3().getPrice(), priceAxisConverter, referencePriceProvider);
        if (isPointOverPoint(x, y, x1, y1) || isPointOverPoint(x, y, x2, y2) || isPointOverPoint(x, y, x3, y3)) {
            return true;
        }
        PitchforkParameters p = PitchforkUtils.getPitchforkParameters(model.getPitchforkType(), x1, y1, x2, y2, x3, y3);
        if (isPointOverLine(x, y, p.getX1(), p.getY1(), p.getX2(), p.getY2())
            || isPointOverLine(x, y, p.getX2(), p.getY2(), p.getX3(), p.getY3())
            || isPointOverLine(x, y, p.getXT(), p.getYT(), p.getXC(), p.getYC())) {
            return true;
        }

        if (isPointOverRay(p.getXC(), p.getYC(), p.getXDir(), p.getYDir(), x, y)) {
            return true;
        }

        // Each enabled segment adds two rays parallel to the median, starting at the median start
        // offset by plus and minus value times the segment vector. Example: value 0.5, segment
        // vector (40,-10) and start (200,100) give rays from (220,95) and (180,105). Disabled
        // segments are skipped.
        for (SegmentModel s : model.getSortedSegments()) {
            if (s.isEnabled() &&
                (isPointOverRay(p.getXC() + s.getValue() * p.getXSeg(), p.getYC() + s.getValue() * p.getYSeg(), p.getXDir(), p.getYDir(), x, y) ||
                 isPointOverRay(p.getXC() - s.getValue() * p.getXSeg(), p.getYC() - s.getValue() * p.getYSeg(), p.getXDir(), p.getYDir(), x, y))) {
                return true;
            }
        }

        // The background fills out to the widest enabled segment, so only that band needs testing.
        // With no enabled segment the Optional is empty and the method returns false.
        if (model.getBackground().isEnabled()) {
            Optional<SegmentModel> largestSegment = model.getSortedSegments()
                .stream()
                .filter(SegmentModel::isEnabled)
                .max((o1, o2) -> Float.compare(o1.getValue(), o2.getValue()));

            if (largestSegment.isPresent()) {
                double dlx = largestSegment.get().getValue() * p.getXSeg();
                double dly = largestSegment.get().getValue() * p.getYSeg();
                return isOverBandSegment(
                    p.getXC() + dlx, p.getYC() + dly,
                    p.getXC() - dlx, p.getYC() - dly,
                    p.getXDir(), p.getYDir(), x, y
                );
            }
        }

        return false;
    }

    /**
     * One coordinate row per anchor, labelled 1 to 3 in the order the model stores the anchors.
     */
    @Override
    protected Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        PitchforkModel model = getModel();
        return settingsFactory.createDrawingCoordinatesPanel()
                .point(model.getPoint1(), 1)
                .point(model.getPoint2(), 2)
                .point(model.getPoint3(), 3)
                .view();
    }

    /**
     * Adds the total drag delta to the pixel positions of the initial model's anchors and writes
     * the converted times and prices into the live model. Starting from the initial model on every
     * event keeps repeated drag events from compounding the shift. Example: an anchor at x=100 px,
     * dragged from (50,50) to (60,45), lands at x=110 px and 5 px higher on screen.
     */
    private static void dragByMouse(Point startPoint, Point endPoint, PitchforkModel initialModel, PitchforkModel model,
                                    TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider) {
        DrawingPoint point1 = model.getPoint1();
        DrawingPoint point2 = model.getPoint2();
        DrawingPoint point3 = model.getPoint3();

        int point1TimeToPixels = convertTimeToPixels(initialModel.getPoint1().getTime(), timeAxisConverter);
        int point2TimeToPixels = convertTimeToPixels(initialModel.getPoint2().getTime(), timeAxisConverter);
        int point3TimeToPixels = convertTimeToPixels(initialModel.getPoint3().getTime(), timeAxisConverter);

        int point1PriceToPixels = convertPriceToPixels(initialModel.getPoint1().getPrice(), priceAxisConverter, referencePriceProvider);
        int point2PriceToPixels = convertPriceToPixels(initialModel.getPoint2().getPrice(), priceAxisConverter, referencePriceProvider);
        int point3PriceToPixels = convertPriceToPixels(initialModel.getPoint3().getPrice(), priceAxisConverter, referencePriceProvider);

        int diffX = endPoint.x - startPoint.x;
        int diffY = endPoint.y - startPoint.y;

        point1.setTime(convertPixelsToTime(diffX + point1TimeToPixels, timeAxisConverter));
        point2.setTime(convertPixelsToTime(diffX + point2TimeToPixels, timeAxisConverter));
        point3.setTime(convertPixelsToTime(diffX + point3TimeToPixels, timeAxisConverter));

        point1.setPrice(convertPixelsToPrice(diffY + point1PriceToPixels, priceAxisConverter, referencePriceProvider));
        point2.setPrice(convertPixelsToPrice(diffY + point2PriceToPixels, priceAxisConverter, referencePriceProvider));
        point3.setPrice(convertPixelsToPrice(diffY + point3PriceToPixels, priceAxisConverter, referencePriceProvider));
    }

    /**
     * Builds a label above a combo box that lists every PitchforkType. The combo box writes the
     * chosen type into the model, and a model listener writes the model's type back into the combo
     * box, so changes made elsewhere show there too.
     */
    private Component createPitchforkTypeSetting(DrawingsSettingsFactory<JComponent> settingsFactory) {
        PitchforkModel model = getModel();

        JComboBox<PitchforkType> pitchforkTypeComboBox = new JComboBox<>(PitchforkType.values());
        // The selection is set before the action listener is added, because
        // JComboBox.setSelectedItem fires an action event and would otherwise write the initial
        // value straight back into the model.
        pitchforkTypeComboBox.setSelectedItem(model.getPitchforkType());
        pitchforkTypeComboBox.addActionListener(e -> model.setPitchforkType((PitchforkType) pitchforkTypeComboBox.getSelectedItem()));
        applySizeTo(pitchforkTypeComboBox, Size.L);

        model.addModelListener(createDrawingModelChangeListener(() ->
            pitchforkTypeComboBox.setSelectedItem(model.getPitchforkType())));

        String text = L10N.getMessage(PITCHFORK_TYPE);
        JComponent label = (JComponent) settingsFactory.createLabel(text);
        applySizeTo(label, Size.M);

        Box labelBox = createHorizontalBox();
        labelBox.add(label);
        labelBox.add(Box.createHorizontalGlue());

        Box settingBox = createHorizontalBox();
        settingBox.add(pitchforkTypeComboBox);
        settingBox.add(Box.createHorizontalGlue());

        JPanel settingPanel = new JPanel();
        settingPanel.setLayout(new BoxLayout(settingPanel, BoxLayout.Y_AXIS));
        settingPanel.setBorder(BorderFactory.createEmptyBorder());
        settingPanel.add(labelBox);
        settingPanel.add(settingBox);

        return settingPanel;
    }

    // Whether (x, y) lies in the band between the two parallel rays starting at (x1, y1) and (x2, y2) with direction (dx, dy).
    private static boolean isOverBandSegment(double x1, double y1, double x2, double y2, double dx, double dy, double x, double y) {
        // The point is written as P1 + alpha·(P2 − P1) + beta·(dx, dy) and solved by Cramer's
        // rule. Beta ≥ 0 puts the point on the rays' side of the starting edge, and alpha in [0,
        // 1] puts it between the two rays. Example: P1=(0,0), P2=(0,10), direction (1,0) and point
        // (5,4) give beta 5 and alpha 0.4, so the point is inside.
        double beta = ((x - x1) * (y2 - y1) - (y - y1) * (x2 - x1)) / (dx * (y2 - y1) - dy * (x2 - x1));
        if (beta < 0) {
            return false;
        }
        double alpha = (dy * (x - x1) - dx * (y - y1)) / (dy * (x2 - x1) - dx * (y2 - y1));
        return alpha >= 0 && alpha <= 1;
    }
}
