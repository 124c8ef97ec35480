/*
 * Extends the regression drawing with an optional Pearson label, a rectangle rotated to follow the
 * lower channel line. `getPearsonLabelRect` builds that shape from the painter's label size and
 * the lower line's endpoints. `isPointOver` and `getBottomBorder` both use it, so the label counts
 * for hit-testing and for the vertical extent. `paintActive` draws the label after the base
 * drawing when the model's show-Pearson flag is on. `createStylePanel` builds a grid of editors
 * for the base, up and down line styles, background, points, price source and that flag, all bound
 * to the model.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.DrawingPriceType;
import com.fenvetro.dxchartpro.drawing.RegressionTrendModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.impl.CommonPainterUtils;
import com.fenvetro.dxchartpro.drawing.impl.RegressionTrendPainter;
import com.fenvetro.dxchartpro.drawing.settings.SettingComponent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ChartControlsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.swing.drawing.settings.ColorableModel;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;
import com.fenvetro.dxchartpro.utils.ChartMath;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Class that represents a {@link RegressionTrendModel} drawing
 */
public class SwingRegressionTrend extends SwingBaseRegression<RegressionTrendModel, RegressionTrendPainter> {

    public SwingRegressionTrend(RegressionTrendModel model, DrawingMarkerPainter painter) {
        super(new RegressionTrendPainter(model, painter));
    }

    @Override
    public boolean isPointOver(int x, int y,
                               TimeAxisConverter timeConverter,
                               PriceAxisConverter priceConverter,
                               ReferencePriceProvider priceProvider) {
        // The base drawing is tested first. The label shape is only built when the pointer is not
        // already over the channel itself.
        if (super.isPointOver(x, y, timeConverter, priceConverter, priceProvider)) {
            return true;
        } else {
            Shape pearsonLabelRectangle = getPearsonLabelRect(timeConverter, priceConverter, priceProvider);
            // A `null` shape means the painter reported no label size, so there is nothing extra
            // to hit.
            return pearsonLabelRectangle != null && pearsonLabelRectangle.contains(new Point2D.Double(x, y));
        }
    }

    @Override
    public double getBottomBorder(TimeAxisConverter timeConverter,
                                  PriceAxisConverter priceConverter,
                                  ReferencePriceProvider priceProvider) {
        double parentBottom = super.getBottomBorder(timeConverter, priceConverter, priceProvider);
        // The label can extend below the channel, so its rotated bounds are included. For example,
        // a parent bottom of 300 and label bounds with y 280 and height 30 give 310.
        Shape pearsonLabelRectangle = getPearsonLabelRect(timeConverter, priceConverter, priceProvider);
        if (pearsonLabelRectangle != null) {
            Rectangle bounds = pearsonLabelRectangle.getBounds();
            parentBottom = Math.max(parentBottom, bounds.y + bounds.height);
        }
        return parentBottom;
    }

    @Override
    protected Component createStylePanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        RegressionTrendModel model = getModel();
        Container stylePanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 1;
        // The right inset spaces the two columns of the Up/Down row apart.
        c.insets.right = 10;

        c.gridx = 0;
        c.gridy = 0;
        // Rows run 0 to 7: base caption, base line style, Up/Down captions, up and down line
        // styles, background, points, price source, and the Pearson toggle.
        stylePanel.add(settingsFactory.createLabel(L10N.getMessage(ChartControlsMessageBundle.BASE)), c);
        c.gridy++;

        stylePanel.add(settingsFactory.createLineStyleSettingsPanel(model.getLineStyle(), model), c);
        c.gridy++;

        c.insets.top = 20;
        stylePanel.add(settingsFactory.createLabel(L10N.getMessage(ChartControlsMessageBundle.UP)), c);
        c.gridx = 1;
        stylePanel.add(settingsFactory.createLabel(L10N.getMessage(ChartControlsMessageBundle.DOWN)), c);
        c.gridy++;
        c.gridx = 0;

        // The top inset is cleared so the up and down style editors sit tight under their
        // captions. It is set back to 20 at the background row.
        c.insets.top = 0;
        // `ColorableModel` routes the generic colour editor to the model's up-line getter and
        // setter instead of its main colour. The down line below does the same with its own pair.
        JComponent topLinePanel = settingsFactory.createLineStyleSettingsPanel(model.getUpLineStyle(), new ColorableModel(model, model::getUpLineColor, model::setUpLineColor));
        stylePanel.add(topLinePanel, c);

        c.gridx = 1;
        JComponent bottomLinePanel = settingsFactory.createLineStyleSettingsPanel(model.getDownLineStyle(), new ColorableModel(model, model::getDownLineColor, model::setDownLineColor));
        stylePanel.add(bottomLinePanel, c);
        c.gridy++;
        c.gridx = 0;

        c.insets.top = 20;
        // From this row on, each editor spans every column and stretches horizontally, since it is
        // wider than one Up/Down cell.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;

        SettingComponent<JComponent> backgroundSettings = settingsFactory.createBackgroundSetting(model.getBackground());
        stylePanel.add(backgroundSettings.getView(), c);
        c.gridy++;

        stylePanel.add(settingsFactory.createDrawingPointSettingsPanel(model.getFirstPoint(), model.getSecondPoint(), false, true), c);
        c.gridy++;

        JComboBox<DrawingPriceType> priceComboBox = SwingCommonSettingsUtils.createDropdownSetting(model, model.getPrice(), e -> true);
        JComponent pricePanel = SwingCommonSettingsUtils.createSettingPanel(priceComboBox,
                JLabelUpdateIdUtil::buildSwingRegressionChannelLabelId,
                L10N.getMessage(SettingsPanelMessageBundle.PRICE), true);
        stylePanel.add(pricePanel, c);
        c.gridy++;

        AbstractButton showPearsonCheckBox = settingsFactory.createToggleableButton();
        showPearsonCheckBox.setSelected(model.isShowPearson());
        showPearsonCheckBox.setText(L10N.getMessage(ChartControlsMessageBundle.SHOW_PEARSON));
        // The toggle writes its state straight into the model on each click.
        showPearsonCheckBox.addActionListener(e -> model.setShowPearson(showPearsonCheckBox.isSelected()));
        stylePanel.add(showPearsonCheckBox, c);

        // The listener reads the flag back whenever the model changes. This keeps the toggle in
        // sync with changes made outside this panel.
        model.addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(
                () -> showPearsonCheckBox.setSelected(model.isShowPearson())));
        return stylePanel;
    }

    @Override
    public void paintActive(ChartCanvas g, ChartData<?> data, DrawingInfo info) {
        // The base active rendering runs first, so the Pearson label is drawn on top of it.
        super.paintActive(g, data, info);
        if (getModel().isShowPearson()) {
            // The lines are recomputed from the current converters, so the label follows the
            // channel as the chart scrolls or rescales.
            Map<Double, ChartLine> linesMap = delegate.getLines(getModel(),
                    info.getTimeAxisConverter(),
                    info.getPriceAxisConverter(),
                    info.getReferencePriceProvider());
            delegate.drawPearson(g, linesMap);
        }
    }

    private Shape getPearsonLabelRect(TimeAxisConverter timeConverter,
                                      PriceAxisConverter priceConverter,
                                      ReferencePriceProvider priceProvider) {
        Dimension labelDimension = delegate.getPearsonLabelDimension();
        // Both callers treat a `null` result as having no label area.
        if (labelDimension == null) { // nothing to show
            return null;
        }
        Map<Double, ChartLine> linesMap = delegate.getLines(getModel(), timeConverter, priceConverter, priceProvider);
        // The label is anchored to the line stored under the painter's lower-line key.
        ChartLine line = linesMap.get(delegate.getLowerLineKey());
        double angle = CommonPainterUtils.calculateAngle(line);
        double x = line.getX1();
        double y = line.getY1();
        // The angle is folded into [-π/2, π/2], and the anchor moves to the line's other endpoint
        // whenever it is flipped. For example, an angle of 3π/4 becomes -π/4, and the rectangle
        // then starts at (x2, y2) instead of (x1, y1).
        if (angle < -Math.PI / 2) {
            angle += Math.PI;
            x = line.getX2();
            y = line.getY2();
        } else if (angle > Math.PI / 2) {
            angle -= Math.PI;
            x = line.getX2();
            y = line.getY2();
        }
        // The anchor is rounded to whole pixels. The rotation angle keeps its full precision.
        return createRotatedRectangle(ChartMath.roundToInt(x), ChartMath.roundToInt(y),
                labelDimension.width, labelDimension.height, angle);
    }

    /**
     * Creates shape - rectangle with rotation with specified angle at specified position.
     *
     * @param x x position.
     * @param y y position.
     * @param width rect width.
     * @param height rect height.
     * @param angle rotation angle
     * @return created shape.
     */
    private static Shape createRotatedRectangle(int x, int y, int width, int height, double angle) {
        // The corner (x, y) is both the rectangle's top-left and the rotation pivot, so it stays
        // fixed. With angle 0, the result is the unrotated rectangle.
        Shape originalRect = new Rectangle2D.Double(x, y, width, height);
        AffineTransform transform = AffineTransform.getRotateInstance(angle, x, y);
        return transform.createTransformedShape(originalRect);
    }
}
