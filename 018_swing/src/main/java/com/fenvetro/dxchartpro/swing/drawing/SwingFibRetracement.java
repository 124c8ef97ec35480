/*
 * Draws, hit-tests, drags and configures a Fibonacci retracement drawing on a Swing chart. The two
 * anchor points are stored as time and price and converted to pixels on every call. Each enabled
 * segment becomes a horizontal level that spans the anchors' x range, or reaches the canvas edge
 * when an expansion flag is on, with optional filled bands between consecutive levels. A drag
 * either moves one anchor or shifts both, always measured from the model as it was when the mouse
 * was pressed. The settings panels are toggle buttons bound both ways to the model's flags through
 * action and model listeners.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.BaseTwoPointsLineModel;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.FibRetracementModel;
import com.fenvetro.dxchartpro.drawing.HighlighterModel;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.SegmentModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.impl.FibRetracementPainter;
import com.fenvetro.dxchartpro.drawing.settings.SettingComponent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.utils.ChartConverter;
import com.fenvetro.dxchartpro.utils.ChartMath;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class SwingFibRetracement
    extends SwingTunableDrawing<FibRetracementModel, FibRetracementPainter>
    implements InternalActivatableDrawing<FibRetracementModel>
{

    /**
     * The model is handed to a new painter that the superclass keeps, and later code reads it back
     * through getModel().
     */
    public SwingFibRetracement(FibRetracementModel model, DrawingMarkerPainter markerPainter) {
        super(new FibRetracementPainter(model, markerPainter));
    }

    @Override
    public void paintActive(ChartCanvas g, ChartData<?> data, DrawingInfo paintInfo) {
        // Paints the selected state: filled bands first, then the level lines over them, then
        // labels, then the main line and its endpoint handles, so each layer draws over the one
        // before.
        FibRetracementModel model = getModel();
        PriceAxisConverter priceAxisConverter = paintInfo.getPriceAxisConverter();
        TimeAxisConverter timeAxisConverter = paintInfo.getTimeAxisConverter();

        DrawingPoint firstDrawingPoint = model.getFirstPoint();
        double firstPointX = ChartConverter.convertTimeToPixelsAsDouble(firstDrawingPoint, timeAxisConverter);
        double firstPointY = ChartConverter.convertPriceToPixelsAsDouble(
            firstDrawingPoint, priceAxisConverter, paintInfo.getReferencePriceProvider());

        DrawingPoint secondPoint = model.getSecondPoint();
        double secondPointX = ChartConverter.convertTimeToPixelsAsDouble(secondPoint, timeAxisConverter);
        double secondPointY = ChartConverter.convertPriceToPixelsAsDouble(
            secondPoint, priceAxisConverter, paintInfo.getReferencePriceProvider());

        // If any anchor converts to an invalid pixel value, nothing is painted, not even the main
        // line.
        if (!ChartConverter.isValidDoubles(firstPointX, firstPointY, secondPointX, secondPointY)) {
            return;
        }

        HighlighterModel background = model.getBackground();

        // Without left expansion, the left edge is the leftmost anchor clamped to 0. Anchors at
        // x=-20 and x=150 give leftX=0 instead of -20.
        double leftX = model.getLeftExpansion().isEnabled() ? 0 :
            Math.max(Math.min(firstPointX, secondPointX), 0d);
        // Without right expansion, the right edge is the rightmost anchor clamped to the canvas
        // width. With expansion it is the full width.
        double rightX = model.getRightExpansion().isEnabled() ? g.getWidth() :
            Math.min(Math.max(firstPointX, secondPointX), g.getWidth());
        List<SegmentModel> segments = FibRetracementPainter.getSegments(model);
        // Holds the pixel level of the previous enabled segment. While it is null no band is
        // filled, so n enabled levels give at most n-1 bands.
        Integer lastY = null;
        // Sorted by pixel y for the text painter. If two enabled segments land on the same pixel
        // row, the later segment replaces the earlier one.
        SortedMap<Integer, SegmentModel> levelsMap = new TreeMap<>();
        for (SegmentModel segmentModel : segments) {
            if (!segmentModel.isEnabled()) {
                continue;
            }
            int y = FibRetracementPainter.getSegmentLevel(firstDrawingPoint.getPrice(), secondPoint.getPrice(),
                segmentModel, priceAxisConverter, paintInfo.getReferencePriceProvider(),
                model.getLogScaled().isEnabled());
            // Each band runs from the previous enabled level to this one and takes this segment's
            // color at the background alpha. For lastY=100 and y=60 the rectangle starts at y=60
            // and is 40 pixels high.
            if (background.isEnabled() && lastY != null) {
                g.setColor(segmentModel.getColor(), background.getAlpha());
                // The width is |leftX-rightX| and the band starts at leftX. This relies on leftX
                // never being greater than rightX after the clamping above.
                g.fillRect(ChartMath.roundToInt(leftX), ChartMath.roundToInt(Math.min(lastY, y)),
                    ChartMath.roundToInt(Math.abs(leftX - rightX)), ChartMath.roundToInt(Math.abs(lastY - y)));
            }
            levelsMap.put(y, segmentModel);
            lastY = y;
        }

        // The levels are computed a second time here so that every line is drawn after every band
        // and no fill covers a line.
        for (SegmentModel segment : segments) {
            if (!segment.isEnabled()) {
                continue;
            }
            int y = FibRetracementPainter.getSegmentLevel(firstDrawingPoint.getPrice(), secondPoint.getPrice(),
                segment, priceAxisConverter, paintInfo.getReferencePriceProvider(),
                model.getLogScaled().isEnabled());
            // While the settings dialog is open each line keeps its own segment color, so style
            // changes can be previewed. Otherwise every line uses the theme's active-drawing
            // color.
            FibRetracementPainter.drawLine(g, segment.getLineStyle(),
                paintInfo.isSettingsOpened() ? segment.getColor() : getActiveDrawingColor(),
                leftX, y, rightX, y);
        }

        FibRetracementPainter.drawText(g, paintInfo.getPriceFormatter(), leftX, levelsMap, model,
            getActiveDrawingColor());

        // The main line and its handles are drawn last, so they stay on top of the levels and
        // bands.
        drawMainLine(g, model, paintInfo, firstPointX, firstPointY, secondPointX, secondPointY);
    }

    @Override
    public void dragByMouse(Point originalDrawingPoint, Point mouseDraggedPoint, Point mousePoint,
                            FibRetracementModel originalModel, TimeAxisConverter timeAxisConverter,
                            PriceAxisConverter priceAxisConverter,
                            ReferencePriceProvider referencePriceProvider)
    {
        // The target time and price come from the current mouse position. The choice of which part
        // is dragged comes from the press position, originalDrawingPoint.
        long timeAtPoint = ChartConverter.convertPixelsToTime(mousePoint.x, timeAxisConverter);
        double priceAtPoint = ChartConverter.convertPixelsToPrice(
            mousePoint.y, priceAxisConverter, referencePriceProvider);

        DrawingPoint firstPoint = originalModel.getFirstPoint();
        DrawingPoint secondPoint = originalModel.getSecondPoint();

        // Anchor pixels come from originalModel, the state at press time, so repeated drag events
        // do not add up their deltas.
        int firstPointX = ChartConverter.convertTimeToPixels(firstPoint.getTime(), timeAxisConverter);
        int firstPointY = ChartConverter.convertPriceToPixels(
            firstPoint.getPrice(), priceAxisConverter, referencePriceProvider);

        int secondPointX = ChartConverter.convertTimeToPixels(secondPoint.getTime(), timeAxisConverter);
        int secondPointY = ChartConverter.convertPriceToPixels(
            secondPoint.getPrice(), priceAxisConverter, referencePriceProvider);

        // If any anchor pixel is invalid the drag event is ignored and the model is left as it
        // was.
        if (ChartConverter.isValidIntegers(firstPointX, firstPointY, secondPointX, secondPointY)) {
            // The first anchor is tested before the second, so when both anchors overlap under the
            // press point, the first one is moved.
            if (isOverActivePoint(firstPointX, firstPointY, 8, originalDrawingPoint.x, originalDrawingPoint.y)) {
                // mouse pressed over first point
                setPoint(0, timeAtPoint, priceAtPoint);
            }
            else if (isOverActivePoint(secondPointX, secondPointY, 8, originalDrawingPoint.x, originalDrawingPoint.y))
            {
                // mouse pressed over second point
                setPoint(1, timeAtPoint, priceAtPoint);
            }
            else {
                // A press away from both anchors moves the whole drawing by the mouse offset.
                shiftPoints(originalDrawingPoint, mouseDraggedPoint, originalModel, timeAxisConverter,
                    priceAxisConverter, referencePriceProvider);
            }
        }
    }

    @Override
    public boolean isPointOver(int x, int y, TimeAxisConverter timeAxisConverter,
                               PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider)
    {
        // Returns true for a hit on either anchor, the main line, any enabled level line or, with
        // the background on, the band between two levels.
        FibRetracementModel model = getModel();
        Point firstPoint = SwingCommonPainterUtils.toPoint(
            model.getFirstPoint(), timeAxisConverter, priceAxisConverter, referencePriceProvider);
        Point secondPoint = SwingCommonPainterUtils.toPoint(
            model.getSecondPoint(), timeAxisConverter, priceAxisConverter, referencePriceProvider);

        if (DrawingsPointOverUtils.isPointOverPoint(x, y, firstPoint) ||
            DrawingsPointOverUtils.isPointOverPoint(x, y, secondPoint) ||
            DrawingsPointOverUtils.isPointOverLine(x, y, firstPoint.x, firstPoint.y, secondPoint.x, secondPoint.y))
        {
            return true;
        }

        // Unlike painting, the left edge is not clamped to 0 here. Left expansion simply treats
        // everything from x=0 as covered.
        int leftX = model.getLeftExpansion().isEnabled() ? 0 : Math.min(firstPoint.x, secondPoint.x);
        // With right expansion the right edge becomes at least the queried x. Any point to the
        // right of the anchors then falls inside the horizontal span.
        int rightX = model.getRightExpansion().isEnabled() ?
            Math.max(x, Math.max(firstPoint.x, secondPoint.x)) :
            Math.max(firstPoint.x, secondPoint.x);
        List<SegmentModel> segments = FibRetracementPainter.getSegments(model);
        // Integer.MIN_VALUE marks "no previous enabled level yet", so the first enabled level can
        // only be hit on its line and never through a band.
        int lastLevel = Integer.MIN_VALUE;
        for (SegmentModel segment : segments) {
            if (!segment.isEnabled()) {
                continue;
            }
            int segmentLevel = FibRetracementPainter.getSegmentLevel(model.getFirstPoint().getPrice(),
                model.getSecondPoint().getPrice(), segment, priceAxisConverter, referencePriceProvider,
                model.getLogScaled().isEnabled());

            if (DrawingsPointOverUtils.isPointOverLine(x, y, leftX, segmentLevel, rightX, segmentLevel)) {
                return true;
            }
            // A band hit is tested as a vertical line at the cursor's own x, from the previous
            // level to this one. With levels at y=60 and y=100, a point at y=80 inside [leftX,
            // rightX] matches.
            if (model.getBackground().isEnabled() && lastLevel > Integer.MIN_VALUE && leftX <= x && rightX >= x &&
                DrawingsPointOverUtils.isPointOverLine(x, y, x, lastLevel, x, segmentLevel))
            {
                return true;
            }
            lastLevel = segmentLevel;
        }

        return false;
    }

    /**
     * The top border is the smallest pixel y among the two anchors and every enabled level.
     */
    @Override
    public double getTopBorder(TimeAxisConverter timeAxis, PriceAxisConverter priceAxis,
                               ReferencePriceProvider referencePriceProvider)
    {
        return getSegmentY(priceAxis, referencePriceProvider, false);
    }

    /**
     * The bottom border is the largest pixel y among the two anchors and every enabled level.
     */
    @Override
    public double getBottomBorder(TimeAxisConverter timeAxis, PriceAxisConverter priceAxis,
                                  ReferencePriceProvider referencePriceProvider)
    {
        return getSegmentY(priceAxis, referencePriceProvider, true);
    }

    @Override
    protected Component createStylePanel(DrawingsSettingsFactory<JComponent> factory) {
        // Panel layout from top to bottom: the main line style row, a 5-pixel gap, the background
        // setting, a 7-pixel gap, then the grid of toggles.
        FibRetracementModel model = getModel();
        JPanel stylePanel = new JPanel();
        stylePanel.setLayout(new BoxLayout(stylePanel, BoxLayout.Y_AXIS));

        final Box lineStyleBox = Box.createHorizontalBox();
        // The model is passed twice along with its line style, and the bounds -1000 and 1000 go to
        // the factory as given.
        lineStyleBox.add(factory.createSegmentsLineStyleSettingsPanel(
            L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_MAIN_LINE),
            model.getLineStyle(), model, model, -1000, 1000));
        // The trailing glue pushes the line style panel to the left edge of its row.
        lineStyleBox.add(Box.createHorizontalGlue());

        stylePanel.add(lineStyleBox);
        stylePanel.add(Box.createVerticalStrut(5));

        SettingComponent<JComponent> bgSettings = factory.createBackgroundSetting(model.getBackground());
        stylePanel.add(bgSettings.getView());
        stylePanel.add(Box.createVerticalStrut(7));

        stylePanel.add(createExtraSettings(factory));
        return stylePanel;
    }

    @Override
    protected Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> factory) {
        FibRetracementModel model = getModel();
        // The anchors are listed in fixed order and numbered 1 and 2, the same order as setPoint
        // indexes 0 and 1.
        return factory.createDrawingCoordinatesPanel()
                .point(model.getFirstPoint(), 1)
                .point(model.getSecondPoint(), 2)
                .view();
    }

    /**
     * Callers pass primitive doubles that are boxed, so these Double arguments are never null
     * here. They are unboxed for the arithmetic.
     */
    private static void drawMainLine(ChartCanvas g, BaseTwoPointsLineModel model, DrawingInfo paintInfo, Double firstPointX, Double firstPointY, Double secondPointX, Double secondPointY) {
        LineStyle mainLineStyle = model.getLineStyle();
        FibRetracementPainter.drawLine(g, mainLineStyle, paintInfo.isSettingsOpened() ? model.getColor() :
            getActiveDrawingColor(), firstPointX, firstPointY, secondPointX, secondPointY);

        // The handle squares grow with the line width: width 1 gives 6-pixel squares and width 2
        // gives 8-pixel squares.
        int extendedLineWidth = 4 + 2 * mainLineStyle.getWidth();
        // The handles always use the active-drawing color, even when the settings dialog is open
        // and the line itself is drawn in the model color.
        g.setColor(getActiveDrawingColor());

        // Each square is centered on its anchor. For x=100 and side 6 it starts at x=97.
        g.fillRect(ChartMath.roundToInt(firstPointX - extendedLineWidth / 2d),
            ChartMath.roundToInt(firstPointY - extendedLineWidth / 2d),
            extendedLineWidth, extendedLineWidth);
        g.fillRect(ChartMath.roundToInt(secondPointX - extendedLineWidth / 2d),
            ChartMath.roundToInt(secondPointY - extendedLineWidth / 2d),
            extendedLineWidth, extendedLineWidth);
    }

    private Component createExtraSettings(DrawingsSettingsFactory<JComponent> factory) {
        // Builds six toggles, each wrapped in a labelled panel, and lays them out two per row in
        // three grid rows.
        JComponent leftExpansionSetting = createLeftExpansionSetting(factory);
        JComponent rightExpansionSetting = createRightExpansionSetting(factory);
        JComponent leftExpansionPanel = SwingCommonSettingsUtils.createSettingPanel(
            leftExpansionSetting,
            JLabelUpdateIdUtil::buildSwingFibRetracementLabelId,
            L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_RETRACEMENT_LEFT_EXTENSION)
        );
        JComponent rightExpansionPanel = SwingCommonSettingsUtils.createSettingPanel(
            rightExpansionSetting,
            JLabelUpdateIdUtil::buildSwingFibRetracementLabelId,
            L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_RETRACEMENT_RIGHT_EXTENSION)
        );
        // The percent toggle is built before the coefficients toggle because the coefficients
        // toggle enables and disables it.
        JComponent coeffsAsPercentSetting = createCoeffsAsPercentSetting(factory);
        JComponent coeffiicientsSetting = createCoeffiicientsSetting(factory, coeffsAsPercentSetting);
        JComponent coefficientsPanel = SwingCommonSettingsUtils.createSettingPanel(
            coeffiicientsSetting,
            JLabelUpdateIdUtil::buildSwingFibRetracementLabelId,
            L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_RETRACEMENT_COEFFICIENTS)
        );
        JComponent coefficientsAsPercentsPanel = SwingCommonSettingsUtils.createSettingPanel(
            coeffsAsPercentSetting,
            JLabelUpdateIdUtil::buildSwingFibRetracementLabelId,
            L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_RETRACEMENT_COEFFICIENTS_AS_PERCENTS)
        );
        JComponent pricesSetting = createPricesSetting(factory);
        JComponent pricesPanel = SwingCommonSettingsUtils.createSettingPanel(
            pricesSetting,
            JLabelUpdateIdUtil::buildSwingFibRetracementLabelId,
            L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_RETRACEMENT_PRICES)
        );
        JComponent logScaledSetting = createLogScaleSetting(factory);
        JComponent logScaledPanel = SwingCommonSettingsUtils.createSettingPanel(
            logScaledSetting,
            JLabelUpdateIdUtil::buildSwingFibRetracementLabelId,
            L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_BASED_LOG_SCALE)
        );

        Container settingsPanel = new JPanel(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        // Every row gets 10 pixels of space above it and is aligned to the start of the line.
        gbc.insets.top = 10;
        gbc.anchor = GridBagConstraints.LINE_START;

        // addExtraSettingsRow reads gridy from the shared constraints, so gridy must be moved
        // forward before each new row.
        gbc.gridy = 0;
        SwingCommonSettingsUtils.addExtraSettingsRow(settingsPanel, leftExpansionPanel, rightExpansionPanel, gbc);

        gbc.gridy++;
        SwingCommonSettingsUtils.addExtraSettingsRow(settingsPanel,
            coefficientsPanel, coefficientsAsPercentsPanel, gbc);

        gbc.gridy++;
        SwingCommonSettingsUtils.addExtraSettingsRow(settingsPanel,
            pricesPanel, logScaledPanel, gbc);

        return settingsPanel;
    }

    private JComponent createLeftExpansionSetting(DrawingsSettingsFactory<JComponent> factory) {
        // Each flag toggle is built by the shared helper from the model, the factory and the flag
        // that the toggle controls.
        return SwingCommonSettingsUtils.createToggleSetting(getModel(), factory, getModel().getLeftExpansion());
    }

    private JComponent createRightExpansionSetting(DrawingsSettingsFactory<JComponent> factory) {
        return SwingCommonSettingsUtils.createToggleSetting(getModel(), factory, getModel().getRightExpansion());
    }

    private JComponent createCoeffsAsPercentSetting(DrawingsSettingsFactory<JComponent> factory) {
        return SwingCommonSettingsUtils.createToggleSetting(getModel(), factory, getModel().getShowPercent());
    }

    private JComponent createCoeffiicientsSetting(DrawingsSettingsFactory<JComponent> factory,
                                                  Component coeffsAsPercentSetting)
    {
        FibRetracementModel model = getModel();
        // When the user clicks, the toggle writes showCoefficients and enables the percent toggle
        // only while coefficients are shown.
        AbstractButton result = factory.createToggleableButton();
        result.setSelected(model.getShowCoefficients().isEnabled());
        result.addActionListener(e -> {
            model.getShowCoefficients().setEnabled(result.isSelected());
            coeffsAsPercentSetting.setEnabled(result.isSelected());
        });
        // When the model changes from somewhere else, such as undo or another panel, both the
        // toggle's state and the percent toggle's enabled state are set again from the model.
        model.addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(() -> {
            result.setSelected(model.getShowCoefficients().isEnabled());
            coeffsAsPercentSetting.setEnabled(model.getShowCoefficients().isEnabled());
        }));
        return result;
    }

    private JComponent createPricesSetting(DrawingsSettingsFactory<JComponent> factory) {
        FibRetracementModel model = getModel();
        // Two-way binding: a click writes showPrices, and any model change sets the button from
        // the model again.
        AbstractButton result = factory.createToggleableButton();
        result.setSelected(model.getShowPrices().isEnabled());
        result.addActionListener(e -> model.getShowPrices().setEnabled(result.isSelected()));
        model.addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(() ->
            result.setSelected(model.getShowPrices().isEnabled())));
        return result;
    }

    private JComponent createLogScaleSetting(DrawingsSettingsFactory<JComponent> factory) {
        FibRetracementModel model = getModel();
        // The log-scale flag is the last argument to getSegmentLevel, so switching it moves every
        // level on the next paint and hit test.
        AbstractButton result = factory.createToggleableButton();
        result.setSelected(model.getLogScaled().isEnabled());
        result.addActionListener(e -> model.getLogScaled().setEnabled(result.isSelected()));
        model.addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(() ->
            result.setSelected(model.getLogScaled().isEnabled())));
        return result;
    }

    private void shiftPoints(Point originalPoint, Point draggedPoint, FibRetracementModel originalModel,
                             TimeAxisConverter timeAxisConverter,
                             PriceAxisConverter priceAxisConverter,
                             ReferencePriceProvider referencePriceProvider)
    {
        // The offset from the press point to the current drag point. A press at (100,50) dragged
        // to (130,40) gives deltaX=30 and deltaY=-10.
        int deltaX = draggedPoint.x - originalPoint.x;
        int deltaY = draggedPoint.y - originalPoint.y;

        DrawingPoint firstPoint = originalModel.getFirstPoint();
        DrawingPoint secondPoint = originalModel.getSecondPoint();
        int firstPointX = ChartConverter.convertTimeToPixels(firstPoint.getTime(), timeAxisConverter);
        int secondPointX = ChartConverter.convertTimeToPixels(secondPoint.getTime(), timeAxisConverter);
        // y is kept as a double so that the shifted prices do not pick up integer rounding from
        // the original anchor positions.
        double firstPointY = ChartConverter.convertPriceToPixelsAsDouble(
            firstPoint.getPrice(), priceAxisConverter, referencePriceProvider);
        double secondPointY = ChartConverter.convertPriceToPixelsAsDouble(
            secondPoint.getPrice(), priceAxisConverter, referencePriceProvider);

        // Nothing is changed unless every pixel value and both deltas are valid, so the two
        // anchors always move together or not at all.
        if (ChartConverter.isValidIntegers(firstPointX, secondPointX, deltaX, deltaY) &&
            ChartConverter.isValidDoubles(firstPointY, secondPointY))
        {
            // New positions are the original positions plus the offset. With the offset above, an
            // anchor at (200, 80.5) moves to (230, 70.5), which is then converted back to time and
            // price in the current model.
            this.getModel().getFirstPoint().setTime(ChartConverter
                .convertPixelsToTime(deltaX + firstPointX, timeAxisConverter));
            this.getModel().getSecondPoint().setTime(ChartConverter
                .convertPixelsToTime(deltaX + secondPointX, timeAxisConverter));
            this.getModel().getFirstPoint().setPrice(ChartConverter
                .convertPixelsToPrice(deltaY + firstPointY, priceAxisConverter, referencePriceProvider));
            this.getModel().getSecondPoint().setPrice(ChartConverter
                .convertPixelsToPrice(deltaY + secondPointY, priceAxisConverter, referencePriceProvider));
        }
    }

    /**
     * When minimum is true the result is the largest y (the bottom border), seeded with the lower
     * anchor. When it is false the result is the smallest y (the top border), seeded with the
     * upper anchor.
     */
    private double getSegmentY(
        PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider, boolean minimum)
    {
        DrawingPoint firstPoint = getModel().getFirstPoint();
        double topBorderY = ChartConverter.convertPriceToPixelsAsDouble(
            firstPoint, priceAxisConverter, referencePriceProvider);
        DrawingPoint secondPoint = getModel().getSecondPoint();
        double bottomBorderY = ChartConverter.convertPriceToPixelsAsDouble(
            secondPoint, priceAxisConverter, referencePriceProvider);
        return minimum ?
            getMinimumSegmentY(firstPoint.getPrice(), secondPoint.getPrice(),
                priceAxisConverter, referencePriceProvider, Math.max(topBorderY, bottomBorderY)) :
            getMaximumSegmentY(firstPoint.getPrice(), secondPoint.getPrice(),
                priceAxisConverter, referencePriceProvider, Math.min(topBorderY, bottomBorderY));
    }

    private double getMinimumSegmentY(double firstPrice, double secondPrice,
                                      PriceAxisConverter priceAxisConverter,
                                      ReferencePriceProvider referencePriceProvider,
                                      double maxY)
    {
        // Starts from the largest anchor y and raises it to any enabled level that lies further
        // down. For anchors at y 100 and 200 with levels at 250 and 120, it returns 250.
        double currentMinY = maxY;
        for (SegmentModel segment : getModel().getSegments()) {
            if (!segment.isEnabled()) {
                continue;
            }
            int segmentPixelY = FibRetracementPainter.getSegmentLevel(firstPrice, secondPrice, segment,
                priceAxisConverter, referencePriceProvider, getModel().getLogScaled().isEnabled());
            // Double.compare is used to compare the double seed with the int level. A level only
            // replaces the seed when it is strictly greater.
            if (Double.compare(currentMinY, segmentPixelY) < 0) {
                currentMinY = segmentPixelY;
            }
        }
        return currentMinY;
    }

    private double getMaximumSegmentY(double firstPrice, double secondPrice,
                                      PriceAxisConverter priceAxisConverter,
                                      ReferencePriceProvider referencePriceProvider,
                                      double minY)
    {
        // Starts from the smallest anchor y and lowers it to any enabled level that lies higher
        // up. For anchors at y 100 and 200 with a level at 80, it returns 80.
        double currentMaxY = minY;
        for (SegmentModel segment : getModel().getSegments()) {
            if (!segment.isEnabled()) {
                continue;
            }
            int segmentPixelY = FibRetracementPainter.getSegmentLevel(firstPrice, secondPrice, segment,
                priceAxisConverter, referencePriceProvider, getModel().getLogScaled().isEnabled());
            if (Double.compare(currentMaxY, segmentPixelY) > 0) {
                currentMaxY = segmentPixelY;
            }
        }
        return currentMaxY;
    }

    /**
     * The theme is read on every call, so a theme change shows up at the next paint without any
     * cached color.
     */
    private static ChartColor getActiveDrawingColor() {
        return ThemeLoader.getCurrentTheme().getActiveDrawingColor();
    }

}
