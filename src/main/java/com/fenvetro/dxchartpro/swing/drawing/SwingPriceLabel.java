/*
 * Supplies Swing active-state painting, hit testing, dragging and settings panels for a
 * single-point price label, and delegates drawing of the label to a PriceLabelPainter. Hit testing
 * and the top border both read the label rectangle held by that painter. The settings controls
 * write size, text color and background into the PriceLabelModel, and a model listener keeps the
 * size selector in step with the model.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ChartPoint;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartRectangle;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.PriceLabelModel;
import com.fenvetro.dxchartpro.drawing.TextModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.impl.PriceLabelPainter;
import com.fenvetro.dxchartpro.drawing.settings.SettingComponent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ChartControlsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.utils.ChartConverter;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ItemEvent;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SwingPriceLabel extends SwingTunableDrawing<PriceLabelModel, PriceLabelPainter> implements InternalActivatableDrawing<PriceLabelModel> {

    /**
     * Shared by all instances; it supplies the maximum visible row count for the size drop-down.
     */
    private static final StylesParser STYLES = StylesParser.instantiate();

    public SwingPriceLabel(PriceLabelModel model) {
        super(new PriceLabelPainter(model));
    }

    @Override
    public void dragByMouse(Point p1, Point initialDragPoint, Point p2, PriceLabelModel originalModel,
                            TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider) {
        // The pixel offset is the initial drag point minus p1 and is added to the original anchor;
        // e.g. initial (100,50) and p1 (90,60) give (10,−10), moving an anchor at (200,300) to
        // (210,290).
        int dx = initialDragPoint.x - p1.x;
        int dy = initialDragPoint.y - p1.y;
        ChartPoint point = PriceLabelPainter.getAnchorPoint(originalModel, timeAxisConverter, priceAxisConverter, referencePriceProvider);
        long newTime = ChartConverter.convertPixelsToTime(point.getX() + dx, timeAxisConverter);
        double newPrice = ChartConverter.convertPixelsToPrice(point.getY() + dy, priceAxisConverter, referencePriceProvider);
        // Index 0 is the label's only point; the pixel result is converted back to time and price
        // before it is stored.
        setPoint(0, newTime, newPrice);
    }

    @Override
    public void paintActive(ChartCanvas g, ChartData<?> chartData, com.fenvetro.dxchartpro.base.DrawingInfo drawingInfo) {
        // Paints the highlight first, then the label in the active color, then the anchor marker
        // on top of both.
        delegate.paintHighlight(g, chartData, drawingInfo);
        ChartColor color = ThemeLoader.getCurrentTheme().getActiveDrawingColor();
        delegate.paintWithColor(g, drawingInfo, color);
        g.setColor(color);
        ChartPoint point = delegate.getAnchorPoint(drawingInfo);
        drawActivePoint(g, point.getX(), point.getY(), ACTIVE_POINT_SIZE);
    }

    @Override
    public boolean isPointOver(int x, int y, TimeAxisConverter timeConverter, PriceAxisConverter priceConverter, ReferencePriceProvider referencePriceProvider) {
        PriceLabelModel model = getModel();
        DrawingPoint point = model.getPoint();
        double pointX = ChartConverter.convertTimeToPixelsAsDouble(point, timeConverter);
        double pointY = ChartConverter.convertPriceToPixelsAsDouble(point, priceConverter, referencePriceProvider);
        // The marker test uses the model point converted through the given converters. The
        // rectangle test uses the painter's stored label rectangle and does not use the
        // converters.
        return isOverActivePoint(pointX, pointY, ACTIVE_POINT_SIZE, x, y) ||
                DrawingsPointOverUtils.isPointOverRectangle(x, y, delegate.getLabelRectangle());
    }

    @Override
    protected Component createStylePanel(DrawingsSettingsFactory<JComponent> factory) {
        PriceLabelModel model = getModel();
        Container panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        // GridBagLayout copies the constraints on each add, so later changes to c affect only
        // components added afterwards.
        c.gridx = 0; c.gridy = 0;

        // Size
        c.fill = GridBagConstraints.NONE;
        // The right insets separate each label from its control by 10 pixels, and the size combo
        // from the color group by 20.
        c.insets.right = 10;
        panel.add(factory.createLabel(L10N.getMessage(ChartControlsMessageBundle.SIZE)), c);

        c.gridx++;
        c.insets.right = 20;
        panel.add(createSizeComponent(model), c);

        // Text color
        c.gridx++;
        c.insets.right = 10;
        panel.add(factory.createLabel(L10N.getMessage(ChartControlsMessageBundle.TEXT_COLOR)), c);

        c.gridx++;
        panel.add(factory.createColorButton(model), c);

        c.gridx++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        panel.add(new JLabel());

        // Background
        c.insets.top = 12;
        // The background setting spans the whole second row, 12 pixels below the first. It keeps
        // the horizontal fill, full weight and 10 pixel right inset already set on c.
        c.gridx = 0; c.gridy++; c.gridwidth = GridBagConstraints.REMAINDER;

        SettingComponent<JComponent> backgroundSettings = factory.createBackgroundSetting(model.getBackground());
        panel.add(backgroundSettings.getView(), c);

        return panel;
    }

    @Override
    protected Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> factory) {
        return factory.createDrawingCoordinatesPanel()
                .point(getModel().getPoint())
                .view();
    }

    private static Component createSizeComponent(PriceLabelModel model) {
        JComboBox<Integer> comboBox = new JComboBox<>(TextModel.AVAILABLE_SIZES);
        comboBox.setMaximumRowCount(STYLES.TEXT_STYLE_PANEL_FIRST_ROW_SIZE_COMPONENT_MAX_ROW_COUNT);
        comboBox.setSelectedItem(model.getSize());
        // Only SELECTED events are handled, because changing the selection also fires a DESELECTED
        // event for the old item; the Integer item is unboxed for setSize.
        comboBox.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                int item = (int) e.getItem();
                model.setSize(item);
            }
        });
        // Re-selects the model's size whenever the model changes, so the combo stays in step with
        // changes made elsewhere.
        model.addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(() -> comboBox.setSelectedItem(model.getSize())));
        return comboBox;
    }

    @Override
    public double getTopBorder(TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider) {
        ChartRectangle rectangle = delegate.getLabelRectangle();
        if (rectangle != null) {
            // The border is raised by the label height plus 10; e.g. a base border of 200 and a
            // label height of 18 give 172. When no rectangle is held, the base border is used
            // unchanged.
            return super.getTopBorder(timeAxisConverter, priceAxisConverter, referencePriceProvider) - rectangle.getHeight() - 10;
        }
        return super.getTopBorder(timeAxisConverter, priceAxisConverter, referencePriceProvider);
    }

}
