/*
 * Draws a vertical line at the model's time, lets the user drag it and hit-tests it, and builds
 * its style and coordinate panels. The line runs from the top of the pane to the price axis's
 * pixel height. A date label is drawn rotated along the line. A negative time means the line is
 * not placed: it is then never hit and never painted.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartFontStyle;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.TimeLevelModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.common.Size;
import com.fenvetro.dxchartpro.drawing.impl.TimeLevelPainter;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.swing.HostSpecificationReference;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.utils.ChartConverter;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.util.EnumSet;

import javax.swing.Box;
import javax.swing.JComponent;

/**
 * Vertical line marking a point in time.
 */
public class SwingTimeLevel extends SwingTunableDrawing<TimeLevelModel, TimeLevelPainter>
        implements InternalActivatableDrawing<TimeLevelModel> {

    private static final StylesParser styles = StylesParser.instantiate();

    public SwingTimeLevel(TimeLevelModel model) {
        super(new TimeLevelPainter(model));
    }

    @Override
    public void dragByMouse(Point dragCursor, Point cursorPosition, Point snappedPosition, TimeLevelModel dragModel,
                            TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter,
                            ReferencePriceProvider referencePriceProvider) {
        TimeLevelModel model = getModel();
        // Only the snapped x is used, so dragging changes the time and ignores any vertical
        // movement.
        model.setTime(ChartConverter.convertPixelsToTime(snappedPosition.x, timeAxisConverter));
    }

    @Override
    public boolean isPointOver(int cursorX, int cursorY, TimeAxisConverter timeAxisConverter,
                               PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider) {
        long time = getModel().getTime();
        if (time < 0) {
            return false;
        }
        // Only x coordinates are compared, so a cursor anywhere along the line's height counts as
        // a hit.
        return DrawingsPointOverUtils.isCoordinatesIntersects(cursorX, ChartConverter.convertTimeToPixels(time, timeAxisConverter));
    }

    @Override
    public void paintActive(ChartCanvas g, ChartData<?> data, com.fenvetro.dxchartpro.base.DrawingInfo info) {
        TimeLevelModel model = getModel();

        long time = model.getTime();
        if (time < 0) {
            return;
        }
        int x = ChartConverter.convertTimeToPixels(time, info.getTimeAxisConverter());
        // A time that maps left of the visible area is not painted.
        if (x < 0) {
            return;
        }
        LineStyle lineStyle = model.getLineStyle();
        int lineWidth = lineStyle.getWidth();
        g.setStroke(lineStyle.getLineStyle().getLineStroke(),lineWidth);

        ChartColor activeColor = ThemeLoader.getCurrentTheme().getActiveDrawingColor();

        // While the settings are open the line shows the model's own color; otherwise it shows the
        // theme's active color.
        g.setColor(info.isSettingsOpened() ? model.getColor() : activeColor);

        // The price axis's pixel height is used as the line's bottom end and as the label's
        // starting y.
        int y = info.getPriceAxisConverter().getModel().getPixelsAmount();

        g.drawLine(x, 0, x, y);

        AffineTransform textTransform = new AffineTransform();
        textTransform.rotate(-Math.PI/2.0);
        // The label is moved left of the line by 4 plus the line width: width 2 gives 6 pixels.
        int offset = 4 + lineWidth;
        x -= offset;

        // Rotating about the bottom point makes the label run upward along the line from the
        // bottom of the pane.
        g.rotate(-Math.PI/2.0, x, y);
        g.adjustFont(0, EnumSet.of(ChartFontStyle.BOLD));
        String pageFormat = HostSpecificationReference.getSpecification().getDateTimePatternProvider().getDateTimePattern();
        g.setColor(activeColor);
        // The label always uses the active color, even while the line itself shows the model
        // color.
        g.drawString(getDescription(true, info.getPriceFormatter(), pageFormat), x, y);
    }

    @Override
    protected Component createStylePanel(DrawingsSettingsFactory<JComponent> factory) {
        TimeLevelModel model = getModel();
        Component lineStylePanel = factory.createLineStyleSettingsPanel(model.getLineStyle(), model);
        Container panel = DxJPanelFactory.createJPanel(new FlowLayout(FlowLayout.LEFT,
                styles.STYLE_PANEL_TIME_LEVEL_LAYOUT_HORIZONTAL_GAP,
                styles.STYLE_PANEL_TIME_LEVEL_LAYOUT_VERTICAL_GAP));
        panel.add(lineStylePanel);
        // A fixed strut of the M size's width follows the line style controls.
        panel.add(Box.createHorizontalStrut(Size.M.getWidth()));
        return panel;
    }

    @Override
    protected Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> factory) {
        // The coordinates panel edits only the time, since a vertical line has no price.
        return factory.createDrawingCoordinatesPanel().time(getModel()).view();
    }
}
