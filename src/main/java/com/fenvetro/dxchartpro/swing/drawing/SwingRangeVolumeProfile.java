/*
 * Represents a volume-profile drawing over the rectangle spanned by two time/price points. The
 * painter, reached through delegate, supplies the bars and the POC line that hit testing and
 * active painting read back. Dragging either moves a grabbed corner or shifts the whole rectangle,
 * and in both cases it is clamped so nothing passes the end of the last real candle. The style
 * panel binds spinners, toggles and color buttons to the model in both directions: control
 * listeners write to the model, and model listeners push changes back into the controls.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.base.ChartPoint;
import com.fenvetro.dxchartpro.base.SimpleModel;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartRectangle;
import com.fenvetro.dxchartpro.drawing.RangeVolumeProfileModel;
import com.fenvetro.dxchartpro.drawing.TimeLevelModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.impl.CommonPainterUtils;
import com.fenvetro.dxchartpro.drawing.impl.RangeVolumeProfilePainter;
import com.fenvetro.dxchartpro.drawing.settings.SettingComponent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.swing.drawing.settings.ColorableModel;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.utils.ChartConverter;
import com.fenvetro.dxchartpro.utils.ChartMath;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.border.EmptyBorder;

/**
 * Swing implementation of "Range Volume Profile" drawing object
 */
public class SwingRangeVolumeProfile
    extends SwingBaseTwoPointsWithBackground<RangeVolumeProfileModel, RangeVolumeProfilePainter>
{
    public SwingRangeVolumeProfile(RangeVolumeProfileModel model) {
        super(new RangeVolumeProfilePainter(model));
    }

    @Override
    public void dragByMouse(Point startPoint, Point endPoint, Point snapPoint, RangeVolumeProfileModel initialModel,
        TimeAxisConverter timeConverter, PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider)
    {
        // the new point's time is limited by the end of the last real candle of the chart
        ChartData<?> chartData = timeConverter.getData();
        // Converts the data index of the last real candle (count − 1) into a visible index, so its
        // bar end can be located in pixels.
        int lastRealVisibleIndex = chartData.getVisibleIndex(chartData.getRealCandleCount() - 1);
        // Takes the earlier of the snapped time and the end time of the last real bar, so a
        // dragged corner cannot move into the area past real data.
        long newTime = Math.min(ChartConverter.convertPixelsToTime(snapPoint.x, timeConverter),
            ChartConverter.convertPixelsToTime(timeConverter.convertBarEndToPixels(lastRealVisibleIndex),
                timeConverter));
        double newPrice = ChartConverter.convertPixelsToPrice(snapPoint.y, priceConverter, priceProvider);
        // Corner positions come from the initial model, so the grab test uses where the corners
        // were when the drag began.
        ChartPoint[] points = CommonPainterUtils.getPointsFromModel(initialModel, timeConverter, priceConverter, priceProvider);
        // drag point if it's grabbed
        if (isOverActivePoint(points[0].getX(), points[0].getY(), startPoint)) {
            setPoint(0, newTime, newPrice);
            return;
        } else if (isOverActivePoint(points[1].getX(), points[1].getY(), startPoint)) {
            setPoint(1, newTime, newPrice);
            return;
        }
        // drag all points at once
        List<ChartPoint> pointsAsList = Arrays.asList(points);
        int diffX = endPoint.x - startPoint.x;
        // A leftward or purely vertical move cannot push the rectangle past the limit, so the full
        // shift is applied.
        if (diffX <= 0) {
            SwingCommonPainterUtils.shiftPoints(delegate, pointsAsList, startPoint, endPoint, timeConverter, priceConverter, priceProvider);
            return;
        }
        // limit the shift so that the right border of rectangle doesn't go past the last real candle
        double rightmostX = Math.max(points[0].getX(), points[1].getX());
        double rightmostAllowedX = timeConverter.convertBarEndToPixels(lastRealVisibleIndex);
        // Example: with a right edge at 300, a limit of 320 and diffX 15, 315 fits, so the shift
        // is applied unchanged.
        if (rightmostX + diffX <= rightmostAllowedX) {
            SwingCommonPainterUtils.shiftPoints(delegate, pointsAsList, startPoint, endPoint, timeConverter, priceConverter, priceProvider);
            return;
        }
        // Otherwise the horizontal move is cut to the room left: with a right edge at 300, a limit
        // of 320 and diffX 50, newDiffX is 20. The end point keeps its y, so vertical movement
        // still applies in full.
        int newDiffX = ChartMath.roundToInt(rightmostAllowedX - rightmostX);
        SwingCommonPainterUtils.shiftPoints(delegate, pointsAsList, startPoint, new Point(startPoint.x + newDiffX, endPoint.y),
            timeConverter, priceConverter, priceProvider);
    }

    @Override
    public boolean isPointOver(int x, int y, TimeAxisConverter timeConverter, PriceAxisConverter priceConverter,
        ReferencePriceProvider priceProvider)
    {
        // Checks the base class's hit test first, then the POC line, then each bar.
        if (super.isPointOver(x, y, timeConverter, priceConverter, priceProvider)) {
            return true;
        }
        if (DrawingsPointOverUtils.isPointOverLine(x, y, delegate.getPocLine())) {
            return true;
        }
        List<RangeVolumeProfilePainter.BarInfo> bars = delegate.getBars();
        // Bars stay null until the painter has produced them, and then there is nothing more to
        // hit.
        if (bars == null) {
            return false;
        }
        for (RangeVolumeProfilePainter.BarInfo bar : bars) {
            ChartRectangle rect = bar.getRect();
            // Each bar rectangle is widened by 5 px on every side: a bar at (10, 20) sized 30×8 is
            // tested as (5, 15) sized 40×18.
            if (DrawingsPointOverUtils.isPointOverRectangle(x, y, rect.getX() - 5, rect.getY() - 5, rect.getWidth() + 10, rect.getHeight() + 10)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Paints selected drawing
     *  @param g canvas to draw in
     * @param data chart data
     * @param info computation data
     */
    @Override
    public void paintActive(ChartCanvas g, ChartData<?> data, com.fenvetro.dxchartpro.base.DrawingInfo info) {
        // The highlight is painted first so the regular drawing lies on top of it. The active
        // color is then set fully opaque for the handles and for redrawing the POC line.
        delegate.paintHighlight(g,data, info);
        delegate.paint(g, data, info);
        g.setColor(ThemeLoader.getCurrentTheme().getActiveDrawingColor(), 255);
        drawActivePoints(g, info);
        // Draw POC line
        ChartLine pocLine = delegate.getPocLine();
        // The POC line can be absent, for example before any bars exist, so it is drawn only when
        // present.
        if (pocLine != null) {
            g.drawLine(pocLine.nearX1(), pocLine.nearY1(), pocLine.nearX2(), pocLine.nearY2());
        }
    }

    @Override
    protected Component createStylePanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        RangeVolumeProfileModel model = getModel();
        Container stylePanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 1;

        c.gridx = 0;
        c.gridy = 0;
        // Row 0 is the section header for the bar settings.
        stylePanel.add((Component) settingsFactory.createLabel(L10N.getMessage(DrawingPaintersMessageBundle.RANGE_VOLUME_BARS)), c);

        c.gridy++;
        // The spinner rows below are indented 5 px under the header.
        c.insets.top = 5;
        c.insets.left = 5;
        // The number of rows is limited to 1..100 by the spinner.
        JSpinner rowsSpinner = settingsFactory.createIntegerSpinner(model.getRows(), 1, 100);
        // The spinner writes into the model, and the model listener writes back, so changes made
        // elsewhere show up in the spinner.
        rowsSpinner.addChangeListener(e -> getModel().setRows((int) rowsSpinner.getValue()));
        getModel().addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(() ->
                rowsSpinner.setValue(getModel().getRows())));
        stylePanel.add(SwingCommonSettingsUtils.createSettingPanel(rowsSpinner, JLabelUpdateIdUtil::buildSwingRangeVolumeProfileLabelId,
            L10N.getMessage(DrawingPaintersMessageBundle.ROWS), true), c);

        c.gridy++;
        // Value-area percentage, also limited to 1..100 and bound both ways like the rows spinner.
        JSpinner valueAreaSpinner = settingsFactory.createIntegerSpinner(model.getValueAreaPct(), 1, 100);
        valueAreaSpinner.addChangeListener(e -> getModel().setValueAreaPct((int) valueAreaSpinner.getValue()));
        getModel().addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(() ->
                valueAreaSpinner.setValue(getModel().getValueAreaPct())));
        stylePanel.add(SwingCommonSettingsUtils.createSettingPanel(valueAreaSpinner, JLabelUpdateIdUtil::buildSwingRangeVolumeProfileLabelId,
            L10N.getMessage(DrawingPaintersMessageBundle.RANGE_VOLUME_VALUE_AREA), true), c);

        // Width 1 lets the up and down volume panels share one row in columns 0 and 1.
        c.gridwidth = 1;
        c.gridy++;
        c.insets.top = 10;
        c.insets.left = 0;
        stylePanel.add((Component) settingsFactory.createLabel(L10N.getMessage(DrawingPaintersMessageBundle.RANGE_VOLUME_POC)), c);

        c.gridy++;
        c.insets.top = 0;
        JComponent lineStyleSettingsPanel = settingsFactory.createLineStyleSettingsPanel(model.getLineStyle(), model);
        // 4 px of padding on every side around the POC line-style controls.
        lineStyleSettingsPanel.setBorder(new EmptyBorder(new Insets(4,4,4,4)));
        stylePanel.add(lineStyleSettingsPanel, c);

        c.gridy++;
        c.insets.top = 10;
        stylePanel.add((Component) settingsFactory.createLabel(L10N.getMessage(DrawingPaintersMessageBundle.RANGE_VOLUME_VOLUMES)), c);

        c.gridy++;
        c.insets.top = 0;
        Container upVolumePanel = new JPanel();
        AbstractButton upVolumeCheckBox = settingsFactory.createToggleableButton();
        upVolumeCheckBox.setSelected(model.isUpVolumeEnabled());
        upVolumeCheckBox.setText(L10N.getMessage(DrawingPaintersMessageBundle.RANGE_VOLUME_VOLUME_UP));
        // Toggling updates the model directly; the reverse update is done by the listener added at
        // the end.
        upVolumeCheckBox.addActionListener(e -> model.setUpVolumeEnabled(upVolumeCheckBox.isSelected()));
        upVolumePanel.add(upVolumeCheckBox);
        @SuppressWarnings({"RedundantCast", "InstanceofIncompatibleInterface"}) // actually the cast is required
        JComponent upVolumeColorButton = settingsFactory.createColorButton(
            new ColorableModel((SimpleModel) model, model::getUpVolumeColor, model::setUpVolumeColor));
        upVolumePanel.add(upVolumeColorButton);
        stylePanel.add(upVolumePanel, c);

        // The down-volume panel goes to the next column of the same row.
        c.gridx++;
        Container downVolumePanel = new JPanel();
        AbstractButton downVolumeCheckBox = settingsFactory.createToggleableButton();
        downVolumeCheckBox.setSelected(model.isDownVolumeEnabled());
        downVolumeCheckBox.setText(L10N.getMessage(DrawingPaintersMessageBundle.RANGE_VOLUME_VOLUME_DOWN));
        downVolumeCheckBox.addActionListener(e -> model.setDownVolumeEnabled(downVolumeCheckBox.isSelected()));
        downVolumePanel.add(downVolumeCheckBox);
        @SuppressWarnings({"RedundantCast", "InstanceofIncompatibleInterface"}) // actually the cast is required
        JComponent downVolumeColorButton = settingsFactory.createColorButton(
                new ColorableModel((SimpleModel) model, model::getDownVolumeColor, model::setDownVolumeColor));
        downVolumePanel.add(downVolumeColorButton);
        stylePanel.add(downVolumePanel, c);

        // The background settings span the rest of the row, starting again from column 0.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridy ++;
        c.gridx = 0;
        c.insets.top = 10;
        SettingComponent<JComponent> backgroundSettings = settingsFactory.createBackgroundSetting(model.getBackground());
        stylePanel.add((Component) backgroundSettings.getView(), c);

        // One listener keeps both volume toggles in step with the model when it changes outside
        // this panel.
        model.addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(() -> {
            upVolumeCheckBox.setSelected(model.isUpVolumeEnabled());
            downVolumeCheckBox.setSelected(model.isDownVolumeEnabled());
        }));

        return stylePanel;
    }

    @Override
    protected List<ChartLine> getLines(TimeAxisConverter timeConverter, PriceAxisConverter priceConverter,
        ReferencePriceProvider priceProvider)
    {
        // Returns the border segments of the rectangle spanned by the two model points, in pixel
        // space.
        return CommonPainterUtils.getRectangleBorder(CommonPainterUtils.getPointsFromModel(getModel(), timeConverter, priceConverter, priceProvider));
    }

    @Override
    protected Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        RangeVolumeProfileModel model = getModel();
        // Only the two times are editable here, labeled as points 1 and 2; prices are not offered
        // in this panel.
        return settingsFactory.createDrawingCoordinatesPanel()
                .time(TimeLevelModel.createFromPoint(model.getFirstPoint()), 1)
                .time(TimeLevelModel.createFromPoint(model.getSecondPoint()), 2)
                .view();
    }
}
