/*
 * Gives a horizontal price-level drawing its Swing behaviour; the drawing's only coordinate is a
 * price. Hit-testing and dragging use just the vertical coordinate. Painting the selected state
 * draws the line with its price text and an optional description. The settings panels expose line
 * style, label style and the price. A NaN price is treated as having no position, so the level is
 * neither hit nor painted.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartFontStyle;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.PriceLevelModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.common.Size;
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

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Point;
import java.util.EnumSet;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

import static com.fenvetro.dxchartpro.drawing.impl.CommonPainterUtils.getTextWidth;
import static com.fenvetro.dxchartpro.swing.drawing.DrawingsPointOverUtils.isCoordinatesIntersects;
import static com.fenvetro.dxchartpro.utils.ChartConverter.convertPixelsToPrice;
import static com.fenvetro.dxchartpro.utils.ChartConverter.convertPriceToPixels;
import static com.fenvetro.dxchartpro.utils.ChartConverter.isValidInteger;
import static javax.swing.Box.createHorizontalBox;
import static javax.swing.Box.createHorizontalStrut;
import static javax.swing.Box.createVerticalStrut;

public class SwingPriceLevel extends SwingTunableDrawing<PriceLevelModel, PriceLevelPainter>
    implements InternalActivatableDrawing<PriceLevelModel> {

    /**
     * Shared by all instances; it supplies the height of the gap between the style panel rows.
     */
    private static final StylesParser styles = StylesParser.instantiate();

    public SwingPriceLevel(PriceLevelModel model) {
        super(new PriceLevelPainter(model));
    }

    /**
     * Only y matters here: x and the time converter are never used.
     */
    @Override
    public boolean isPointOver(int x,
                               int y,
                               TimeAxisConverter timeAxisConverter,
                               PriceAxisConverter priceAxisConverter,
                               ReferencePriceProvider referencePriceProvider) {
        double price = getModel().getPrice();
        if (Double.isNaN(price)) {
            return false;
        }
        return isCoordinatesIntersects(y, convertPriceToPixels(price, priceAxisConverter, referencePriceProvider));
    }

    /**
     * Moves the level straight to the snapped y and ignores the drag start and the initial model.
     * The line therefore jumps to the pointer rather than keeping its offset from where it was
     * grabbed.
     */
    @Override
    public void dragByMouse(Point startPoint,
                            Point endPoint,
                            Point snapPoint,
                            PriceLevelModel initialModel,
                            TimeAxisConverter timeAxisConverter,
                            PriceAxisConverter priceAxisConverter,
                            ReferencePriceProvider referencePriceProvider) {
        getModel().setPrice(convertPixelsToPrice(snapPoint.y, priceAxisConverter, referencePriceProvider));
    }

    @Override
    public void paintActive(ChartCanvas g,
                            ChartData<?> chartData,
                            com.fenvetro.dxchartpro.base.DrawingInfo info) {
        PriceLevelModel model = getModel();
        double price = model.getPrice();
        if (Double.isNaN(price)) {
            return;
        }

        LineStyle lineStyle = model.getLineStyle();
        int width = lineStyle.getWidth();

        g.setStroke(lineStyle.getLineStyle().getLineStroke(), width);
        ChartColor activeColor = ThemeLoader.getCurrentTheme().getActiveDrawingColor();
        g.setColor(info.isSettingsOpened() ? model.getColor() : activeColor);

        int y = convertPriceToPixels(price, info.getPriceAxisConverter(), info.getReferencePriceProvider());
        // The line and its text are skipped when isValidInteger rejects the converted pixel value.
        if (!isValidInteger(y)) {
            return;
        }

        int startX = 0;
        // The line ends at the right edge of the visible candles. Example: 120 candles at a step
        // of 8.5 px give endX 1020, with the cast truncating any fraction.
        int endX = (int) (chartData.getVisibleCandles().getCount() * info.getTimeAxisConverter().getStep());

        g.drawLine(startX, y, endX, y);

        g.adjustFont(0, EnumSet.of(ChartFontStyle.BOLD));

        String dateTimePattern = HostSpecificationReference.getSpecification().getDateTimePatternProvider().getDateTimePattern();
        g.setColor(activeColor);
        // The price text always uses the active color, even when the line uses the model's color.
        // Its baseline sits 4 px plus the stroke width above the line, for example 6 px for width
        // 2.
        g.drawString(getDescription(true, info.getPriceFormatter(), dateTimePattern), startX, y - 4 - width);
        if (model.isDescriptionEnabled()) {
            int textWidth = getTextWidth(model.getDescription(), g.getFont().toString(), Font.BOLD, g.getFont().getSize());
            int labelX;
            // LEFT places the description right after the price text. CENTER centres it in the
            // line's span, so endX 1020 and text width 100 give 460. Any other position
            // right-aligns it to endX.
            if (model.getDescriptionPosition() == PriceLineDescriptionPosition.LEFT) {
                int descriptionWidth = getTextWidth(getDescription(true, info.getPriceFormatter(), dateTimePattern), g.getFont().toString(), Font.PLAIN, g.getFont().getSize());
                labelX = startX + descriptionWidth;
            } else if (model.getDescriptionPosition() == PriceLineDescriptionPosition.CENTER) {
                labelX = (endX - startX - textWidth) / 2;
            } else {
                labelX = endX - textWidth;
            }
            g.drawString(model.getDescription(), labelX, y - 4 - width);
        }
    }

    /**
     * Stacks the line style row, a styled vertical gap, and a row holding the label style panel
     * followed by a fixed M-width gap and glue that keeps it left-aligned.
     */
    @Override
    protected Component createStylePanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        PriceLevelModel model = getModel();

        Container stylePanel = new JPanel();
        stylePanel.setLayout(new BoxLayout(stylePanel, BoxLayout.Y_AXIS));

        stylePanel.add(buildLineStyleBox(settingsFactory));
        stylePanel.add(createVerticalStrut(styles.STYLE_PANEL_HORIZONTAL_RAY_VERTICAL_STRUT_HEIGHT));

        Box pointsBox = createHorizontalBox();
        pointsBox.add(new LabelStylePanel(settingsFactory, model));
        pointsBox.add(createHorizontalStrut(Size.M.getWidth()));
        pointsBox.add(Box.createHorizontalGlue());
        stylePanel.add(pointsBox);
        return stylePanel;
    }

    private Box buildLineStyleBox(DrawingsSettingsFactory<JComponent> settingsFactory) {
        PriceLevelModel model = getModel();
        Box lineStyleBox = createHorizontalBox();
        lineStyleBox.add((Component) settingsFactory
            .createLineStyleSettingsPanel(model.getLineStyle(), model));
        // The glue keeps the line style panel left-aligned in its horizontal box.
        lineStyleBox.add(Box.createHorizontalGlue());
        return lineStyleBox;
    }

    /**
     * A level has no time coordinate, so only its price is offered for editing.
     */
    @Override
    protected Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        return settingsFactory.createDrawingCoordinatesPanel().price(getModel()).view();
    }
}
