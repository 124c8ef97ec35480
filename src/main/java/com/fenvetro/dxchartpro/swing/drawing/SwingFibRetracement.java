/*
 * Connects a retracement drawing model to Swing: it builds the style, coordinates and extra-toggle
 * panels, tests whether a pixel hits the drawing, reports its vertical bounds and paints its
 * active state. Every level's pixel y comes from FibRetracementPainter.getSegmentLevel over the
 * two anchor prices, so painting, hit testing and the border methods place each enabled segment in
 * the same way. Painting fills the bands between levels first, then draws all level lines, then
 * the texts, then the main line with its handles, so no fill covers a line or a label. Each toggle
 * button writes its state into the model and registers a model listener that sets the button again
 * from the model.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ChartPoint;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.FibRetracementModel;
import com.fenvetro.dxchartpro.drawing.HighlightModel;
import com.fenvetro.dxchartpro.drawing.HighlighterModel;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.SegmentModel;
import com.fenvetro.dxchartpro.drawing.base.BaseTwoPointsLineModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.impl.CommonPainterUtils;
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

/**
 * <p>
 * The {@link SwingFibRetracement} represents swing version of {@link FibRetracementModel}.
 * Swing drawing is responsible to work with UI components and define all UI actions.
 * </p>
 * @see FibRetracementModel
 * @see SwingTunableDrawing
 */
public class SwingFibRetracement extends SwingTunableDrawing<FibRetracementModel, FibRetracementPainter>
    implements InternalActivatableDrawing<FibRetracementModel>
{
    /**
     * Builds a FibRetracementPainter over the model and marker painter and hands it to the
     * superclass; this class keeps no field of its own.
     */
    public SwingFibRetracement(FibRetracementModel model, DrawingMarkerPainter markerPainter) {
        super(new FibRetracementPainter(model, markerPainter));
    }

    @Override
    protected Component createStylePanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        FibRetracementModel model = getModel();
        JComponent stylePanel = new JPanel();
        stylePanel.setLayout(new BoxLayout(stylePanel, BoxLayout.Y_AXIS));

        Box lineStyleBox = Box.createHorizontalBox();
        // The model is passed for two parameters of the factory method, and the two numbers are
        // the bounds that factory receives for the segment settings.
        JComponent lineStylePanel = settingsFactory.createSegmentsLineStyleSettingsPanel(L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_MAIN_LINE),
            model.getLineStyle(), model, model, -1000.0, 1000.0);
        lineStyleBox.add(lineStylePanel);
        // The trailing horizontal glue takes up any spare width, so the line style panel stays at
        // its preferred size on the left.
        lineStyleBox.add(Box.createHorizontalGlue());
        stylePanel.add(lineStyleBox);

        // Fixed vertical gaps of 5 and 7 pixels separate the line style row, the background
        // setting and the extra settings grid.
        stylePanel.add(Box.createVerticalStrut(5));

        SettingComponent<JComponent> background = settingsFactory.createBackgroundSetting(model.getBackground());
        stylePanel.add(background.getView());
        stylePanel.add(Box.createVerticalStrut(7));

        stylePanel.add(createExtraSettings(settingsFactory));

        return stylePanel;
    }

    @Override
    protected Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        FibRetracementModel model = getModel();

        // Lists both anchor points, numbered 1 and 2 in the panel, so the user can edit the two
        // points that define every level.
        return settingsFactory.createDrawingCoordinatesPanel()
            .point(model.getFirstPoint(), 1)
            .point(model.getSecondPoint(), 2)
            .view();
    }

    @Override
    public void dragByMouse(Point startPoint, Point endPoint, Point snapPoint,
                            FibRetracementModel initialModel, TimeAxisConverter timeConverter, PriceAxisConverter priceConverter,
                            ReferencePriceProvider referencePriceProvider)
    {
        // The start positions come from initialModel, the state when the drag began, not from the
        // current model, so each mouse event applies the whole offset from startPoint to endPoint
        // to the original points instead of adding up step offsets.
        ChartPoint[] startPoints = CommonPainterUtils.getPointsFromModel(initialModel, timeConverter, priceConverter, referencePriceProvider);
        SwingCommonPainterUtils.dragByMouse(delegate, startPoint, endPoint, snapPoint, startPoints, timeConverter, priceConverter, referencePriceProvider);
    }

    @Override
    public boolean isPointOver(int x, int y, TimeAxisConverter timeConverter, PriceAxisConverter priceConverter, ReferencePriceProvider referencePriceProvider) {
        // Hit test in three stages: the diagonal main line, then each enabled level's horizontal
        // line, then, with the background on, the filled band between the previous enabled level
        // and the current one.
        FibRetracementModel model = getModel();
        Point p1 = SwingCommonPainterUtils.toPoint(model.getFirstPoint(), timeConverter, priceConverter, referencePriceProvider);
        Point p2 = SwingCommonPainterUtils.toPoint(model.getSecondPoint(), timeConverter, priceConverter, referencePriceProvider);
        if (DrawingsPointOverUtils.isPointOverLine(x, y, p1.x, p1.y, p2.x, p2.y)) {
            return true;
        }
        // With left expansion on, the level lines start at pixel 0; otherwise they start at the
        // leftmost anchor.
        int xStart = model.getLeftExpansion().isEnabled() ? 0 : Math.min(p1.x, p2.x);
        // With right expansion on, the end is stretched to x itself when x lies further right, so
        // any point right of the anchors is in range: anchors at 100 and 300 with x = 800 give
        // xEnd = 800.
        int xEnd = model.getRightExpansion().isEnabled() ? Math.max(x, Math.max(p1.x, p2.x)) : Math.max(p1.x, p2.x);

        // Integer.MIN_VALUE marks that no enabled level has been seen yet, so the first enabled
        // level has no band above or below it to test.
        int prevY = Integer.MIN_VALUE;
        for (SegmentModel segment : FibRetracementPainter.getSegments(model)) {
            if (!segment.isEnabled()) {
                continue;
            }
            int segmentY = FibRetracementPainter.getSegmentLevel(model.getFirstPoint().getPrice(), model.getSecondPoint().getPrice(),
                segment, priceConverter, referencePriceProvider, model.getLogScaled().isEnabled());
            if (DrawingsPointOverUtils.isPointOverLine(x, y, xStart, segmentY, xEnd, segmentY)) {
                return true;
            }
            // The band test checks a vertical segment at column x from prevY to segmentY, so a
            // point in the strip between two adjacent enabled levels, in list order, counts as
            // over the drawing, but only within xStart..xEnd.
            if (model.getBackground().isEnabled() && prevY > Integer.MIN_VALUE && xStart <= x && xEnd >= x
                && DrawingsPointOverUtils.isPointOverLine(x, y, x, prevY, x, segmentY))
            {
                return true;
            }
            prevY = segmentY;
        }
        return false;
    }

    @Override
    public double getTopBorder(TimeAxisConverter timeConverter, PriceAxisConverter priceConverter, ReferencePriceProvider referencePriceProvider) {
        // Screen y grows downward, so the top border is the smallest y among the main line ends
        // and all enabled levels.
        return getSegmentY(priceConverter, referencePriceProvider, false);
    }

    @Override
    public double getBottomBorder(TimeAxisConverter timeConverter, PriceAxisConverter priceConverter, ReferencePriceProvider referencePriceProvider) {
        // The bottom border is the largest y, the lowest point on screen.
        return getSegmentY(priceConverter, referencePriceProvider, true);
    }

    private static void drawMainLine(ChartCanvas g, BaseTwoPointsLineModel model, com.fenvetro.dxchartpro.base.DrawingInfo info,
                                     Double x1, Double y1, Double x2, Double y2) {
        LineStyle style = model.getLineStyle();
        // While the settings dialog is open the main line uses the model's own color; otherwise it
        // uses the theme's active drawing color.
        FibRetracementPainter.drawLine(g, style, info.isSettingsOpened() ? model.getColor() : getActiveDrawingColor(), x1, y1, x2, y2);

        // The handle squares grow with the line width: width 1 gives 4 + 2 = 6 pixels, so each
        // square begins 3 pixels left of and above its end point before rounding.
        int shapeSize = 4 + 2 * style.getWidth();
        g.setColor(getActiveDrawingColor());
        g.fillRect(ChartMath.roundToInt(x1 - shapeSize / 2d),
            ChartMath.roundToInt(y1 - shapeSize / 2d),
            shapeSize,
            shapeSize);
        g.fillRect(ChartMath.roundToInt(x2 - shapeSize / 2d),
            ChartMath.roundToInt(y2 - shapeSize / 2d),
            shapeSize,
            shapeSize);
    }

    @Override
    public void paintActive(ChartCanvas g, ChartData<?> data, com.fenvetro.dxchartpro.base.DrawingInfo info) {
        FibRetracementModel model = getModel();
        PriceAxisConverter priceAxisConverter = info.getPriceAxisConverter();
        TimeAxisConverter timeAxisConverter = info.getTimeAxisConverter();
        DrawingPoint p1 = model.getFirstPoint();
        // Anchors are converted to pixel doubles so that invalid results can be detected before
        // any drawing starts.
        double x1 = ChartConverter.convertTimeToPixelsAsDouble(p1, timeAxisConverter);
        double y1 = ChartConverter.convertPriceToPixelsAsDouble(p1, priceAxisConverter, info.getReferencePriceProvider());
        DrawingPoint p2 = model.getSecondPoint();
        double x2 = ChartConverter.convertTimeToPixelsAsDouble(p2, timeAxisConverter);
        double y2 = ChartConverter.convertPriceToPixelsAsDouble(p2, priceAxisConverter, info.getReferencePriceProvider());

        // If any of the four coordinates is not valid, nothing is painted at all, neither fills
        // nor lines nor handles.
        if (!ChartConverter.isValidDoubles(new double[]{x1, y1, x2, y2})) {
            return;
        }
        HighlighterModel background = model.getBackground();
        // Without expansion the horizontal span is clamped to the canvas: anchors at x = -50 and
        // 200 on an 800-pixel canvas give start 0 and end 200; with expansion on, start becomes 0
        // and end the canvas width.
        double start = model.getLeftExpansion().isEnabled() ? 0 : Math.max(Math.min(x1, x2), 0);
        double end = model.getRightExpansion().isEnabled() ? g.getWidth() : Math.min(Math.max(x1, x2), g.getWidth());

        List<SegmentModel> segments = FibRetracementPainter.getSegments(model);
        // prevY stays null until the first enabled level is reached, so fills are drawn only
        // between consecutive enabled levels.
        Integer prevY = null;
        // The sorted map keys each level by its pixel y for drawText; two levels on the same y
        // leave only the later segment in the map, since put replaces the earlier entry.
        SortedMap<Integer, SegmentModel> segmentYMap = new TreeMap<>();
        for (SegmentModel segment : segments) {
            if (!segment.isEnabled()) {
                continue;
            }
            int y = FibRetracementPainter.getSegmentLevel(p1.getPrice(), p2.getPrice(), segment, priceAxisConverter, info.getReferencePriceProvider(),
                model.getLogScaled().isEnabled());

            // filling main area
            if (((HighlightModel) background).isEnabled() && prevY != null) {
                // Each band takes the color of the level that closes it, with the background's
                // alpha, and spans from prevY to y across the full horizontal range.
                g.setColor(segment.getColor(), ((HighlightModel) background).getAlpha());
                g.fillRect(ChartMath.roundToInt(start),
                    ChartMath.roundToInt(Math.min(prevY, y)),
                    ChartMath.roundToInt(Math.abs(start - end)),
                    ChartMath.roundToInt(Math.abs(prevY - y)));
            }
            segmentYMap.put(y, segment);

            prevY = y;
        }
        // draw all lines at the same time so that they are not covered by the fill
        for (SegmentModel segment : segments) {
            // The level y is computed again here rather than kept from the first loop; both loops
            // use the same inputs, so the lines land on the band edges.
            if (!segment.isEnabled()) {
                continue;
            }
            int y = FibRetracementPainter.getSegmentLevel(p1.getPrice(), p2.getPrice(), segment, priceAxisConverter, info.getReferencePriceProvider(),
                model.getLogScaled().isEnabled());
            FibRetracementPainter.drawLine(g, segment.getLineStyle(),
                info.isSettingsOpened() ? segment.getColor() : getActiveDrawingColor(), start, y, end, y);
        }
        // draw all texts at the same time so that they are not covered by the fill
        FibRetracementPainter.drawText(g, info.getPriceFormatter(), start, segmentYMap, model, getActiveDrawingColor());

        // The main line and its handles are drawn last, so they stay on top of the fills, level
        // lines and labels.
        drawMainLine(g, model, info, x1, y1, x2, y2);
    }

    /**
     * Builds a grid of three rows with two labelled toggles each: left and right expansion,
     * coefficients and coefficients as percents, prices and log scale.
     */
    private Component createExtraSettings(DrawingsSettingsFactory<JComponent> settingsFactory) {
        JComponent leftExpansionSetting = createLeftExpansionSetting(settingsFactory);
        JComponent rightExpansionSetting = createRightExpansionSetting(settingsFactory);
        JComponent leftExpansionPanel = SwingCommonSettingsUtils.createSettingPanel(leftExpansionSetting,
            JLabelUpdateIdUtil::buildSwingFibRetracementLabelId,
            L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_RETRACEMENT_LEFT_EXTENSION));
        JComponent rightExpansionPanel = SwingCommonSettingsUtils.createSettingPanel(rightExpansionSetting,
            JLabelUpdateIdUtil::buildSwingFibRetracementLabelId,
            L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_RETRACEMENT_RIGHT_EXTENSION));

        // The as-percent toggle is built before the coefficients toggle because the coefficients
        // toggle enables and disables it.
        JComponent coeffsAsPercentSetting = createCoeffsAsPercentSetting(settingsFactory);

        JComponent coeffiicientsSetting = createCoeffiicientsSetting(settingsFactory, coeffsAsPercentSetting);
        JComponent coefficientsPanel = SwingCommonSettingsUtils.createSettingPanel(coeffiicientsSetting,
            JLabelUpdateIdUtil::buildSwingFibRetracementLabelId,
            L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_RETRACEMENT_COEFFICIENTS));
        JComponent coefficientsAsPercentsPanel = SwingCommonSettingsUtils.createSettingPanel(coeffsAsPercentSetting,
            JLabelUpdateIdUtil::buildSwingFibRetracementLabelId,
            L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_RETRACEMENT_COEFFICIENTS_AS_PERCENTS));

        JComponent pricesSetting = createPricesSetting(settingsFactory);
        JComponent pricesPanel = SwingCommonSettingsUtils.createSettingPanel(pricesSetting,
            JLabelUpdateIdUtil::buildSwingFibRetracementLabelId,
            L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_RETRACEMENT_PRICES));

        JComponent logScaledSetting = createLogScaleSetting(settingsFactory);
        JComponent logScaledPanel = SwingCommonSettingsUtils.createSettingPanel(logScaledSetting,
            JLabelUpdateIdUtil::buildSwingFibRetracementLabelId,
            L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_BASED_LOG_SCALE));

        JPanel settingsPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        // Every row gets a 10-pixel top inset and is aligned to the line start; gridy is stepped
        // once per row.
        gbc.insets.top = 10;
        gbc.anchor = GridBagConstraints.LINE_START;

        gbc.gridy = 0;
        SwingCommonSettingsUtils.addExtraSettingsRow(settingsPanel, leftExpansionPanel, rightExpansionPanel, gbc);
        gbc.gridy += 1;
        SwingCommonSettingsUtils.addExtraSettingsRow(settingsPanel, coefficientsPanel, coefficientsAsPercentsPanel, gbc);
        gbc.gridy += 1;

        SwingCommonSettingsUtils.addExtraSettingsRow(settingsPanel, pricesPanel, logScaledPanel, gbc);

        return settingsPanel;
    }

    private JComponent createLeftExpansionSetting(DrawingsSettingsFactory<JComponent> settingsFactory) {
        // The three helpers each bind one model toggle to a toggle setting through the shared
        // helper in SwingCommonSettingsUtils.
        return SwingCommonSettingsUtils.createToggleSetting(getModel(), settingsFactory, getModel().getLeftExpansion());
    }

    private JComponent createRightExpansionSetting(DrawingsSettingsFactory<JComponent> settingsFactory) {
        return SwingCommonSettingsUtils.createToggleSetting(getModel(), settingsFactory, getModel().getRightExpansion());
    }

    private JComponent createCoeffsAsPercentSetting(DrawingsSettingsFactory<JComponent> settingsFactory) {
        return SwingCommonSettingsUtils.createToggleSetting(getModel(), settingsFactory, getModel().getShowPercent());
    }

    private JComponent createCoeffiicientsSetting(DrawingsSettingsFactory<JComponent> settingsFactory,
                                                  Component coeffsAsPercentSetting)
    {
        FibRetracementModel model = getModel();
        // The button starts from the model's show-coefficients flag.
        AbstractButton result = settingsFactory.createToggleableButton();
        result.setSelected(model.getShowCoefficients().isEnabled());
        // A user click writes the new state to the model and enables or disables the as-percent
        // setting to match.
        result.addActionListener(e -> {
            model.getShowCoefficients().setEnabled(result.isSelected());
            coeffsAsPercentSetting.setEnabled(result.isSelected());
        });
        // When the model changes from anywhere else, the button and the as-percent setting's
        // enabled state are set again from the model, keeping both views in step.
        model.addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(() -> {
            result.setSelected(model.getShowCoefficients().isEnabled());
            coeffsAsPercentSetting.setEnabled(model.getShowCoefficients().isEnabled());

        }));
        return result;
    }

    private JComponent createPricesSetting(DrawingsSettingsFactory<JComponent> settingsFactory) {
        FibRetracementModel model = getModel();
        AbstractButton result = settingsFactory.createToggleableButton();
        // The prices and log-scale buttons follow the same pattern: start from the model flag,
        // write clicks back to it, and resync on any model change.
        result.setSelected(model.getShowPrices().isEnabled());
        result.addActionListener(e -> model.getShowPrices().setEnabled(result.isSelected()));
        model.addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(() -> result.setSelected(model.getShowPrices().isEnabled())));
        return result;
    }

    private JComponent createLogScaleSetting(DrawingsSettingsFactory<JComponent> settingsFactory) {
        FibRetracementModel model = getModel();
        AbstractButton result = settingsFactory.createToggleableButton();
        result.setSelected(model.getLogScaled().isEnabled());
        // Turning log scale on changes the logScaled argument passed to getSegmentLevel, so every
        // level position moves on the next paint and hit test.
        result.addActionListener(e -> model.getLogScaled().setEnabled(result.isSelected()));
        model.addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(() -> result.setSelected(model.getLogScaled().isEnabled())));
        return result;
    }

    private double getSegmentY(PriceAxisConverter priceConverter, ReferencePriceProvider referencePriceProvider, boolean maxY) {
        // Both anchors are converted to pixel y first, so the bounds include the main line even
        // when all levels lie between its ends.
        DrawingPoint p1 = getModel().getFirstPoint();
        double y1 = ChartConverter.convertPriceToPixelsAsDouble(p1, priceConverter, referencePriceProvider);
        DrawingPoint p2 = getModel().getSecondPoint();
        double y2 = ChartConverter.convertPriceToPixelsAsDouble(p2, priceConverter, referencePriceProvider);

        // getLowestSegmentY returns the largest y, and getHighestSegmentY the smallest, both
        // seeded with the main line's own end y.
        return maxY
            ? getLowestSegmentY(p1.getPrice(), p2.getPrice(), priceConverter, referencePriceProvider, Math.max(y1, y2))
            : getHighestSegmentY(p1.getPrice(), p2.getPrice(), priceConverter, referencePriceProvider, Math.min(y1, y2));
    }

    /**
     * Finds the lowest visual point (largest y-coordinate) among mainY and the levels of all enabled segments.
     * @param mainPrice      the first point price
     * @param secondPrice    the second point price
     * @param priceAxisConverter used for computing segment levels
     * @param referencePriceProvider used for computing segment levels
     * @param mainY          the initial y-coordinate
     * @return the largest y-coordinate among mainY and all enabled segment levels
     */
    private double getLowestSegmentY(double mainPrice, double secondPrice,
                                     PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider, double mainY)
    {
        // Starting from mainY and keeping each larger level y: mainY 120 with enabled levels at 80
        // and 150 returns 150.
        double resultY = mainY;
        // This loop reads the model's own segment list, while painting and hit testing take theirs
        // from FibRetracementPainter.getSegments.
        for (SegmentModel segment : getModel().getSegments()) {
            if (!segment.isEnabled()) {
                continue;
            }
            int currentY = FibRetracementPainter.getSegmentLevel(mainPrice, secondPrice, segment, priceAxisConverter, referencePriceProvider,
                getModel().getLogScaled().isEnabled());
            if (Double.compare(resultY, currentY) < 0) {
                resultY = currentY;
            }
        }
        return resultY;
    }

    /**
     * Finds the highest visual point (smallest y-coordinate) among mainY and the levels of all enabled segments.
     * @param mainPrice      the first point price
     * @param secondPrice    the second point price
     * @param priceAxisConverter used for computing segment levels
     * @param referencePriceProvider used for computing segment levels
     * @param mainY          the initial y-coordinate
     * @return the smallest y-coordinate among mainY and all enabled segment levels
     */
    private double getHighestSegmentY(double mainPrice, double secondPrice,
                                      PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider, double mainY)
    {
        // Starting from mainY and keeping each smaller level y: mainY 120 with enabled levels at
        // 80 and 150 returns 80.
        double resultY = mainY;
        for (SegmentModel segment : getModel().getSegments()) {
            if (!segment.isEnabled()) {
                continue;
            }
            int currentY = FibRetracementPainter.getSegmentLevel(mainPrice, secondPrice, segment, priceAxisConverter, referencePriceProvider,
                getModel().getLogScaled().isEnabled());
            if (Double.compare(resultY, currentY) > 0) {
                resultY = currentY;
            }
        }
        return resultY;
    }

    /**
     * The color is read from the current theme on each call, so a theme switch shows on the next
     * paint.
     */
    private static ChartColor getActiveDrawingColor() {
        return ThemeLoader.getCurrentTheme().getActiveDrawingColor();
    }
}
