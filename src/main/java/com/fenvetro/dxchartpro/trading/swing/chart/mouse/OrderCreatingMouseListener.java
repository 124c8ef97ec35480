package com.fenvetro.dxchartpro.trading.swing.chart.mouse;

import com.fenvetro.dxchartpro.api.trading.dataModel.ChartOrderType;
import com.fenvetro.dxchartpro.api.trading.dataModel.OrderSide;
import com.fenvetro.dxchartpro.api.trading.integration.OrderEntryBlank;
import com.fenvetro.dxchartpro.base.Drawable;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.chart.settings.DrawingSettings;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.CrosshairMode;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.model.CursorData;
import com.fenvetro.dxchartpro.swing.chart.mouse.CrosshairMouseListener;
import com.fenvetro.dxchartpro.swing.chart.mouse.IndicatorsComponentInputListener;
import com.fenvetro.dxchartpro.swing.subgraph.Subgraph;
import com.fenvetro.dxchartpro.swing.subgraph.SwingSubgraphController;
import com.fenvetro.dxchartpro.theme.Theme;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.trading.swing.chart.TradingChartController;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

/**
 * The mouse listener that control mouse-move and mouse-click events.
 * It paints drawing-cursor label, allow order creating by mouse click (click handle by {@link TradingChartController})
 *
 */
public class OrderCreatingMouseListener extends CrosshairMouseListener {

    /**
     * Replaces the usual mouse handling while an order is being placed. After a click or exit it
     * gives control back.
     */
    private final TradingChartController controller;
    private final Drawable cursorImage;
    private final CursorDrawingLabel cursorLabel;
    /**
     * Null until set, and then counted as a stop, not a limit.
     */
    private ChartOrderType orderType;

    public OrderCreatingMouseListener(IndicatorsComponentInputListener indicatorsComponentInputListener, TradingChartController controller, CursorDrawingLabel cursorLabel) {
        super(indicatorsComponentInputListener, controller.getModel().getData());
        this.controller = controller;
        this.cursorLabel = cursorLabel;
        this.cursorImage = new CursorDrawing();
    }

    /**
     * Set the order type to determine whether it should be a limit-order or stop-order.
     * Depending on the order type and its price (lower than the current price or higher) the order's {@link OrderSide} is chosen.
     * @param orderType the order type, e.g. {@link ChartOrderType#LIMIT} or {@link ChartOrderType#STOP}
     */
    public void setOrderType(ChartOrderType orderType) {
        this.orderType = orderType;
    }

    /**
     * Repaints the subgraphs panel and restores the regular mouse listener.
     * @param e the mouse event
     */
    @Override
    public void mouseExited(MouseEvent e) {
        super.mouseExited(e);
        controller.getView().getSubgraphsPanel().repaint();
        // Leaving the chart ends order placement, and no order is requested.
        indicatorsComponentInputListener.setCorrectMouseListener();
    }

    /**
     * Repaints the subgraphs panel when the crosshair is off, so the cursor drawing follows the mouse.
     * @param e the mouse event
     */
    @Override
    public void mouseMoved(MouseEvent e) {
        super.mouseMoved(e);
        // With the crosshair on, the parent is assumed to repaint already. A second repaint is
        // made only when it is off.
        if (controller.getModel().getConfiguration().getCrosshairMode() == CrosshairMode.NO) {
            controller.getView().getSubgraphsPanel().repaint();
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        super.mouseClicked(e);
        // Screen coordinates are converted into the main subgraph's space, so clicks on other
        // subgraphs or outside it request nothing.
        Point p = e.getLocationOnScreen();
        SwingSubgraphController<?> subgraphController = controller.getMainSubgraphController();
        Subgraph subgraph = subgraphController.getView();
        SwingUtilities.convertPointFromScreen(p, subgraph);
        if (subgraph.contains(p)) {
            requestOrderEntry(p);
        }
        // Runs whether or not an order was requested, so each click ends order placement.
        indicatorsComponentInputListener.setCorrectMouseListener();
    }

    private void requestOrderEntry(Point p) {
        TradingMouseUtils utils = new TradingMouseUtils(controller);

        // The real price, as the cursor label shows it.
        double mousePrice = utils.getPriceAtY(p.y);
        double marketPrice = utils.getCurrentMarketPrice();
        OrderSide orderSide = calculateOrderSide(mousePrice, marketPrice);
        OrderEntryBlank blank = new OrderEntryBlank(orderSide, orderType, mousePrice);
        controller.requestOrderEntryCreating(blank);
    }

    /**
     * A limit above the market sells and below buys. A stop is the reverse. Equal prices give BUY
     * for a limit and SELL for a stop.
     */
    @NotNull
    private OrderSide calculateOrderSide(double mousePrice, double marketPrice) {
        return orderType == ChartOrderType.LIMIT
                ? (mousePrice > marketPrice ? OrderSide.SELL : OrderSide.BUY)
                : (mousePrice > marketPrice ? OrderSide.BUY : OrderSide.SELL);
    }

    /**
     * Return the drawing that paints the cursor label and line.
     * @return the cursor drawing.
     */
    public Drawable getCursorImage() {
        return cursorImage;
    }


    /**
     * Paints the label to the left of the cursor, ending LINE_LENGTH pixels before it, then a
     * dashed line centred on the cursor.
     */
    protected class CursorDrawing implements Drawable {
        private static final int LINE_LENGTH = 13;

        private final DrawableAdapter labelPainter;

        public CursorDrawing() {
            labelPainter = new DrawableAdapter(cursorLabel);
        }

        @Override
        public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
            CursorData<?> mouseData = data.getCursorData();
            // No cursor position, for example after the mouse leaves, means nothing is painted.
            if (mouseData == null || mouseData.getX() == null) {
                return;
            }
            int x = mouseData.getX();
            int y = mouseData.getY();

            TradingMouseUtils utils = new TradingMouseUtils(controller);
            double price = utils.getPriceAtY(y);
            double marketPrice = utils.getCurrentMarketPrice();
            OrderSide side = calculateOrderSide(price, marketPrice);

            paintLabel(g, data, drawingInfo, x, y, utils, price, side);
            paintLine(g, x, y, side);
        }

        /**
         * The cursor drawing is always visible.
         * @param drawingSettings the current drawing settings.
         * @return always true.
         */
        public boolean isVisible(DrawingSettings drawingSettings) {
            return true;
        }

        /**
         * Paint the label for drawing cursor. The label draw by {@link DrawableAdapter}
         * @param g the instance of {@link ChartCanvas}.
         * @param data current chart data.
         * @param drawingInfo the object with chart drawing information (time and price format etc.)
         * @param x the X position of cursor.
         * @param y the Y position of cursor.
         * @param utils the chart trading information.
         * @param price the price at the cursor position.
         * @param side the current {@link OrderSide}. (BUY or SELL)
         */
        protected void paintLabel(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo, int x, int y, TradingMouseUtils utils, double price, OrderSide side) {
            cursorLabel.setPriceFormatter(drawingInfo.getPriceFormatter());
            cursorLabel.setType(orderType);
            cursorLabel.setSide(side);
            cursorLabel.setPrice(price);
            // The label is resized on every paint, as its text width changes with the price.
            cursorLabel.setSize(cursorLabel.getPreferredSize());
            // Puts the label's right edge where the line starts. For x=200, width 60 this gives
            // 200-60-13=127.
            labelPainter.setHorizontalOffset(x - cursorLabel.getWidth() - LINE_LENGTH);
            // Centres the label on the cursor vertically.
            labelPainter.setVerticalOffset(y - cursorLabel.getHeight() / 2);

            labelPainter.paint(g, data, drawingInfo);
        }

        /**
         * Paint the cursor line near the cursor label see for {@link #paintLabel(ChartCanvas, ChartData, DrawingInfo, int, int, TradingMouseUtils, double, OrderSide)}
         * @param g the instance of {@link ChartCanvas}.
         * @param x the X position of cursor.
         * @param y the Y position of cursor.
         * @param side the current {@link OrderSide}. (BUY or SELL)
         */
        protected void paintLine(ChartCanvas g, int x, int y, OrderSide side) {
            Theme currentTheme = ThemeLoader.getCurrentTheme();
            ChartColor sideChartColor = side == OrderSide.BUY ? currentTheme.getPalette8Color() : currentTheme.getPalette7Color();
            g.setColor(sideChartColor);
            // Dashed stroke of width 1 for the guide line.
            g.setStroke(1, 1, 3);
            // The line spans 26 pixels centred on x, so its left half meets the label's right
            // edge.
            g.drawLine(x - LINE_LENGTH, y, x + LINE_LENGTH, y);
        }
    }
}
