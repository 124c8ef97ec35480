/*
 * Represents a drawing that marks one horizontal price level. The superclass gets a
 * PriceLevelPainter built from the model. Hit testing, dragging and active painting all turn the
 * model's price into a pixel row through ChartConverter, and a NaN price makes the drawing neither
 * hittable nor paintable when active. Dragging rebuilds the price from the model captured when the
 * drag started. The settings side stacks a line-style row above a label-style panel, and the
 * coordinates panel edits only the price.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartFontStyle;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.PriceLevelModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.impl.CommonPainterUtils;
import com.fenvetro.dxchartpro.drawing.impl.PriceLevelPainter;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.statemodel.PriceLineDescriptionPosition;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.swing.HostSpecificationReference;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.utils.ChartConverter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.util.EnumSet;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Swing implementation of drawing object "Price Level"
 *
 */
public class SwingPriceLevel extends SwingTunableDrawing<PriceLevelModel, PriceLevelPainter>
    implements InternalActivatableDrawing<PriceLevelModel>
{
    /**
     * One parser shared by every instance; here it only supplies the height of the vertical gap in
     * the style panel.
     */
    private static final StylesParser styles = StylesParser.instantiate();

    public SwingPriceLevel(PriceLevelModel model) {
        super(new PriceLevelPainter(model));
    }

    @Override
    public boolean isPointOver(int x, int y, TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter,
        ReferencePriceProvider referencePriceProvider)
    {
        // A NaN price means the level has no position yet, so nothing can be hit.
        double price = getModel().getPrice();
        if (Double.isNaN(price)) {
            return false;
        }
        // Only the vertical coordinate is compared, so the line counts as hit at any x across the
        // chart.
        return DrawingsPointOverUtils.isCoordinatesIntersects(y, ChartConverter.convertPriceToPixels(price, priceAxisConverter, referencePriceProvider));
    }

    @Override
    public void dragByMouse(Point startPoint, Point endPoint, Point snapPoint, PriceLevelModel initialModel,
        TimeAxisConverter timeConverter, PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider)
    {
        // The offset is applied to the initial model's price, not the current one, so repeated
        // drag events do not pile up. For example, if the initial price maps to pixel 200 and the
        // mouse moved from y=150 to y=170, the new price is the one at pixel 220.
        int diffY = endPoint.y - startPoint.y;
        double y = ChartConverter.convertPriceToPixelsAsDouble(initialModel.getPrice(), priceConverter, priceProvider);
        getModel().setPrice(ChartConverter.convertPixelsToPrice(diffY + y, priceConverter, priceProvider));
    }

    /**
     * Paints selected drawing
     * @param g canvas to draw in
     * @param data chart data
     * @param info computation data
     */
    @Override
    public void paintActive(ChartCanvas g, ChartData<?> data, com.fenvetro.dxchartpro.base.DrawingInfo info) {
        PriceLevelModel model = getModel();
        double price = model.getPrice();
        if (Double.isNaN(price)) {
            return;
        }
        LineStyle lineStyle = model.getLineStyle();
        int width = lineStyle.getWidth();
        // Uses the model's own stroke pattern and width; the width is also used below to lift the
        // text clear of the line.
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), width);
        ChartColor activeColor = ThemeLoader.getCurrentTheme().getActiveDrawingColor();
        // While the settings dialog is open the line shows the model's color so edits are visible;
        // otherwise it takes the theme's active-drawing color.
        g.setColor(info.isSettingsOpened() ? model.getColor() : activeColor);
        int y = ChartConverter.convertPriceToPixels(price, info.getPriceAxisConverter(),
            info.getReferencePriceProvider());
        if (!ChartConverter.isValidInteger(y)) {
            // prevent "overflow" values
            return;
        }
        int startX = 0;
        // The line spans the visible candles: for example, 50 candles at a step of 8 px gives endX
        // = 400.
        int endX = (int) (data.getVisibleCandles().getCount() * info.getTimeAxisConverter().getStep());
        g.drawLine(startX, y, endX, y);
        // write text
        g.adjustFont(0, EnumSet.of(ChartFontStyle.BOLD));
        String dateTimePattern = HostSpecificationReference.getDateTimePattern();
        g.setColor(activeColor);
        // The text baseline sits 4 px plus the line width above the line, so a thicker stroke
        // pushes the text up rather than over it.
        g.drawString(getDescription(true, info.getPriceFormatter(), dateTimePattern), startX, y - 4 - width);
        if (model.isDescriptionEnabled()) {
            // Measures the user description in bold, the style set just above, for use in the
            // CENTER and RIGHT placements.
            int textWidth = CommonPainterUtils.getTextWidth(model.getDescription(), g.getFont().toString(), Font.BOLD,
                g.getFont().getSize());
            int labelX;
            if (model.getDescriptionPosition() == PriceLineDescriptionPosition.LEFT) {
                // For LEFT, the description starts where the generated price text ends, so the two
                // strings sit side by side.
                int descriptionWidth = CommonPainterUtils.getTextWidth(getDescription(true, info.getPriceFormatter(),
                    dateTimePattern), g.getFont().toString(), Font.PLAIN, g.getFont().getSize());
                labelX = startX + descriptionWidth;
            } else if (model.getDescriptionPosition() == PriceLineDescriptionPosition.CENTER) {
                // Centered across the line: with endX 400 and a text width of 100 this gives 150.
                labelX = (endX - startX - textWidth) / 2;
            } else {
                // Right-aligned so the text ends at the line's end.
                labelX = endX - textWidth;
            }
            g.drawString(model.getDescription(), labelX, y - 4 - width);
        }
    }

    @Override
    protected Component createStylePanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        PriceLevelModel model = getModel();
        Container stylePanel = new JPanel();
        // Items are stacked vertically: the line-style row, a fixed gap, then the label settings.
        stylePanel.setLayout(new BoxLayout(stylePanel, BoxLayout.Y_AXIS));
        stylePanel.add(buildLineStyleBox(settingsFactory));
        stylePanel.add(Box.createVerticalStrut(styles.STYLE_PANEL_HORIZONTAL_RAY_VERTICAL_STRUT_HEIGHT));
        JPanel labelStylePanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridwidth = 0; // means end row
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // Horizontal fill with weight 1 lets the label panel stretch to the dialog's width.
        labelStylePanel.add(new LabelStylePanel(settingsFactory, model), gbc);
        stylePanel.add(labelStylePanel);
        return stylePanel;
    }

    private Box buildLineStyleBox(DrawingsSettingsFactory<JComponent> settingsFactory) {
        PriceLevelModel model = getModel();
        Box lineStyleBox = Box.createHorizontalBox();
        // The trailing glue keeps the line-style controls pinned to the left edge as the box
        // widens.
        lineStyleBox.add((Component) settingsFactory.createLineStyleSettingsPanel(model.getLineStyle(), model));
        lineStyleBox.add(Box.createHorizontalGlue());
        return lineStyleBox;
    }

    @Override
    protected Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        // A level has only one coordinate, so the panel holds a single price field bound to the
        // model.
        return settingsFactory.createDrawingCoordinatesPanel()
                .price(getModel())
                .view();
    }
}
