/*
 * Paints the time-axis strip and the crosshair time bubble. paintTimeAxis fills the background,
 * draws the top border, then draws a tick and a label for each mark held by the axis model.
 * paintCrosshairBubble maps the cursor x to a visible candle and draws that candle's time,
 * formatted by the model's generator, in a rounded box centred on the cursor.
 */
package com.fenvetro.dxchartpro.subgraph.timeaxis;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartFontStyle;
import com.fenvetro.dxchartpro.core.StringDimensions;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.model.CursorData;
import com.fenvetro.dxchartpro.subgraph.AxisMark;
import com.fenvetro.dxchartpro.subgraph.AxisModel;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.theme.styles.BaseStylesParser;

import java.util.Set;

public class TimeAxis implements TimeAxisPainter {
    private static final BaseStylesParser styles = BaseStylesParser.instantiate();
    /**
     * This is the left padding of the bubble text, half of the 4 pixels added to the bubble width.
     */
    public static final int OFFSET = 2;
    private final ChartData<?> data;
    private final AxisModel<TimeMarkType, TimeAxisConverter, TimeAxisMarksGenerator> axisModel;
    private final StringDimensions stringDimensions;
    private final TimeAxisConverter converter;

    public TimeAxis(
        ChartData<?> data,
        AxisModel<TimeMarkType, TimeAxisConverter, TimeAxisMarksGenerator> axisModel,
        StringDimensions stringDimensions,
        TimeAxisConverter converter
    ) {
        this.data = data;
        this.axisModel = axisModel;
        this.stringDimensions = stringDimensions;
        this.converter = converter;
    }

    @Override
    public void paintTimeAxis(ChartCanvas g, ChartColor axisBackground, ChartColor timeAxisForeground) {
        g.setColor(axisBackground);
        g.fillRect(0, 0, g.getWidth(), g.getHeight());

        g.setColor(timeAxisForeground);
        g.drawLine(0, 0, data.getPixelWidth(), 0);

        for (AxisMark<TimeMarkType> region : axisModel.getMarks()) {
            int x = region.getCoordinate();
            g.drawLine(x, 0, x, styles.TIME_AXIS_PAINTER_TEXT_OFFSET);
            TimeMarkFont font = region.getType().getFont();
            Set<ChartFontStyle> fontStyles = font.getFontStyles();
            g.adjustFont(0, fontStyles);
            String text = region.getText();
            // The baseline is the text height minus the descent plus the offset, so the label sits
            // below the tick, which ends at that offset.
            g.drawString(text, x, stringDimensions.getHeight(text) - stringDimensions.getFontDescent() + styles.TIME_AXIS_PAINTER_TEXT_OFFSET);
        }
    }

    @Override
    public void paintCrosshairBubble(ChartCanvas g, ChartColor crossTimeAxisBackground, ChartColor crossTextColor) {
        CursorData<?> cursorData = data.getCursorData();
        Integer mouseX = cursorData.getX();
        // Nothing is drawn when there is no cursor, or when the cursor lies left of the chart or
        // over the price axis on the right.
        if (mouseX == null || mouseX < 0 || mouseX >= g.getWidth() - cursorData.getPriceAxisWidth())
            return;

        int barIndex = converter.convertPixelToBarIndex(mouseX);
        // A pixel before the first or past the last visible candle has no time to show.
        if (barIndex < 0 || barIndex >= data.getVisibleCandles().getCount())
            return;

        long time = data.getVisibleCandles().getElement(barIndex).getTime();
        String crosshairText = axisModel.getGenerator().formatForCrosshair(time);
        // A 40-pixel text gives a 44-pixel bubble, drawn from mouseX - 22 with the text 2 pixels
        // in and a radius of half its height.
        int width = stringDimensions.getWidth(crosshairText) + 4;

        int x = mouseX - width / 2;
        int height = stringDimensions.getHeight(crosshairText);
        int radius = height / 2;

        g.setColor(crossTimeAxisBackground);
        g.fillRoundRect(x, height / 2 - styles.TIME_AXIS_PAINTER_TEXT_OFFSET, width, height, radius);
        g.setColor(crossTextColor);
        g.drawString(crosshairText, x + OFFSET, height - stringDimensions.getFontDescent() + styles.TIME_AXIS_PAINTER_TEXT_OFFSET);
    }
}
